/*
 * Binds a FansGroupTask to an item_regiment_joined_task row: task name, description, an optional
 * action description and an action button labelled with actionName. The button gradient shows
 * whether the task is finished, and every view lookup and write is null-guarded, so missing ids or
 * a null item leave that view untouched.
 */
package com.melnotia.maimai.regiment.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.FansGroupTask;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

public final class JoinedTaskAdapter extends PTBaseAdapter<FansGroupTask, BaseViewHolder> {

    public JoinedTaskAdapter() {
        super(R.layout.item_regiment_joined_task);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansGroupTask item) {

        super.convert(helper, item);
        TextView tv_task_name = helper != null ? helper.getViewOrNull(R.id.tv_task_name) : null;
        TextView tv_task_desc = helper != null ? helper.getViewOrNull(R.id.tv_task_desc) : null;
        PowerTextView btn_action_go = helper != null ? helper.getViewOrNull(R.id.btn_action_go) : null;
        TextView tvActionDesc = helper != null ? helper.getViewOrNull(R.id.tv_action_desc) : null;

        if (tv_task_name != null) tv_task_name.setText(item != null ? item.taskName: null);
        if (tv_task_desc != null) tv_task_desc.setText(item != null ? item.taskDesc: null);
        // A null item or a null or empty actionDesc hides the line with GONE so it takes no space;
        // otherwise it is made visible again, which a recycled row needs after being hidden.
        if (TextUtils.isEmpty(item!=null ? item.actionDesc : null)){
            if (tvActionDesc != null) tvActionDesc.setVisibility(View.GONE);
        }else {
            if (tvActionDesc != null) tvActionDesc.setVisibility(View.VISIBLE);
            if (tvActionDesc != null) tvActionDesc.setText(item != null ? item.actionDesc: null);
        }
        if (btn_action_go != null) btn_action_go.setText(item != null ? item.actionName: null);

        if (item != null && item.finish ){
            // Both stops are the same colour, so a finished task gets a flat background instead of
            // a gradient.
            if (btn_action_go != null) btn_action_go.setBgGradientColor(new int[]{Color.parseColor("#E4E4E4"),Color.parseColor("#E4E4E4")});
        }else {
            if (btn_action_go != null) btn_action_go.setBgGradientColor(new int[]{Color.parseColor("#A15CFC"),Color.parseColor("#ED5BF2")});
        }
    }
}
