/*
 * Keeps one shared copy of the recently-played fetch and sends its outcome to every registered
 * listener. A call to refresh() sets the loading flag, tells each listener onLoadingChanged(true)
 * and asks for the first COUNT games from offset 0. On an answer, each listener gets
 * onLoadingChanged(false) and then the same list through onRecentLoaded, onLoaded and
 * onDataLoaded, plus onEmpty when the list is empty. On a failure, listeners get only
 * onLoadingChanged(false).
 */
package com.telteto.center.app.data.recent;

import com.belsanex.base.util.Logger;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.net.ListResponse;
import com.telteto.center.app.net.LobbyRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The games the user played last, from the server, shared by the lobby and recommend pages: each
 * {@link #refresh()} loads them and tells every listener.
 */
public class RecentGameManager {

    static final int COUNT = 10;

    private static final RecentGameManager INSTANCE = new RecentGameManager();

    /**
     * Each for loop walks a snapshot of this list, so a listener that removes itself inside a
     * callback does not break the loop in progress.
     */
    private final List<ListDataListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Cleared only in the two response callbacks; until one of them runs, further refresh() calls
     * return at once.
     */
    private boolean loading;

    public static RecentGameManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ListDataListener listener) {
        // The contains check means a listener added twice is still told only once per result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ListDataListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        for (ListDataListener l : listeners) {
            l.onLoadingChanged(true);
        }
        LobbyRequest.recent(0, COUNT, new ResponseCallback<ListResponse>() {
            @Override
            public void onResponseSuccess(ListResponse response, Object request, boolean fromCache) {
                loading = false;
                // A response that is not a success, or that has no body or items, gives an empty
                // list and not a failure: listeners then get onEmpty.
                List<GameItem> list = new ArrayList<>();
                if (response != null && response.isSuccess() && response.body != null && response.body.items != null) {
                    list.addAll(response.body.items);
                }
                for (ListDataListener l : listeners) {
                    l.onLoadingChanged(false);
                    l.onRecentLoaded(list);
                    l.onLoaded(list);
                    l.onDataLoaded(list);
                    if (list.isEmpty()) {
                        l.onEmpty(list);
                    }
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object request) {
                loading = false;
                Logger.log(e);
                for (ListDataListener l : listeners) {
                    l.onLoadingChanged(false);
                }
            }
        }).sendRequest();
    }
}
