package com.melnotia.maimai.ui.widget.viewholder;

import android.view.View;

/**
 * Makes the holder of an inflated search result row and keeps it in the row's tag, where the
 * list's adapter reads it.
 */
public class ViewHolderFactory {

    public static View createRoomHolder(View view) {
        view.setTag(new ViewHolderContainer.SearchRoomHolder(view));
        return view;
    }

    public static View createUserHolder(View view) {
        view.setTag(new ViewHolderContainer.SearchUserHolder(view));
        return view;
    }
}
