package com.belsanex.task;

import com.belsanex.task.model.UserTaskInfo;

import java.util.ArrayList;

/**
 * Listener of {@link TaskManager}. Every callback has an empty default, so a listener overrides
 * only the names it cares about. TaskManager fires all the info callbacks with the same user info
 * after each load of it, {@link #onTaskList} after each load of the task list, and all the failure
 * callbacks when a load fails.
 */
public interface TaskListListener {

    /** The user's task info (coins, cash, check-in days...) was loaded; null when it is unknown. */
    default void onUserTaskInfo(UserTaskInfo info) {
    }

    default void onTaskInfo(UserTaskInfo info) {
    }

    default void onTaskInfoChanged(UserTaskInfo info) {
    }

    default void onTaskInfoUpdated(UserTaskInfo info) {
    }

    default void onUserInfoUpdated(UserTaskInfo info) {
    }

    default void onUserTaskInfoUpdate(UserTaskInfo info) {
    }

    /** Called with non-null info only. */
    default void onLoadSuccess(UserTaskInfo info) {
    }

    /** Called with non-null info only. */
    default void onSuccess(UserTaskInfo info) {
    }

    /**
     * The task list was loaded: TaskHeader, TaskItem and TaskBanner rows in display order.
     * limited is true when only the limited-time group is offered.
     */
    default void onTaskList(boolean limited, ArrayList<Object> list) {
    }

    default void onTaskFailed() {
    }

    default void onLoadFailed() {
    }

    default void onLoadFail() {
    }

    default void onFailure() {
    }
}
