/*
 * Binds each song-track row in the sing list and animates the row's AudioRateView only while the
 * row is on screen. convert hands every row to bindSongItem, which compares the row's trackId with
 * the jukebox's current singer track from SingManager to choose between the rate view and the
 * top/delete actions. The attach and detach callbacks start and stop that same rate view,
 * independent of whether binding made it visible.
 */
package com.melnotia.maimai.sing.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.bean.SongTrack
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.AudioRateView

class ListSongAdapter : PTBaseAdapter<SongTrack, BaseViewHolder>(R.layout.sing_item_list_song) {

    override fun convert(holder: BaseViewHolder?, item: SongTrack?) {
        bindSongItem(holder, item)
    }

    /**
     * Starts the rate animation whenever a row enters the window, even if bindSongItem has hidden
     * the rate view for that row.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val rateView = holder.getViewOrNull<AudioRateView>(R.id.rateview_item_song)
        rateView?.start()
    }

    /**
     * Pairs with the start above so rows scrolled off screen stop animating.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.getViewOrNull<AudioRateView>(R.id.rateview_item_song)?.stop()
    }

    /**
     * Calls super.convert first so the base adapter's binding runs before visibility is adjusted;
     * every view lookup is null-safe, so a layout lacking an id just skips that view.
     */
    protected fun bindSongItem(holder: BaseViewHolder?, track: SongTrack?) {
        super.convert(holder, track)
        val tvSongName = holder?.getViewOrNull<TextView>(R.id.tv_item_song_name)
        val tvAuthorName = holder?.getViewOrNull<TextView>(R.id.tv_item_song_author)
        val ivHeader = holder?.getViewOrNull<ImageView>(R.id.iv_item_author_avatar)
        val rateView = holder?.getViewOrNull<AudioRateView>(R.id.rateview_item_song)
        val ivTop = holder?.getViewOrNull<View>(R.id.iv_item_song_top)
        val ivDelete = holder?.getViewOrNull<View>(R.id.iv_item_song_delete)

        val tvLyrics = holder?.getViewOrNull<View>(R.id.view_lyrics)
        // A null song or a null or false hasLyric hides the lyric marker.
        if (tvLyrics != null) {
            tvLyrics.visibility = if (track?.song?.hasLyric == true) View.VISIBLE else View.GONE
        }

        // A null holder gives a null position, which the top-button check below treats as 0.
        val position = holder?.adapterPosition
        val jukebox = SingManager.instance.getJukeBox()
        val singerTrack = jukebox?.singerTrack
        // The track being sung shows the rate view instead of the top/delete actions
        if (singerTrack?.trackId == track?.trackId) {
            ivTop?.visibility = View.GONE
            rateView?.visibility = View.VISIBLE
            ivDelete?.visibility = View.GONE
        } else {
            rateView?.visibility = View.GONE
            val trackUser = track?.user
            // Only the host or the user who added the track may delete it
            if (SingManager.isInMic() || (trackUser != null && trackUser.uid == UserSession.getUid())) {
                ivDelete?.visibility = View.VISIBLE
            } else {
                ivDelete?.visibility = View.GONE
            }
            // Top button needs a current singer, a row position of 2 or more and the mic check;
            // e.g. rows 0 and 1 never show it, row 3 does when both conditions hold.
            ivTop?.visibility = if (singerTrack != null && (position ?: 0) >= 2 && SingManager.isInMic()) View.VISIBLE else View.GONE
        }
        tvSongName?.text = track?.song?.songName
        tvAuthorName?.text = track?.user?.nickname
        // Passes ic_mine_avatar as the default drawable for a missing avatar.
        GlideUtils.loadImage(mContext, ivHeader, track?.user?.avatar, R.drawable.ic_mine_avatar)
    }

}
