/*
 * Grid cell adapter for equips, drawing the image, name, price line and a highlight for the cell
 * whose equipId matches selectedEquipId, where -1 means none. EquipFragment sets the selected id
 * and then rebinds.
 */
package com.melnotia.maimai.module.equip;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;

public class EquipGridAdapter extends PTBaseAdapter {
    /**
     * -1 means nothing is highlighted; it starts that way until setSelectedEquipId is called.
     */
    private long selectedEquipId;

    public EquipGridAdapter() {
        super(R.layout.dialog_gift_item);
        selectedEquipId = -1;
    }

    @Override protected void convert(BaseViewHolder helper, Object item) {
        Equip equip = (Equip) item;
        bindEquip(helper, equip);
    }

    public void setSelectedEquipId(long selectedEquipId) {
        this.selectedEquipId = selectedEquipId;
    }

    public long getSelectedEquipId() {
        return selectedEquipId;
    }

    protected void bindEquip(BaseViewHolder view, Equip equip) {
        // The equip is read again by adapter position rather than from the convert argument.
        Equip item = (Equip)getItem(view.getAdapterPosition());
        long money = item.money;
        String name = item.name;
        long equipId = item.equipId;
        
        ImageView m_iv_avator = (ImageView) view.getView(com.melnotia.kitolite.R.id.gift_img);
        TextView m_tv_name = (TextView) view.getView(R.id.gift_name_tv);
        m_tv_name.setText(name);

        TextView m_tv_money = (TextView) view.getView(R.id.gift_money_tv);
        View m_tv_icon = view.getView(R.id.gift_money_icon);
        ImageView tag = (ImageView) view.getView(R.id.gift_img_tag);

        tag.setVisibility(View.GONE);
        GlideUtils.loadImage(mContext, m_iv_avator, item.img, R.drawable.ic_gift_default);
        // A price of 0 shows the "activity" label in its own colour with no coin icon. Otherwise
        // the price times EquipManager.getDiscount() is truncated to long, grouped, and followed
        // by "/" + validDay + "days". For example, money 1000 with a 0.8 discount and validDay 7
        // gives "800/7days".
        if (money == 0) {
            m_tv_money.setText(ResourceUtils.getString(R.string.activity));
            m_tv_money.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
            m_tv_icon.setVisibility(View.GONE);
        } else {
            m_tv_money.setText(TextFormatUtils.formatGroupedNumber((long)(money * EquipManager.getDiscount())) + "/" + item.validDay + "days");
            m_tv_money.setTextColor(ResourceUtils.getColor(R.color.white_transparent_40));
            m_tv_icon.setVisibility(View.VISIBLE);
        }

        // Both branches set the background because cells are recycled.
        if (selectedEquipId != -1 && equipId == selectedEquipId) {
            view.itemView.setBackgroundResource(R.drawable.bg_item_gift_layout_select);
        } else {
            view.itemView.setBackgroundResource(R.color.transparent);
        }
    }
}
