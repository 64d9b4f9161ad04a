package com.melnotia.maimai.browser;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * The one-to-one call component the app asks about (ComponentLauncher). The app's source has no
 * call screen, so no call is ever in progress or on screen, and a call can't be placed.
 */
public class SingleChatComponent implements IComponent {

    @Override
    public String getName() {
        return "SingleChatComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        CCResult result;
        switch (cc.getActionName()) {
            case "SingleChatInit":
            case "SingleChatClose":
                result = CCResult.success();
                break;
            case "SingleChatChatting":
                result = CCResult.success().addData("SingleChatIsChatting", false);
                break;
            case "SingleChatInPage":
                result = CCResult.success().addData("SingleChatInPage", false);
                break;
            default:
                result = CCResult.errorUnsupportedActionName();
                break;
        }
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }
}
