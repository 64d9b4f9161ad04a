/*
 * Binds each song search result to a row showing the name, author, a lyrics marker and a download
 * control. The search text given to setSearchContent is kept in a field and read on every bind.
 * When it is empty, the name is shown plain. Otherwise, matches in the name are colored through
 * TextFormatUtils. convert casts each item to SingSong, so the list may hold only SingSong items
 * or null.
 */
package com.melnotia.maimai.sing.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.sing.R;
import com.melnotia.maimai.sing.bean.SingSong;
import com.melnotia.maimai.sing.widget.SongDownloadLayout;
import com.melnotia.maimai.utils.TextFormatUtils;

public final class SearchSongAdapter extends PTBaseAdapter {
    /**
     * Current query; null or empty turns name highlighting off. Setting it does not rebind rows
     * already on screen, so callers refresh the list themselves.
     */
    private String searchContent;

    public SearchSongAdapter() {
        super(R.layout.sing_item_search_song);
    }

    @Override
    public void convert(BaseViewHolder holder, Object obj) {
        // The cast throws ClassCastException for any item that is not a SingSong; a null item
        // passes through as null.
        convertSong(holder, (SingSong) obj);
    }

    public final String getSearchContent() {
        return searchContent;
    }

    public final void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    protected void convertSong(BaseViewHolder baseViewHolder, SingSong singSong) {
        View lyricsView;
        TextView songNameView;
        TextView songAuthorView;
        CharSequence highlightText;
        int visibility;
        SongDownloadLayout songDownloadLayout = null;
        // The base adapter binds first, then this method fills in the row's own views.
        super.convert(baseViewHolder, (Object) singSong);
        // Each view is looked up with getViewOrNull, so a layout lacking one of these ids simply
        // skips that part of the row.
        if (baseViewHolder != null) {
            songNameView = (TextView) baseViewHolder.getViewOrNull(R.id.tv_item_song_name);
        } else {
            songNameView = null;
        }
        if (baseViewHolder != null) {
            songAuthorView = (TextView) baseViewHolder.getViewOrNull(R.id.tv_item_song_author);
        } else {
            songAuthorView = null;
        }
        if (baseViewHolder != null) {
            lyricsView = baseViewHolder.getViewOrNull(R.id.view_lyrics);
        } else {
            lyricsView = null;
        }
        // The lyrics marker shows only for a non-null song
        // whose hasLyric is true.
        if (lyricsView != null) {
            if (singSong == null || !singSong.hasLyric) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            lyricsView.setVisibility(visibility);
        }
        // TextUtils.isEmpty treats null and "" alike, so either leaves the name unhighlighted.
        if (TextUtils.isEmpty(searchContent)) {
            if (songNameView != null) {
                if (singSong != null) {
                    highlightText = singSong.songName;
                } else {
                    highlightText = null;
                }
                songNameView.setText(highlightText);
            }
        } else if (songNameView != null) {
            if (singSong != null) {
                highlightText = singSong.songName;
            } else {
                highlightText = null;
            }
            // Matches of the query inside the song name are tinted with the fixed pink color; the
            // author line below is never highlighted.
            songNameView.setText(TextFormatUtils.highlightText(highlightText, searchContent, Color.parseColor("#FF5977")));
        }
        if (songAuthorView != null) {
            if (singSong != null) {
                highlightText = singSong.songAuthor;
            } else {
                highlightText = null;
            }
            songAuthorView.setText(highlightText);
        }
        if (baseViewHolder != null) {
            songDownloadLayout = (SongDownloadLayout) baseViewHolder.getViewOrNull(R.id.layout_item_download);
        }
        if (songDownloadLayout != null) {
            // The song is passed on even when it is null, so a null item still reaches the
            // download layout's init.
            songDownloadLayout.init(singSong);
        }
    }
}
