/*
 * Keyword search screen for music that pages results 20 at a time into a MixAdapter with
 * load-more. A search-button tap or the IME search action captures the trimmed keyword, resets
 * page to 1 and calls doSearch, while load-more calls doSearch again with the same keyword and
 * page. Each non-empty response advances page, so after one it names the next page to fetch. The
 * first page chooses between the empty message and the list; later pages append and end loading
 * once a page comes back short. Room events close the screen when mix playback is no longer
 * allowed or the room type changes to either checked type.
 */
package com.melnotia.maimai.module.mix;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.dallevex.keke.R;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.MultiStateView;
import com.melnotia.maimai.ui.widget.XEditText;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchAudioActivity extends BaseActivity implements OnLoadMoreListener {

    /**
     * Filled in onCreate from the AUDIO_COVER_URL intent extra; getStringExtra returns null when
     * the extra is absent, replacing the empty default.
     */
    public String coverUrl = "";
    private MultiStateView stateView;
    private TextView emptyText;
    private TextView cancelText;
    private RecyclerView listView;
    private XEditText searchEdit;
    private View searchButton;
    private ImageView clearButton;
    private MixAdapter adapter;
    /**
     * Next page to request, starting at 1; reset by each new search and advanced only after a
     * non-empty response.
     */
    private int page = 1;
    /**
     * Sent as the page size and used as the threshold for whether more pages may follow.
     */
    private final int pageSize = 20;
    /**
     * Keyword of the current search, captured when a search starts rather than on each keystroke.
     */
    private String keyword = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_audio;
    }

    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setImmersionMode(this, false);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coverUrl = getIntent().getStringExtra("AUDIO_COVER_URL");

        bindViews();

        ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(searchEdit);
            }
        }, 100);
    }

    @Override
    protected void onBackButtonClick(View view) {
        KeyboardUtil.hideKeyboard(searchEdit);
        super.onBackButtonClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter's event bus registration lasts only while the screen is resumed, with each
        // register here paired with the unregister in onPause.
        if (adapter != null) {
            adapter.registerEventBus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.unregisterEventBus();
        }
    }

    private void bindViews() {
        stateView = findViewById(R.id.msv_searchaudio_state);
        emptyText = findViewById(R.id.content_empty);
        cancelText = findViewById(R.id.search_cancle_search);
        listView = findViewById(R.id.search_audio_list);
        searchEdit = findViewById(R.id.search_edt);
        // The search button id comes from a different R class than the other views in this layout.
        searchButton = findViewById(com.melnotia.kitolite.R.id.do_search);
        clearButton = findViewById(R.id.search_edt_clear);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = searchEdit.getTrimmedString();
                page = 1;
                doSearch();
            }
        });

        // Starts hidden; afterTextChanged shows it once text is entered.
        clearButton.setVisibility(View.GONE);

        // Begins with no data; load-more is enabled and the adapter bound before the listener
        // routes load requests to onLoadMore.
        adapter = new MixAdapter(null, 3);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.bindToRecyclerView(listView);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(searchEdit);
                finish(true);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text swaps the cancel label for the search and clear buttons, and
                // empty text swaps back. The clear button empties the text, which runs the else
                // branch and hides the clear button again.
                if (editable.length() > 0) {
                    searchButton.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.GONE);
                    cancelText.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts the IME search action or a hardware search key; the ACTION_DOWN check
                // stops the key's up event from starting a second search. Returning false for
                // anything else keeps default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    keyword = searchEdit.getTrimmedString();
                    page = 1;
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
    }

    /**
     * Reuses the stored keyword and page, so edits made in the box since the last search do not
     * affect later pages.
     */
    @Override
    public void onLoadMore() {
        doSearch();
    }

    private void doSearch() {
        // Only the first page shows the progress indicator; later pages rely on the adapter's
        // load-more state.
        if (page == 1) {
            showProgress();
        }
        // The request is handed to addObserver, and onFinish dismisses the progress indicator.
        addObserver(MaiMaiAgent.searchMusic(page, pageSize, keyword).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((HttpResponse<List<Music>>)o);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
                // The error text is shown only when non-empty. A failed first page leaves the
                // state view as it was, while a failed later page marks load-more as failed.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(e.getMessage());
                }
                if (page > 1) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }

            public void handleResponse(HttpResponse<List<Music>> response) {
                if (page == 1) {
                    if (response.data == null || response.data.size() <= 0) {
                        // 2 = empty state
                        stateView.setViewState(2);

                        // The message has two lines: the first names the keyword, the second the
                        // host.
                        String msgPre = ResourceUtils.getString(R.string.room_nosongs_related_to_it, keyword);
                        String msgPost = ResourceUtils.getString(R.string.room_go_to_where, UrlConfig.UrlStrings.officialHost);

                        SpannableString ss = new SpannableString(msgPre + "\n" + msgPost);
                        // The color span runs from the end of the first line to the end of the
                        // text, so it covers the newline and the second line; e.g. a first line of
                        // 10 chars and a second of 5 give a span from 10 to 16.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#bd9d6f")), msgPre.length(), (msgPre + "\n" + msgPost).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        emptyText.setText(ss);
                    } else {
                        // 0 = content state
                        stateView.setViewState(0);
                        // page moves to 2 so the first load-more asks for the second page.
                        page++;
                        adapter.setList(response.data);
                        // Lets the load-more module decide whether to stay enabled after this
                        // first page.
                        adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                    }
                    // The keyboard closes after any first-page response, empty or not.
                    KeyboardUtil.hideKeyboard(searchEdit);
                } else {
                    // A page of 20 or more leaves load-more open and a shorter one ends it. E.g.
                    // 45 matches arrive as 20, 20 and 5, so the third load-more ends loading and
                    // page ends at 4.
                    if (response.data != null && response.data.size() > 0) {
                        page++;
                        if (response.data.size() >= pageSize) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                        adapter.addData(response.data);
                    } else {
                        // An empty later page ends loading without advancing page.
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionNotify(ChatRoomEvents.RoomJoinEvent event) {
        EPermissionPlayMix pm = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo());
        if (pm != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRoomTypeNotify(ChangeRoomTypeNotify notify) {
        // Closes for either of these two eType values; any other room type change leaves the
        // screen open.
        if (notify.eType == 20 || notify.eType == 21) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter from the list before the base class runs its own teardown.
        if (adapter != null && listView != null) {
            adapter.onDetachedFromRecyclerView(listView);
        }
        super.onDestroy();
    }
}
