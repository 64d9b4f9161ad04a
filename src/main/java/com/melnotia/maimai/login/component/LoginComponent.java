package com.melnotia.maimai.login.component;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.common.util.AppContext;
import com.melnotia.maimai.login.auth.LoginHelper;
import com.melnotia.maimai.login.ui.LoginLauncher;

/**
 * 登录
 * <p>
 */
public class LoginComponent implements IComponent {
    /**
     * Every action is answered through CC.ʻ before onCall returns, whatever the branch.
     */
    @Override
    public boolean onCall(CC cc) {
        Context context = cc.ʼ();
        String actionName = cc.ʽ();
        // A null action name would throw NullPointerException here, because switch on a String
        // dereferences it.
        switch (actionName) {
            case "LoginInit":
                u2bdResult(cc);
                break;
            case "LoginGoLogin":
                LoginLauncher.launch(context);
                CC.ʻ(cc.ˊ(), CCResult.ʼ());
                break;
            case "LoginGetUser":
                LoginHelper.login(AppContext.getContext(), null);
                CC.ʻ(cc.ˊ(), CCResult.ʼ());
                break;
            case "LoginLogout":
            LoginHelper.prefetchConfig();
                CC.ʻ(cc.ˊ(), CCResult.ʼ());
                break;
            // Unknown action names still get a reply, but with CCResult.ʻ() instead of the
            // CCResult.ʼ() that known actions use.
            default:
                CC.ʻ(cc.ˊ(), CCResult.ʻ());
                break;
        }
        // false is returned on every path.
        return false;
    }

    private static void u2bdResult(CC cc) {
        CC.ʻ(cc.ˊ(), CCResult.ʼ());
    }

    @Override
    public String getName() {
        // Callers address this component by this exact string, so renaming it breaks every call.
        return "LoginComponent";
    }
}
