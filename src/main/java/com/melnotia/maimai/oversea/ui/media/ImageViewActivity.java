/*
 * Shows one image full screen, loading it with Glide from the "imgUrl" extra while a loading
 * animation spins. When the "fromUid" extra matches the current user, a title bar is shown whose
 * right button opens the photo dialog; the inherited TakePhotoActivity flow then reports back
 * through the result listener. A successful upload loads the returned URL into the same PhotoView,
 * so the displayed image is replaced in place. showLoading and hideLoading keep the drawable's
 * animation and the loading view's visibility in step.
 */
package com.melnotia.maimai.oversea.ui.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.oversea.view.photoview.PhotoView;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.LoadingDrawable;

import tv.master.module.im.R;

public class ImageViewActivity extends TakePhotoActivity {
    private PhotoView photoView;
    private ImageView loadingView;
    private LoadingDrawable loadingDrawable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes a null listener to the status bar helper before the views are set up.
        StatusBarUtils.setStatusBarListener(this, null);
        initViews();
        updateTitleVisibility(getIntent().getStringExtra("imgUrl"));
    }

    private void initViews() {
        loadingDrawable = new LoadingDrawable();
        loadingView = findViewById(R.id.loading);
        loadingView.setImageDrawable(loadingDrawable);
        photoView = findViewById(R.id.image_origin);

        findViewById(R.id.comm_title_right).setOnClickListener(view -> {
            // Request code 1000 is passed to the photo dialog; the listener below does not check
            // it.
            showTakePhotoDialog(1000);
        });

        findViewById(R.id.comm_back_btn).setOnClickListener(view -> {
            finish();
        });

        setResultListener(new PhotoResultListener() {
            @Override
            public void onTakeFailed(int type) {
            }

            // Only the spinner is shown here; it stays until the upload fails or the new image
            // finishes loading.
            @Override
            public void onPhotoTaken(int requestCode, String path) {
                showLoading();
            }

            @Override
            public void onUploadFailed(int requestCode, String path) {
                hideLoading();
            }

            @Override
            public void onUploadSuccess(int requestCode, String path, String url) {
                // loadImage restarts the spinner and swaps in the uploaded image once Glide
                // delivers it.
                loadImage(url);
            }
        });
    }

    // The title bar (with its replace-photo action) is shown only for the current user's own image
    private void updateTitleVisibility(String url) {
        // A missing "fromUid" extra reads as 0L, so the title bar appears only when getUid() also
        // returns 0 or the ids match.
        if (getIntent().getLongExtra("fromUid", 0L) == UserSession.getUid()) {
            findViewById(R.id.comm_title_ll).setVisibility(View.VISIBLE);
            // Offsets the visible title bar so it clears the status bar.
            StatusBarUtils.applyTitleBarOffset(getBaseActivity(), 0, findViewById(R.id.comm_title_ll));
        } else {
            findViewById(R.id.comm_title_ll).setVisibility(View.GONE);
        }
        loadImage(url);
    }

    private void loadImage(String url) {
        showLoading();
        GlideUtils.loadBitmapIntoView(this, photoView, url, new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                hideLoading();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                photoView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(resource);
                    }
                });
                return true;
            }
        });
    }

    private void hideLoading() {
        loadingDrawable.stop();
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingDrawable.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Whatever animations callers request, fade-in and fade-out are applied instead.
        super.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
