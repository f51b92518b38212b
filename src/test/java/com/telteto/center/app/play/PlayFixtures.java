/*
 * Builds the game and module objects the play tests hand to the app, with fields set by hand
 * instead of parsed from a server answer.
 */
package com.telteto.center.app.play;

import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.stub.server.StubServer;

import java.util.ArrayList;

/** Games as the lobby's data lists them (data/lobby.json), with urls on the server stand-in. */
final class PlayFixtures {

    private PlayFixtures() {
    }

    /**
     * Urls are built on server.baseUrl(), so every request the app makes for this game goes to the
     * running server.
     */
    static GameItem h5Game(StubServer server) {
        GameItem game = new GameItem();
        game.gameId = "g1";
        game.name = "2048";
        game.gameUrl = server.baseUrl() + "/h5/play?game_id=g1";
        game.position = "1";
        return game;
    }

    /**
     * Unlike the H5 game, this one has a packageName, and its url points at the APK download path.
     */
    static GameItem apkGame(StubServer server) {
        GameItem game = new GameItem();
        game.gameId = "apk1";
        game.name = "Cricket League";
        game.packageName = "com.example.cricketleague";
        game.gameUrl = server.baseUrl() + "/apk/download?game_id=apk1";
        game.position = "1";
        return game;
    }

    /**
     * Wraps one game in a single-item module with id 105 and title "All games", the module
     * GameJumper takes along with the game.
     */
    static ModuleList module(GameItem game) {
        ModuleList module = new ModuleList();
        module.id = 105;
        module.title = "All games";
        module.gameList = new ArrayList<>();
        module.gameList.add(game);
        return module;
    }
}
