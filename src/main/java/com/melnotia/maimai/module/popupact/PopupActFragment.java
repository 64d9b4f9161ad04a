/*
 * One page of the popup pager, showing an item's image and text and a "go" view. A click on the
 * image or the go view is tracked, then enters the chat room with roomId when jumpType is 2, or
 * opens a web view at jumpUrl when jumpType is 1.
 */
package com.melnotia.maimai.module.popupact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.R;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.ui.glide.GlideUtils;

public class PopupActFragment extends BaseFragment {

    private PopupActItem item;
    ImageView imageView;
    TextView descView;
    private View goView;

    static PopupActFragment newInstance(PopupActItem item) {

        Bundle args = new Bundle();
        args.putSerializable("data", item);

        PopupActFragment fragment = new PopupActFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (PopupActItem) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The base fragment inflates the layout from getLayoutId, and bindContent then looks up
        // its views.
        View rootView = super.onCreateView(inflater, parent, savedInstanceState);

        bindContent();
        return rootView;
    }

    private void bindContent() {
        // Without an item, no view is bound and no click listener is set.
        if (item == null) return;
        // The ids come from three different R classes; the unqualified R here is the imported one.
        imageView = (ImageView) findViewById(R.id.image);
        descView = (TextView) findViewById(com.melnotia.kitolite.R.id.desc);
        goView = findViewById(com.dallevex.keke.R.id.go);

        GlideUtils.loadImage(getActivity(), imageView, item.imgUrl);
        descView.setText(item.content);

        // Example: with jumpType 0 the go view is hidden, but the image stays clickable; a click
        // then only records the tracking event.
        if (item.jumpType == 0) {
            goView.setVisibility(View.GONE);
        } else {
            goView.setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the click once the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                // Tracked on every click, including jumpType values other than 1 and 2 that
                // trigger no navigation.
                FirstTimeTracker.trackFirstEvent("Click_EventPopup");
                if (item.jumpType == 2) {
                    ChatRoomLauncher.enterRoom(getActivity(), item.roomId);
                } else if (item.jumpType == 1) {
                    Navigator.openWebViewWithView(getActivity(), "", item.jumpUrl, null);
                }
            }
        };
        imageView.setOnClickListener(listener);
        goView.setOnClickListener(listener);
    }

    @Override
    protected int getLayoutId() {
        return com.dallevex.keke.R.layout.fragment_pop_act;
    }
}
