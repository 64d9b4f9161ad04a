/*
 * Abstract base for orientation listeners. It turns a sensor angle in degrees into an orientation
 * code and checks the system auto-rotation setting through a weakly held Activity. Subclasses
 * handle enabling, disabling and reacting to changes.
 */
package com.melnotia.maimai.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.lang.ref.WeakReference;

public abstract class  OrientationListener {

    /**
     * Same values as ActivityInfo's SCREEN_ORIENTATION_PORTRAIT, LANDSCAPE and REVERSE_LANDSCAPE.
     * UNSPECIFIED is this class's own marker for an angle that falls in no band.
     */
    public static int PORTRAIT = 1;
    public static int LANDSCAPE = 0;
    public static int REVERSE_LANDSCAPE = 8;
    public static int UNSPECIFIED = -100;
    
    public static final int ROTATE_NONE = 0;
    public static final int ROTATE_AUTO = 1;
    public static final int ROTATE_LOCKED = 2;



    /**  Weak reference to the activity whose settings are read. */
    protected WeakReference<Activity> activityRef = null;


    protected OrientationListener(Activity activity) {
        setActivity(activity);
    }

    protected void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Reads the ACCELEROMETER_ROTATION system setting, treating an unset value or a collected
     * Activity as disabled.
     */
    protected boolean isAutoRotationEnabled(){
        Context activity = activityRef.get();
        if(activity == null)
            return false;
        int defVal = 0;
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, defVal) != 0;
    }

    /**
     * Any angle outside both landscape bands maps to PORTRAIT, so 45 gives PORTRAIT.
     */
    protected int getOrientationForAngle(int angle) {


        if (isLandscapeAngle(angle))
            return OrientationListener.LANDSCAPE;

        if (isReverseLandscapeAngle(angle))
            return OrientationListener.REVERSE_LANDSCAPE;

        return OrientationListener.PORTRAIT;

    }


    /**
     * Like getOrientationForAngle, but an angle must fall in the portrait band to count as
     * portrait. So 45 gives UNSPECIFIED, while 10 gives PORTRAIT.
     */
    protected int getOrientationOrUnspecified(int angle) {

        if (isLandscapeAngle(angle))
            return OrientationListener.LANDSCAPE;

        if (isReverseLandscapeAngle(angle))
            return OrientationListener.REVERSE_LANDSCAPE;

        if (isPortraitAngle(angle))
            return OrientationListener.PORTRAIT;

        return OrientationListener.UNSPECIFIED;

    }

    abstract public void enable(int scope, boolean partialEnable);

    abstract public void enableWithOptions(int scope, boolean partialEnable,boolean enableReverse,boolean enableReversePortrait);

    abstract public void disable();

    abstract public void release();

    protected boolean  isLandscapeAngle(int angle)
    {
        // Both bounds are exclusive, so only 251 to 274 degrees count.
        return 250  < angle && angle <  275;
    }
    protected boolean  isReverseLandscapeAngle(int angle)
    {
        return 80 < angle && angle <  100;
    }
    protected boolean  isReversePortraitAngle(int angle)
    {
        return ((angle > 0 && angle <= 30) || (angle > 330 ))
                || (( 150 < angle && angle < 210));
    }
    protected boolean  isReverseRange(int angle)
    {
        return 100 <= angle && angle <=  260;
    }
    protected boolean  isPortraitAngle(int angle)
    {
        // An angle of exactly 0 is outside this band, since the check needs angle > 0.
        return (angle > 0 && angle < 20) ||  angle > 340;
    }


    abstract public void onOrientationChanged(int orientation);

    public abstract boolean isEnabled();

}
