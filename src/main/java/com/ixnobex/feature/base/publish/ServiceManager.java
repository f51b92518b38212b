package com.ixnobex.feature.base.publish;

/** Looks up a service by its interface type in {@link ImplProvider}. */
public final class ServiceManager {
    private ServiceManager() {
    }

    public static <T> T getService(Class<T> type) {
        return ImplProvider.getImpl(type);
    }
}
