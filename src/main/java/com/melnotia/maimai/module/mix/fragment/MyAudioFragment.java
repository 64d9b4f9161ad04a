/*
 * Shows the user's own song list, held by the MixAudioHelper singleton, and lets them add a local
 * MP3 through the system content picker. The fragment keeps no copy of the list: refreshList
 * always reads it from the helper, and a listener on the helper refreshes the view when the list
 * changes. A footer shows the helper's song count and is refreshed from an adapter data observer.
 * A picked file is checked for duplicates and the mp3 suffix, read for metadata, turned into a
 * Music and handed to the helper, after which the view is refreshed.
 */
package com.melnotia.maimai.module.mix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.mix.MixAdapter;
import com.melnotia.maimai.module.mix.MixAudioActivity;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.mix.MixLinearLayoutManager;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.ui.widget.MultiStateView;
import com.melnotia.maimai.utils.FileUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;

public class MyAudioFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MixAdapter adapter;
    private MultiStateView multiStateView;
    private TextView footerCountView;

    /**
     * Request code that ties the picker result in onActivityResult back to pickLocalAudio.
     */
    public static final int REQUEST_CODE_PICK_AUDIO = 992;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_audio;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        // The helper holds a single listener, so this replaces any earlier one; it is installed
        // before loadMyMusicList so that a change the helper reports reaches refreshList.
        MixAudioHelper.getInstance().setListener(new MixAudioHelper.OnListChangedListener() {
            @Override
            public void onListChanged() {
                refreshList();
            }
        });
        MixAudioHelper.getInstance().loadMyMusicList();
    }

    @Override
    public void onDestroy() {
        if(adapter!=null&&recyclerView!=null){
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
        super.onDestroy();
        // Clears the singleton's listener so it no longer calls refreshList on this destroyed
        // fragment.
        MixAudioHelper.getInstance().setListener(null);
    }

    private void initViews(){
        multiStateView = findViewById(R.id.msv_myaudio_multistate);
        recyclerView = findViewById(R.id.my_audio_list);
        View songFromLocal = findViewById(R.id.add_my_local_audio);
        View addMyAudio = findViewById(R.id.my_audio_add);
        findViewById(R.id.search_edt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSearchAudio(getActivity(),v,((MixAudioActivity)getActivity()).coverUrl);
            }
        });
       // Both add buttons share one listener that opens the picker.
       View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickLocalAudio();
            }
        };
        songFromLocal.setOnClickListener(onClickListener);
        addMyAudio.setOnClickListener(onClickListener);
        recyclerView.setLayoutManager(new MixLinearLayoutManager(getContext()));
        adapter = new MixAdapter(null,1);

        View footerView = LayoutInflater.from(mContext).inflate(R.layout.mix_audio_list_footer, null);
        footerCountView = footerView.findViewById(R.id.audio_display_footor);
        // The count comes from the helper's list, not from the adapter's items.
        footerCountView.setText(ResourceUtils.getString(R.string.room_x_songs,""+MixAudioHelper.getInstance().getMusicList().size()));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(footerCountView != null){
                    footerCountView.setText(ResourceUtils.getString(R.string.room_x_songs,""+MixAudioHelper.getInstance().getMusicList().size()));
                }
            }
        });
        // The whole list comes from the helper at once, so paging is off.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setFooterView(footerView);

        // Shows whatever the helper already holds before the load in onActivityCreated starts.
        refreshList();
    }

    private void showEmptyState(){
        if(multiStateView != null){
            // 2: empty state
            multiStateView.setViewState(2);
        }
    }

    private void showContentState(){
        if(multiStateView != null){
            // 0: content state
            multiStateView.setViewState(0);
        }
    }

    private void refreshList(){
        // An empty or null list only switches to the empty state; the adapter keeps its previous
        // items.
        if(MixAudioHelper.getInstance().getMusicList()==null || MixAudioHelper.getInstance().getMusicList().size()==0){
            showEmptyState();
            return;
        }
        showContentState();
        if(adapter != null){
            adapter.setList(MixAudioHelper.getInstance().getMusicList());
        }
    }


    private void pickLocalAudio(){
        // Picking is refused only once the list holds more than 100 songs; at exactly 100 the
        // picker still opens.
        if(MixAudioHelper.getInstance().getMusicList().size()>100){
            ToastUtils.showToast(R.string.music_limit_top);
            return;
        }
        // Asks for any openable audio item through the system picker, which returns to
        // onActivityResult with REQUEST_CODE_PICK_AUDIO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_PICK_AUDIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (data == null) {
                return;
            }

            if(requestCode == REQUEST_CODE_PICK_AUDIO){
                Uri uri = data.getData();
                try {
                    // Resolves the content Uri to a file path; if that gives nothing, the raw Uri
                    // path is used instead.
                    String path = FileUtils.getPathFromUri(Utils.getApp(),uri);
                    if (TextUtils.isEmpty(path)) {
                        path = uri.getPath();
                    }
                    // Duplicates are matched by path, so the same file picked twice is refused
                    // before its metadata is read.
                    if (MixAudioHelper.getInstance().isMusicInList(path)) {
                        ToastUtils.showToast(R.string.music_exist);
                        return;
                    }

                    // The check is case-sensitive, so only names ending in lowercase .mp3 pass.
                    if (!path.endsWith(".mp3")) {
                        ToastUtils.showToast(R.string.add_fail_need_mp3);
                        return;
                    }


                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    String title;
                    String author;
                    String duration;
                    try {
                        retr.setDataSource(path);
                        title = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        author = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        // The retriever is released even when setDataSource or extraction throws.
                        retr.release();
                    }

                    Music music = new Music();
                    music.setSongAuth(TextUtils.isEmpty(author)?ResourceUtils.getString(R.string.unknown_singer):author);
                    music.setSongName(TextUtils.isEmpty(title)?ResourceUtils.getString(R.string.unknown_singer):title);
                    music.setSongPath(path);
                    music.setSongSize(com.blankj.utilcode.util.FileUtils.getFileLength(path));
                    // Duration is in milliseconds and is stored as whole seconds by integer
                    // division: "215999" becomes 215. A non-numeric or empty value leaves the time
                    // unset.
                    if(!StringUtils.isEmpty(duration)&&StringUtils.isNumeric(duration)){
                        music.setSongTime(Integer.parseInt(duration)/1000);
                    }
                    music.setSongSource(3);
                    // Adds the song to the helper's list, and refreshList then shows the updated
                    // list.
                    MixAudioHelper.getInstance().addMusic(music,null);
                    refreshList();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Like the hot list, the adapter listens on the event bus only while this fragment is
        // resumed.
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
