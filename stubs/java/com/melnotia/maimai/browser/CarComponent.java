// Stand-in for the car race game component, which is not in the app's source.
package com.melnotia.maimai.browser;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * The car room game component the app calls (CarComponentUtils). The game itself is not in the
 * app's source: setting up, closing and clearing it succeed with nothing to do, opening it is not
 * supported.
 */
public class CarComponent implements IComponent {

    @Override
    public String getName() {
        return "CarComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        String action = cc.getActionName();
        boolean nothingToDo = "CarInit".equals(action) || "CarClose".equals(action) || "CarClear".equals(action);
        CC.sendCCResult(cc.getCallId(), nothingToDo ? CCResult.success() : CCResult.errorUnsupportedActionName());
        return false;
    }
}
