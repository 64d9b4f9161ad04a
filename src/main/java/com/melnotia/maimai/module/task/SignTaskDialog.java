/*
 * Shows a daily sign-in dialog built from a TaskDaily passed in the fragment arguments, with the
 * sign days in a RecyclerView and one confirm button. onCreate reads the task, and
 * onActivityCreated binds the views and fills the list. The button's look then follows whether the
 * entry for currentOrder already has userStatus 1. Pressing it sends a sign request. On success
 * the returned reward goes to SignTaskRewardDialog and this dialog closes, while the requesting
 * flag blocks a second request until the first answers.
 */
package com.melnotia.maimai.module.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.task.adapter.SignTaskAdapter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.net.model.task.TaskDailyItem;
import com.melnotia.maimai.net.model.task.TaskSignReward;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.NewDayTracker;
import com.melnotia.maimai.utils.ToastUtils;

public class SignTaskDialog extends BaseDialog {

    private TaskDaily task;
    private RecyclerView signRecyclerView;
    private SignTaskAdapter signAdapter;
    private PowerTextView confirmButton;


    /**
     * Stores the task as a Serializable under the key "task", so onCreate can read it back
     * whenever the dialog is created from these arguments.
     */
    public static SignTaskDialog newInstance(TaskDaily task) {
        SignTaskDialog fragment = new SignTaskDialog();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs each time the fragment is created, before the arguments are read and whether or not
        // a task was passed.
        NewDayTracker.markSignDay();
        if (getArguments() != null) {
            // task stays null without arguments; refreshList then leaves the list empty, and
            // updateButton leaves the button as the layout defines it.
            task = (TaskDaily) getArguments().getSerializable("task");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first, because setupList and updateButton use signRecyclerView and
        // confirmButton.
        bindViews();
        setupList();
    }

    @Override
    public int getWidth() {
        return ResourceUtils.dp(312.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tasks_daily;
    }



    private void bindViews() {
        confirmButton = (PowerTextView) findViewById(R.id.task_daily_confirm);
        signRecyclerView = (RecyclerView) findViewById(R.id.rcv_signtask);
        // The close view's id comes from the com.melnotia.kitolite R class, not from the one that
        // supplies this dialog's layout.
        findViewById(com.melnotia.kitolite.R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSign();
            }
        });
    }

    private void setupList() {
        // The layout manager, decoration and adapter are attached once here; refreshList only
        // pushes data and restyles the button.
        SignTaskLayoutManager layoutManager = new SignTaskLayoutManager(signRecyclerView);
        signRecyclerView.setLayoutManager(layoutManager);
        SignTaskItemDecoration decoration = new SignTaskItemDecoration(mActivity);
        signRecyclerView.addItemDecoration(decoration);
        signAdapter = new SignTaskAdapter();
        signAdapter.bindToRecyclerView(signRecyclerView);

        refreshList();
    }

    private void refreshList() {
        if (task != null) {
            // The adapter gets currentOrder before the list, so the position is already set when
            // the new data is bound.
            signAdapter.setPosition(task.currentOrder);
            signAdapter.setNewInstance(task.signList);
        }

        updateButton();
    }

    private void updateButton() {
        // With no task or a null signList the button keeps its layout defaults.
        if (task != null && task.signList != null) {
            boolean signedToday = false;
            // signedToday becomes true if any item whose order equals currentOrder has userStatus
            // 1. For example, currentOrder 3 with the order-3 item at status 1 gives the grey,
            // disabled "signed" button; status 0 keeps it active.
            for (TaskDailyItem item : task.signList) {
                if (item.order == task.currentOrder && item.userStatus == 1) {
                    signedToday = true;
                }
            }

            if (signedToday) {
                // The same colour at both gradient ends gives a flat grey background.
                confirmButton.setBgGradientColor(new int[]{0xFFD7D7D7, 0xFFD7D7D7});
                confirmButton.setTextColor(0xFFFFFFFF);
                confirmButton.setText(BaseApplication.getStringRes(R.string.tasks_signed));
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);
            } else {
                confirmButton.setBgGradientColor(new int[]{0xFF04DEC8, 0xFF56C1FD});
                confirmButton.setTextColor(0xFFFFFFFF);
                confirmButton.setText(BaseApplication.getStringRes(R.string.tasks_sign_in));
                confirmButton.setEnabled(true);
                confirmButton.setClickable(true);
            }
        }
    }

    /**
     * Set just before the request is subscribed and cleared in both onFailure and onSuccess, so
     * taps while a request is in flight do nothing.
     */
    boolean requesting = false;

    private void requestSign() {
        if (!requesting) {
            requesting = true;
            addObserver(MaiMaiAgent.taskSign().subscribeWith(new HttpResponseObserver<HttpResponse<TaskSignReward>>(){

                @Override
                public void onFailure(BaseException e) {
                    requesting = false;
                    // A failure with an empty message shows no toast; the request just ends and
                    // the button can be pressed again.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        ToastUtils.showToast(e.getMessage());
                    }
                }

                @Override
                public void onSuccess(HttpResponse<TaskSignReward> result) {
                    requesting = false;
                    // When success is false a generic failure toast is shown, and the dialog stays
                    // open for another try.
                    if (result.success) {
                        SignTaskRewardDialog rewardDialog = SignTaskRewardDialog.newInstance(result.data);
                        // The reward dialog is shown through this dialog's fragment manager before
                        // this one dismisses itself.
                        rewardDialog.showAllowingStateLoss(getFragmentManager(), "SignTaskRewardDialog");
                        dismissAllowingStateLoss();
                    } else {
                        ToastUtils.showToast(R.string.failed);
                    }
                }
            }));
        }
    }

    @Override
    public boolean canceledOnTouchOutside() {
        // Touching outside the dialog closes it.
        return true;
    }
}
