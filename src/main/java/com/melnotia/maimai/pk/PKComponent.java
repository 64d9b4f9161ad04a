/*
 * Routes named actions from the CC component bus to the PKManager singleton. The actions cover
 * opening the PK square, opening and closing the match box and the result box, and forwarding the
 * host screen's lifecycle. Each known action runs its PKManager call and then sends a success
 * result for the call id, while unknown names get an unsupported-action result. Calls whose
 * context is not a BaseActivity are refused before any result is sent.
 */
package com.melnotia.maimai.pk;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.base.BaseActivity;

public class PKComponent implements IComponent {
    @Override
    public String getName() {
        // The bus finds this component by this exact name, so callers must use the same string.
        return "PKComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        // Every action needs an activity, so any other context returns here without sending a
        // result.
        if (!(context instanceof BaseActivity)) return false;
        switch (cc.getActionName()) {
            case "ANAME_Pk_openPkSquare": {

                // The tab defaults to 1 when the caller passes none.
                int tab = cc.getParamItem("tab", 1);
                PKManager.getInstance().openPkSquare((BaseActivity) context, tab);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            }
            break;
            case "Box_open":
                PKManager.getInstance().openPkingBox((BaseActivity) context);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "Box_close":
                PKManager.getInstance().closePkingBox();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "Box_result_open":
                PKManager.getInstance().openPkingResultBox((BaseActivity) context);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "Box_result_close":
                PKManager.getInstance().closePkingResultBox();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "ANAME_Pk_Box_result_onResume":
                // These three actions forward the host activity's onResume, onStart and onStop
                // calls to PKManager.
                PKManager.getInstance().onResume((BaseActivity) context);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "ANAME_Pk_Box_result_onStart":
                PKManager.getInstance().onStart((BaseActivity) context);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "ANAME_Pk_Box_result_onStop":
                PKManager.getInstance().onStop((BaseActivity) context);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }
        // Reached after one of the branches above has already sent its result for this call id.
        return false;
    }
}
