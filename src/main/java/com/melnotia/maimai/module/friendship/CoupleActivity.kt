/*
 * Shows the couple relationship for one user and lets the signed-in user end their own. On create
 * it reads the uid from the launching intent, or uses the session user, then fetches the
 * relationship list and switches between the empty frame and the content frame. When a
 * relationship has a target, the visitor is bound on the left and the target on the right:
 * avatars, nicknames, ids, gender badges and levels. For the user's own relationship, the more
 * button opens a popup that leads to a removal dialog. onCallback then checks the typed
 * confirmation before asking the server to release the relation.
 */
package com.melnotia.maimai.module.friendship

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dallevex.keke.R
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.gift.GiftManager
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.RelationshipDetails
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.UserLevelView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.RoleFlags
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.utils.ToastUtils

/**
 * Implements Callback with a RemoveCpDialog and its EditText so that confirmation input can be
 * routed into submitBreakup.
 */
class CoupleActivity : TakePhotoActivity(), Callback<RemoveCpDialog, EditText> {
    /**
     * Holds the popup from the most recent tap on the more button, so it can be dismissed on the
     * next tap or after a successful release.
     */
    var pop: RemovePopup? = null
    /**
     * Starts as the session uid and is overwritten in onCreate. Comparing it with the session uid
     * decides whether the more button appears.
     */
    var uid = UserSession.getUid()

    companion object {
        // Starts this screen for the given uid and does nothing for a null context. The extra key
        // "uid" must match the one read in readUidFromIntent.
        fun navCp(context: Context?, uid: Long) {
            if (context == null) return
            val intent = Intent(context, CoupleActivity::class.java)
            intent.putExtra("uid", uid)
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_couple
    }

    override fun onCallback(o1: RemoveCpDialog?, o2: EditText?) {
        submitBreakup(o1, o2)
    }

    var giftName = ""


    /**
     * Sends the release only when the typed text equals the breakup string, ignoring case. Any
     * other text just shows the cp_breakup toast and leaves the dialog open.
     */
    private fun submitBreakup(
        removeCpDialog: RemoveCpDialog?,
        etContent: EditText?
    ) {
        if (!ResourceUtils.getString(R.string.breakup).equals(etContent?.getText().toString(), true)) {
            ToastUtils.showToast(R.string.cp_breakup)
            return
        }
        // On success the screen flips to the empty frame and both the dialog and the popup are
        // closed, because the relationship shown no longer exists.
        addObserver(MaiMaiAgent.relationRelease().subscribeWith(object : HttpResponseObserver<HttpResponse<String?>?>(){
            override fun onSuccess(response: HttpResponse<String?>?) {
                ToastUtils.showToast(R.string.succeed)
                (findViewById<View>(R.id.cp_empty) as FrameLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.cp_content) as FrameLayout).visibility = View.GONE
                removeCpDialog?.dismissAllowingStateLoss()
                pop?.dismiss()
            }

            // A generic failure toast is shown only when showServerMsg returns false, so the user
            // never gets two messages for one failure.
            override fun onFailure(e: BaseException?) {
                if (!e?.showServerMsg()!!) {
                    ToastUtils.showToast(R.string.failed)
                }
            }

        }))
    }

