/*
 * Binds explore-screen game cards in a list: each ExploreGameConfig becomes one item_explore_game
 * row showing an opening-hours line and a game image. The adapter's convert hook hands every row
 * to bindGameItem, which sets the time area from the item's start and end times. It then chooses a
 * drawable from the item's gameType and, for most types, the current locale's language code. No
 * state is kept between rows, so each bind must set every view it touches.
 */
package com.melnotia.maimai.module.main.home2

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResUtils
import com.melnotia.maimai.net.model.home.ExploreGameConfig
import com.melnotia.maimai.utils.LocaleUtils

/**
 * Each row is inflated from R.layout.item_explore_game, so the iv_image, layout_time and tv_time
 * ids looked up below must exist in that layout or the lookups return null.
 */
class ExploreGameAdapter : PTBaseAdapter<ExploreGameConfig, BaseViewHolder>(R.layout.item_explore_game)  {
    /**
     * Both the holder and the item arrive nullable, and the null checks inside bindGameItem handle
     * either case.
     */
    override fun convert(helper: BaseViewHolder?, item: ExploreGameConfig?) {
        // The base adapter's convert runs before this adapter sets any views.
        super.convert(helper, item)
        bindGameItem(helper, item)
    }

    /**
     * Views are fetched with getViewOrNull, and every later write uses a safe call, so a missing
     * view or null holder skips that write instead of throwing.
     */
    protected fun bindGameItem(baseViewHolder: BaseViewHolder?, item: ExploreGameConfig?) {
        val gameType = item?.gameType
        val ivImage = baseViewHolder?.getViewOrNull<ImageView>(R.id.iv_image)
        val layoutTime = baseViewHolder?.getViewOrNull<View>(R.id.layout_time)
        val tvTime = baseViewHolder?.getViewOrNull<TextView>(R.id.tv_time)
        // The first comparison is true only when item is non-null, which lets item.endTime skip
        // the safe call. Both times must be zero to hide the row; startTime 0 with endTime 5 still
        // shows it.
        if (item?.startTime == 0 && item.endTime == 0) {
            // INVISIBLE rather than GONE keeps the time row's space, so cards with and without
            // hours keep the same height.
            layoutTime?.visibility = View.INVISIBLE
        } else {
            // The time row must be made visible again here because a recycled holder may still be
            // hidden from an earlier item.
            if (layoutTime != null) layoutTime.visibility = View.VISIBLE
            // Both times go into the open_time string as plain numbers; for example, startTime 10
            // and endTime 22 are passed as the arguments "10" and "22".
            if (tvTime != null) tvTime.text = ResUtils.getString(
                R.string.open_time, item?.startTime.toString(), item?.endTime.toString()
            )
        }
        // Game images are picked by game type, localized for ar / in / tr with en as fallback
        if (gameType == 110) {
            // Type 110 is the only matched type whose image does not depend on the language.
            ivImage?.setImageResource(R.drawable.ic_explore_pk)
        } else if (gameType == 111) {
            // TextUtils.equals compares the two strings for equality and also accepts null, so a
            // null language code simply falls through to the last branch.
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                ivImage?.setImageResource(R.drawable.ic_explore_voice_ar)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.ic_explore_voice_in)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.ic_explore_voice_tr)
            } else {
                ivImage?.setImageResource(R.drawable.ic_explore_voice_en)
            }
        } else if (gameType == 2) {
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                ivImage?.setImageResource(R.drawable.ic_explore_food_ar)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.ic_explore_food_in)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.ic_explore_food_tr)
            } else {
                ivImage?.setImageResource(R.drawable.ic_explore_food_en)
            }
        } else if (gameType == 3) {
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                ivImage?.setImageResource(R.drawable.ic_explore_dice_ar)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.ic_explore_dice_in)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.ic_explore_dice_tr)
            } else {
                ivImage?.setImageResource(R.drawable.ic_explore_dice_en)
            }
        } else if (gameType == 1) {
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                ivImage?.setImageResource(R.drawable.ic_explore_wheel_ar)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.ic_explore_wheel_in)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.ic_explore_wheel_tr)
            } else {
                ivImage?.setImageResource(R.drawable.ic_explore_wheel_en)
            }
        } else if (gameType == 7) {
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                // Every language branch for type 7 sets the same games_ludo drawable.
                ivImage?.setImageResource(R.drawable.games_ludo)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.games_ludo)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.games_ludo)
            } else {
                ivImage?.setImageResource(R.drawable.games_ludo)
            }
        } else if (gameType == 4) {
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                ivImage?.setImageResource(R.drawable.ic_explore_luckynumber_ar)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.ic_explore_luckynumber_in)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.ic_explore_luckynumber_tr)
            } else {
                ivImage?.setImageResource(R.drawable.ic_explore_luckynumber_en)
            }
        } else if (gameType == 5) {
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                ivImage?.setImageResource(R.drawable.ic_explore_bigwinner_ar)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.ic_explore_bigwinner_in)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.ic_explore_bigwinner_tr)
            } else {
                ivImage?.setImageResource(R.drawable.ic_explore_bigwinner_en)
            }
        } else if (gameType == 6) {
            if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "ar")) {
                ivImage?.setImageResource(R.drawable.ic_explore_baijia_ar)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "in")) {
                ivImage?.setImageResource(R.drawable.ic_explore_baijia_in)
            } else if (TextUtils.equals(LocaleUtils.getCurrentLocale().language, "tr")) {
                ivImage?.setImageResource(R.drawable.ic_explore_baijia_tr)
            } else {
                // When gameType matches none of the listed values, iv_image is left unchanged, so
                // a recycled holder keeps the image it last showed.
                ivImage?.setImageResource(R.drawable.ic_explore_baijia_en)
            }
        }
    }
}
