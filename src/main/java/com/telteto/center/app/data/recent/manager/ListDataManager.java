/*
 * Fetches the first 10 recently played games for one listener slot, which callers set directly on
 * the field. Each load() call reports onLoadingChanged(true) and then sends its own request,
 * because there is no in-flight guard. An answer ends loading and passes the list to onDataLoaded.
 * clear() empties the slot, so a reply that arrives afterwards is dropped.
 */
package com.telteto.center.app.data.recent.manager;

import com.belsanex.base.util.Logger;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.telteto.center.app.data.recent.ListDataListener;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.net.ListResponse;
import com.telteto.center.app.net.LobbyRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently played games for the Me page: {@link #load()} fetches them from the server for the
 * one {@link #listener}.
 */
public class ListDataManager {

    private static final ListDataManager INSTANCE = new ListDataManager();

    public ListDataListener listener;

    public static ListDataManager getInstance() {
        return INSTANCE;
    }

    public void load() {
        if (listener != null) {
            listener.onLoadingChanged(true);
        }
        LobbyRequest.recent(0, 10, new ResponseCallback<ListResponse>() {
            @Override
            public void onResponseSuccess(ListResponse response, Object request, boolean fromCache) {
                // A server answer that is not a success, or that has no items, reaches
                // onDataLoaded as an empty list, not as a failure.
                List<GameItem> list = new ArrayList<>();
                if (response != null && response.isSuccess() && response.body != null && response.body.items != null) {
                    list.addAll(response.body.items);
                }
                // The field is read once, so the null check and both calls use the same listener
                // even if clear() runs in between.
                ListDataListener l = listener;
                if (l != null) {
                    l.onLoadingChanged(false);
                    l.onDataLoaded(list);
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object request) {
                // A network failure only ends loading; onDataLoaded is not called, so the listener
                // keeps the data it already has.
                Logger.log(e);
                ListDataListener l = listener;
                if (l != null) {
                    l.onLoadingChanged(false);
                }
            }
        }).sendRequest();
    }

    /** Drops the listener: results still on the way reach nobody. */
    public void clear() {
        listener = null;
    }
}
