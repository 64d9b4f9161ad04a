/*
 * Singleton that drives the room roulette: start stores the host activity, registers the two
 * notify payload types, shows the floating entry view and loads the wheel info. A tap on the
 * floating view or an open request fetches the wheel again and shows RouletteFragment in the
 * room's top layout. Hiding removes the fragment and re-attaches or detaches the floating view
 * from the stored game state. EventBus state notifications toggle the floating view while no
 * fragment is shown. Requests are tracked in one CompositeDisposable, and release tears everything
 * down and clears the singleton.
 */
package com.melnotia.maimai.roulette.master;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameVisibilityEvent;
import com.melnotia.maimai.floatingview.FloatingMagnetListener;
import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.notify.TypeRegistry;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.api.RouletteApiClient;
import com.melnotia.maimai.roulette.api.RouletteBaseCallback;
import com.melnotia.maimai.roulette.bean.ConsumeConfig;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.floatview.RouletteFloatView;
import com.melnotia.maimai.roulette.notify.RouletteRoundNotify;
import com.melnotia.maimai.roulette.notify.RouletteStateNotify;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouletteManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile RouletteManager instance = null;

    private static final Object lock = new Object();

    private FragmentActivity activity;

    /**
     * Null whenever the wheel is not on screen; showRouletteFragment and the state notify handler
     * both branch on it.
     */
    private RouletteFragment fragment;

    private RouletteInfo rouletteInfo;

    /**
     * Replaced with the server's configs on every successful wheel fetch.
     */
    public List<ConsumeConfig> consumeConfigs;

    /**
     * Lazily creates an empty RouletteInfo, so callers get an object even before the first fetch.
     */
    public RouletteInfo getRouletteInfo() {
        if (rouletteInfo == null) {
            rouletteInfo = new RouletteInfo();
        }
        return rouletteInfo;
    }

    /**
     * A null argument is ignored, leaving the current info in place.
     */
    public void setRouletteInfo(RouletteInfo rouletteInfo) {
        if (rouletteInfo != null) {
            this.rouletteInfo = rouletteInfo;
        }
    }

    private CompositeDisposable disposables;

    /**
     * The activity must be set before initRoulette, since its float and fetch callbacks attach to
     * it.
     */
    public static void start(FragmentActivity activity) {
        RouletteManager.getInstance().setActivity(activity);
        RouletteManager.getInstance().initRoulette();
    }

    private void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public static RouletteManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RouletteManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registering here ties the EventBus subscription to the instance's lifetime; release
     * unregisters it.
     */
    private RouletteManager() {
        EventBusHelper.registerMessageReceiver(this);
    }

    /**
     * Detaches the floating view while the activity is still known, then nulls instance so the
     * next getInstance builds and registers a new manager.
     */
    public void release() {
        RouletteFloatView.Companion.getInstance().detachFrom(activity);
        EventBusHelper.unregisterMessageReceiver(this);
        disposeAll();
        fragment = null;
        activity = null;
        instance = null;
        rouletteInfo = null;
    }

    // Maps the roulette notify ids to their payload classes.
    private void registerNotifyTypes() {
        TypeRegistry.register(130032L, RouletteStateNotify.class);
        TypeRegistry.register(130031L, RouletteRoundNotify.class);
    }

    /**
     * Shows the floating view and sets its tap listener before the first fetch, which may then
     * attach it to the activity.
     */
    private void initRoulette() {
        registerNotifyTypes();
        RouletteFloatView.Companion.getInstance().show();
        RouletteFloatView.Companion.getInstance().setListener(new FloatingMagnetListener() {
            @Override
            public void onClick(FloatingMagnetView view) {
                fetchAndShowRoulette();
            }

            @Override
            public void onRemove(FloatingMagnetView view) {

            }
        });
        loadRouletteInfo();
    }

    /**
     * Fetches the wheel for the current room; failures are only printed, and on success the
     * floating view is attached unless the game state is 3.
     */
    public void loadRouletteInfo() {
        addDisposable(RouletteApiClient.getLuckWheel(RoomManagerUtils.getRoomId())
                .subscribeWith(new RouletteBaseCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        handleRouletteInfo((HttpResponse<RouletteInfoData>) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        e.printStackTrace();
                    }

                    public void handleRouletteInfo(HttpResponse<RouletteInfoData> response) {

                        // Both fields are overwritten directly, bypassing setRouletteInfo's null
                        // check.
                        rouletteInfo = response.data.game;
                        consumeConfigs = response.data.configs;

                        if (rouletteInfo.state != 3) {
                            RouletteFloatView.Companion.getInstance().attachTo(activity);
                        }
                    }

                }));
    }

    /**
     * Without an activity there is nowhere to show the fragment, so no request is made.
     */
    public void fetchAndShowRoulette() {
        if (activity == null) {
            return;
        }
        addDisposable(RouletteApiClient
                .getLuckWheel(RoomManagerUtils.getRoomId())
                .subscribeWith(new HttpResponseObserver() {

                    @Override
                    public void onSuccess(Object o) {
                        handleRouletteInfo((HttpResponse<RouletteInfoData>) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        super.onFailure(e);
                        // Only a non-empty error message is shown as a toast.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showToast(e.getMessage());
                        }
                    }

                    public void handleRouletteInfo(HttpResponse<RouletteInfoData> response) {
                        // Passes the response to the base observer's success handling before using
                        // its data.
                        super.onSuccess(response);
                        rouletteInfo = response.data.game;
                        consumeConfigs = response.data.configs;

                        // In state 3 only the room owner may open the wheel; others get a toast
                        // and the floating view is removed.
                        if (rouletteInfo.state == 3) {
                            if (RoomManagerUtils.isMatchRoomOwner()) {
                                showRouletteFragment();
                            } else {
                                ToastUtils.showToast(R.string.room_owner_notstart_luckywheel);
                                RouletteFloatView.Companion.getInstance().detachFrom(activity);
                            }

                        } else {
                            showRouletteFragment();
                        }
                    }

                }));
    }

    /**
     * The first show creates the fragment and puts it in fl_room_toplayout; later shows re-show it
     * if hidden and call checkStartGame.
     */
    private void showRouletteFragment() {
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = RouletteFragment.newInstance();

            // Back press closes the wheel and consumes the event only while both activity and
            // fragment exist.
            fragment.setOnBackPressedListener(new BaseFragment.OnBackPressedListener() {
                @Override
                public boolean onBackPressed() {
                    if (activity != null && fragment != null) {
                        hideRouletteFragment();
                        return true;
                    }
                    return false;
                }
            });

            transaction.replace(R.id.fl_room_toplayout, fragment);
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, where commit would throw.
            transaction.commitAllowingStateLoss();
        } else {
            if (!fragment.isVisible()) {
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            }
            fragment.checkStartGame();
        }
        // While the fragment is on screen the floating entry view is taken away.
        GameVisibilityEvent.dispatch(true);
        RouletteFloatView.Companion.getInstance().detachFrom(activity);
    }

    public void hideRouletteFragment() {
        if (activity == null) {
            return;
        }
        if (fragment == null) {
            return;
        }
        // Clearing the listener and nulling fragment afterwards means the next show builds a fresh
        // fragment.
        fragment.setOnBackPressedListener(null);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (transaction != null) {
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }

        fragment = null;
        GameVisibilityEvent.dispatch(false);

        // With no info loaded yet, the floating view is left as it is.
        if (rouletteInfo != null) {
            if (rouletteInfo.state == 3) {
                RouletteFloatView.Companion.getInstance().detachFrom(activity);
            } else {
                RouletteFloatView.Companion.getInstance().attachTo(activity);
            }
        }
    }

    /**
     * Runs on the main thread; it only changes the floating view while no fragment is shown,
     * detaching it in state 2 and attaching it otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouletteStateNotify(RouletteStateNotify notify) {
        if (activity == null) {
            return;
        }
        if (fragment == null) {
            if (notify.state == 2) {
                RouletteFloatView.Companion.getInstance().detachFrom(activity);
            } else {
                RouletteFloatView.Companion.getInstance().attachTo(activity);
            }
        }
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it at once, so a new one is
     * created after disposeAll.
     */
    public void addDisposable(Disposable disposable) {
        if (this.disposables == null || this.disposables.isDisposed()) {
            this.disposables = new CompositeDisposable();
        }
        this.disposables.add(disposable);
    }

    /**
     * Cancels every tracked request; addDisposable replaces the container on next use.
     */
    public void disposeAll() {
        if (this.disposables != null) {
            this.disposables.dispose();
        }
    }
}
