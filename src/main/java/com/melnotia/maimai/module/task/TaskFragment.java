/*
 * Lists one kind of task, daily or improvement, chosen by an int argument, in a pull-to-refresh
 * RecyclerView. setupViews runs once in onActivityCreated: it wires the refresh listener and each
 * item's "go" button, then loads the list, and each later refresh loads it again. Tapping "go" on
 * a task with userStatus 2 sends a finish request, guarded by the finishing flag. On success it
 * marks the task count stale, posts a TaskFinishedEvent, and removes or moves the item. Status 1
 * and 3 send the task to TaskActionHelper.
 */
package com.melnotia.maimai.module.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.events.TaskFinishedEvent;
import com.melnotia.maimai.module.task.adapter.TaskAdapter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.ui.widget.MultiStateView;
import com.melnotia.maimai.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class TaskFragment extends BaseFragment {

    /**
     * These are the values newInstance expects; any other type makes loadTasks send no request.
     */
    public static final int TYPE_IMPROVEMENT = 1;
    public static final int TYPE_DAILY = 2;

    private static final String TASK_TYPE_ARG = "TaskType";

    /**
     * Stays 0 when no arguments were set, and then no list is ever requested.
     */
    private int taskType;

    private MultiStateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView taskList;
    private TaskAdapter taskAdapter;
    private boolean finishing = false;

    public static TaskFragment newInstance(int type) {
        TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putInt(TASK_TYPE_ARG, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            taskType = getArguments().getInt(TASK_TYPE_ARG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs in onViewCreated and setupViews later in onActivityCreated, so the views
        // are found before they are configured.
        bindViews();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    private void bindViews() {
        stateView = (MultiStateView) findViewById(R.id.msv_task);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_task);
        taskList = (RecyclerView) findViewById(R.id.rcv_task);
    }

    private void setupViews() {
        // Only pull-to-refresh is enabled; the list has no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new  OnRefreshListener() {
            @Override
            public void onRefresh( RefreshLayout refreshLayout) {
                loadTasks();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        taskList.setLayoutManager(manager);

        taskAdapter = new TaskAdapter();
        taskAdapter.bindToRecyclerView(taskList);
        // Only taps on the task_go view reach the child click listener.
        taskAdapter.addChildClickViewIds(R.id.task_go);
        taskAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TaskItem taskItem = taskAdapter.getItem(position);
                if (taskItem == null) {
                    return;
                }
                if (taskItem.userStatus == 2) { // 完成任务
                    // finishing is set in onStart and cleared in onFinish, so taps while a finish
                    // request is running are ignored.
                    if (finishing) return;
                    addObserver(MaiMaiAgent.taskFinish(taskItem.id).subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            finishing = true;
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            finishing = false;
                        }

                        @Override
                        public void onFailure(BaseException ex) {
                            if (!TextUtils.isEmpty(ex.getMessage())) {
                                ToastUtils.showToast(ex.getMessage());
                            } else {
                                ToastUtils.showToast(R.string.failed);
                            }
                        }

                        @Override
                        public void onSuccess(HttpResponse<String> result) {
                            if(taskAdapter == null) return;
                            if (result.success) {
                                // The stale flag and the event are set before the item is looked
                                // up, so they happen even if the item has since left the list.
                                AppState.taskNumStale = true;
                                sendMessage(new TaskFinishedEvent());
                                // The item is found again by indexOf, not by the tapped position,
                                // because the list may have been refreshed while the request ran.
                                int index = taskAdapter.getData().indexOf(taskItem);
                                if (index < 0) return;
                                if (taskType == TYPE_IMPROVEMENT) {
                                    // Uses the current position of the tapped item, so that item
                                    // is what gets removed. Improvement tasks leave the list
                                    // once finished.
                                    taskAdapter.remove(index);
                                } else {
                                    // A finished daily task is taken out and re-added at the end
                                    // with status 1. Finishing A in [A, B, C] gives [B, C, A].
                                    taskAdapter.remove(index);
                                    taskItem.userStatus = 1;
                                    taskAdapter.addData(taskItem);
                                }
                            } else {
                                ToastUtils.showToast(R.string.failed);
                            }
                        }
                    }));
                } else if (taskItem.userStatus == 3) { // 做任务
                     // Status 3 and status 1 both go to the same handler, with the action type
                     // mapped through TaskActionType.getType.
                     TaskActionHelper.handleTaskAction((BaseActivity) getActivity(), TaskFragment.this, TaskActionType.getType(taskItem.actionType), taskItem);
                } else if (taskItem.userStatus == 1) {
                     TaskActionHelper.handleTaskAction((BaseActivity) getActivity(), TaskFragment.this, TaskActionType.getType(taskItem.actionType), taskItem);
                }
            }
        });

        loadTasks();
    }

    private void loadTasks() {
        HttpResponseObserver<HttpResponse<List<TaskItem>>> responseObserver = new HttpResponseObserver<HttpResponse<List<TaskItem>>>() {

            @Override
            public void onFailure(BaseException ex) {
                ex.printStackTrace();
                if (!TextUtils.isEmpty(ex.getMessage())) {
                    ToastUtils.showToast(ex.getMessage());
                }
                finishRefresh();
            }

            @Override
            public void onSuccess(HttpResponse<List<TaskItem>> result) {
                // Only the improvement list switches stateView to state 2 when data is null or
                // empty; an empty daily list just shows an empty adapter.
                if ((result.data == null || result.data.size() <= 0) && taskType == TYPE_IMPROVEMENT && stateView != null) {
                    stateView.setViewState(2);
                }
                if (taskAdapter != null) {
                    // The adapter is given result.data as it arrives, whether or not it is null.
                    taskAdapter.setNewInstance(result.data);
                }
                finishRefresh();
            }

            // Stops the pull-to-refresh indicator; both onFailure and onSuccess call it so the
            // spinner ends either way.
            private void finishRefresh() {
                if(refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        };
        // Picks the request by taskType; the same observer handles the response of either one.
        if(taskType == TYPE_DAILY) {
            addObserver(MaiMaiAgent.getDailyTaskList().subscribeWith(responseObserver));
        } else if(taskType == TYPE_IMPROVEMENT) {
            addObserver(MaiMaiAgent.getImprovementTaskList().subscribeWith(responseObserver));
        }
    }

}
