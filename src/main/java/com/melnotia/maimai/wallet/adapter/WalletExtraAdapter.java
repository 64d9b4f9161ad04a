package com.melnotia.maimai.wallet.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.wallet.R;

/**
 * The extra links under the wallet's products (one row each, showing its address).
 */
public class WalletExtraAdapter extends PTBaseAdapter<WalletData.ExtraUrl, BaseViewHolder> {

    public WalletExtraAdapter() {
        super(R.layout.item_wallet_extra);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletData.ExtraUrl item) {
        helper.setText(R.id.tv_wallet_extra_title, item.url);
    }
}
