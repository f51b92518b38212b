package com.ixnobex.feature.base.publish;

/** Looks up a service by its interface type in {@link ImplProvider}. */
public final class ISPService {
    private ISPService() {
    }

    public static <T> T getService(Class<T> type) {
        return ImplProvider.getImpl(type);
    }
}
