/*
 * Binds each recharge product to one cell of the item_wallet_product layout, showing its name and
 * its cost in dollars via formatPrice; MyWalletAdapter calls this convert first and then adds the
 * selection marking.
 */
package com.melnotia.maimai.wallet.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.wallet.R;

import java.util.Locale;

/**
 * The recharge products as grid cells: product name and its price (cost is in US cents).
 */
public class WalletAdapter extends PTBaseAdapter<RechargeProductsItem, BaseViewHolder> {

    public WalletAdapter() {
        super(R.layout.item_wallet_product);
    }

    @Override
    protected void convert(BaseViewHolder helper, RechargeProductsItem item) {
        helper.setText(R.id.tv_wallet_product_name, item.getProductName());
        helper.setText(R.id.tv_wallet_product_price, formatPrice(item.getCost()));
    }

    /**
     * 499 cents read "$4.99".
     */
    public static String formatPrice(long cents) {
        // Whole dollars come from integer division and the cents from the remainder, padded to two
        // digits, so 1299 gives "$12.99" and 5 gives "$0.05"; Locale.US keeps the digits and
        // separator fixed whatever the device language.
        return String.format(Locale.US, "$%d.%02d", cents / 100, Math.abs(cents % 100));
    }
}
