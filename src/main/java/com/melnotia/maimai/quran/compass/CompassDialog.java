/*
 * Shows a centred compass dialog that turns a north needle and a target marker as the device
 * orientation changes. When the view is created, it installs default current and target locations
 * and starts an OrientationHelper whose callback drives both rotations. After that, it checks
 * location permission and either replaces the default current location with the provider's last
 * known fix or offers the system location settings. The marker angle is the bearing between the
 * two locations minus the declination-corrected azimuth, and the helper stops when the view is
 * destroyed.
 */
package com.melnotia.maimai.quran.compass;

import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.PermissionGroups;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.quran.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class CompassDialog extends BaseDialog {
    private static final String TAG = "CompassDialog";
    private ImageView compassView;
    private ImageView targetView;
    private TextView angleText;
    private View closeView;
    /**
     * Previous heading; the next needle animation starts from its negative, so consecutive
     * rotations continue without a jump.
     */
    private float lastAzimuth;
    /**
     * Starts at 0, so the first marker animation begins at the bearing alone.
     */
    private float lastTargetAzimuth;
    private OrientationHelper orientationHelper;
    /**
     * Both objects are filled by setDefaultLocations before any orientation callback;
     * setCurrentLocation later swaps in the device fix.
     */
    Location currentLocation = new Location("");
    Location targetLocation = new Location("");

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        compassView  = findViewById(R.id.compassN);
        targetView  = findViewById(R.id.target);
        angleText  = findViewById(R.id.angel);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // A fix is read from LocationProvider only after location permission is held; granting
        // continues to requestLocation, and denial shows a toast and closes the dialog.
        if (!AndPermission.hasPermission(getActivity(), PermissionGroups.LOCATION_PERMISSIONS)) {
            AndPermission.with(this).requestCode(200).permission(PermissionGroups.LOCATION_PERMISSIONS).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    requestLocation();
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    ToastUtils.showShort(R.string.permission_cancel);
                    dismissAllowingStateLoss();
                }
            }).start();
        }else{
            requestLocation();
        }
    }

    /**
     * Until the user answers the prompt shown when no fix is cached, the needle and marker keep
     * working from the default current location.
     */
    private void requestLocation() {

        Location loc = LocationProvider.getInstance(getActivity()).getLocation();
        if (loc == null ){
            PTPowerDialog.Companion.builder(getActivity()).content(R.string.permission_request_location).cancel(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            }).sure(R.string.go, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The dialog closes right after opening settings, so this instance never reads
                    // a fix obtained there.
                    startActivityForResult(intent, 1000);
                    dismissAllowingStateLoss();
                }
            }).show();
        }else{
            setCurrentLocation(loc);
        }
    }

    @Override
    public void setupLayoutParams(WindowManager.LayoutParams layoutParams) {
        super.setupLayoutParams(layoutParams);
        layoutParams.gravity= Gravity.CENTER;
    }

    /**
     * Orientation setup runs here, before onViewCreated, so the default locations are in place
     * before any location lookup replaces them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initOrientation();
        if (orientationHelper != null) {
            orientationHelper.start(getActivity());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopped before the base teardown so that no callback rotates views after the view is
        // destroyed.
        if (orientationHelper != null) {
            orientationHelper.stop();
        }
        super.onDestroyView();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_compass;
    }

    private void initOrientation() {

        // Defaults are set before the helper exists, so rotateTarget always has coordinates to
        // take a bearing from; each callback turns the needle first, then the marker.
        setDefaultLocations();
        orientationHelper = new OrientationHelper(getActivity());
        OrientationHelper.OrientationListener listener = new OrientationHelper
                .OrientationListener() {
            @Override
            public void onOrientationChanged(float azimuth) {
                rotateCompass(azimuth);
                rotateTarget(azimuth);
            }
        };
        orientationHelper.setOrientationListener(listener);

    }

    public void rotateCompass(float azimuth) {
        // Turns the needle opposite the heading around its centre: going from azimuth 10 to 30
        // animates from -10 to -30 degrees over 500 ms, and fill-after holds the final angle until
        // the next call.
        Animation an = new RotateAnimation(-lastAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        lastAzimuth = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        compassView.startAnimation(an);
    }

    public void rotateTarget(float azimuth) {

        // Declination depends on position and time, so the field is rebuilt from the current
        // location on every callback.
        GeomagneticField field = new GeomagneticField(
                (float) currentLocation.getLatitude(),
                (float) currentLocation.getLongitude(),
                (float) currentLocation.getAltitude(),
                System.currentTimeMillis()
        );

        azimuth -= field.getDeclination(); // converts magnetic north into true north

        float bearing = currentLocation.bearingTo(targetLocation); // (it's already in degrees)
        // If the bearing is - then add 360
        bearing = (bearing + 360) % 360;

        // The label shows the normalised bearing truncated to whole degrees, so a raw bearing of
        // -45.7 becomes 314.3 and is shown as 314.
        angleText.setText(ResourceUtils.getString(R.string.Kaaka)+((int) bearing)+"°");
        // The marker settles at bearing minus corrected azimuth: with azimuth 40 and bearing 290
        // it ends at 250 degrees.
        Logger.debug("azimuth=%s, me bearTo target=%s", azimuth, bearing);
        // lastTargetAzimuth keeps the corrected azimuth of the previous callback, which this start
        // angle then reads.
        Animation an = new RotateAnimation(-lastTargetAzimuth+bearing, -azimuth+bearing,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Saved only after the animation is built, because its start angle needs the old value.
        lastTargetAzimuth = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        targetView.startAnimation(an);
    }

    /**
     * These writes go into whatever Location objects the fields currently hold. Calling this after
     * setCurrentLocation would therefore overwrite the device fix's coordinates. The target keeps
     * these coordinates unless setTargetLocation replaces it.
     */
    public void setDefaultLocations() {
        currentLocation.setLatitude(23.12650089);
        currentLocation.setLongitude(113.37156921);
        targetLocation.setLatitude(21.27);
        targetLocation.setLongitude(39.49);
    }

    /**
     * Stores the given object itself, so changes made to it later show up in the next bearing.
     */
    public void setTargetLocation(Location targetLocation) {
        this.targetLocation = targetLocation;
    }

    /**
     * From the next orientation callback on, declination and bearing use this object's latitude,
     * longitude and altitude.
     */
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }
}
