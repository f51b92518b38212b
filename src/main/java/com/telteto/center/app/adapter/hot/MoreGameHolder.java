/*
 * The trailing "more" cell of the hot-games carousel. Tapping its title row opens ListActivity for
 * the whole module, and when a module is present it reports the click with the module id, name,
 * location and the position given at creation. The click listener captures the constructor
 * arguments, so all these values are fixed when the holder is built.
 */
package com.telteto.center.app.adapter.hot;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.analytics.EventReporter;
import com.telteto.center.app.R;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.list.ListActivity;

final class MoreGameHolder extends RecyclerView.ViewHolder {

    MoreGameHolder(@NonNull final View itemView, final Context context, final int moduleId, final String moduleName, final ModuleList mModuleList, final int adViewPosition, final String pageId) {
        super(itemView);

        LinearLayout llMoreTitle = itemView.findViewById(R.id.ll_more_title);

        llMoreTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromPlaceHolder = "main_slide_list";
                // A pageId of "5" selects the "recommend_slide_list" source tag instead of
                // "main_slide_list".
                if ("5".equals(pageId)) {
                    fromPlaceHolder = "recommend_slide_list";
                }
                ListActivity.launch(context, moduleId, moduleName, mModuleList, fromPlaceHolder, pageId);
                if (mModuleList != null) {
                    EventReporter.reportMoreClick(String.valueOf(mModuleList.id), moduleName, String.valueOf(mModuleList.moduleLoc), String.valueOf(adViewPosition), pageId);
                }
            }
        });
    }
}
