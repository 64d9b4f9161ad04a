/*
 * Answers CC calls addressed to "LoginComponent" by mapping each action name to a login step:
 * LoginGoLogin opens the login screen, LoginGetUser runs LoginHelper.login, LoginLogout runs
 * LoginHelper.prefetchConfig, and LoginInit only replies.
 */
package com.melnotia.maimai.login.component;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.login.auth.LoginHelper;
import com.melnotia.maimai.login.launcher.LoginLauncher;

/**
 * 登录
 * <p>
 */
public class LoginComponent implements IComponent {
    /**
     * Every action is answered through CC.sendCCResult before onCall returns, whatever the branch.
     */
    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();
        switch (actionName) {
            case "LoginInit":
                // Init does no work here; u2bdResult just sends a success result.
                u2bdResult(cc);
                break;
            case "LoginGoLogin":
                LoginLauncher.launch(context);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "LoginGetUser":
                // Uses the application context from AppContext rather than the caller's context,
                // with null as the second argument.
                LoginHelper.login(AppContext.getContext(), null);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "LoginLogout":
            LoginHelper.prefetchConfig();
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            // Unknown action names still get a reply, but with CCResult.errorUnsupportedActionName() instead of the
            // CCResult.success() that known actions use.
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }
        // Returning false tells CC that no result is still pending, which holds since each branch
        // has already sent one.
        return false;
    }

    private static void u2bdResult(CC cc) {
        CC.sendCCResult(cc.getCallId(), CCResult.success());
    }

    @Override
    public String getName() {
        // Must equal the component name callers pass to CC.obtainBuilder.
        return "LoginComponent";
    }
}
