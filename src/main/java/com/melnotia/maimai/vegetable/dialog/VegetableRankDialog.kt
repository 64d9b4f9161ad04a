/*
 * Shows a transparent dialog, pinned to the bottom of the screen, with a ranking fetched from
 * VegetableApi. After the activity is created, initView binds the list adapter and inflates a
 * header with three podium slots, then initData starts the rank request. On success, handleData
 * fills the podium from the first three entries and gives the remaining entries to the adapter.
 * Tapping an avatar, whether in the header or in a list row, opens that user's personal page
 * through AppRouter. A failed request only shows the server message.
 */
package com.melnotia.maimai.vegetable.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.TextFormatUtils
import com.melnotia.maimai.vegetable.R
import com.melnotia.maimai.vegetable.adapter.VegetableRankAdapter
import com.melnotia.maimai.vegetable.api.VegetableApi
import com.melnotia.maimai.vegetable.bean.VegetableRank

class VegetableRankDialog : BaseDialog() {

	private var ranRcv: RecyclerView? = null
	private var ranAdapter: VegetableRankAdapter? = null

	private var avatarTop1: ImageView? = null
	private var nameTop1: TextView? = null
	private var sexTop1: PowerImageView? = null
	private var coinLayoutTop1: IconTextLayout? = null

	private var avatarTop2: ImageView? = null
	private var nameTop2: TextView? = null
	private var sexTop2: PowerImageView? = null
	private var coinLayoutTop2: IconTextLayout? = null

	private var avatarTop3: ImageView? = null
	private var nameTop3: TextView? = null
	private var sexTop3: PowerImageView? = null
	private var coinLayoutTop3: IconTextLayout? = null

	override fun getLayoutId(): Int = R.layout.vegetable_dialog_rank

	companion object {
		private const val TAG = "VegetableRankDialog"

		/**
		 * Returns early only when a VegetableRankDialog under TAG is already visible, so repeated
		 * calls don't stack duplicate dialogs. Otherwise a new instance is shown under the same
		 * tag.
		 */
		fun show(fragmentManager: FragmentManager?) {
			if (null != fragmentManager) {
				val dialogFragment = fragmentManager.findFragmentByTag(TAG)
				if (null != dialogFragment && dialogFragment is VegetableRankDialog && dialogFragment.isVisible) {
					return
				}
			}
			VegetableRankDialog().showAllowingStateLoss(fragmentManager, TAG)
		}
	}

