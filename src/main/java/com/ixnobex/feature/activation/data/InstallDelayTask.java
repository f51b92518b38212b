package com.ixnobex.feature.activation.data;

/** The install report, posted a while after the did is known. */
public class InstallDelayTask implements Runnable {
    public Runnable action;
    public long delayMillis = 3000L;

    @Override
    public void run() {
        if (action != null) {
            action.run();
        }
    }
}
