/*
 * Shows the user's roulette history in a scrolling list inside a top-anchored dialog with a close
 * button. onActivityCreated styles the window, binds the views, then loads. That order matters
 * because loadRecords uses recordList, which bindViews sets. Records are fetched once from
 * getLuckWheelLog and handed to RouletteRecordAdapter. A failed or empty fetch leaves the list
 * empty.
 */
package com.melnotia.maimai.roulette.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.adapter.RouletteRecordAdapter;
import com.melnotia.maimai.roulette.bean.RouletteRecord;
import com.melnotia.maimai.roulette.api.RouletteBaseCallback;
import com.melnotia.maimai.roulette.api.RouletteApiClient;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.List;

public class RouletteRecordDialog extends BaseDialogFragment {

    private RecyclerView recordList;

    private RouletteRecordAdapter recordAdapter;

    /**
     * Does nothing when activity is null.
     */
    public static void show(FragmentActivity activity) {
        if (activity == null) return;
        RouletteRecordDialog dialog = new RouletteRecordDialog();
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "RouletteRecordDialog");
    }

    public RouletteRecordDialog() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_roulette_record, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWindowStyle();
        bindViews();
        loadRecords();
    }

    private void setWindowStyle() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.TOP;
        // With Gravity.TOP, the dialog starts below the top bar height plus the dp34 dimension.
        layoutParams.y = ResourceUtils.getDimenPixelSize(R.dimen.home_page_top_bar_height) + ResourceUtils.getDimenPixelSize(R.dimen.dp34);
        // Width is a fixed fraction of the screen width, and height keeps a 316:338
        // width-to-height ratio. For a 1080px screen, the width is (int)(1080 × 0.84042555) = 907
        // and the height is (int)(907 × 338 / 316) = 970.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.84042555f);
        layoutParams.height = (int) (layoutParams.width * 338.0f / 316);
        window.setAttributes(layoutParams);
    }

    private void bindViews() {
        recordList = (RecyclerView) findViewById(R.id.rcv_rouletterecord_list);
        findViewById(R.id.btn_rouletterecord_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * The adapter is created and bound before the request starts, so the list exists empty until
     * data arrives.
     */
    private void loadRecords() {
        recordAdapter = new RouletteRecordAdapter();
        recordList.setLayoutManager(new LinearLayoutManager(mActivity));
        recordAdapter.bindToRecyclerView(recordList);

        addObserver(
                RouletteApiClient.getLuckWheelLog()
                        .subscribeWith(new RouletteBaseCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The cast is unchecked. It relies on getLuckWheelLog emitting an
                                // HttpResponse holding a list of RouletteRecord.
                                HttpResponse<List<RouletteRecord>> response = (HttpResponse<List<RouletteRecord>>) o;
                                handleSuccess(response);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                // On failure only a toast appears, and the list keeps whatever it
                                // held, which at first is nothing.
                                ToastUtils.showToast(e.getMessage());
                            }

                            public void handleSuccess(HttpResponse<List<RouletteRecord>> response) {
                                // Only a non-empty list replaces the adapter data. A null
                                // response, null data or an empty list changes nothing.
                                if (response != null && response.data != null && response.data.size() > 0) {
                                    recordAdapter.setNewInstance(response.data);
                                }
                            }
                        }));
    }
}
