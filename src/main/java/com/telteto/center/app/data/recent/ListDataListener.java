package com.telteto.center.app.data.recent;

import com.telteto.center.app.model.GameItem;

import java.util.List;

/**
 * Told about the recently played games; each screen implements the names it uses.
 */
public interface ListDataListener {

    default void onLoadingChanged(boolean isLoading) {
    }

    /** The recently played games (newest first); the three names carry the same list. */
    default void onRecentLoaded(List<GameItem> recentlys) {
    }

    default void onLoaded(List<GameItem> list) {
    }

    default void onDataLoaded(List<GameItem> list) {
    }

    /** The list came back empty. */
    default void onEmpty(List<GameItem> list) {
    }

    default void onMoreLoaded(List<GameItem> datas) {
    }

    default void onDataUpdated(List<GameItem> list) {
    }

    default void onChanged(boolean changed) {
    }
}
