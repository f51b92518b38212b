/*
 * Holds the trailing "more" cell of the hot-games strip. Tapping its root layout opens
 * ListActivity for the module and reports the click with the module's id, name and location, plus
 * the item count the adapter passed when it created this holder.
 */
package com.telteto.center.app.adapter.nhot;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.analytics.EventReporter;
import com.telteto.center.app.R;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.list.ListActivity;

final class MoreHolder extends RecyclerView.ViewHolder{

    MoreHolder(@NonNull View itemView, Context context,int moduleId,String moduleName,ModuleList moduleList,int itemCount,String pageID) {
        super(itemView);
        LinearLayout root = itemView.findViewById(R.id.ll_root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source tag is "main_slide_list", or "recommend_slide_list" when the page id
                // is "5".
                String from = "main_slide_list";
                if ("5".equals(pageID)){
                    from = "recommend_slide_list";
                }
                ListActivity.launch(context,moduleId,moduleName,moduleList,from,pageID);
                // The list opens even when the module is null; only the report needs moduleList,
                // for its id and location.
                if (moduleList != null){
                    EventReporter.reportMoreIcBtnClick(String.valueOf(moduleList.id),moduleName,moduleList.moduleLoc,String.valueOf(itemCount),pageID);
                }
            }
        });
    }

}
