/*
 * Turns the nation-list reply into one onLoaded call. A reply counts only when its body is present
 * and isSuccess() holds; its list is then stored in the shared NationLoader and passed on.
 * Anything else, including a network failure, passes null.
 */
package com.belsanex.login.logic;

import com.belsanex.base.util.Logger;
import com.belsanex.login.network.NationModel;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.List;

/**
 * Reply of the nation list: keeps the list in the loader and hands it on (null when the request
 * failed).
 */
public final class NationLoadRequest implements ResponseCallback<NationModel> {

    public interface Listener {
        void onLoaded(List<NationModel.Nation> nations);
    }

    private final NationLoader loader;
    private final Listener listener;

    public NationLoadRequest(NationLoader loader, Listener listener) {
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(NationModel data, Object request, boolean fromCache) {
        List<NationModel.Nation> nations = data != null && data.isSuccess() ? data.data : null;
        // A null list never overwrites one loaded earlier, so the loader keeps the last good
        // result.
        if (nations != null) {
            loader.nations = nations;
        }
        listener.onLoaded(nations);
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
        Logger.log(e);
        // The listener is called on failure too, so it must handle null.
        listener.onLoaded(null);
    }
}
