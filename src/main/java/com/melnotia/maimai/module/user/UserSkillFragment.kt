/*
 * Shows a user's host skills as swipeable cards in a pager with a dot indicator. onCreate reads
 * the uid and an optional skill list from arguments built by the companion, and onActivityCreated
 * calls initData, which either uses that list or fetches the skills for uid. Only then does
 * showData switch the state view to content and attach SkillPagerAdapter and the indicator. The
 * adapter reads the shared data field on each call, so data must be set before the adapter is
 * created.
 */
package com.melnotia.maimai.module.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.module.user.hostskill.HostSkillActivity
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.HostSkill
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.MultiStateView
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.TextFormatUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class UserSkillFragment : BaseFragment(){

    /**
     * Stays 0 when the arguments carry no KEY_UID, and that 0 is then passed to the request and to
     * HostSkillActivity.
     */
    private var uid : Long = 0

    /**
     * Holds either the list passed in the arguments or the one returned by the request, and the
     * adapter reads it for its count and items.
     */
    private var data : ArrayList<HostSkill>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys are optional, because getBundle always writes KEY_UID but writes KEY_DATA only
        // for a non-null list.
        if (arguments != null && arguments!!.containsKey(KEY_UID)) {
            uid = arguments?.getLong(KEY_UID, 0)!!
        }
        if (arguments != null && arguments!!.containsKey(KEY_DATA)) {
            data = arguments?.getParcelableArrayList<HostSkill>(KEY_DATA)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after the view exists, since showData and the click listener below both look
        // up views through view.
        initData()
        // Only the owner of the profile may open the skill editor from the state view
        view?.findViewById<MultiStateView>(R.id.msv_skill)?.getView(2)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (uid == AppState.userInfo.get()?.lUid) {
                    HostSkillActivity.startActivity(context, uid)
                }
            }
        })
    }

    private fun initData() {
        // A null or empty list both lead to a network fetch, and a non-empty one skips it.
        if (ListUtils.isEmpty(data)) {
            addObserver(MaiMaiAgent.getHostSkill(uid).subscribeWith(object : HttpResponseObserver<HttpResponse<List<HostSkill>>>() {
                override fun onSuccess(response: HttpResponse<List<HostSkill>>?) {
                    super.onSuccess(response)
                    data = response?.data as ArrayList<HostSkill>?
                    if (!ListUtils.isEmpty(data)) {
                        showData()
                    }
                }
            }))
        } else {
            showData()
        }
    }


    private  fun showData() {
        // state 0 shows the content
        view?.findViewById<MultiStateView>(R.id.msv_skill)?.viewState = 0
        // The adapter is created only here, after data is set, because getCount reads data
        // whenever the pager asks.
        view?.findViewById<PTViewPager>(R.id.vp_skill)?.adapter = SkillPagerAdapter()
        var mtiIndicator =  CustomIndicator(context)
        // The count comes from the adapter just set, so three skills give three dots, or 0 if the
        // pager is missing.
        mtiIndicator.mItemCount = view?.findViewById<PTViewPager>(R.id.vp_skill)?.adapter?.count?:0
        mtiIndicator.mSpacing = ResourceUtils.dpToPx(context,5f)
        mtiIndicator.mNormalColor = Color.parseColor("#F6CAFF")
        mtiIndicator.mIndicatorColor = Color.parseColor("#FF76A0")
        mtiIndicator.mItemWidth = ResourceUtils.dpToPx(context,5f)
        mtiIndicator.mHeight = ResourceUtils.dpToPx(context,5f)
        mtiIndicator.mRadius = ResourceUtils.dpToPx(context,3f)
        // This is called after all the fields are set, so the indicator uses the final count and
        // sizes.
        mtiIndicator.notifyDataSetChanged()
        view?.findViewById<MagicIndicator>(R.id.mic_skill)?.navigator = mtiIndicator
        // The binding makes the highlighted dot follow the current card as the pages scroll.
        ViewPagerHelper.bind(view?.findViewById<MagicIndicator>(R.id.mic_skill),view?.findViewById<PTViewPager>(R.id.vp_skill))
    }


    override fun getLayoutId(): Int = R.layout.fragment_user_skill

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class SkillPagerAdapter : PagerAdapter() {


        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        override fun getCount(): Int {
            return data?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var layoutId: Int
            // Inside VoiceChatActivity the card layout is used, and everywhere else the zone
            // layout.
            layoutId = if (activity is VoiceChatActivity) {
                R.layout.fragment_user_skill_card_item
            } else {
                R.layout.fragment_user_skill_zone_item
            }
            // The view is inflated with no parent and added to the container below, as
            // instantiateItem requires.
            val view = LayoutInflater.from(context).inflate(layoutId, null)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                   // Unlike the state-view listener, this opens the editor for any viewer, not
                   // only the owner.
                   HostSkillActivity.startActivity(context, uid)
                }
            })

            // skill may be null, so every field below is read with safe calls, and a missing
            // amount is formatted as 0.
            val skill = ListUtils.getItem(data, position)
            view.findViewById<TextView>(R.id.tv_skill_name)?.text = skill?.name
            val giftLayout = view.findViewById<IconTextLayout>(R.id.itl_gift)
            GlideUtils.loadImage(context, giftLayout.getIconView(), skill?.reward?.img)
            giftLayout?.setText(skill?.reward?.rewardName)
            view.findViewById<IconTextLayout>(R.id.itl_gold)?.setText(TextFormatUtils.formatGroupedNumber(skill?.reward?.amount?:0L))


            container.addView(view)
            // The returned key is the view itself, which isViewFromObject matches by identity.
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (`object` is View) {
                container.removeView(`object`)
            }
        }
    }

    companion object {
        private const val KEY_UID = "KEY_UID"
        private const val KEY_DATA = "KEY_DATA"

        fun getBundle(uid: Long): Bundle? {
            return getBundle(uid, null)

        }

        /** The room card has the skills' names only, so the fragment loads the skills of uid. */
        fun createArguments(uid: Long, skills: ArrayList<String>?): Bundle? {
            return getBundle(uid)
        }

        /**
         * An empty list is still stored, but initData checks for emptiness and fetches anyway.
         */
        fun getBundle(uid: Long, data: ArrayList<HostSkill>?): Bundle? {
            val bundle = Bundle()
            bundle.putLong(KEY_UID, uid)
            if (data != null) {
                bundle.putParcelableArrayList(KEY_DATA, data)
            }
            return bundle
        }
    }
}