    /**
     * Colours the status bar and sets its light mode directly, then returns false.
     */
    override fun useImmersionMode(): Boolean {
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.app_fg_status))
        StatusBarUtils.setLightMode(this, false)
        return false
    }

    /**
     * If the extra is missing, the session uid is used, so the screen shows the user's own
     * relationship.
     */
    private fun readUidFromIntent() {
        uid = intent.getLongExtra("uid", UserSession.getUid())
    }

    /**
     * Only the first entry of the returned list is shown. An empty list, a first entry without a
     * target, or a failed request all leave the empty frame visible.
     */
    private fun loadRelationship() {
        addObserver(MaiMaiAgent.relationIntro(uid).subscribeWith(object : HttpResponseObserver<HttpResponse<List<RelationshipDetails>>?>() {
            override fun onSuccess(response: HttpResponse<List<RelationshipDetails>>?) {
                // Content is made visible before binding. It is switched back to the empty frame
                // if the first entry turns out to have no target.
                if (response?.data?.size!! > 0) {
                    findViewById<FrameLayout>(R.id.cp_empty).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.cp_content).visibility = View.VISIBLE
                    val relationshipDetails = response.data?.get(0)
                    val gift = GiftManager.getGiftById(relationshipDetails?.giftId!!)
                    // When the gift id has no matching gift, the hint and the ring help text are
                    // not set, but the heart value and both profiles are still bound.
                    if (gift != null) {
                        val hint = ResourceUtils.getString(R.string.cp_hint)
                        // The "giftname" placeholder is replaced first, and "gifticon" is searched
                        // for afterwards. This way iconIndex points into the final text and is not
                        // shifted by the longer gift name.
                        val finalHint = hint.replace("giftname", "\"${gift.giftName}\"")
                        val iconIndex = finalHint.indexOf("gifticon")
                        val spannable: Spannable = SpannableStringBuilder(finalHint)
                        // The hint is loaded asynchronously and only written to cp_hint once the
                        // drawable is ready. If the load fails, cp_hint keeps its text from the
                        // layout.
                        GlideUtils.loadDrawable(baseActivity, gift.gUrl,
                            object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // A wrapper with no inner drawable is skipped and the hint
                                    // stays unset. Returning false here and below lets Glide go on
                                    // handling the target itself.
                                    if (resource is DrawableWrapperCompat && resource.drawable == null) return false
                                    // The icon gets fixed 40dp square bounds, which ImageSpan
                                    // needs to measure and draw it inline.
                                    val scourceSize = ResourceUtils.dp2px(baseActivity, 40f)
                                    resource.setBounds(0, 0, scourceSize, scourceSize)
                                    val imageSpan = ImageSpan(resource)
                                    // The icon span covers the 8-character "gifticon" placeholder
                                    spannable.setSpan(
                                        imageSpan,
                                        iconIndex,
                                        iconIndex + 8,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    findViewById<TextView>(R.id.cp_hint).text = spannable
                                    return false
                                }
                            })
                        findViewById<TextView>(R.id.cp_how_find_ring).text =
                            getString(R.string.how_to_find_ring, "" + gift.giftName)
                        // Assigning flags replaces all paint flags, which is why anti-aliasing is
                        // turned back on in the next statement.
                        findViewById<TextView>(R.id.cp_how_find_ring).paint.flags =
                            Paint.UNDERLINE_TEXT_FLAG
                        findViewById<TextView>(R.id.cp_how_find_ring).paint.isAntiAlias = true
                        // The underlined ring text acts as a link that opens FindRingDialog.
                        findViewById<TextView>(R.id.cp_how_find_ring).setOnClickListener {
                            FindRingDialog.showIn(baseActivity)
                        }
                    }

                    // The heart value is set whether or not a target exists, as long as the list
                    // is not empty.
                    findViewById<TextView>(R.id.cp_heart_value).text =
                        TextFormatUtils.formatCompactCount(relationshipDetails.relationValue)

                    if (relationshipDetails.target != null) {
                        showRelationship(relationshipDetails)
                    } else {
                        findViewById<FrameLayout>(R.id.cp_empty).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.cp_content).visibility = View.GONE
                    }

                } else {
                    findViewById<FrameLayout>(R.id.cp_empty).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.cp_content).visibility = View.GONE
                }
            }

            override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
                findViewById<FrameLayout>(R.id.cp_empty).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.cp_content).visibility = View.GONE
            }
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The uid must be read before loadRelationship, because the request uses the uid field.
        readUidFromIntent()
        loadRelationship()
        // Records the couple role flag and the first-show event each time the screen is created.
        RoleFlags.setRoleFlag("personal", "couple", true)
        FirstTimeTracker.trackFirstEvent("Show_Couple")
    }

    fun showRelationship(relationshipDetails: RelationshipDetails) {

        // Only the owner of the relationship can open the removal popup.
        if (uid == UserSession.getUid()) {
            findViewById<ImageView>(R.id.cp_more).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cp_more).visibility = View.GONE
        }

        // Gender code 2 shows the boy icon and code 1 shows the girl icon, each on its own
        // background colour. Any other code hides the badge.
        if (relationshipDetails.visitor.iGender == 2) {
            findViewById<PowerImageView>(R.id.left_sex).setBgColor(Color.parseColor("#FF36BCFF"))
            findViewById<PowerImageView>(R.id.left_sex).setImageResource(R.drawable.boy)
            findViewById<PowerImageView>(R.id.left_sex).visibility = View.VISIBLE
        } else if (relationshipDetails.visitor.iGender == 1) {
            findViewById<PowerImageView>(R.id.left_sex).setBgColor(Color.parseColor("#FFFF7397"))
            findViewById<PowerImageView>(R.id.left_sex).setImageResource(R.drawable.girl)
            findViewById<PowerImageView>(R.id.left_sex).visibility = View.VISIBLE
        } else {
            findViewById<PowerImageView>(R.id.left_sex).visibility = View.GONE
        }

        // Uses the same gender mapping as the left badge, applied to the target on the right.
        if (relationshipDetails.target.iGender == 2) {
            findViewById<PowerImageView>(R.id.cp_right_sex).setBgColor(Color.parseColor("#FF36BCFF"))
            findViewById<PowerImageView>(R.id.cp_right_sex).setImageResource(R.drawable.boy)
            findViewById<PowerImageView>(R.id.cp_right_sex).visibility = View.VISIBLE
        } else if (relationshipDetails.target.iGender == 1) {
            findViewById<PowerImageView>(R.id.cp_right_sex).setBgColor(Color.parseColor("#FFFF7397"))
            findViewById<PowerImageView>(R.id.cp_right_sex).setImageResource(R.drawable.girl)
            findViewById<PowerImageView>(R.id.cp_right_sex).visibility = View.VISIBLE
        } else {
            findViewById<PowerImageView>(R.id.cp_right_sex).visibility = View.GONE
        }

        // Both avatars fall back to ic_mine_avatar when no image is loaded.
        GlideUtils.loadCenterCropImage(
            this, findViewById(R.id.cp_left),
            relationshipDetails.visitor.sAvatar, R.drawable.ic_mine_avatar
        )
        GlideUtils.loadCenterCropImage(
            this, findViewById(R.id.cp_right),
            relationshipDetails.target.sAvatar, R.drawable.ic_mine_avatar
        )
        // Tapping either avatar opens that user's zone, using the lUid from the same details
        // object.
        findViewById<SafeImageView>(R.id.cp_left).setOnClickListener {
            Navigator.openUserZone(
                this, relationshipDetails.visitor.lUid
            )
        }
        findViewById<SafeImageView>(R.id.cp_right).setOnClickListener {
            Navigator.openUserZone(
                this, relationshipDetails.target.lUid
            )
        }
        findViewById<TextView>(R.id.cp_left_name).text = relationshipDetails.visitor.sNick
        findViewById<TextView>(R.id.cp_right_name).text = relationshipDetails.target.sNick
        // Both ids use the id_s format, with the numeric id turned into a string first.
        findViewById<TextView>(R.id.cp_left_id).text =
            getString(R.string.id_s, "" + relationshipDetails.visitor.iMMId)

        findViewById<TextView>(R.id.cp_right_id).text =
            getString(R.string.id_s, "" + relationshipDetails.target.iMMId)


        // Each level view gets aristocracy level, aristocracy icon, rich level and charm level, in
        // that order.
        findViewById<UserLevelView>(R.id.cp_left_level).setUserIcons(
            relationshipDetails.visitor.aristocracyLevel,
            relationshipDetails.visitor.aristocracyIcon,
            relationshipDetails.visitor.iRichLevel,
            relationshipDetails.visitor.iCharmLevel
        )

        findViewById<UserLevelView>(R.id.cp_right_level).setUserIcons(
            relationshipDetails.target.aristocracyLevel,
            relationshipDetails.target.aristocracyIcon,
            relationshipDetails.target.iRichLevel,
            relationshipDetails.target.iCharmLevel
        )
        // Each tap dismisses any earlier popup before creating a new one, so at most one popup
        // tracked by pop is open.
        findViewById<View>(R.id.cp_more).setOnClickListener { v: View? ->
            pop?.dismiss()
            pop = RemovePopup(this, object : Callback<Int, View> {
                override fun onCallback(o1: Int?, o2: View?) {
                    // The relation type and view passed in are ignored. Every selection opens a
                    // fresh RemoveCpDialog under the "RemoveCpDialog" tag, allowing state loss.
                    showRemoveDialog(o1, o2)
                }

                private fun showRemoveDialog(
                    relationType: Int?,
                    v2: View?
                ) {
                    RemoveCpDialog.newInstance().showAllowingStateLoss(
                        baseActivity.supportFragmentManager, "RemoveCpDialog"
                    )
                }
            })
            // The popup is anchored to the tapped more button.
            pop?.show(v)
        }
    }
}
