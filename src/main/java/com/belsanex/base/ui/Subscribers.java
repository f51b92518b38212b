package com.belsanex.base.ui;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * EventBus registration for the base activities, fragments and presenters, and the presenter
 * teardown they run when their screen goes away.
 *
 * <p>Screens and presenters that take events are marked with @ActivityAnnotation and declare
 * @Subscribe methods; none of them registers itself. EventBus refuses a class without @Subscribe
 * methods, so that is what decides here. An object already registered is not registered again.
 */
final class Subscribers {

    private Subscribers() {
    }

    static void register(Object subscriber) {
        if (!hasSubscribeMethods(subscriber.getClass())) {
            return;
        }
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    /**
     * Ends a screen's presenter when the screen is destroyed, unless the screen already did.
     */
    static void endPresenter(BasePresenter2<?> presenter) {
        if (presenter == null) {
            return;
        }
        if (presenter instanceof BasePresenter && ((BasePresenter<?>) presenter).isDetached()) {
            return;
        }
        presenter.onDestroy();
    }

    /**
     * Looks through the class and its superclasses, as EventBus does, skipping the platform's.
     */
    private static boolean hasSubscribeMethods(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.")
                    || name.startsWith("android.") || name.startsWith("androidx.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
