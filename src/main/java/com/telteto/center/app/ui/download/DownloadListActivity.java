/*
 * Shows every download task from DownloadManager as one inflated text row with its name and state,
 * and rebuilds the whole list each time the manager reports a task state change. The listener is
 * registered in onCreate and unregistered in onDestroy, so callbacks only arrive between those two
 * calls. A row of a completed task opens ApkInstallHelper for that task when tapped; no other row
 * is clickable.
 */
package com.telteto.center.app.ui.download;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.base.ui.BaseActivity;
import com.ixnobex.feature.download.core.model.DownloadListener;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.ApkInstallHelper;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;

/**
 * The downloads screen (AppNavigator.launchDownloadManager): one row per APK download with its
 * state; a finished one opens the installer when tapped.
 */
public class DownloadListActivity extends BaseActivity {

    private LinearLayout mListLl;

    /**
     * A state change of any one task redraws every row, not just the row of that task.
     */
    private final DownloadListener mListener = new DownloadListener() {
        @Override
        public void onTaskStateChange(DownloadTask task) {
            showTasks();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        findViewById(R.id.download_list_back_iv).setOnClickListener(v -> finish());
        mListLl = findViewById(R.id.download_list_ll);
        DownloadManager.getInstance().register(mListener);
        showTasks();
    }

    private void showTasks() {
        // Clearing first keeps rows from piling up, since showTasks runs again on every state
        // change.
        mListLl.removeAllViews();
        for (DownloadTask task : DownloadManager.getInstance().getTasks()) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_download_task, mListLl, false);
            row.setText(getString(R.string.download_task_row, task.name, stateText(task)));
            if (task.state == DownloadTask.STATE_COMPLETED) {
                // Only completed tasks get a click; installed, failed and in-progress rows do
                // nothing when tapped.
                row.setOnClickListener(v -> ApkInstallHelper.install(this, task));
            }
            mListLl.addView(row);
        }
        // The empty text depends on the rows just added, so it shows exactly when getTasks
        // returned no tasks.
        findViewById(R.id.download_list_empty_tv).setVisibility(mListLl.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private String stateText(DownloadTask task) {
        switch (task.state) {
            case DownloadTask.STATE_COMPLETED:
                return getString(R.string.apk_btn_install);
            case DownloadTask.STATE_INSTALLED:
                return getString(R.string.apk_btn_play);
            case DownloadTask.STATE_FAILED:
                return getString(R.string.download_task_failed);
            default:
                // Every state not named above falls back to the progress text, filled with
                // task.getProgress().
                return getString(R.string.apk_btn_progress, task.getProgress());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later state changes from rebuilding rows in a
        // finished activity.
        DownloadManager.getInstance().unregister(mListener);
        super.onDestroy();
    }
}
