/*
 * Shows a paged list of hot songs fetched from the server in a load-more list, with a search entry
 * and an upload hint dialog. After the views are built, the first page is requested while a
 * progress indicator shows. handleResponse turns each reply into a list state and advances the
 * page counter. Scrolling to the end calls onLoadMore, which reuses the same request with the
 * advanced counter. The adapter's event bus registration follows onResume and onPause.
 */
package com.melnotia.maimai.module.mix.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.mix.MixAdapter;
import com.melnotia.maimai.module.mix.MixAudioActivity;
import com.melnotia.maimai.module.mix.MixLinearLayoutManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.ui.widget.MultiStateView;

import java.util.List;

public class HotAudioFragment extends BaseFragment implements OnLoadMoreListener {

    private static final String TAG = "HotAudioFragment";

    private RecyclerView recyclerView;
    private MixAdapter adapter;

    /**
     * Next page to request, 1-based; it only advances after a non-empty reply, so a failed or
     * empty load retries the same page.
     */
    private int page = 1;
    private final int pageSize = 20;

    private MultiStateView multiStateView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hot_audio;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Reset so that a recreated view starts from the first page and replaces the list instead
        // of appending to it.
        page = 1;
        showPregress();
        loadHotMusic();
    }

    private void loadHotMusic() {
        addObserver(MaiMaiAgent.getHotMusicList(page,pageSize)
                .subscribeWith(new HttpResponseObserver<HttpResponse<List<Music>>>() {
                    @Override
                    public void onSuccess(HttpResponse<List<Music>> response) {
                        handleResponse(response);
                    }
                    @Override
                    public void onFailure(BaseException e) {
                        e.printStackTrace();
                        Logger.tag(TAG).info("getMyMusicList error");
                        // A failure past the first page means a load-more was in flight, so its
                        // footer is told to fail; a first-page failure only logs and the progress
                        // is dismissed.
                        if(page > 1){
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissPregress();
                    }
                }));
    }



    private void initViews(){
        multiStateView = findViewById(R.id.msv_hotaudio_state);
        recyclerView = findViewById(R.id.hot_audio_list);
        findViewById(R.id.search_edt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host activity is a MixAudioActivity; any other host throws
                // ClassCastException here.
                Navigator.openSearchAudio(getActivity(),v,((MixAudioActivity)getActivity()).coverUrl);
            }
        });
        adapter = new MixAdapter(null,2);
        recyclerView.setLayoutManager(new MixLinearLayoutManager(getContext()));
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // The adapter is bound to the list before the load-more listener is set.
        adapter.bindToRecyclerView(recyclerView);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        findViewById(R.id.upload_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PTPowerDialog.Companion.builder(getActivity())
                .content(R.string.upload_music_the_same_account)
                .sure(R.string.ok)
                .show();
            }
        });
    }


    protected void handleResponse(HttpResponse<List<Music>> response) {

        // The first page replaces the list and picks between content and empty state; later pages
        // only append and drive the load-more footer.
        if(page == 1){
            if(response.data!=null&&response.data.size()>0){
                // 0: content state
                multiStateView.setViewState(0);
                page++;
                adapter.setList(response.data);
                // Lets the load-more module turn itself off when the first page is too short to
                // fill the screen.
                adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
            }else{
                // 2: empty state
                multiStateView.setViewState(2);
            }
        }else {
            if(response.data!=null&&response.data.size()>0){
                page ++;
                // A full page means more may follow: with 20 items load-more stays open and the
                // next request asks for page 3, while 7 items end it.
                if(response.data.size() >= pageSize){
                    adapter.getLoadMoreModule().loadMoreComplete();
                }else{
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
                adapter.addData(response.data);
            }
            else{
                // An empty later page closes load-more without advancing page.
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // page already points past the last loaded page, so this fetches the next one.
        loadHotMusic();
    }

    @Override
    public void onDestroyView() {
        if(adapter!=null&&recyclerView!=null){
            // Detaches the adapter from the list before the fragment's view goes away.
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.unregisterEventBus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.registerEventBus();
        }
    }
}
