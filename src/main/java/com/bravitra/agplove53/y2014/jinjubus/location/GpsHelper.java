package com.bravitra.agplove53.y2014.jinjubus.location;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.bravitra.agplove53.y2014.jinjubus.util.AppConstants;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * 위치(GPS) 켜기 요청.
 *
 * Created by an activity when location is off: it checks the location settings through Play
 * services and, when they can be fixed, shows the system dialog that switches location on. The
 * answer comes back to the activity's onActivityResult with AppConstants.REQUEST_GPS_ON_OFF
 * (RESULT_OK when the user agreed). When the check cannot offer that dialog, the system location
 * settings screen is opened for a result under the same request code instead, so an answer always
 * comes back. stopLocationUpdates() ends the request: a check still running is then ignored.
 */
public class GpsHelper {

    private static final String TAG = "GpsHelper";

    private final Activity activity;
    private boolean stopped = false;

    public GpsHelper(Activity activity) {
        this.activity = activity;
        checkLocationSettings();
    }

    private void checkLocationSettings() {
        try {
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .setAlwaysShow(true)
                    .build();

            SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                            // 이미 위치 설정이 충족됨: 물어볼 것이 없다.
                            Logger.i(TAG, "location settings satisfied");
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (stopped || activity.isFinishing()) {
                                return;
                            }
                            if (e instanceof ResolvableApiException) {
                                try {
                                    // 위치 켜기 다이얼로그 표시
                                    ((ResolvableApiException) e).startResolutionForResult(activity, AppConstants.REQUEST_GPS_ON_OFF);
                                    return;
                                } catch (IntentSender.SendIntentException sendEx) {
                                    Logger.i(TAG, "startResolutionForResult failed", sendEx);
                                }
                            }
                            openLocationSettings();
                        }
                    });
        } catch (Exception e) {
            Logger.i(TAG, "checkLocationSettings failed", e);
            openLocationSettings();
        }
    }

    // 시스템 위치 설정 화면
    private void openLocationSettings() {
        if (stopped || activity.isFinishing()) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppConstants.REQUEST_GPS_ON_OFF);
        } catch (Exception e) {
            Logger.i(TAG, "location settings screen unavailable", e);
        }
    }

    /**
     * Ends the request: a settings check still running no longer opens anything.
     */
    public void stopLocationUpdates() {
        stopped = true;
    }
}
