package com.telteto.center.app.data

import com.telteto.center.app.model.GameItem

/**
 * Holds the game the recommend page shows big instead of its list, and where a tap on it is
 * reported from. Nothing in the app puts a game here, so the recommend page shows its list.
 */
class GameDataHolder private constructor() {

    private var displayGameItem: GameItem? = null

    var displayClickSource: String? = null

    fun getDisplayGameItem(): GameItem? = displayGameItem

    companion object {
        @JvmStatic
        val instance = GameDataHolder()
    }
}
