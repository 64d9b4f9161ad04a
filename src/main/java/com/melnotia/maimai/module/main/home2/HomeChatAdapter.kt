/*
 * Binds a mixed home-screen list of three row kinds to a grid RecyclerView: section headers, room
 * cards and a banner. A delegate picks each row's kind from which field of HomeItem is filled:
 * banner first, then room info, else header. convert dispatches on the same checks, so layout and
 * binder always match. setupRecyclerView should run before binding, because the stored
 * GridLayoutManager supplies the span index used for card margins. Each room card holds a nested
 * RecyclerView whose GameIconListAdapter is created on first bind and reused afterwards.
 */
package com.melnotia.maimai.module.main.home2

import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.main.home2.banner.HomeBanner
import com.melnotia.maimai.net.model.banner.PageBannerItem
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout
import com.melnotia.maimai.utils.TextFormatUtils
import com.sahooz.library.u2bb_2

class HomeChatAdapter : BaseDelegateMultiAdapter<HomeItem, BaseViewHolder>(null), LoadMoreModule {

    /**
     * Captured in setupRecyclerView. While it is null, the span lookup is skipped and card margins
     * are left as they are.
     */
    private var layoutManager: GridLayoutManager? = null
    private var parentContext: Context? = null

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<HomeItem>() {
            // Order matters here. An item with both a banner and room info counts as a banner (3).
            // A null item, or one with neither field, falls to 1, a header.
            override fun getItemType(list: List<HomeItem>, position: Int): Int {
                val item = ListUtils.getItem(list, position)
                return when {
                    item?.homeBanner != null -> 3
                    item?.homeInfo != null -> 2
                    else -> 1
                }
            }
        }.apply {
            // 1: group header, 2: room grid item, 3: banner
            addItemType(1, R.layout.item_fragment_home_group)
            addItemType(2, R.layout.item_fragment_home_grid)
            addItemType(3, R.layout.item_fragment_home_banner)
        })
    }

    /**
     * Throws on a null RecyclerView. The cast throws if a layout manager is set but is not a
     * GridLayoutManager. No layout manager at all simply leaves layoutManager null.
     */
    fun setupRecyclerView(rcv: RecyclerView?) {
        val recyclerView = rcv!!
        recyclerView.adapter = this
        this.layoutManager = rcv.layoutManager as GridLayoutManager?
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        parentContext = parent.context
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Uses the same precedence as getItemType, so each item is bound with the binder for the
     * layout that was inflated for it.
     */
    override fun convert(helper: BaseViewHolder, item: HomeItem) {
        when {
            item.homeBanner != null -> convertBanner(helper, item)
            item.homeInfo != null -> convertChat(helper, item.homeInfo)
            else -> convertGroup(helper, item)
        }
    }

    private fun convertGroup(helper: BaseViewHolder?, homeItem: HomeItem?) {
        val ivIcon = helper?.getViewOrNull<ImageView>(R.id.iv_home_item_icon)
        val tvName = helper?.getViewOrNull<TextView>(R.id.tv_home_item_name)
        // The header icon is hidden when groupIcon is empty, so a recycled header does not keep a
        // stale image.
        if (TextUtils.isEmpty(homeItem?.groupIcon)) {
            ivIcon?.visibility = View.GONE
        } else {
            ivIcon?.visibility = View.VISIBLE
            GlideUtils.loadImage(context, ivIcon, homeItem?.groupIcon)
        }
        tvName?.text = homeItem?.groupName
        // The arrow shows only when the item exists and groupMore is true.
        helper?.setVisible(R.id.btn_item_arrow, homeItem != null && homeItem.groupMore)
    }

    private fun convertChat(helper: BaseViewHolder?, homeInfo: HomeRoomListItemInfo?) {
        // Falls back to position 0 when there is no holder. The position feeds the span lookup
        // below.
        val position = helper?.adapterPosition ?: 0
        val cv = helper?.getViewOrNull<PowerRelativeLayout>(R.id.cv_item_homegrid_cover)
        val ivCover = helper?.getViewOrNull<ImageView>(R.id.iv_item_homegrid_cover)
        val ivFile = helper?.getViewOrNull<ImageView>(R.id.iv_item_homegrid_flag)
        val tvId = helper?.getViewOrNull<TextView>(R.id.tv_item_homegrid_id)
        val tvName = helper?.getViewOrNull<TextView>(R.id.tv_item_homegrid_name)
        val tvNum = helper?.getViewOrNull<TextView>(R.id.tv_item_homegrid_num)
        val ivBottomColor = helper?.getViewOrNull<ImageView>(R.id.iv_item_bottom_color)
        val recyclerView = helper?.getViewOrNull<RecyclerView>(R.id.rcv_game_icons)
        val ivCoverBorder = helper?.getViewOrNull<ImageView>(R.id.iv_item_homegrid_border)

        val lp = cv?.layoutParams as RelativeLayout.LayoutParams?
        val spanIndex = layoutManager?.spanSizeLookup?.getSpanIndex(position, layoutManager?.spanCount
                ?: 2)
        // Column 0 gets 14dp on the outside and 4.5dp toward the middle, and column 1 gets the
        // mirror, giving a 9dp gap between the two cards. Any other index, or null when no layout
        // manager was stored, leaves the margins from the view's earlier bind unchanged.
        when (spanIndex) {
            0 -> {
                lp?.marginStart = ResourceUtils.dpToPx(context, 14f)
                lp?.marginEnd = ResourceUtils.dpToPx(context, 4.5f)
            }
            1 -> {
                lp?.marginStart = ResourceUtils.dpToPx(context, 4.5f)
                lp?.marginEnd = ResourceUtils.dpToPx(context, 14f)
            }
        }

        val decoration = homeInfo?.decoration
        // Clipping is turned off while the border overlay is shown. Without a border URL, clipping
        // is restored and the overlay hidden, which also resets a recycled card.
        if (!TextUtils.isEmpty(decoration?.borderUrl)) {
            cv?.setClip(false)
            ivCoverBorder?.visibility = View.VISIBLE
            GlideUtils.loadImage(context, ivCoverBorder, decoration?.borderUrl)
        } else {
            cv?.setClip(true)
            ivCoverBorder?.visibility = View.GONE
        }

        val country = u2bb_2.ʻ(context, homeInfo?.country)
        val resId = u2bb_2.ʻ(context, country)
        // The flag prefers a non-zero resource id from the two lookups above. Only when that id is
        // 0 does it fall back to the remote countryIcon, and with neither available the flag is
        // hidden.
        when {
            resId != 0 -> {
                ivFile?.visibility = View.VISIBLE
                ivFile?.setImageResource(resId)
            }
            TextUtils.isEmpty(decoration?.countryIcon) -> {
                ivFile?.visibility = View.GONE
            }
            else -> {
                ivFile?.visibility = View.VISIBLE
                GlideUtils.loadImage(context, ivFile, decoration?.countryIcon)
            }
        }

        GlideUtils.loadImage(context, ivBottomColor, decoration?.typeIconBottomUrl)
        // The cover uses ic_default_grid_cover as its fallback drawable, unlike the other images
        // here, which are loaded without one.
        GlideUtils.loadImage(context, ivCover, decoration?.coverUrl, R.drawable.ic_default_grid_cover)
        tvId?.text = ResourceUtils.getString(R.string.id_s, homeInfo?.roomNo.toString())
        tvName?.text = homeInfo?.roomName
        // Cleared to null when there is no room info, so a recycled card shows no stale count.
        tvNum?.text = if (homeInfo != null) TextFormatUtils.formatGroupedNumber(homeInfo.userNum.toLong()) else null

        val layoutType = helper?.getViewOrNull<View>(R.id.layout_item_type)
        val ivTypeIcon = helper?.getViewOrNull<ImageView>(R.id.iv_item_type_icon)
        val tvTypeName = helper?.getViewOrNull<TextView>(R.id.tv_item_type_name)

        // Sizes the label container to the measured text width plus 32dp. For example, 60px of
        // text at a density of 2 gives 60 + 64 = 124px. An empty typeName keeps the width from the
        // previous bind.
        if (!TextUtils.isEmpty(homeInfo?.typeName)) {
            val width = Layout.getDesiredWidth(homeInfo?.typeName, tvTypeName?.paint).toInt()
            val layoutParams = layoutType?.layoutParams
            layoutParams?.width = width + ResourceUtils.dpToPx(32f)
            layoutType?.layoutParams = layoutParams
        }
        tvTypeName?.text = homeInfo?.typeName

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. That is
        // caught and printed, and the shadow stays as it was. The shadow has radius 3, no
        // horizontal offset and sits 1dp down.
        if (!TextUtils.isEmpty(decoration?.typeShadowColor))
            if (tvTypeName != null)
                try {
                    tvTypeName.setShadowLayer(3f, 0f, ResourceUtils.dpToPx(1f).toFloat(), Color.parseColor(decoration?.typeShadowColor.toString()))
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
        GlideUtils.loadImage(context, ivTypeIcon, decoration?.typeIconUrl)
        GlideUtils.loadView(context, layoutType, decoration?.typeIconBgUrl)

        // The nested adapter is created only the first time this item view is bound. Later binds
        // reuse it and just swap in the current room's icon list.
        var adapter = recyclerView?.adapter as GameIconListAdapter?
        if (adapter == null) {
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {})
            adapter = GameIconListAdapter()

            adapter.bindToRecyclerView(recyclerView)
        }
        val icons = homeInfo?.gameStatus?.icons
        adapter.setNewInstance(icons)
    }

    private fun convertBanner(helper: BaseViewHolder?, item: HomeItem?) {
        val homeBanner = item?.homeBanner
        val bannerList = homeBanner?.bannerList
        // An empty or null banner list hides the item view but keeps the row in the list.
        if (!ListUtils.isEmpty(bannerList)) {
            helper?.itemView?.visibility = View.VISIBLE
            val banner = helper?.getViewOrNull<HomeBanner>(R.id.banner_message)
            banner?.setBannerEntry(item?.homeBanner)
            banner?.setOnBannerClickListener(object : HomeBanner.OnBannerItemClickListener {
                override fun onBannerItemClick(item: PageBannerItem) {
                    when (item.jumpType) {
                        // open the link in a web view
                        1 -> {
                            val url: String = item.stourl
                            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                                Navigator.openWebViewWithView(context as FragmentActivity?, "", url, null)
                            }
                        }
                        // enter a chat room
                        2 -> {
                            val roomId = item.toRoomId
                            if (roomId > 0) {
                                ChatRoomLauncher.enterRoom(context as FragmentActivity?, roomId)
                            }
                        }
                    }
                }
            })
        } else {
            helper?.itemView?.visibility = View.GONE
        }
    }

    /**
     * Each row is a single icon URL string, loaded into the row's ImageView.
     */
    private inner class GameIconListAdapter : PTBaseAdapter<String, BaseViewHolder>(R.layout.item_home_game_icon) {

        override fun convert(holder: BaseViewHolder?, s: String?) {
            super.convert(holder, s)
            val ivIcon = holder?.getViewOrNull<ImageView>(R.id.iv_icon)
            GlideUtils.loadImage(mContext, ivIcon, s)
        }
    }
}
