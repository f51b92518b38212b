/*
 * Login-flow callbacks with empty default bodies, so a subclass overrides only the events it
 * needs; UserManager.logout calls onCancel on each registered listener.
 */
package com.belsanex.login;

public abstract class LoginListener {

    public void onProgress(String type, boolean merge, String detail, int progress) {
    }

    public void onCancel() {
    }

    public void onResponse(boolean force, int endCode, String endState) {
    }

    public void onFailed(int endCode, boolean force, int failCode, String msg) {
    }

    public void onStateChanged(int fromState, boolean megre) {

    }
}
