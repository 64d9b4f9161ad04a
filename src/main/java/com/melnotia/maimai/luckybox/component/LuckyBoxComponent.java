/*
 * Routes CC calls addressed to LuckyBoxComponent onto LuckyBoxManager to initialize, hide, toggle
 * or release the lucky box fragment. Each recognized action calls the manager and then reports
 * success, while an unknown action name gets an unsupported-action error.
 */
package com.melnotia.maimai.luckybox.component;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.luckybox.master.LuckyBoxManager;

public class LuckyBoxComponent implements IComponent{

    @Override
    public String getName() {
        return "LuckyBoxComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();

        switch (actionName) {

            case "LuckyBoxInit":
                // Init needs a FragmentActivity context; any other context skips initialization
                // yet still reports success below.
                if (context instanceof FragmentActivity) {
                    // The info flag defaults to true when the caller omits it.
                    final boolean keyGetInfo = cc.getParamItem("LuckyBoxInitKeyGetInfo", true);
                    LuckyBoxManager.init((FragmentActivity) context, keyGetInfo);
                }

                CC.sendCCResult(cc.getCallId(), CCResult.success());

                break;

            case "LuckyBoxClose":

                LuckyBoxManager.getInstance().hideFragment();

                CC.sendCCResult(cc.getCallId(), CCResult.success());

                break;

            case "LuckyBoxToggle":

                LuckyBoxManager.getInstance().toggleFragment();

                CC.sendCCResult(cc.getCallId(), CCResult.success());

                break;

            case "LuckyBoxClear":

                LuckyBoxManager.getInstance().release();

                CC.sendCCResult(cc.getCallId(), CCResult.success());

                break;

            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }

        // Returning false tells CC the result was already sent during this call, which every
        // branch does before breaking.
        return false;
    }

}
