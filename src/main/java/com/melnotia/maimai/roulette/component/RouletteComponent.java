/*
 * Routes CC calls named by action to the roulette singleton and answers each one synchronously.
 * RouletteInit hands the host activity to RouletteManager.start, RouletteOpen fetches and shows
 * the wheel, RouletteClose hides its fragment, and RouletteClear releases the manager. Any other
 * action name is answered with CC's unsupported-action error.
 */
package com.melnotia.maimai.roulette.component;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.roulette.master.RouletteManager;

public class RouletteComponent implements IComponent {

    @Override
    public boolean onCall(CC cc) {

        Context context = cc.getContext();

        String actionName = cc.getActionName();

        // Open, Close and Clear go through getInstance, which builds a fresh manager with no
        // activity if none exists, such as after a Clear.
        switch (actionName) {
            case "RouletteInit":
                // Init only starts the manager when the caller's context is a FragmentActivity,
                // but it reports success either way.
                if (context instanceof FragmentActivity) {
                    RouletteManager.start((FragmentActivity) context);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "RouletteOpen":
                RouletteManager.getInstance().fetchAndShowRoulette();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "RouletteClose":
                RouletteManager.getInstance().hideRouletteFragment();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "RouletteClear":
                RouletteManager.getInstance().release();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }

        // Every branch has already sent its result, so false tells CC that no later asynchronous
        // result will follow.
        return false;
    }

    @Override
    public String getName() {
        return "RouletteComponent";
    }
}
