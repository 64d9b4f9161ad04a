/*
 * Shows the lottery box's rules in a dialog that closes through its close button or a touch
 * outside. The LotteryInfo reaches it through the fragment arguments as a Serializable.
 */
package com.melnotia.maimai.lottery.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.lottery.R
import com.melnotia.maimai.lottery.bean.LotteryInfo

/**
 * The lottery box's rules, one paragraph per rule line of its info.
 */
class HelpDialogFragment : BaseDialog() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_lottery_help
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no info argument or no rules, the text is empty. Otherwise the rules are joined
        // with a blank line between them, so two rules make three lines.
        val info = arguments?.getSerializable(KEY_INFO) as LotteryInfo?
        view.findViewById<TextView>(R.id.rule_text).text = info?.rules?.joinToString("\n\n") ?: ""
        view.findViewById<View>(R.id.close).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        private const val KEY_INFO = "info"

        @JvmStatic
        fun newInstance(info: LotteryInfo?): HelpDialogFragment {
            val fragment = HelpDialogFragment()
            val args = Bundle()
            // A null info is left out of the arguments, and onViewCreated then shows no rules.
            if (info != null) {
                args.putSerializable(KEY_INFO, info)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
