/*
 * Keeps one lottery panel fragment per process and places it in the activity's top-layout
 * container. show() builds a fresh fragment at the requested tab, replacing any earlier one, and
 * dismiss() removes it; each broadcasts a GameVisibilityEvent telling other code whether the panel
 * is up. The help and ranking dialogs open only while the panel is attached to an activity, using
 * that activity's fragment manager.
 */
package com.melnotia.maimai.lottery.ui;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.events.GameVisibilityEvent;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.lottery.fragment.HelpDialogFragment;
import com.melnotia.maimai.lottery.fragment.LotteryDialogFragment;
import com.melnotia.maimai.lottery.fragment.RankingDialogFragment;

public class LotteryDialogManager {

    private static final String TAG = "FrenzyEggManager";

    private static volatile LotteryDialogManager instance;
    private static final Object LOCK = new Object();

    /**
     * Current panel, or null when none is shown; the back listener and the help and ranking calls
     * all treat null as nothing to act on.
     */
    private LotteryDialogFragment dialogFragment;

    private LotteryDialogManager(){

    }

    public static LotteryDialogManager getInstance(){
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LotteryDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Written by LotteryComponent's LotteryInit action; show() takes its tab as a separate
     * argument.
     */
    public int lotteryIndex;
    public void setLotteryIndex(int lotteryIndex) {
        this.lotteryIndex = lotteryIndex;
    }

    /** Back press on the lottery fragment, whichever branch of show() built it, dismisses it. */
    private final BaseFragment.OnBackPressedListener backPressedListener = new BaseFragment.OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            // Returning false lets the back press pass on when no panel is tracked; otherwise the
            // press is consumed after dismissing.
            if (dialogFragment == null) {
                return false;
            }
            dismiss();
            return true;
        }
    };

    public void show(FragmentActivity activity,int tab ) {
        if (activity == null) {
            return;
        }
        // Stops here when the manager is destroyed or has already saved state, so no transaction
        // is started on it.
        if (activity.getSupportFragmentManager() == null || activity.getSupportFragmentManager().isDestroyed()
                || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }

        if (dialogFragment == null) {
            // This replace tags the fragment "mFrenzyEggFragment"; the replace in the else branch
            // adds no tag.
            dialogFragment = LotteryDialogFragment.Companion.newInstance(tab);
            dialogFragment.setOnBackPressedListener(backPressedListener);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_room_toplayout, dialogFragment, "mFrenzyEggFragment").commitAllowingStateLoss();
        } else {
            //先移除再显示
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The old fragment is removed in its own commit before a new one at the requested tab
            // replaces the container, so calling show() at tab 0 and then at tab 2 leaves only the
            // tab-2 panel.
            transaction.remove(dialogFragment);
            transaction.commitAllowingStateLoss();
            dialogFragment = LotteryDialogFragment.Companion.newInstance(tab);
            dialogFragment.setOnBackPressedListener(backPressedListener);
            FragmentTransaction replaceTransaction = activity.getSupportFragmentManager().beginTransaction();
            replaceTransaction.replace(R.id.fl_room_toplayout, dialogFragment);
            replaceTransaction.commitAllowingStateLoss();
        }
        // Fired right away, although commitAllowingStateLoss applies the transaction later.
        GameVisibilityEvent.dispatch(true);
    }

    public void dismiss() {
        if (dialogFragment != null && dialogFragment.getActivity() != null) {
            // Clears the listener first, so the removed fragment no longer calls back into this
            // manager.
            dialogFragment.setOnBackPressedListener(null);
            FragmentTransaction transaction = dialogFragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(dialogFragment);
            transaction.commitAllowingStateLoss();
        }
        // Cleared even when the fragment had no activity, so a stale reference never sends the
        // next show() into the replace branch; the hidden event fires either way.
        dialogFragment = null;
        GameVisibilityEvent.dispatch(false);
    }

    public void showHelp(LotteryInfo helpInfo) {
        // The dialog appears only over an attached panel and on its activity's fragment manager;
        // otherwise the call does nothing.
        if (dialogFragment != null && dialogFragment.getActivity() != null) {
            HelpDialogFragment.newInstance(helpInfo).showAllowingStateLoss(dialogFragment.getActivity().getSupportFragmentManager(), "FrenzyEggHelpDialogFragment");
        }
    }

    public void showRanking() {
        // Same guard as showHelp, with its own tag so the two dialogs stay distinct in the
        // fragment manager.
        if (dialogFragment != null && dialogFragment.getActivity() != null) {
            RankingDialogFragment.newInstance().showAllowingStateLoss(dialogFragment.getActivity().getSupportFragmentManager(), "RankingDialogFragment");
        }
    }
}
