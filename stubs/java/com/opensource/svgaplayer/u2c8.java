// Stand-in for the SVGAPlayer library: only the members this app calls.
package com.opensource.svgaplayer;

import android.content.Context;

/**
 * The shared parser under the shrunk name the app uses: u2c8.ʻ.ʼ() is the shared instance and
 * ʻ(Context) gives it the application context. The app decodes its animations itself.
 */
public class u2c8 {
    public static final Shared ʻ = new Shared();

    private Context context;

    u2c8() {
    }

    public void ʻ(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Holder of the shared parser. */
    public static final class Shared {
        private final u2c8 parser = new u2c8();

        private Shared() {
        }

        public u2c8 ʼ() {
            return parser;
        }
    }
}
