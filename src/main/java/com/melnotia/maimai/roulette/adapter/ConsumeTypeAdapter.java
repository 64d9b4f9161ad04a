/*
 * Renders one row for each ConsumeConfig in the list of consumption types and highlights the row
 * whose adapter position equals selectedPosition. Each row's icon, icon size and label come from
 * its consumeType. Selection state lives only in this adapter. RouletteCreateDialog sets the
 * selection on each click and reads it back when the user picks an amount or starts the wheel.
 */
package com.melnotia.maimai.roulette.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.bean.ConsumeConfig;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;

public class ConsumeTypeAdapter extends PTBaseAdapter<ConsumeConfig, BaseViewHolder> {

    /**
     * Starts at 0, so the first item is highlighted before any click. Nothing checks it against
     * the size of the data.
     */
    private int selectedPosition = 0;

    public ConsumeTypeAdapter() {
        super(R.layout.item_roulette_create_type);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Setting a new position rebinds every row, so the old row loses its highlight and the new row
     * gains it in one pass.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, ConsumeConfig item) {
        renderItem(holder, item);
    }

    protected void renderItem(BaseViewHolder holder, ConsumeConfig item) {
        super.convert(holder, item);
        PowerLinearLayout root = holder.getView(R.id.power_layout);
        ImageView iv_image = holder.getView(R.id.iv_image);
        TextView tv_amount = holder.getView(R.id.tv_amount);
        // The selected row gets a white fill with no border. Any other row gets a fixed fill, a
        // 2dp border and a matching text colour.
        if (holder.getAdapterPosition() == selectedPosition) {
            root.setBgColor(ResourceUtils.getColor(R.color.white));
            root.setBorderColor(ResourceUtils.getColor(R.color.transparent));
            root.setBorderWidth(0);
            tv_amount.setTextColor(Color.parseColor("#794691"));
        } else {
            root.setBgColor(Color.parseColor("#B753E7"));
            root.setBorderColor(Color.parseColor("#F1D4FF"));
            root.setBorderWidth(ResourceUtils.dpToPx(2f));
            tv_amount.setTextColor(Color.parseColor("#F1D4FF"));
        }

        // The icon's existing layout params are changed in place and set back below. If
        // consumeType is not 1, 2 or 3, the recycled holder keeps the size, image and label of the
        // item it showed before.
        ViewGroup.LayoutParams layoutParams = iv_image.getLayoutParams();
        switch (item.consumeType) {
            case 1:
                layoutParams.height = ResourceUtils.dpToPx(16f);
                layoutParams.width = ResourceUtils.dpToPx(16f);
                iv_image.setImageResource(R.drawable.ic_gold);
                tv_amount.setText(ResourceUtils.getString(R.string.gold));
                break;
            case 2:
                layoutParams.height = ResourceUtils.dpToPx(16f);
                layoutParams.width = ResourceUtils.dpToPx(16f);
                iv_image.setImageResource(R.drawable.ic_silver);
                tv_amount.setText(ResourceUtils.getString(R.string.Silver));
                break;
            case 3://道具
                layoutParams.height = ResourceUtils.dpToPx(14f);
                layoutParams.width = ResourceUtils.dpToPx(23f);
                iv_image.setImageResource(R.drawable.ic_draw_ticket);
                tv_amount.setText(ResourceUtils.getString(R.string.room_roulette_ticket));
                break;
        }

        // Setting the params again makes the view lay itself out with the new width and height.
        iv_image.setLayoutParams(layoutParams);
    }
}
