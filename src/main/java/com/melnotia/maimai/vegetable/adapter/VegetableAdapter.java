/*
 * Binds Vegetable items into vegetable_item rows and keeps two pieces of UI state beside the list
 * data: a de-duplicated selection list and a single settle index. addSelect, setSettleIndex and
 * clearIndex change that state and each trigger a full rebind. convert then styles every row from
 * this state: selected rows with a positive selectCoin get the selected background, check mark and
 * coin amount, and once a settle index is set, every other row is covered by a shadow view.
 */
package com.melnotia.maimai.vegetable.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.vegetable.R;
import com.melnotia.maimai.vegetable.bean.Vegetable;

import java.util.ArrayList;

public final class VegetableAdapter extends PTBaseAdapter<Vegetable,BaseViewHolder>{

    /**
     * Selected items in insertion order. getSelectList returns this same list, so changes made
     * through it show on the next rebind.
     */
    private final ArrayList<Vegetable> selectList = new ArrayList<>();
    public VegetableAdapter() {
        super(R.layout.vegetable_item);
    }

    public ArrayList<Vegetable> getSelectList() {
        return selectList;
    }

    /**
     * -1 means no row is settled, and any non-negative value is an adapter position.
     */
    private int settleIndex = -1;
    public void setSettleIndex(int index){
        this.settleIndex = index;
        // Rebinds every row because the shadow on all other rows depends on this value.
        notifyDataSetChanged();
    }

    public void clearIndex(){
        setSettleIndex(-1);
    }

    public void addSelect(Vegetable vegetable){
        if (vegetable != null) {
            //去重

            final int indexOf = selectList.indexOf(vegetable);
            // De-duplicates with indexOf, which relies on Vegetable's equals. Items are never
            // removed here.
            if (indexOf < 0) {
                selectList.add(vegetable);
            }

            // Refreshes even when the item was already present.
            notifyDataSetChanged();
        }
    }



    @Override
    protected void convert(BaseViewHolder helper, Vegetable item) {
        super.convert(helper, item);

        ImageView bgImg = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_item_bg) : null;
        ImageView vegetable = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_item_vegetable) : null;
        TextView times = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_times) : null;
        View select = helper != null ? helper.getViewOrNull(R.id.iv_item_select) : null;
        View coinInfo = helper != null ? helper.getViewOrNull(R.id.layout_item_coin) : null;
        IconTextLayout coin = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin) : null;
        View settle = helper != null ? helper.getViewOrNull(R.id.view_item_shadow) : null;
        // Boxed so that a missing holder gives null, which the settle check below treats as not
        // being the settled row.
        Integer position = helper != null ? helper.getAdapterPosition() : null;


        GlideUtils.loadImage(mContext, vegetable, item != null?item.img:null);

        if (times != null) {
            times.setText(ResourceUtils.getString(R.string.x_times, String.valueOf(item != null?item.times:null)));
        }

        // A row is drawn as selected only if it is in selectList and its selectCoin is above zero,
        // so a selected item with zero coins looks unselected.
        if (selectList.contains(item) && (item != null?item.selectCoin:0) > 0) {

            if (bgImg != null) {
                bgImg.setImageResource(R.mipmap.ic_vegetable_item_select);
            }
            if (select != null) {
                select.setVisibility(View.VISIBLE);
            }

            if (coinInfo != null) {
                coinInfo.setVisibility(View.VISIBLE);
            }

            if (coin != null) {
                coin.setText(String.valueOf(item != null?item.selectCoin:null));
            }
            if (settle != null) {
                // The settle block below sets this view again, and its result is the one that
                // sticks.
                settle.setVisibility(View.GONE);
            }

        }else {

            if (bgImg != null) {
                bgImg.setImageResource(R.mipmap.ic_vegetable_item_normal);
            }

            if (select != null) {
                select.setVisibility(View.GONE);
            }

            if (coinInfo != null) {
                coinInfo.setVisibility(View.GONE);
            }
        }

        // For example, with settleIndex 2, rows 0, 1 and 3 show the shadow and row 2 does not.
        // With -1, no row shows it.
        if (settleIndex >= 0 && (position == null || position != settleIndex)) {
            if (settle != null) {
                settle.setVisibility(View.VISIBLE);
            }
        }else {
            if (settle != null) {
                settle.setVisibility(View.GONE);
            }
        }

    }
}
