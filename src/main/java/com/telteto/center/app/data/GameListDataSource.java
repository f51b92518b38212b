package com.telteto.center.app.data;

import com.belsanex.base.util.Logger;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.net.GameListRequest;
import com.telteto.center.app.net.ListResponse;

import java.util.List;

/**
 * The games of one module, a page (10) at a time: each {@link #loadMore()} asks the server for the
 * next page and hands it to the listener. A page shorter than 10 is the last.
 */
public class GameListDataSource {

    /** Told of every page loaded; the screens implement one of the two names. */
    public interface GameListListener {
        default void onDataLoaded(List<GameItem> datas) {
        }

        default void onLoaded(List<GameItem> list) {
        }
    }

    private final String pageId;
    public ModuleList module;
    public GameListListener listener;
    private int offset;
    private boolean more = true;
    private boolean loading;
    private boolean released;

    public GameListDataSource(String pageId) {
        this.pageId = pageId;
    }

    public void setListener(GameListListener listener) {
        this.listener = listener;
    }

    /** Continues a module whose first {@code loaded} games came with the page. */
    void continueFrom(ModuleList module, int loaded) {
        this.module = module;
        this.offset = loaded;
        this.more = loaded >= GameListRequest.PAGE_SIZE;
        this.loading = false;
    }

    public boolean hasMore() {
        return more;
    }

    public void loadMore() {
        if (module == null || loading || !more || released) {
            return;
        }
        loading = true;
        GameListRequest.create(module.id, offset, pageId, new ResponseCallback<ListResponse>() {
            @Override
            public void onResponseSuccess(ListResponse response, Object request, boolean fromCache) {
                loading = false;
                if (released || response == null || !response.isSuccess() || response.body == null) {
                    return;
                }
                List<GameItem> items = response.body.items;
                int size = items == null ? 0 : items.size();
                offset += size;
                more = size >= GameListRequest.PAGE_SIZE;
                if (listener != null) {
                    listener.onDataLoaded(items);
                    listener.onLoaded(items);
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object request) {
                loading = false;
                Logger.log(e);
            }
        }).sendRequest();
    }

    public void release() {
        released = true;
        listener = null;
    }
}
