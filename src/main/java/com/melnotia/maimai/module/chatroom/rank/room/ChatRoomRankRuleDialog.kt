/*
 * Builds its whole view in code: a centred title followed by one TextView per line from ruleLines,
 * inside a padded vertical LinearLayout. show copies the reward ratios into the arguments as an
 * ArrayList. onCreateView reads them back from there, so the rules survive recreation.
 */
package com.melnotia.maimai.module.chatroom.rank.room

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.net.http.UserRoomRankRevRsp
import java.util.ArrayList
import java.util.Locale

/**
 * The room rank rules: one line per contribution band, from its minimum to its maximum
 * contribution, with the share of the reward that band earns.
 */
class ChatRoomRankRuleDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // 16 dp of padding, e.g. 48 px at density 3.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)
        val title = TextView(context)
        title.setText(R.string.room_rank_rules)
        title.gravity = Gravity.CENTER
        layout.addView(title)
        @Suppress("UNCHECKED_CAST")
        val ratios = arguments?.getSerializable(ARG_RATIOS) as? ArrayList<UserRoomRankRevRsp.RewardRatio> ?: ArrayList()
        for (line in ruleLines(ratios)) {
            val row = TextView(context)
            row.text = line
            layout.addView(row)
        }
        return layout
    }

    override fun bindMessages(): Boolean = false

    companion object {
        private const val ARG_RATIOS = "rewardRatios"

        /** "min - max: percent%" for each band, e.g. "0 - 999: 10%". */
        fun ruleLines(ratios: List<UserRoomRankRevRsp.RewardRatio>): List<String> = ratios.map {
            // ratio is a fraction: 0.25 becomes 25.0 and 0.125 becomes 12.5.
            val percent = it.ratio * 100
            // Whole percents print without decimals and others with one, so 25.0 gives "25" and
            // 12.5 gives "12.5".
            val text = if (percent == Math.floor(percent)) percent.toLong().toString() else String.format(Locale.ENGLISH, "%.1f", percent)
            // The doubled %% prints a single literal percent sign.
            String.format(Locale.ENGLISH, "%d - %d: %s%%", it.min, it.max, text)
        }

        @JvmStatic
        fun show(fragmentManager: FragmentManager?, rewardRatios: List<UserRoomRankRevRsp.RewardRatio>?) {
            // Without a fragment manager nothing is shown.
            if (fragmentManager == null) return
            val dialog = ChatRoomRankRuleDialog()
            dialog.arguments = Bundle().apply {
                // A null list becomes an empty one, copied into an ArrayList so the argument can
                // be stored as Serializable.
                putSerializable(ARG_RATIOS, ArrayList(rewardRatios ?: emptyList()))
            }
            dialog.showAllowingStateLoss(fragmentManager, "ChatRoomRankRuleDialog")
        }
    }
}
