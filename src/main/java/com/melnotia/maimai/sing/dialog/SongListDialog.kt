/*
 * Shows the current jukebox tracks in a bottom sheet whose height leaves room for the status bar
 * and a 220dp gap above it. The flow runs in order: show() stores the search-button flag in
 * arguments, onViewCreated reads it, and onActivityCreated builds the views, the adapter and the
 * listeners. Each SingManager update replaces the list and the title count. Item buttons call
 * SingNetAgent to move a track to the top or, after a confirmation dialog, to delete it. The
 * dialog closes itself when a room-type notification arrives with a type other than 20.
 */
package com.melnotia.maimai.sing.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.adapter.ListSongAdapter
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 歌曲列表
 */
class SongListDialog : BaseDialog(), SingManager.SingListener {

    /**
     * 是否显示搜索按钮
     */
    private var showSearchBtn: Boolean = false

    private var titleTv: TextView? = null

    private var recyclerView: RecyclerView? = null

    private var listAdapter: ListSongAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.sing_dialog_list
    }


    /**
     * Anchors the window to the bottom of the screen and uses the bottom slide style for entering
     * and leaving.
     */
    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        lp?.gravity = Gravity.BOTTOM
        // 设置进入，退出动画
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getHeight(): Int {
        // For example, with a 2000px screen, a density of 3 (220dp is 660px) and a 75px status
        // bar, the height is 1265px.
        return ScreenUtils.getScreenHeight(context) - ResourceUtils.dp2px(220f) - StatusBarUtils.getStatusBarHeight(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments

        // This runs before onActivityCreated, so showSearchBtn is already set when initListener
        // decides the button's visibility. Without the key, the button stays hidden.
        if (arguments?.containsKey(KEY_DATA) == true) {
            // 取出参数
            showSearchBtn = arguments?.getBoolean(KEY_DATA)!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        titleTv = findViewById(R.id.tv_song_list_title)
        recyclerView = findViewById(R.id.rcv_dialog_list)
    }


    private fun initData() {
        listAdapter = ListSongAdapter()
        listAdapter?.bindToRecyclerView(recyclerView)

        // Starts with no tracks, so the title reads a count of 0 until the first onUpdate arrives.
        updateData(null)

        listAdapter?.apply {
            val emptyView = LayoutInflater.from(mActivity).inflate(R.layout.sing_layout_empty, null)
            setEmptyView(emptyView)
        }
    }

    private fun updateData(jukeBox: Jukebox?) {

        listAdapter?.setNewInstance(jukeBox?.tracks)

        // The count is the size of tracks, and a null jukebox or null track list counts as 0.
        titleTv?.text = ResourceUtils.getString(R.string.list_x, (jukeBox?.tracks?.size ?: 0).toString())
    }


    private fun initListener() {
        // Registering here is paired with removeListener in onDestroyView, so updates stop once
        // the view is gone.
        SingManager.instance.addListener(this)


        // 设置点击事件
        listAdapter?.addChildClickViewIds(R.id.iv_item_song_top, R.id.iv_item_song_delete)
        listAdapter?.setOnItemChildClickListener { adapter, view, pos ->
            // 获取当前的项
            val track = listAdapter?.getItem(pos)
            when (view?.id) {
                // If no item is found at pos, the request is sent with trackId 0.
                R.id.iv_item_song_top -> addObserver(SingNetAgent.topSong(track?.trackId ?: 0).subscribeWith(SingNetListener()))
                R.id.iv_item_song_delete -> {
                    // Deleting asks for confirmation first, and the request is sent only when the
                    // user taps OK.
                    PTPowerDialog.builder(activity)
                            .content(R.string.song_if_delete)
                            .cancel(R.string.cancel)
                            .sure(R.string.ok, View.OnClickListener {
                                addObserver(SingNetAgent.deleteSong(track?.trackId ?: 0).subscribeWith(SingNetListener()))
                            })
                            .show()
                }
            }
        }

        /**
         * 搜索按钮
         */
        findViewById<View>(R.id.btn_sing_select)?.apply {

            visibility = if (showSearchBtn) View.VISIBLE else View.GONE

            // Closes this list before opening the country dialog on the activity held by
            // SingManager, so the two never show at the same time.
            setOnClickListener {
                // 开启搜索对话框
                dismissAllowingStateLoss()

                val activity = SingManager.instance.fragmentActivity
                SongCountryDialog.show(activity?.supportFragmentManager)
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        if (changeRoomTypeNotify.eType != 20) {
            // 房间类型改为 20 以外的类型时，关闭清单对话框
            dismissAllowingStateLoss()
        }
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SingManager.instance.removeListener(this)
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun onUpdate(jukebox: Jukebox?) {
        updateData(jukebox)
    }

    override fun onTimeout() {}

    companion object {
        private const val TAG = "RoomSongListDialog"

        private const val KEY_DATA = "showSearchBtn"


        fun show(fragmentManager: FragmentManager?, showSearchBtn: Boolean) {

            val fragment = fragmentManager?.findFragmentByTag(TAG)

            // Only an instance that is already visible blocks a new one. An instance that is found
            // but not visible does not stop a second dialog from being added under the same tag.
            if (fragment is SongListDialog && fragment.isVisible) {
                // 如果存在，则直接返回
                return
            }

            val dialog = SongListDialog()

            val args = Bundle()
            args.putBoolean(KEY_DATA, showSearchBtn)

            dialog.arguments = args
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
