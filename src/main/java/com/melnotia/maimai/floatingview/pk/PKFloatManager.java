/*
 * Singleton manager that shows a single PKEnFloatingView, built on the application context and
 * placed with the inherited createLayoutParams. show adds the view only if none exists. remove
 * detaches it and clears the reference, so the next show builds a fresh view.
 */
package com.melnotia.maimai.floatingview.pk;

import android.content.Context;

import com.melnotia.maimai.floatingview.FloatingWindowImpl;
import com.melnotia.maimai.floatingview.FloatingEnv;

public class PKFloatManager extends FloatingWindowImpl {

    private static FloatingWindowImpl instance;

    public static FloatingWindowImpl getInstance() {
        if (instance == null) {
            // Locks on the shared base class, which is the same monitor the other floating window
            // managers here use for their first creation.
            synchronized (FloatingWindowImpl.class) {
                if (instance == null) {
                    instance = new PKFloatManager();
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
    public void addMagnetView(Context context) {
        if (magnetView != null) {
            return;
        }
        magnetView = new PKEnFloatingView(context.getApplicationContext());
        magnetView.setLayoutParams(createLayoutParams());
        addViewToLayout(magnetView);
    }

}
