/*
 * Singleton manager for the user reward home floating view. show builds a UserRewardHomeView from
 * the application context and hands it to the base layout, unless one is already showing. remove
 * detaches the view from parentLayout and drops the reference, so only a show after remove brings
 * back a rebuilt view. Its layout pins the view to the top end corner instead of the base
 * placement.
 */
package com.melnotia.maimai.floatingview.userrewards;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.floatingview.FloatingWindowImpl;
import com.melnotia.maimai.floatingview.FloatingEnv;

public class UserRewardHomeManager extends FloatingWindowImpl {


    private static FloatingWindowImpl instance;

    public  static FloatingWindowImpl getInstance() {
        if (instance == null) {
            synchronized (FloatingWindowImpl.class) {
                if (instance == null) {
                    instance = new UserRewardHomeManager();
                }
            }
        }
        return instance;
    }


    @Override
    public FloatingWindowImpl remove() {
        if (parentLayout != null) {
            parentLayout.removeView(magnetView);
        }
        magnetView = null;
        return this;
    }

    @Override
    public FloatingWindowImpl show() {
        addMagnetView(FloatingEnv.getContext());
        return this;
    }

    @Override
    public void addMagnetView( Context context) {
        // A second show while the view exists does nothing, so repeated calls never stack
        // duplicate views.
        if (magnetView != null) {
            return;
        }
        magnetView = new UserRewardHomeView(context.getApplicationContext());
        magnetView.setLayoutParams(createLayoutParams());
        addViewToLayout(magnetView);
    }


    /**
     * Places the view at the top end corner, wrapped to its content. END
     * follows the layout direction, so under RTL this is the top left.
     */
    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=Gravity.TOP | Gravity.END;
        // dp2px turns the 209 dp drop below the top edge into pixels, because FrameLayout margins
        // are given in pixels.
        layoutParams.topMargin= ResourceUtils.dp2px(209f);
        return layoutParams;
    }
}
