/*
 * Shows a floating card at the bottom end of the screen that invites the user to join a guide
 * user's chat room. The lazily created singleton fills the card's child views in initViews, and
 * attach then binds a HomeGuideUser to them and shows the card through onResume. Only the first
 * attach slides the card in from the side. A tap either closes the guide through HomeGuideHelper
 * or opens the chat room held by the last bound user.
 */
package com.melnotia.maimai.module.main.guide

import android.app.Activity
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dallevex.keke.R
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.floatwindow.FloatingView
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.net.model.home.HomeGuideUser
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.UserSexAge
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.RtlUtil
import java.util.Date
import kotlin.LazyThreadSafetyMode

/**
 * The private constructor means the only instance is the one held in the companion object.
 */
class HomeGuideFloatView private constructor() : FloatingView() {

    /**
     * These view references stay null until initViews runs, and every later use goes through safe
     * calls.
     */
    private var closeBtn: View? = null
    private var avatarView: ImageView? = null
    private var nickNameView: TextView? = null
    private var sexView: UserSexAge? = null
    private var msgView: TextView? = null
    /**
     * The last user passed to attach, kept so that a later tap knows which room to enter.
     */
    private var guideUser: HomeGuideUser? = null

    /**
     * Cleared at the end of the first attach, so later attaches only rebind the data and skip the
     * slide-in animation.
     */
    private var isFirstTimeAttach = true

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomeGuideFloatView()
        }
    }

    override fun initViews(view: View?) {
        closeBtn = view?.findViewById(R.id.iv_homeguide_close)
        avatarView = view?.findViewById(R.id.iv_homeguide_avatar)
        nickNameView = view?.findViewById(R.id.tv_homeguide_name)
        sexView = view?.findViewById(R.id.v_homeguide_sex)
        msgView = view?.findViewById(R.id.tv_homeguide_desc)
    }

    fun attach(activity: Activity?, guideUser: HomeGuideUser) {
        this.guideUser = guideUser
        GlideUtils.loadCenterCropImage(
            context,
            avatarView,
            guideUser.avatar,
            R.drawable.ic_mine_avatar
        )
        nickNameView?.text = guideUser.nickname
        // A birthday holding only the year is padded to a full yyyyMMdd date
        guideUser.birthday.toString().run {
            this.takeIf { it.length == 4 }?.plus("0000") ?: this
        }.apply {
            // Age is the difference between the current year field and the year field of the
            // parsed birthday.
            val year = Date().year
            val age = year - DateTimeUtils.parseCompactDate(this).year
            sexView?.setSexAge(guideUser.gender, age)
        }

        msgView?.text = guideUser.welcomeMsg

        // The card is hidden before it is shown so that it does not appear in place for a moment
        // before the animation starts.
        if (isFirstTimeAttach) {
            visibility = View.INVISIBLE
        }
        onResume(activity)

        if (isFirstTimeAttach) {
            // The message is cleared while the card slides in and is restored when the animation
            // ends.
            msgView?.text = ""
            // Posting defers the animation until the view is laid out, because RELATIVE_TO_SELF
            // needs the view's measured width.
            this.post {
                // The card starts one full width off its resting place, to the right or to the
                // left in RTL layouts, and slides back to zero offset.
                val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, if (RtlUtil.isRtlLayout()) -1f else 1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
                )
                animation.duration = 500
                animation.interpolator = DecelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(p0: Animation?) {
                    }

                    override fun onAnimationEnd(p0: Animation?) {
                        msgView?.text = guideUser.welcomeMsg
                    }

                    override fun onAnimationStart(p0: Animation?) {
                    }

                })
                this.startAnimation(animation)
                visibility = View.VISIBLE
            }
        }

        isFirstTimeAttach = false

    }

    override fun onResume(activity: Activity?) {
        super.onResume(activity)
        // The card is pinned to the bottom end corner whenever its parent uses FrameLayout params.
        val params = layoutParams
        if (params is FrameLayout.LayoutParams) {
            params.gravity = Gravity.BOTTOM or Gravity.END
            layoutParams = params
        }
    }

    override fun onClick2(x: Float, y: Float) {
        super.onClick2(x, y)
        // The tap is checked against the close button's on-screen bounds. When closeBtn is null
        // the result is false, so the tap counts as a tap on the card.
        val b = closeBtn?.let { v ->
            val location = IntArray(2)
            v.getLocationOnScreen(location)

            val rectF = RectF()
            rectF.set(location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + v.width).toFloat(),
                (location[1] + v.height).toFloat()
            )
            rectF.contains(x, y)
        } ?: false
        if (b) {
            HomeGuideHelper.instance.destroy()
        } else {
            FirstTimeTracker.trackFirstEvent("Click_Firstpage_EntryGuide")
            if (guideUser != null && HomeGuideHelper.instance.thisActivity?.get() is FragmentActivity) {
                ChatRoomLauncher.enterRoom(
                    HomeGuideHelper.instance.thisActivity?.get() as FragmentActivity,
                    guideUser?.currentRoomId ?: 0L
                )
            }
        }
    }

    /**
     * The empty override makes move requests do nothing.
     */
    override fun moveTo(x: Float, y: Float) {

    }

    override fun getBottomMargin(): Int {
        // For example, a screen height of 2400 px gives a bottom margin of 800 px.
        return ScreenUtils.getScreenHeight(AppContext.getContext()) / 3
    }

    override fun getLayoutId(): Int {
        return R.layout.floatview_home_guide
    }
}
