/*
 * Static helpers that fill the two kinds of search row holders and set their click targets. Both
 * read the keyword set through setKeyword, which highlight applies to every name and id. Because
 * keyword is one static field, rows bound before a setKeyword call keep the colouring of the word
 * in force when they were bound.
 */
package com.melnotia.maimai.ui.widget.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.browser.AppRouter;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.model.jce.SearchRoomInfo;
import com.melnotia.maimai.net.model.jce.SearchUsrInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;

import java.util.Locale;

/**
 * Fills the search result rows. The current search word is shown in colour wherever it occurs
 * in a name or id. A room row enters the room, a user row opens the user's profile.
 */
public class ViewHolderBinder {

    private static final int KEYWORD_COLOR = Color.parseColor("#04DEC8");

    /**
     * Shared by every row and every caller. A null or empty value turns highlighting off.
     */
    private static String keyword;

    public static void setKeyword(String word) {
        keyword = word;
    }

    public static void bindRoom(final Activity activity, int position, final SearchRoomInfo room,
                                ViewHolderContainer.SearchRoomHolder holder) {
        GlideUtils.loadImage(activity, holder.cover, room.sCoverUrl);
        holder.name.setText(highlight(room.sRoomName));
        holder.id.setText(highlight(activity.getString(R.string.id_s, String.valueOf(room.lRoomId))));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openRoom takes a FragmentActivity. With a plain Activity, the tap does nothing.
                if (activity instanceof FragmentActivity) {
                    AppRouter.openRoom((FragmentActivity) activity, room.lRoomId);
                }
            }
        });
    }

    public static void bindUser(final Activity activity, int position, final SearchUsrInfo user,
                                ViewHolderContainer.SearchUserHolder holder) {
        GlideUtils.loadImage(activity, holder.avatar, user.sAvatar);
        holder.name.setText(highlight(user.sNick));
        holder.id.setText(highlight(activity.getString(R.string.id_s, String.valueOf(user.lMMId))));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is opened by lUid, while the row shows lMMId.
                Navigator.openUserZone(activity, user.lUid);
            }
        });
    }

    private static CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Both texts are lowered with Locale.ROOT, so the match ignores case the same way whatever
        // the device locale is. The spans use indexes found in the lowered copy.
        String lower = text.toLowerCase(Locale.ROOT);
        String word = keyword.toLowerCase(Locale.ROOT);
        int from = lower.indexOf(word);
        while (from >= 0) {
            span.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), from, from + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after each match, so matches never overlap. The keyword "aa" in
            // "aaaa" colours 0 to 2 and 2 to 4.
            from = lower.indexOf(word, from + word.length());
        }
        return span;
    }
}
