package com.belsanex.base.ui;

/**
 * Base of the screens' presenters.
 *
 * <p>The constructor hands the presenter to its view (view.setPresenter(this)); screens rely on
 * this to receive the presenter they create. A presenter with @Subscribe methods is registered
 * with EventBus here and unregistered when it is detached.
 *
 * <p>The view is kept under two names, {@code view} and {@code mView}; both are set here and both
 * are cleared by detach().
 */
public class BasePresenter<V extends BaseView> implements BasePresenter2<V> {

    public V view;

    public V mView;

    private boolean mDetached;

    @SuppressWarnings("unchecked")
    public BasePresenter(V view) {
        this.view = view;
        this.mView = view;
        if (view != null) {
            view.setPresenter(this);
        }
        Subscribers.register(this);
    }

    /**
     * Called by screens whose contract starts the presenter. Nothing to do here.
     */
    public void start() {
    }

    @Override
    public void onResume() {
    }

    // The teardown chain: each step runs the next one, so overriding any step and calling super
    // keeps the rest running.

    @Override
    public void stop() {
        release();
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void destroy() {
        detachView();
    }

    @Override
    public void detachView() {
        onDestroy();
    }

    @Override
    public void onDestroy() {
        onDetach();
    }

    @Override
    public void onDetach() {
        detach();
    }

    /**
     * Last step: unregisters from EventBus and drops the view, so late results reach no screen.
     */
    @Override
    public void detach() {
        mDetached = true;
        Subscribers.unregister(this);
        view = null;
        mView = null;
    }

    boolean isDetached() {
        return mDetached;
    }
}
