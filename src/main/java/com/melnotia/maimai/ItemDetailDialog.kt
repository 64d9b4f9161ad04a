/*
 * Shows one reward's image, name with count, gold amount and description in a dialog that closes
 * when the user touches outside it. create stores the RewardItem as a Serializable under "data" in
 * the fragment arguments. onCreate reads it back into item, and onViewCreated fills the views only
 * when it is non-null. Because the value travels through arguments, it is read again whenever the
 * fragment is recreated.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.model.gd.RewardItem
import com.melnotia.maimai.ui.glide.GlideUtils

class ItemDetailDialog : BaseDialog() {
    var item: RewardItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        // The nullable cast means a missing "data" entry leaves item null and the views unfilled.
        item = arguments?.getSerializable("data") as RewardItem?

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_item_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local copy lets the compiler treat item as non-null inside the if, which the mutable
        // property alone does not allow.
        val item = item
        if (item != null) {
            GlideUtils.loadImage(
                activity,
                view.findViewById<ImageView?>(R.id.img),
                item.reward.img
            )
            view.findViewById<TextView?>(R.id.name)?.let {
                // For example, rewardName "Coin" and num 3 show "Coin * 3". A null part appears as
                // the text "null".
                it.text = item.reward?.rewardName + " * " + item.reward?.num
            }
            view.findViewById<TextView?>(R.id.gold)?.let {
                it.text = item.reward?.amount.toString()
            }
            view.findViewById<TextView?>(R.id.desc)?.let {
                it.text = item.reward?.desc.toString()
            }

        }
    }

    /**
     * Returning true makes a touch outside the dialog dismiss it.
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(item: RewardItem?): ItemDetailDialog {
            val dialog = ItemDetailDialog()
            val bundle = Bundle()
            dialog.arguments = bundle
            // This writes into the same bundle assigned just above, so it is stored under the key
            // that onCreate reads.
            dialog.arguments?.putSerializable("data", item)
            return dialog
        }
    }
}
