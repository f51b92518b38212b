/*
 * Receives stats events as an EventLogListener and, only while RunTime.isDebug is set, writes the
 * event code and its params to the info log as one bracketed list of key=value entries.
 */
package com.belsanex.analytics.debug;

import android.util.Log;

import com.belsanex.base.RunTime;
import com.ixnobex.feature.statistics.log.EventLogListener;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 调试时输出打点日志
 */
public final class DebugEventLogger implements EventLogListener {

    @Override
    public final void onEvent(String s, HashMap<String, String> hashMap) {
        if (RunTime.isDebug) {
            Log.i("Ana---", "action code:" + s + ", log :" + Arrays.toString(hashMap.entrySet().toArray()));
        }
    }
}
