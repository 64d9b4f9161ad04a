/*
 * Shows the vegetable game's rules dialog. It has a title and one line per board item with the
 * item's name and payout multiple. The lines are read from VegetableManager's current game info
 * when the activity is created.
 */
package com.melnotia.maimai.vegetable.dialog

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.VegetableManager

/**
 * The rules of the vegetable game: what each item of the board pays, one line each, from the
 * running game's configuration.
 */
class VegetableRuleDialog : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.vegetable_dialog_rule

    override fun canceledOnTouchOutside(): Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<TextView>(R.id.tv_title)?.text = ResourceUtils.getString(R.string.Activity_rules)
        val lines = StringBuilder()
        // When there is no game info or no item list, nothing is appended and the content text
        // stays empty.
        VegetableManager.instance.vegetableInfo?.foodConfigList?.forEach {
            // The break goes before every line but the first, so the text has no trailing newline.
            if (lines.isNotEmpty()) {
                lines.append('\n')
            }
            lines.append(it.name).append("  ").append(ResourceUtils.getString(R.string.x_times, it.times.toString()))
        }
        findViewById<TextView>(R.id.tv_content)?.text = lines
    }

    companion object {
        private const val TAG = "VegetableRuleDialog"

        fun show(fragmentManager: FragmentManager?) {
            if (null != fragmentManager) {
                val dialogFragment = fragmentManager.findFragmentByTag(TAG)
                // Returns early when a visible VegetableRuleDialog is already under this tag, so
                // repeated taps don't stack copies.
                if (null != dialogFragment && dialogFragment is VegetableRuleDialog && dialogFragment.isVisible) {
                    return
                }
            }
            VegetableRuleDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