	/**
	 * Anchors the window to the bottom edge and uses the DialogBottomShow animation. Together with
	 * the full width and wrapped height below, this makes the dialog slide up as a bottom sheet.
	 */
	override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
		super.setupLayoutParams(lp)
		lp?.gravity = Gravity.BOTTOM
		lp?.windowAnimations = R.style.DialogBottomShow
	}

	override fun isTransparent(): Boolean = true

	override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

	override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

	override fun canceledOnTouchOutside(): Boolean = true

	/**
	 * initView must run before initData, because handleData writes into the header views and
	 * adapter that initView creates. If the order were reversed, those fields would still be null
	 * and every update would be skipped silently by the safe calls.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		initView()
		initData()
	}

	private fun initView() {
		ranRcv = findViewById(R.id.rcv_rank)
		ranAdapter = VegetableRankAdapter()
		ranAdapter?.bindToRecyclerView(ranRcv)
		// The avatar id has to be registered here, or onItemChildClick never fires for taps on row
		// avatars.
		ranAdapter?.addChildClickViewIds(R.id.iv_item_avatar)
		ranAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
			override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
				val vegetableRank = ranAdapter?.getItem(position)
				when (view.id) {
					// If no item exists at the position, the page is opened with uid 0L.
					R.id.iv_item_avatar -> AppRouter.openPersonalPage(activity,vegetableRank?.uid?:0L)
				}
			}

		})
		// The header is inflated without a parent and is only attached above the rows by
		// setHeaderView at the end of this method.
		val headView: View = LayoutInflater.from(mActivity).inflate(R.layout.vegetable_rank_header, null)
		avatarTop1 = headView.findViewById(R.id.iv_rank_top1_avatar)
		nameTop1 = headView.findViewById(R.id.tv_top1_name)
		sexTop1 = headView.findViewById(R.id.view_top1_sex)
		coinLayoutTop1 = headView.findViewById(R.id.itl_top1_coin)

		avatarTop2 = headView.findViewById(R.id.iv_rank_top2_avatar)
		nameTop2 = headView.findViewById(R.id.tv_top2_name)
		sexTop2 = headView.findViewById(R.id.view_top2_sex)
		coinLayoutTop2 = headView.findViewById(R.id.itl_top2_coin)

		avatarTop3 = headView.findViewById(R.id.iv_rank_top3_avatar)
		nameTop3 = headView.findViewById(R.id.tv_top3_name)
		sexTop3 = headView.findViewById(R.id.view_top3_sex)
		coinLayoutTop3 = headView.findViewById(R.id.itl_top3_coin)
		ranAdapter?.setHeaderView(headView)

	}

	private fun initData() {
		addObserver(VegetableApi.getRank().subscribeWith(object : HttpResponseObserver<HttpResponse<List<VegetableRank>>>() {
			override fun onSuccess(response: HttpResponse<List<VegetableRank>>?) {
				handleData(response?.data)
			}

			override fun onFailure(e: BaseException?) {
				e?.showServerMsg()
			}
		}))

	}

	/**
	 * Example with five entries: indices 0, 1 and 2 fill podium slots 1 to 3, and the adapter
	 * receives indices 3 and 4. Any index that ListUtils.get does not return leaves its slot
	 * untouched.
	 */
	private fun handleData(vegetableRanks: List<VegetableRank>?) {
		ListUtils.get(vegetableRanks, 0)?.let { setData(it, avatarTop1, nameTop1, coinLayoutTop1, sexTop1) }
		ListUtils.get(vegetableRanks, 1)?.let { setData(it, avatarTop2, nameTop2, coinLayoutTop2, sexTop2) }
		ListUtils.get(vegetableRanks, 2)?.let { setData(it, avatarTop3, nameTop3, coinLayoutTop3, sexTop3) }
		// With three or fewer entries, the adapter is not updated at all and keeps its previous
		// data, which starts out empty.
		if (null != vegetableRanks && vegetableRanks.size > 3) {
			ranAdapter?.setNewInstance(vegetableRanks.subList(3, vegetableRanks.size).toMutableList())
		}

	}

	/**
	 * Fills one podium slot. Every view parameter is nullable, so a missing view only skips its
	 * own update.
	 */
	private fun setData(vegetableRank: VegetableRank, avatarIv: ImageView?, nameTv: TextView?, coinLayout: IconTextLayout?, sexIv: PowerImageView?) {
		avatarIv?.setOnClickListener {
			AppRouter.openPersonalPage(activity,vegetableRank.uid )
		}
		GlideUtils.loadView(context, avatarIv, vegetableRank.headPortrait)
		nameTv?.text = vegetableRank.nickname
		coinLayout?.setText(TextFormatUtils.formatGroupedNumber(vegetableRank.amount))
		// Gender 1 shows the girl icon on pink and 2 shows the boy icon on blue. Values of 0 or
		// below hide the view, while values above 2 make it visible without changing its image or
		// colour.
		when {
			vegetableRank.gender > 0 -> {
				sexIv?.visibility = View.VISIBLE
				when (vegetableRank.gender) {
					1 -> {
						sexIv?.setImageResource(R.drawable.girl)
						sexIv?.setBgColor(Color.parseColor("#FF7397"))
					}
					2 -> {
						sexIv?.setImageResource(R.drawable.boy)
						sexIv?.setBgColor(Color.parseColor("#36BCFF"))
					}
				}
			}
			else -> {
				sexIv?.visibility = View.GONE
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
