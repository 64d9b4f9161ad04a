/*
 * Shows one full-screen image whose URL arrives in the fragment arguments under
 * "maimai_image_url", as newInstance sets it. onViewCreated binds the views first and then loads.
 * initViews reads the URL and appends a 720 resize parameter, and loadImage starts a spinning
 * loading drawable and requests the bitmap through GlideUtils. Both listener outcomes post back to
 * the image view to hide the spinner, then either show the bitmap or toast a no-network message.
 * Tapping the root layout finishes the host activity.
 */
package com.melnotia.maimai.module.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.LoadingDrawable;
import com.melnotia.maimai.utils.ImageUploadUtils;
import com.melnotia.maimai.utils.ToastUtils;

public class ImageViewFragment extends BaseFragment {
    private RelativeLayout rootLayout;
    private LoadingDrawable loadingDrawable;
    private ImageView loadingView;
    private ImageView imageView;
    /**
     * Null or empty when no argument was given, in which case loadImage does nothing and the
     * spinner never shows.
     */
    String imageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_view;
    }

    public static ImageViewFragment newInstance(String url){
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("maimai_image_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadImage();
    }

    private void  initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        loadingDrawable = new LoadingDrawable();
        loadingView = (ImageView) findViewById(R.id.loading);
        loadingView.setImageDrawable(loadingDrawable);
        imageView = (ImageView) findViewById(R.id.image_origin);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole viewer activity, not just this page.
                getActivity().finish();
            }
        });
        if (getArguments() != null) {
            imageUrl = getArguments().getString("maimai_image_url");
        }
        // The suffix is only added to a non-empty URL, so an absent URL stays empty instead of
        // becoming the bare suffix. For example, "a.jpg" becomes "a.jpg?x-oss-process=image/"
        // followed by the output of buildResizeParam(720).
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageUrl + "?x-oss-process=image/" + ImageUploadUtils.buildResizeParam(720);
        }
    }

    private void loadImage() {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        showLoading();
        GlideUtils.loadBitmapIntoView(getContext(), imageView, imageUrl, new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // Glide passes an untyped resource, which is cast to Bitmap and forwarded with the
                // other arguments.
                return onBitmapReady((Bitmap) resource, model, target, dataSource, isFirstResource);
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                // The UI changes are posted to the view's message queue so they run on the main
                // thread. Returning false lets Glide carry on with its own failure handling for
                // the target.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(R.string.no_network);
                    }
                });
                return false;
            }

            public boolean onBitmapReady(final Bitmap bitmap, Object model, Target<android.graphics.Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                });
                // Returning false lets Glide still deliver the resource to its target as well.
                return false;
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
    public boolean useImmersionMode() {
        return false;
    }
}
