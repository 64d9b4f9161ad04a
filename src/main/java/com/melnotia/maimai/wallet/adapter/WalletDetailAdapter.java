/*
 * Binds each wallet record to one row of item_wallet_detail: its title, its creation time and the
 * signed amount of the change.
 */
package com.melnotia.maimai.wallet.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.pay.WalletDetail;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.wallet.R;

/**
 * The wallet records, one row each: what it was, when, and the change (with its sign).
 */
public class WalletDetailAdapter extends PTBaseAdapter<WalletDetail, BaseViewHolder> {

    public WalletDetailAdapter() {
        super(R.layout.item_wallet_detail);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletDetail item) {
        helper.setText(R.id.tv_wallet_detail_title, item.title);
        // createTime is read as epoch milliseconds and shown to the minute on a 24-hour clock.
        helper.setText(R.id.tv_wallet_detail_time, DateTimeUtils.formatMillisWithPattern(item.createTime, "yyyy-MM-dd HH:mm"));
        // Only a positive amount gets an explicit "+"; a negative one already carries its "-" from
        // the number's text, and zero shows as plain "0" (50 reads "+50", -20 reads "-20").
        helper.setText(R.id.tv_wallet_detail_amount, (item.amount > 0 ? "+" : "") + item.amount);
    }
}
