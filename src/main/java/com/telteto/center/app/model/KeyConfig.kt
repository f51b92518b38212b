/*
 * Holds three optional string keys that Gson fills from the JSON fields hot_key, game_key and
 * task_key.
 */
package com.telteto.center.app.model

import com.google.gson.annotations.SerializedName

class KeyConfig {
    @SerializedName("hot_key")
    var hotKey: String? = null

    @SerializedName("game_key")
    var gameKey: String? = null

    @SerializedName("task_key")
    var taskKey: String? = null
}
