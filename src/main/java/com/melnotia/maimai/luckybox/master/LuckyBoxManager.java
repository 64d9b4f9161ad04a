/*
 * Process-wide singleton that manages the lucky-box panel for a room activity. init stores the
 * activity and registers LuckyBoxInfo with TypeRegistry. When asked, it also makes one fetch that
 * hides or rotates the room box icon. LuckyBoxInfo messages arrive through the EventBus subscriber
 * on the main thread, where they rotate the icon and refresh a visible panel. showFragment and
 * hideFragment add and remove a single LuckyBoxFragment in the room's top layout and dispatch
 * GameVisibilityEvent true or false. release unregisters this instance and drops it, so the next
 * getInstance builds a fresh one.
 */
package com.melnotia.maimai.luckybox.master;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameVisibilityEvent;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardInfo;
import com.melnotia.maimai.luckybox.component.AppRoomBoxRouter;
import com.melnotia.maimai.luckybox.api.LuckyBoxRepository;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.notify.TypeRegistry;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LuckyBoxManager
{
    /**
     * volatile pairs with the double-checked lock in getInstance, so other threads never see a
     * half-built manager.
     */
    private static volatile LuckyBoxManager instance;
    private static final Object LOCK = new Object();

    /**
     * Holds the fetch subscriptions made by requestInfo; addDisposable replaces it once it has
     * been disposed.
     */
    private CompositeDisposable disposables;

    /**
     * needCheck reaches requestInfo as isFirst: registration with TypeRegistry happens either way,
     * and only true adds an immediate fetch.
     */
    public static void init(FragmentActivity activity, boolean needCheck) {

        getInstance().setActivity(activity);
        getInstance().requestInfo(needCheck);
    }

    private FragmentActivity activity;

    private LuckyBoxFragment fragment;

    private void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public static LuckyBoxManager getInstance() {

        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LuckyBoxManager();
                }
            }
        }
        return instance;
    }

    private LuckyBoxManager() {

        // Each new instance registers itself. release unregisters before dropping the instance, so
        // only one manager receives LuckyBoxInfo.
        EventBusHelper.registerMessageReceiver(this);
    }

    public void release() {
        EventBusHelper.unregisterMessageReceiver(this);
        // After this, getInstance creates a new manager; the old one's subscriptions, fragment and
        // activity are cleared below.
        instance = null;
        dispose();
        fragment = null;
        activity = null;
    }

    private void startTimer() {
        TypeRegistry.register(10000L, LuckyBoxInfo.class);
    }

    private void requestInfo(boolean isFirst) {

        //开始轮询
        startTimer();
        if (!isFirst) {
            return;
        }

        addDisposable(LuckyBoxRepository.fetchLuckyBoxInfo(RoomManagerUtils.getRoomId())
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    public void handleResponse(HttpResponse<LuckyBoxInfo> response) {

                        //已经打开了礼包弹框则不进行后续处理
                        if (fragment != null) {
                            return;
                        }

                        if (response == null
                                || response.data == null
                                || response.data.getLuckyBoxRewardInfoList() == null
                                || response.data.getLuckyBoxRewardInfoList().size() <= 0) {
                            return;
                        }


                        // If the current user already holds a reward in this box the icon is
                        // hidden; otherwise it rotates.
                        if (containsUserReward(response.data)) {
                            AppRoomBoxRouter.setRoomBoxVisible(false);
                        } else {
                            AppRoomBoxRouter.rotateRoomIcon();
                        }
                    }

                    @Override
                    public void onFailure(BaseException e) {

                        e.printStackTrace();
                    }
                }));
    }

    /**
     * 礼物列表是有已抢的礼包
     */
    public boolean containsUserReward(LuckyBoxInfo info) {
        // Scans until the first reward whose draw uid equals the current user's uid. For draw uids
        // [0, 42, 7] and user 42 it stops at the second item and returns true. A null info returns
        // false.
        if (info == null) {
            return false;
        }
        List<LuckyBoxRewardInfo> luckyBoxRewardInfoList = info.getLuckyBoxRewardInfoList();
        boolean result = false;
        for (LuckyBoxRewardInfo rewardInfo : luckyBoxRewardInfoList) {
            if (rewardInfo.getDrawUid() == UserSession.getUid()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void showFragment(LuckyBoxInfo info) {

        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // With no panel attached, a new one is built from info and added to fl_room_toplayout; a
        // null info makes it fetch its own data. Otherwise the existing panel is re-shown if
        // hidden and handed the info.
        if (fragment == null) {
            fragment = LuckyBoxFragment.newInstance(info);
            fragment.setOnBackPressedListener(new BaseFragment.OnBackPressedListener() {
                @Override
                public boolean onBackPressed() {
                    // Back closes the panel and reports it as handled while both activity and
                    // fragment exist; returning false leaves back handling to the default.
                    if (activity != null && fragment != null) {
                        hideFragment();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            transaction.add(R.id.fl_room_toplayout, fragment);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss();
        } else {

            if (!fragment.isVisible()) {
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            }

            // When toggleFragment passes null, updateData ignores it and the shown list stays.
            fragment.updateData(info);
        }
        // GameVisibilityEvent carries true while the panel is open and false once it is closed.
        GameVisibilityEvent.dispatch(true);
    }

    public void hideFragment() {

        if (activity == null) {
            return;
        }
        if (fragment == null) {
            return;
        }

        // The back listener is cleared first, so the removed fragment stops taking back presses.
        fragment.setOnBackPressedListener(null);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(transaction != null){
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }

        // Clearing the reference makes the next showFragment build a new fragment and lets
        // requestInfo's response act again.
        fragment = null;
        GameVisibilityEvent.dispatch(false);
    }

    public void toggleFragment() {
        if (fragment == null) {
            showFragment(null);
        } else {
            hideFragment();
        }
    }

    /**
     * Runs on the main thread. Lists that are null or empty are ignored. Unlike requestInfo, this
     * path never hides the icon; it only rotates it while the user has no reward, and it refreshes
     * the panel only when it is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLuckyBoxInfo(LuckyBoxInfo info) {

        if (info == null
                || info.getLuckyBoxRewardInfoList() == null
                || info.getLuckyBoxRewardInfoList().size() <= 0) {
            return;
        }
        if (!containsUserReward(info)) {
            AppRoomBoxRouter.rotateRoomIcon();
        }

        if (fragment != null && fragment.isVisible()
                ) {
            fragment.updateData(info);
        }
    }


    public void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable disposes anything added later, so a new one is created
        // before adding.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void dispose() {
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
