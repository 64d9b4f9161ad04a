// Stand-in for the tarot game component, which is not in the app's source.
package com.melnotia.maimai.browser;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * The tarot room game component the app calls (ComponentLauncher). The game itself is not in the
 * app's source: setting up, closing and clearing it succeed with nothing to do, opening it is not
 * supported.
 */
public class TarotComponent implements IComponent {

    @Override
    public String getName() {
        return "TarotComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        String action = cc.getActionName();
        boolean nothingToDo = "TarotInit".equals(action) || "TarotClose".equals(action) || "TarotClear".equals(action);
        CC.sendCCResult(cc.getCallId(), nothingToDo ? CCResult.success() : CCResult.errorUnsupportedActionName());
        return false;
    }
}
