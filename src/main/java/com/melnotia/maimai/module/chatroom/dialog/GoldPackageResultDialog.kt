/*
 * Dialog that shows the rewards of a cumulative recharge detail in a grid with an OK button that
 * closes it. create puts the detail into the arguments bundle. onCreate reads it back into the
 * field, and onViewCreated hands it to the grid. Each grid cell shows the reward image, amount,
 * name, a type badge and a count. Tapping a cell's image opens a horse preview for type 4 and a
 * reward detail dialog for anything else.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.StoreCache
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.DensityUtil
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.net.model.room.Reward
import com.melnotia.maimai.net.model.room.UserCumulateRechargeDetail
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.powerful.PowerTextView

class GoldPackageResultDialog : BaseDialog() {

    companion object {
        /**
         * The detail goes into the arguments under the same key onCreate reads, so it is restored
         * when the fragment is recreated.
         */
        fun create(userCumulateRechargeDetail: UserCumulateRechargeDetail): GoldPackageResultDialog {
            val dialog = GoldPackageResultDialog()
            val bundle = Bundle()
            bundle.putSerializable("userCumulateRechargeDetail", userCumulateRechargeDetail)
            dialog.arguments = bundle
            return dialog
        }
    }

    var userCumulateRechargeDetail: UserCumulateRechargeDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast means the dialog has to be built through create so that the arguments
        // carry the detail.
        userCumulateRechargeDetail = arguments?.getSerializable("userCumulateRechargeDetail") as UserCumulateRechargeDetail
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_golden_package_result
    }

    override fun getWidth(): Int {
        // The width is fixed at 250dp, converted to pixels for the current screen density.
        return DensityUtil.dpToPx(250f)
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The field is already filled by onCreate, which runs before onViewCreated.
        setRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view), userCumulateRechargeDetail)

        requireView().findViewById<PowerTextView>(R.id.ok).setOnClickListener {
            this.dismissAllowingStateLoss()
        }
    }

    private fun setRecyclerView(recyclerView: RecyclerView?, userCumulateRechargeDetail: UserCumulateRechargeDetail?) {
        val adapter = Adapter1()

        // Columns equal the reward count clamped to the range 1 to 3. Two rewards give 2 columns
        // and five give 3. A null list counts as 1, and an empty list goes from 0 up to 1.
        recyclerView?.layoutManager = GridLayoutManager(recyclerView?.context, minOf(userCumulateRechargeDetail?.rewardList?.size
                ?: 1, 3).coerceAtLeast(1))
        // The `!!` here throws if the layout has no recycler_view.
        adapter.bindToRecyclerView(recyclerView!!)


        // A null reward list leaves the grid empty.
        userCumulateRechargeDetail?.rewardList?.let { adapter.addData(it) }
    }

    /**
     * Tapping outside the dialog closes it.
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adapter1 is an inner class so it can use the dialog's activity and childFragmentManager.
     */
    inner class Adapter1 : PTBaseAdapter<Reward, BaseViewHolder>(R.layout.gold_package_item1) {

        override fun convert(helper: BaseViewHolder?, item: Reward?) {
            val imageView = helper?.getViewOrNull<ImageView>(R.id.recharge_gift)
            ImageLoader.loadImage(activity, imageView, item?.img)
            imageView?.setOnClickListener {
                // For type 4, the horse is looked up in StoreCache by rewardId and played in the
                // child fragment manager. Every other case, including a null item, opens
                // TotalRechargeDetailDialog for the item.
                if (item != null && item?.rewardType == 4) {
                    val horseInfo = StoreCache.getHorseInfo(item?.rewardId)
                    HorsePlayDialog.show(childFragmentManager, horseInfo)
                } else {
                    TotalRechargeDetailDialog.factory.create(item).showAllowingStateLoss(childFragmentManager, "")
                }
            }


            helper?.setText(com.melnotia.kitolite.R.id.recharge_gold, item?.amount.toString())

            helper?.setText(com.melnotia.kitolite.R.id.name, item?.rewardName.toString())


            if (item != null) {

                val typeIcon = helper?.getViewOrNull<ImageView>(R.id.type_icon)
                // Each branch sets the badge's visibility because cells are reused. Codes 1, 2, 4
                // and 10 get the gift, headwear, horse and bubble icons, and any other code hides
                // the badge.
                when (item?.rewardType) {
                    1 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_gift)
                    }
                    2 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_headware)
                    }
                    4 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_horse)
                    }
                    10 -> {
                        typeIcon?.visibility = View.VISIBLE
                        typeIcon?.setImageResource(R.drawable.ic_item_type_bubble)
                    }
                    else -> {
                        typeIcon?.visibility = View.GONE
                    }
                }
            }

            val textView = helper?.getViewOrNull<TextView>(com.melnotia.kitolite.R.id.day)
            // The count appears only when num is above zero. With unit "days" and num 7 it reads
            // "7 days", and with no unit it reads "x 7".
            if (item != null && item.num > 0) {
                textView?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(item.unit)) {
                    textView?.text = "${item.num} ${item.unit}"
                } else {
                    textView?.text = "x ${item.num}"
                }
            } else {
                textView?.visibility = View.GONE
            }
            // INVISIBLE keeps the money view's space in the cell layout while hiding it.
            helper?.getViewOrNull<View>(R.id.money)?.visibility = View.INVISIBLE
        }
    }


}
