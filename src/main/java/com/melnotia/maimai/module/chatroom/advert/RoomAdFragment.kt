/*
 * Shows room advertisement banners in a swiping carousel with a dot indicator, and opens a room,
 * web page or in-room feature when a banner is tapped. initData reads the banners cached by
 * RoomAdUtils, or fetches them when the cache is empty, and passes them to showBanner. showBanner
 * copies them into curBannerInfos, which is the list that click handling, the indicator and change
 * detection all read. While one or no banner is shown, a background poll runs every ten seconds
 * and reloads whenever the cache differs from what is on screen. Each page change also runs that
 * check once on a background thread.
 */
package com.melnotia.maimai.module.chatroom.advert

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dallevex.keke.R
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.browser.ComponentLauncher
import com.melnotia.maimai.browser.RedPackageComponentUtils
import com.melnotia.maimai.common.utils.ClickUtils
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.model.room.RoomBannerInfo
import com.melnotia.maimai.ui.CustomIndicator
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog
import com.melnotia.maimai.utils.StringUtils
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import net.lucode.hackware.magicindicator.MagicIndicator
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class RoomAdFragment : BaseFragment() {

    companion object {
        const val TAG = "RoomAdFragment"
    }

    private var magicIndicator: MagicIndicator? = null
    private var banner: Banner? = null
    /**
     * Written on the UI thread and read by the poll and page-change checks on other threads, so
     * the clear-and-refill and the comparison both lock on the list itself.
     */
    private val curBannerInfos= mutableListOf<RoomBannerInfo>()
    /**
     * Stays null until startCountdown first runs, and is replaced by a fresh executor after each
     * shutdown.
     */
    private var pollingService: ScheduledExecutorService? = null
    /**
     * Example: one banner is shown, and the cache later holds three. The next tick reloads, and
     * showBanner then fills three items. The tick after that sees three and shuts the poll down.
     */
    private val pollingTask = Runnable {
        if (curBannerInfos.size <= 1) {
            judgeShouldUpdate()
        } else {
            stopCountdown()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_room_ad
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        magicIndicator = findViewById(R.id.mic_roombanner) as MagicIndicator?
        banner = findViewById(R.id.banner_roombanner) as Banner?

    }

    private fun initData() {
        // When the cache is empty, only the fetch callback draws the banner. Otherwise the cached
        // list is drawn right away.
        val bannerInfos = RoomAdUtils.getBannerInfos()
        if (bannerInfos.isEmpty()) {
            RoomAdUtils.fetchBannerInfo(object : RoomAdUtils.OnCallBack {
                override fun onCallBack(bannerList: List<RoomBannerInfo>) {
                    showBanner(bannerList)
                }
            })
        } else {
            // judgeShouldUpdate can reach this from the poll thread or a background runnable, so
            // drawing is moved onto the UI thread.
            if (ThreadUtils2.isMainThread()) {
                showBanner(bannerInfos)
            } else {
                ThreadUtils2.runOnUiThread(Runnable { showBanner(bannerInfos) })
            }
        }
    }

    private fun showBanner(list: List<RoomBannerInfo>) {
        // Skips late callbacks that arrive after onDestroyView, when there is no view left to
        // update.
        if (view == null) return
        // Polling starts before the empty check, so an empty result also keeps watching for
        // banners to appear.
        if (list.size <= 1) {
            startCountdown()
        }
        // With no banners, the whole fragment view is hidden and the carousel and indicator are
        // reset to zero items.
        if (list.isEmpty()) {
            view?.visibility = View.GONE
            synchronized(curBannerInfos) { curBannerInfos.clear() }
            updateIndicator()
            banner?.update(ArrayList<String>())
            banner?.stopAutoPlay()
            return
        }
        view?.visibility = View.VISIBLE
        val results: MutableList<String> = ArrayList()
        // The URL list is built in the same order as curBannerInfos, so a carousel position maps
        // straight to its banner info.
        synchronized(curBannerInfos) {
            curBannerInfos.clear()
            for (info in list) {
                curBannerInfos.add(info)
                results.add(info.imgUrl)
            }
        }
        // Images change every 3000 ms, and each path is loaded as a String URL. Empty URLs are
        // skipped.
        banner?.setImages(results)
                ?.setDelayTime(3000)
                ?.setBannerStyle(0)
                ?.setImageLoader(object : ImageLoader() {
                    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                        val urlPath = path as String
                        if (StringUtils.isEmpty(urlPath)) return
                        GlideUtils.loadImage(context, imageView, urlPath, R.color.transparent)
                    }

                    override fun createImageView(context: Context): ImageView {
                        return SafeImageView(context)
                    }
                })
                ?.setOnBannerListener(object : OnBannerListener {
                    override fun OnBannerClick(position: Int) {
                        // Taps less than 500 ms apart are ignored, and taps are ignored when there
                        // is no context.
                        if (null != mContext && !ClickUtils.isFastClick(banner, 500L)) {
                            FirstTimeTracker.trackFirstEvent("Click_Room_ad")
                            val info:RoomBannerInfo = curBannerInfos[position]
                            onClickBannerInfo(info)
                        }
                    }
                })
                ?.start()
        updateIndicator()
        banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator?.onPageSelected(position)
                // Runs the same change check as the poll, so a carousel with several pages also
                // picks up new cache contents.
                ThreadUtils2.runOnBackground(Runnable { judgeShouldUpdate() })
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator?.onPageScrollStateChanged(state)
            }
        })
    }

    private fun startCountdown() {
        // Returns early while a live executor exists. A shut-down one is not reused; a new
        // executor is made in its place.
        if (null != pollingService && !pollingService!!.isShutdown) {
            return
        }
        pollingService = Executors.newSingleThreadScheduledExecutor()
        // The first tick comes 10 s after start, and each later tick comes 10 s after the previous
        // one ends.
        pollingService?.scheduleWithFixedDelay(pollingTask, 10000, 10000, TimeUnit.MILLISECONDS)
    }

    private fun stopCountdown() {
        // Interrupts any check that is in progress. It is a no-op if polling never started.
        pollingService?.shutdownNow()
    }

    private fun judgeShouldUpdate() {
        val bannerInfos = RoomAdUtils.getBannerInfos()
        // Compares what is on screen with the current cache. Only a difference triggers a full
        // reload through initData.
        val same = synchronized(curBannerInfos) { ListUtils.isSameList(curBannerInfos, bannerInfos) }
        if (!same) {
            initData()
        }
    }

    private fun onClickBannerInfo(info: RoomBannerInfo?) {
        // A null info gives a null objType and matches no branch. Any objType outside 1 to 10 also
        // does nothing.
        val objType = info?.objType
        if (objType == 1) { //房间
            // Does nothing when the banner points at the room the user is already in.
            if (RoomManagerUtils.getRoomId() != info!!.roomId) {
                ChatRoomLauncher.enterRoom(mContext as FragmentActivity?, info.roomId)
            }
        } else if (objType == 2) { //链接
            if (!TextUtils.isEmpty(info!!.toUrl)) {
                Navigator.openWebViewWithView(activity, "", info.toUrl, null)
            }
        } else if (objType == 3) { //游戏
            // Types 3 and 4 open the same lottery, with argument 0 or 1.
            ComponentLauncher.toggleLottery(mContext as FragmentActivity?, 0)
        } else if (objType == 4) { //游戏
            ComponentLauncher.toggleLottery(mContext as FragmentActivity?, 1)
        } else if (objType == 5) { //游戏
            ComponentLauncher.openRoulette()
        } else if (objType == 6) { //游戏
            ComponentLauncher.toggleTarot()
        } else if (objType == 7) { //游戏
            ComponentLauncher.openPkSquare(mContext, 0)
        }else if (objType == 8) {
            RedPackageComponentUtils.openRedPackage()
        }else if (objType == 9) {
            // Types 9 and 10 both open the URL in a half-height web dialog and differ only in the
            // boolean passed.
            HalfWebViewDialog.show((mContext as FragmentActivity?)?.supportFragmentManager, info?.toUrl,false)
        }else if (objType == 10) {
            HalfWebViewDialog.show((mContext as FragmentActivity?)?.supportFragmentManager, info?.toUrl,true)
        }
    }

    /**
     * 更新Indicator
     */
    private fun updateIndicator() {
        // The dots show only when there are at least two banners to swipe between.
        if (curBannerInfos.size > 1) {
            magicIndicator?.visibility = View.VISIBLE
        } else {
            magicIndicator?.visibility = View.GONE
        }
        // A new indicator is built on every call, so its item count always matches the current
        // list.
        val indicator = CustomIndicator(mContext)
        indicator.mItemCount = curBannerInfos.size
        indicator.mSpacing = ResourceUtils.dp2px(mContext, 3f)
        indicator.mNormalColor = ResourceUtils.getColor(R.color.white_transparent_50)
        indicator.mIndicatorColor = ResourceUtils.getColor(R.color.white)
        indicator.mItemWidth = ResourceUtils.dp2px(mContext, 8f)
        indicator.mHeight = ResourceUtils.dp2px(mContext, 2f)
        indicator.mRadius = ResourceUtils.dp2px(mContext, 1f)
        indicator.notifyDataSetChanged()
        magicIndicator?.navigator = indicator
    }

    override fun onResume() {
        super.onResume()
        // Auto-play resumes when the fragment returns to the foreground and pauses in onStop.
        banner?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner?.stopAutoPlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the background poll when the view is destroyed. Any later showBanner call then
        // returns early at its null-view check.
        stopCountdown()
    }
}
