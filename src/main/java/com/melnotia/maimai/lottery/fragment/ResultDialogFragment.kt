/*
 * Shows the result of a lottery draw as a dialog: a grid of won gifts, an optional lucky-coin
 * entry, a cost row and a button to draw again. Arguments packed by create are read in onCreate,
 * then onViewCreated fills the cost row and grid and loads an SVGA animation. Once the animation
 * is ready, it is placed over the grid cell that the adapter's convert stored in rareView, so
 * placement depends on the grid being bound first. Drawing again is handed to the parent
 * LotteryDialogFragment.
 */
package com.melnotia.maimai.lottery.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.lottery.R
import com.melnotia.maimai.lottery.bean.LotteryInfo
import com.melnotia.maimai.lottery.bean.LotteryResultInfo
import com.melnotia.maimai.lottery.bean.LotteryResultItem
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable
import kotlinx.android.synthetic.main.dialog_room_frenzy_egg_result.*

class ResultDialogFragment : BaseDialog() {

    // Won gifts plus luckyCoin; gifts are matched to goldInfo or kitoInfo gift entries by pos to
    // find rarity and price.
    var lotteryResultInfo:LotteryResultInfo?=null;
    var goldInfo:LotteryInfo?=null;
    var kitoInfo:LotteryInfo?=null;
    // Chooses the kito catalog, icon and price instead of the gold ones.
    var isKito:Boolean = false


    // True for a single draw, false for ten; drives the shown cost and the count passed to play.
    var isPlay1:Boolean = false;
    var  resultAdapter:ResultAdapter? =null;

    // itemView of the last bound rare cell, or null if none was bound; the animation callback
    // needs it.
    var  rareView:View? = null;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each object argument is optional; a missing key leaves its field null.
        if (arguments != null) {
            if (arguments!!.containsKey(KEY_INFO)) {
                lotteryResultInfo = arguments?.getSerializable(KEY_INFO) as LotteryResultInfo
            }
            if (arguments?.containsKey(KEY_GOLDINFO) == true) {
                goldInfo = arguments?.getSerializable(KEY_GOLDINFO) as LotteryInfo
            }
            if (arguments?.containsKey(KEY_KITOINFO) == true) {
                kitoInfo = arguments?.getSerializable(KEY_KITOINFO) as LotteryInfo
            }
        }

        // create always stores both flags, but if the fragment has no arguments at all, the !!
        // throws NullPointerException.
        isKito = arguments?.getBoolean(KEY_ISKITO)!!;
        isPlay1 = arguments?.getBoolean(KEY_ISPLAY)!!;
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_frenzy_egg_result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupRecyclerView()
        // Both listener methods return false, so Glide still puts the drawable into resutl_anim
        // itself.
        GlideUtils.loadSvgaAnimatedWithCallback(activity, resutl_anim, "lottery/lottery_rare.svga", object : RequestListener<GlideSvgaDrawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<GlideSvgaDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
              return false;
            }

