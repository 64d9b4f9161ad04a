/*
 * Shows a list of videos for the current room, requested by a source number, and turns a tap on
 * any row into a queue event carrying the tapped video. newInstance stores the source in the
 * arguments, onCreate reads it back, and onViewCreated calls loadData, which either reuses the
 * list held in data or fetches it from the server before handing it to setupRecycerView. The
 * companion also offers showChangeRoom, a confirm dialog that asks the server to switch the room's
 * type to 1 and, on success, posts a CloseRoom event.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp
import com.melnotia.maimai.net.model.video.YoutubeData
import com.melnotia.maimai.net.model.video.YoutubeVideo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.WupHelper
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomUtils
import kotlinx.android.synthetic.main.fragment_video_list_view.recycler_view
import kotlin.jvm.JvmStatic

class VideoListFragment: BaseFragment() {
    /**
     * Stays 0 when the fragment is created without arguments, and is passed unchanged to
     * getVideos.
     */
    private var source = 0

    companion object {
        var youtubeSearch = 0

        @JvmStatic
        fun newInstance(source: Int): VideoListFragment {
            val fragment = VideoListFragment()
            val args = Bundle()
            // The key "source" must match the one read in onCreate, or the fragment silently falls
            // back to source 0.
            args.putInt("source", source)
            fragment.arguments = args
            return fragment
        }

        //TV切房
        fun showChangeRoom(context: Context, fragment: BaseFragment) {

            val typeList = AppState.roomTypeList.get()
            val typeInfoList: MutableList<String> = ArrayList()
            var typeInfo = -1
            if (typeList != null) {
                for ((i, it) in typeList.withIndex()) {
                    // Records the index of the first type whose name matches the current room's
                    // type; with no room info the lookup uses -1, and typeInfo stays -1 when
                    // nothing matches.
                    if (TextUtils.equals(it.name, RoomUtils.findRoomType(RoomManagerUtils.getRoomInfo()?.eType ?: -1)?.name) && typeInfo == -1) {
                        typeInfo = i
                    }
                    typeInfoList.add(it.name)
                }
            }
            PTPowerDialog.builder((context as BaseActivity))
                .title(R.string.video_ClosetheTVroom)
                .cancel(ResourceUtils.getString(R.string.cancel))
                .sure(
                    ResourceUtils.getString(R.string.ok),
                    View.OnClickListener {
                        val call =
                            object : BaseObserver<HttpResponse<ChangeRoomTypeRsp>>() {
                                override fun onSuccess(t: HttpResponse<ChangeRoomTypeRsp>?) {
                                    // The local room info is set to type 1 before the event is
                                    // posted, so listeners see the switched type.
                                    RoomManagerUtils.getRoomInfo().eType = 1
                                    if (RoomManagerUtils.getRoomInfo().eType!=22) {
                                        EventBusHelper.postMessage(EventAction(EventAction.Action.CloseRoom))
                                    }
                                }

                                override fun onFailure(exception: BaseException?) {
                                    // When the exception already shows the server's own message,
                                    // the generic failure toast is skipped so the user does not
                                    // see two messages.
                                    if (exception!!.showServerMsg()) return
                                    ToastUtils.showToast(R.string.failed)
                                }
                            }

                        // The subscription is handed to the given fragment's addObserver rather
                        // than to this fragment, since this method is static and may be called
                        // from elsewhere.
                        fragment.addObserver(
                            MaiMaiAgent.roomTypeUpdate(
                                WupHelper.getLoginUserId().lUid,
                                RoomManagerUtils.getRoomInfo()?.lUid ?: 0,
                                1
                            ).subscribeWith(call)
                        )
                    }
                )
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            source = it.getInt("source")
        }
    }

    override fun getLayoutId() = R.layout.fragment_video_list_view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the held list makes the next loadData after the view is recreated fetch from
        // the server again.
        data = null
    }

    var data: List<YoutubeVideo>? = null
    fun loadData() {
        // With a held list the request is skipped entirely and the list is shown at once.
        if (data != null) {
            data?.let { setupRecycerView(it) }
        } else {
            addObserver(MaiMaiAgent.getVideos(AppState.currentRoomId, source).subscribeWith(
                object : BaseObserver<HttpResponse<YoutubeData>>() {
                    override fun onSuccess(t: HttpResponse<YoutubeData>?) {
                        // A null response leaves the list empty; no failure handler is overridden
                        // here.
                        t?.let {
                            setupRecycerView(it.data.videos)
                        }
                    }
                }
            ))
        }
    }

    fun setupRecycerView(data: List<YoutubeVideo>) {
        // Each call builds a fresh adapter and binds it with a linear layout, replacing any
        // earlier one on recycler_view.
        val adapter = MyAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(recycler_view)
        // The list is copied into a mutable list before it goes to the adapter, so the caller's
        // list is not handed over to be changed.
        adapter.setNewInstance(data.toMutableList())
    }

    inner class MyAdapter : PTBaseAdapter<YoutubeVideo, BaseViewHolder>(R.layout.fragment_video_item) {
        override fun convert(helper: BaseViewHolder?, item: YoutubeVideo) {
            val post = helper?.getViewOrNull<ImageView>(R.id.post)
            GlideUtils.loadImageWithRadius(
                activity,
                post,
                item.thumbnail,
                ResourceUtils.dpToPx(2f)
            )
            helper?.setText(R.id.title, item.title)
            helper?.setText(R.id.name, "${item.channelTitle}")
            // The count is followed by a space and the localized label, so 1200 shows "1200 " plus
            // that label.
            helper?.setText(R.id.views, "${item.viewCount} ${ResourceUtils.getString(R.string.video_view)}")
            // Duration is in seconds and is turned into milliseconds, then formatted in UTC so the
            // local offset cannot shift it: 125 shows "02:05". With "mm:ss" there is no hour
            // field, so an hour or longer uses "HH:mm:ss": 3725 shows "01:02:05".
            helper?.setText(R.id.duration, DateTimeUtils.formatMillisInZone(item.duration.toLong() * 1000, if (item.duration.toLong() >= 3600) "HH:mm:ss" else "mm:ss", DateTimeUtils.UTC_ZONE))
            // The thumbnail and the whole row post the same VideoQueue event, so a tap on either
            // starts the same video with the same list.
            post?.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    EventBusHelper.postMessage(VideoQueue(item, data))
                }
            })

            helper?.itemView?.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    EventBusHelper.postMessage(VideoQueue(item, data))
                }
            })
        }
    }
}
