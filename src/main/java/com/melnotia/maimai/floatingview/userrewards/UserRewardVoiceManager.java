/*
 * Singleton manager for the user reward voice floating view, with the same lifecycle as the other
 * managers. show creates a UserRewardVoiceView once from the application context, and remove
 * detaches it and forgets it. Its layout anchors the view to the bottom start corner instead of
 * the base placement.
 */
package com.melnotia.maimai.floatingview.userrewards;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.floatingview.FloatingWindowImpl;
import com.melnotia.maimai.floatingview.FloatingEnv;

public class UserRewardVoiceManager extends FloatingWindowImpl {

    private static FloatingWindowImpl instance;

    public  static FloatingWindowImpl getInstance() {
        if (instance == null) {
            synchronized (FloatingWindowImpl.class) {
                if (instance == null) {
                    instance = new UserRewardVoiceManager();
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
        // Cleared even when parentLayout is null, so a later show always rebuilds the view.
        magnetView = null;
        return this;
    }

    @Override
    public FloatingWindowImpl show() {
        addMagnetView(FloatingEnv.getContext());
        return this;
    }

    @Override
    public void addMagnetView(Context context) {
        if (magnetView != null) {
            return;
        }
        magnetView = new UserRewardVoiceView(context.getApplicationContext());
        magnetView.setLayoutParams(createLayoutParams());
        addViewToLayout(magnetView);
    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // START resolves by layout direction, giving bottom left under LTR and bottom right under
        // RTL. The start margin follows the same side.
        layoutParams.gravity=Gravity.BOTTOM|Gravity.START;
        layoutParams.bottomMargin= ResourceUtils.dp2px(142f);
        layoutParams.setMarginStart(ResourceUtils.dp2px(14f));
        return layoutParams;
    }
}
