package plugin.host.app.delegate;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.ixnobex.feature.base.publish.ImplProvider;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugin host's registry: services by type (kept in {@link ImplProvider}) and the app
 * delegates that the host application forwards its lifecycle to.
 */
public final class ServiceRegistry {
    private ServiceRegistry() {
    }

    /** The service registered for {@code type}, or null. */
    public static <T> T get(Class<T> type) {
        return ImplProvider.getImpl(type);
    }

    /**
     * Creates one instance of {@code serviceClass} (no-argument constructor) and registers it under
     * that class and each interface it implements. A class already registered is kept as it is.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void register(Class<?> serviceClass) {
        if (ImplProvider.getImpl(serviceClass) != null) {
            return;
        }
        Object service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + serviceClass.getName(), e);
        }
        ImplProvider.register((Class) serviceClass, service);
        for (Class<?> type : serviceClass.getInterfaces()) {
            ImplProvider.register((Class) type, service);
        }
    }

    public static final class ServiceHooks {
        private ServiceHooks() {
        }

        /** Applications of plugged-in modules that get the host application's lifecycle. */
        public static final class AppDelegates {
            /** The delegates, in the order they were added. */
            public static final List<Application> applications = new CopyOnWriteArrayList<>();

            private AppDelegates() {
            }

            /** Gives each delegate the host's base context (from the host's attachBaseContext). */
            public static void attach(Context base) {
                for (Application app : applications) {
                    try {
                        Method m = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                        m.setAccessible(true);
                        m.invoke(app, base);
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot attach " + app.getClass().getName(), e);
                    }
                }
            }
        }
    }
}
