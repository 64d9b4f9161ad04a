package com.melnotia.maimai.wallet.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.wallet.R;

/**
 * The recharge products of the wallet page; the product the user picked is marked.
 */
public class MyWalletAdapter extends WalletAdapter {

    @Override
    protected void convert(BaseViewHolder helper, RechargeProductsItem item) {
        super.convert(helper, item);
        helper.itemView.setSelected(item.isSeleted());
        helper.itemView.setBackgroundResource(item.isSeleted() ? R.drawable.bg_item_gift_layout_select : 0);
    }
}
