// Stand-in for the 1v1 call component (its call screen and media are not in the app's source).
package com.melnotia.maimai.browser;

import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.Arrays;

/**
 * The one-to-one call component the app asks about (ComponentLauncher). A call placed is held as
 * in progress until it is closed; there is no call screen, so it is never on screen.
 */
public class SingleChatComponent implements IComponent {
    /** The call in progress: the host's uid, name and price; null when there is none. */
    private volatile Object[] call;

    @Override
    public String getName() {
        return "SingleChatComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        CCResult result;
        switch (cc.getActionName()) {
            case "SingleChatInit":
                result = CCResult.success();
                break;
            case "SingleChatCall":
                call = new Object[] {cc.getParamItem("SingleChatUid"), cc.getParamItem("SingleChatName"),
                        cc.getParamItem("SingleChatPrice")};
                Log.d("SingleChatComponent", "calling " + Arrays.toString(call));
                result = CCResult.success();
                break;
            case "SingleChatClose":
                call = null;
                result = CCResult.success();
                break;
            case "SingleChatChatting":
                result = CCResult.success().addData("SingleChatIsChatting", call != null);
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
