package com.ixnobex.feature.base.publish;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of implementations by interface type. The program registers its implementations where
 * it starts ({@link #register}); callers ask for one with {@link #getImpl}.
 */
public final class ImplProvider {
    private static final Map<Class<?>, Object> IMPLS = new ConcurrentHashMap<>();

    private ImplProvider() {
    }

    /** Makes {@code impl} the implementation answered for {@code type}. */
    public static <T> void register(Class<T> type, T impl) {
        IMPLS.put(type, impl);
    }

    /** The implementation registered for {@code type}, or null if none is. */
    @SuppressWarnings("unchecked")
    public static <T> T getImpl(Class<T> type) {
        return (T) IMPLS.get(type);
    }
}
