// Stands in for the app's server: the play-task endpoints (coins for playing an H5 game).
package com.telteto.center.stub.server;

import com.google.gson.JsonObject;

/**
 * The play tasks of data/tasks.json ("gc_daily_game", "gc_limit_game": one act per full circle of
 * the coin ring, target = circles a day; "gc_daily_game_watch": a rewarded video in the game;
 * "gc_game_share": a share from the game, paid at once like the video) on
 * the per-user task state of {@link TaskArea}. task/info answers one task; user/act and task/reward
 * come here from TaskArea for these acts.
 */
public final class GameplayArea implements StubArea {

    /** user/act answer code for a circle past the day's target: the app counts it as granted. */
    static final int CODE_LIMIT = 610;

    private final TaskArea tasks = new TaskArea();

    @Override
    public void register(StubServer server) {
        server.register("task/info", (r, s) -> {
            JsonObject t = tasks.task(r.param("task_id", ""));
            if (t == null) return StubResponse.fail(404, "no such task");
            return StubResponse.ok(tasks.item(TaskArea.user(r, s), t));
        });
    }

    static boolean isPlay(JsonObject t) {
        String act = t.get("act").getAsString();
        return act.equals("gc_daily_game") || act.equals("gc_limit_game");
    }

    /** The in-game tasks paid at each act (a video watched, a share). */
    static boolean paysEachAct(JsonObject t) {
        String act = t.get("act").getAsString();
        return act.equals("gc_daily_game_watch") || act.equals("gc_game_share");
    }

    /** A circle played, a video watched or a share; null for other tasks. */
    static StubResponse act(TaskArea.User u, JsonObject t, TaskArea.Progress p) {
        int target = t.get("target").getAsInt();
        String quota = t.get("quota").getAsString();
        JsonObject out = new JsonObject();
        out.addProperty("reward_quota", quota);
        if (isPlay(t)) {
            if (p.actCount >= target) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 2);
                o.addProperty("code", CODE_LIMIT);
                o.addProperty("msg", "daily limit reached");
                return StubResponse.json(o);
            }
            p.actCount++;
            p.unReceive++;
            return StubResponse.ok(out);
        }
        if (paysEachAct(t)) {
            if (p.actCount >= target) return StubResponse.fail(2, "no more rewards today");
            p.actCount++;
            p.receCount++;
            u.score += Long.parseLong(quota);
            RecordsArea.earned(u, t, false, quota);
            return StubResponse.ok(out);
        }
        return null;
    }

    /** The coins of every circle played and not yet claimed, once. */
    static StubResponse reward(TaskArea.User u, JsonObject t, TaskArea.Progress p) {
        if (p.unReceive <= 0) return StubResponse.fail(2, "no coins to claim");
        long coins = Long.parseLong(t.get("quota").getAsString()) * p.unReceive;
        p.receCount += p.unReceive;
        p.unReceive = 0;
        u.score += coins;
        RecordsArea.earned(u, t, false, String.valueOf(coins));
        JsonObject out = new JsonObject();
        out.addProperty("reward_quota", String.valueOf(coins));
        return StubResponse.ok(out);
    }
}
