package com.belsanex.base.callback;

import java.util.Map;

/**
 * What the task module calls back into: set-up, the login check before task refreshes, task
 * events to report (id, source and parameters), and the launch report.
 */
public interface TaskCallback {

    void init();

    void checkLogin();

    void onEvent(String eventId, String source, Map<Object, Object> params);

    void reportLaunch();
}