            override fun onResourceReady(
                resource: GlideSvgaDrawable?,
                model: Any?,
                target: Target<GlideSvgaDrawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Once the grid is laid out, center the rare animation over the rare gift's frame
                result_recyclerview?.postDelayed({
                  // rareView stays null in kito mode or when no won gift is rare, so the animation
                  // is never moved or made visible.
                  if(rareView == null){
                        return@postDelayed ;
                  }
                  if(resutl_anim == null){
                      return@postDelayed ;
                  }
                  try{
                      // rareView coordinates are relative to the grid, so the grid's own offset in
                      // the parent is added.
                      var marginTop= result_recyclerview.top
                      var marginLeft= result_recyclerview.left
                      resutl_anim.visibility = View.VISIBLE
                      var params = resutl_anim.layoutParams as FrameLayout.LayoutParams
                      // Centers horizontally on the cell: grid left 20, cell left 100, animation
                      // width 200, cell width 120 gives 20 + 100 - 40 = 80.
                      params.leftMargin = marginLeft + rareView!!.left - (resutl_anim.width - rareView?.width!!)/2
                      // Vertical centering uses the gift_bg height rather than the whole cell,
                      // then shifts down 3dp.
                      params.topMargin = marginTop + rareView!!.top - (resutl_anim.height - rareView!!.findViewById<View>(R.id.gift_bg).height)/2 + ResourceUtils.dp2px(3f)
                      resutl_anim.layoutParams = params;
                  } catch (e:Throwable){
                      e.printStackTrace();
                  }

                },500)

               return false;
            }

        });
    }

    private fun setupView() {

        // This button only closes the dialog.
        play10.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Assumes the dialog is a child of LotteryDialogFragment; any other parent makes the cast
        // throw ClassCastException.
        play1.setOnClickListener {
            (parentFragment as LotteryDialogFragment).play((if(isPlay1) 1 else 10))
            dismissAllowingStateLoss()
        }
        if (isKito) {
            icon1.setImageResource(R.drawable.ic_kito)
            // Ten draws cost ten times the unit price; a null info prints "null".
            cost1.text = if(isPlay1) "${kitoInfo?.kitoNum}" else "${kitoInfo?.kitoNum?.times(10)}"
            cost1_text.text = ResourceUtils.getString(if(isPlay1) R.string.time_1 else R.string.time_10)

        } else {

            icon1.setImageResource(R.drawable.ic_gold)
            cost1.text =  if(isPlay1) "${goldInfo?.price}" else "${goldInfo?.price?.times(10)}"
            cost1_text.text = ResourceUtils.getString(if(isPlay1) R.string.time_1 else R.string.time_10)
        }

    }


    private fun setupRecyclerView() {
        resultAdapter = ResultAdapter()
        // Span is the gift count plus one for the lucky coin, capped at 5: 3 gifts and a coin give
        // 4 columns, 12 gifts give 5.
        var colsize = lotteryResultInfo?.gifts?.size
        if (lotteryResultInfo!!.luckyCoin > 0) {
            colsize = colsize!! + 1
        }
        result_recyclerview.layoutManager = GridLayoutManager(context, if(colsize!! < 5) colsize else 5)
        result_recyclerview.adapter = resultAdapter
        // Gifts are set first so the coin entry added below is always the last cell.
        resultAdapter?.setNewInstance(lotteryResultInfo?.gifts)

        if (lotteryResultInfo!!.luckyCoin > 0) {
            // Extra entry showing the lucky coin reward, marked by the -1000 reward id
            val info = LotteryResultItem()
            // -1000 marks this entry for convert, which draws it with the lucky-bag icon instead
            // of a gift image.
            info.rewardId = -1000L
            info.rewardName = ResourceUtils.getString(R.string.golds)
            info.num = lotteryResultInfo!!.luckyCoin.toInt()
            resultAdapter?.addData(info)
        }
    }


    override fun canceledOnTouchOutside(): Boolean {
        return true;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    inner class ResultAdapter: PTBaseAdapter<LotteryResultItem, BaseViewHolder>(R.layout.result_item1)
    {

        override fun convert(holder: BaseViewHolder?, item: LotteryResultItem?) {

            // Binds one cell; lucky-coin entries use their own name and num, other gifts take
            // rarity and price from the active catalog.
            var bg = holder?.getViewOrNull<View>(R.id.gift_bg)
            // Lucky coin entry added in setupRecyclerView
            if (item?.rewardId == -1000L) {
                holder?.getViewOrNull<ImageView>(R.id.gift_image)?.setImageResource(R.drawable.icon_fudai)
                bg?.setBackgroundResource(R.drawable.xfk)
                holder?.setText(R.id.name, "${item.rewardName}")
                holder?.setText(R.id.result_cost, "${item.num}")
            } else {
                 var isRare = false;
                  // Rarity is only checked in gold mode: an item is rare when a catalog gift with
                  // rareGift 1 has the same pos.
                  if( !isKito)
                      goldInfo?.gifts?.let {
                          for(gift in it){
                              if(gift.rareGift == 1)
                              {
                                  if(gift.pos == item?.pos){
                                      isRare = true;
                                  }
                              }

                          }
                      }

                GlideUtils.loadImage(mContext,holder?.getViewOrNull<ImageView>(R.id.gift_image),item?.img,R.drawable.lottery_ic_gift)
                if(isRare == false){
                    bg?.setBackgroundResource(R.drawable.xfk)
                }else{
                    bg?.setBackgroundResource(R.drawable.rareframe)
                    // With several rare cells, the one bound last wins.
                    rareView = holder?.itemView;
                }
                holder?.setText(R.id.name, "${item?.rewardName}")
                // Price comes from the money of the catalog gift with matching pos; with no match
                // the result_cost text is left unchanged.
                if ( isKito) {
                    kitoInfo?.gifts?.let {
                        for(info in it){
                            if(info.pos == item?.pos){
                                holder?.setText(R.id.result_cost, "${info.money}")
                            }

                        }
                    }

                } else {
                    goldInfo?.gifts?.let {
                        for(info in it){
                            if(info.pos == item?.pos){
                                holder?.setText(R.id.result_cost, "${info.money}")
                            }

                        }
                    }
                }
            }
        }

    }

    companion object {
        private const val KEY_INFO = "info"
        private const val KEY_GOLDINFO = "goldInfo"
        private const val KEY_KITOINFO = "kitoInfo"
        private const val KEY_ISKITO = "isKito"
        private const val KEY_ISPLAY = "isPlay1"
        /**
         * Builds the dialog's arguments; null infos are skipped, and the flags go in with
         * putSerializable but are read back with getBoolean.
         */
        fun create(
            info: LotteryResultInfo?,
            goldInfo: LotteryInfo?,
            kitoInfo: LotteryInfo?,
            isKito:Boolean,
            isPlay1:Boolean
        ): ResultDialogFragment {
            val fragment = ResultDialogFragment()
            val args = Bundle()
            if (info != null) {
                args.putSerializable(KEY_INFO, info)
            }
            if (goldInfo != null) {
                args.putSerializable(KEY_GOLDINFO, goldInfo)
            }
            if (kitoInfo != null) {
                args.putSerializable(KEY_KITOINFO, kitoInfo)
            }
            args.putSerializable(KEY_ISKITO,isKito)
            args.putSerializable(KEY_ISPLAY,isPlay1);
            fragment.arguments = args
            return fragment
        }
    }
}
