package com.belsanex.task;

/**
 * The older screens' name for the task state: {@code TaskHolder.Companion.Holder.get()} /
 * {@code getInstance()} give the one {@link TaskManager}. Written in Java with a nested class
 * (not a Kotlin companion field) so that the Java form {@code TaskHolder.Companion.Holder} names
 * a type.
 */
public final class TaskHolder {

    private TaskHolder() {
    }

    public static final class Companion {

        private Companion() {
        }

        public static final class Holder {

            private Holder() {
            }

            public static TaskManager get() {
                return TaskManager.getInstance();
            }

            public static TaskManager getInstance() {
                return TaskManager.getInstance();
            }
        }
    }
}
