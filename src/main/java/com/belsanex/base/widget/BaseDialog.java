package com.belsanex.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telteto.center.app.R;

/**
 * Base of the app's dialogs: wraps a {@link Dialog} whose content a subclass builds.
 *
 * <p>The constructor builds the dialog at once (initDialog → createContentView/createView →
 * setupDialog → enableCancelable), so a subclass's views exist as soon as it is constructed.
 * Dialogs are not cancelable unless a subclass turns that on in one of those hooks. The window
 * gets the size of getWidth()/getHeight() each time the dialog is shown.
 *
 * <p>Shown by show() or showDialog(); closed by onDismiss(), closeDialog(), dismiss() or
 * dismissDialog(), which run in that order, so an override of any of them runs whichever a caller
 * uses after it in the chain.
 */
public abstract class BaseDialog {

    public Dialog mDialog;

    public Context mContext;

    public BaseDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        mContext = context;
        mDialog = new Dialog(context, themeResId);
        initDialog();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The dialog's content; subclasses build it here.
     */
    protected View createView() {
        return null;
    }

    /**
     * The content view set on the dialog; by default createView().
     */
    protected View createContentView() {
        return createView();
    }

    protected void initDialog() {
        View content = createContentView();
        if (content != null) {
            mDialog.setContentView(content);
        }
        setupDialog();
    }

    protected void setupDialog() {
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        enableCancelable();
    }

    /**
     * Subclasses whose dialog may be cancelled by back or an outside touch turn that on here.
     */
    protected void enableCancelable() {
    }

    /**
     * Window width in pixels (or a LayoutParams constant); wraps the content by default.
     */
    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Window height in pixels (or a LayoutParams constant); wraps the content by default.
     */
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Applies getWidth()/getHeight() to the window.
     */
    protected void prepareView() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setLayout(getWidth(), getHeight());
        }
    }

    /**
     * Sizes the window before showing; show() does this as well.
     */
    protected void prepareShow() {
        prepareView();
    }

    /**
     * Subclasses let go of what they hold (callbacks, views) here before the dialog closes.
     */
    protected void releaseResources() {
    }

    public void show() {
        prepareView();
        mDialog.show();
    }

    public void showDialog() {
        show();
    }

    public void onDismiss() {
        closeDialog();
    }

    public void closeDialog() {
        dismiss();
    }

    public void dismiss() {
        dismissDialog();
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }
}
