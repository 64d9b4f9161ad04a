/*
 * Shows a user's PK combat status: avatar, nickname, explanation, rank, the current and next grade
 * with their icons, and a bar for combat value toward the next grade. Data can arrive through
 * setData before or after the view exists. Both setData and onViewCreated call upateData, which
 * returns early while there is no activity or view, so whichever call comes later fills the
 * layout. When the user is at the highest grade, the next-grade section is hidden and the bar is
 * shown full. Tapping the tips label opens a web page.
 */
package com.melnotia.maimai.pk

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.model.pk.UserCombatInfo
import com.melnotia.maimai.ui.glide.GlideUtils

/*
* "我的"中的PK练级页面
* */
class PKSquareFightingFragment : BaseFragment() {
    /**
     * Kept so that onViewCreated can draw data that setData stored before the view existed; while
     * null, upateData draws nothing.
     */
    var userCombatInfo: UserCombatInfo? = null
    /**
     * May be called before the view is created; the data is stored either way and drawn as soon as
     * a view exists.
     */
    fun setData(userCombatInfo: UserCombatInfo) {
        this.userCombatInfo = userCombatInfo
        upateData()
    }

    /**
     * Can run more than once; each run rewrites every field, both bar values and the tips click
     * listener from the current userCombatInfo.
     */
    fun upateData() {
        // Without this guard, a setData call before onViewCreated would fail on view!!; the stored
        // data is drawn later instead.
        if (activity == null || view == null) {
            return
        }
        // Stops here if the inflated layout has no pk_avatar view.
        val img: ImageView? = this.view!!.findViewById(R.id.pk_avatar) as ImageView?
        if (img == null) {
            return
        }
        val avatar: ImageView = this.view!!.findViewById(R.id.pk_avatar) as ImageView
        if (userCombatInfo != null) {
            // The same avatar placeholder drawable is also used for both grade icons below.
            GlideUtils.loadCenterCropImage(
                context,
                avatar,
                userCombatInfo!!.avatar,
                R.drawable.ic_mine_avatar
            )

            val name = this.view!!.findViewById(R.id.pk_name) as TextView
            name.setText(userCombatInfo!!.nick)
            val desc = this.view!!.findViewById(R.id.pk_desc) as TextView
            desc.setText(userCombatInfo!!.explain)
            val rank = this.view!!.findViewById(R.id.pk_rank) as TextView
            rank.setText(userCombatInfo!!.rankStr)
            val currentVal = this.view!!.findViewById(R.id.pk_current_val) as TextView
            currentVal.text = userCombatInfo!!.gradeLevelStr.toString()

            val currentImg = this.view!!.findViewById(R.id.fighting_icon0) as ImageView
            GlideUtils.loadCenterCropImage(
                context,
                currentImg,
                userCombatInfo!!.gradeImg,
                R.drawable.ic_mine_avatar
            )

            val nextImg = this.view!!.findViewById(R.id.fighting_icon) as ImageView
            GlideUtils.loadCenterCropImage(
                context,
                nextImg,
                userCombatInfo!!.nextGradeImg,
                R.drawable.ic_mine_avatar
            )

            val nextVal = this.view!!.findViewById(R.id.pk_next_val) as TextView
            nextVal.text = userCombatInfo!!.nextGradeLevelStr.toString()

            val value = requireView().findViewById(R.id.pk_value) as TextView
            value.text =
                ResourceUtils.getString(R.string.pk_fighting_value) + " " + userCombatInfo?.combatValue
            val progress = requireView().findViewById(R.id.pk_value_progress) as ProgressBar
            // The bar runs from zero to nextCombatValue, with combatValue cut to Int; for example,
            // a combatValue of 350 and a nextCombatValue of 500 fill it to 70%.
            progress.max = userCombatInfo?.nextCombatValue!!
            progress.progress = userCombatInfo?.combatValue?.toInt()!!

            // At the top grade there is no next target, so the bar is forced to 100 of 100,
            // overriding the two values set just above.
            if (userCombatInfo?.highest!!) {
                val next = requireView().findViewById(R.id.pk_next) as LinearLayout
                next.visibility = View.GONE
                progress.max = 100
                progress.progress = 100
            } else {
                val next = requireView().findViewById(R.id.pk_next) as LinearLayout
                next.visibility = View.VISIBLE
            }
            val tips = requireView().findViewById(R.id.pk_tips) as TextView
            // Opens a page at pkLevelUrl titled with the pk_fighting_level string.
            tips.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppRouter.openWeb(
                        activity,
                        ResourceUtils.getString(R.string.pk_fighting_level),
                        UrlConfig.UrlStrings.pkLevelUrl
                    )
                }
            })
        }
    }

    companion object {
        /**
         * Takes no arguments; data is supplied afterwards through setData.
         */
        fun create(): PKSquareFightingFragment {
            val fragment = PKSquareFightingFragment()

            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pk_fighting_square
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws any data that setData stored before the view existed.
        upateData()
    }
}
