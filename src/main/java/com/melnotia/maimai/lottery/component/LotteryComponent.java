/*
 * Registers the lottery module on the CC component bus as "LotteryComponent" and routes its
 * actions to the LotteryDialogManager singleton: storing an index, closing the panel, and showing
 * it at a tab. Each branch sends its result before onCall returns false, which in CC means no
 * result will follow asynchronously.
 */
package com.melnotia.maimai.lottery.component;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.lottery.ui.LotteryDialogManager;

public class LotteryComponent implements IComponent {
    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String action = cc.getActionName();
        switch (action) {
            case "LotteryInit"://初始化
                // The default 0 applies when no value is passed; the cast unboxes the raw param,
                // so a value that is not an Integer throws ClassCastException.
                int lotteryIndex = (int)cc.getParamItem("LotteryInit",0);
                LotteryDialogManager.getInstance().setLotteryIndex(lotteryIndex);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "LotteryClose"://关闭
                LotteryDialogManager.getInstance().dismiss();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "LotteryToggle": {
                // Showing needs a FragmentActivity's fragment manager; any other context skips the
                // show but still reports success.
                if (context instanceof FragmentActivity){
                    Object params = cc.getParamItem("tab");
                    int index = 0;
                    // A missing or non-Integer "tab" leaves index 0.
                    if (params instanceof Integer){
                        index = (Integer) params;
                    }
                    LotteryDialogManager.getInstance().show((FragmentActivity) context,index);
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            }
            break;
            // Acknowledged as success without changing anything.
            case "LotteryClear":
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
        }
        return false;
    }

    @Override
    public String getName() {
        return "LotteryComponent";
    }
}
