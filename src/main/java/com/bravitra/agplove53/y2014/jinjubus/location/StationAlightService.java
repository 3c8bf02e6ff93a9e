/*
 * A started Android service that follows the device's position on the way to a target station and
 * raises an alarm once the remaining distance drops below a stored alarm distance. onStartCommand
 * reads the station data and the start and target coordinates from the intent, posts a first
 * notification and runs an AsyncTask whose post-execute step calls getLocation, which registers
 * this object as a listener with the GPS provider or else the network provider. Each fix reaches
 * onLocationChanged, which updates the speed and the three distance arrays and then calls
 * showNotification. The fields sAlightType and statusPrefix carry state between these calls, and
 * stopTracking ends the service and releases the wake lock taken in onCreate.
 */
package com.bravitra.agplove53.y2014.jinjubus.location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.StationAlightDialog;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class StationAlightService extends Service implements LocationListener {
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static String TAG = "StationAlightService";
    /**
     * Created in onCreate so that onCancelled can update its text with setText instead of building
     * a new toast.
     */
    public static Toast mToast;
    Notification notification;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    protected LocationManager locationManager;
    private Context context;
    final Handler handler = new Handler();
    boolean gpsEnabled = false; //GPS enable
    boolean networkEnabled = false; //networkEnabled
    /**
     * Minimum interval passed to requestLocationUpdates: 1000 * 5 = 5000 ms between updates.
     */
    private static final long MIN_TIME_MS = 1000 * 5; //locationListener parameter 시간
    /**
     * Minimum movement in metres before the listener is called again.
     */
    private static final long MIN_DISTANCE = 10; //locationListener paratmeter 거리
    /**
     * Set to true by getLocation only when it finds a cached fix, and to false otherwise;
     * getLocationAddress geocodes only while it is true.
     */
    public boolean isLocationAvailable = false;
    // 위치 정보가 사용가능한가? GetLocation 현재 위치 가져오기성공 후 지오코딩 작업을 하기위해
    MyLocationTask locationTask;
    /**
     * Cleared in onPreExecute and shown by onCancelled only when it is not empty.
     */
    String toastMessage = "";
    /**
     * latitude and longitude hold the current position, written by getLocation and
     * onLocationChanged; on the first fix they are replaced by supplied start coordinates.
     */
    double latitude; // 위도
    double longitude; // 경도
    String message = "";
    /**
     * -1 means no fix has arrived since the last onStartCommand. The first fix stores its own time
     * here, and showNotification uses -1 with a zero start coordinate to choose the "searching"
     * text.
     */
    long startTime = -1;
    /**
     * Recomputed on every fix; a NaN result is stored as 0.
     */
    double speedKmh = 0; // 시속
    float lastDistance = 0; // 거리

    /**
     * Start and target come from intent extras and default to 0; a zero start latitude or
     * longitude means "not supplied", and the first fix then fills both in.
     */
    double startLatitude;
    double startLongitude;
    double targetLatitude;
    double targetLongitude;
    /**
     * The previous fix, used as the reference for the step distance and the elapsed time.
     */
    Location lastLocation;

    /**
     * One-element arrays, because Location.distanceBetween writes its result into index 0: start
     * to target, target to current (remaining), and start to current (travelled).
     */
    float allDistance[] = new float[1];
    float distanceArray[] = new float[1];
    float travelledDistance[] = new float[1];
    /**
     * Opened in onCreate and read by showNotification for ALIGHT_DISTANCE.
     */
    SharedPreferences preferences;
    String sRegion;
    String sStationId;
    String sStationIdSub;
    String sStationQr;
    String sStationName;
    String sArea;
    String sType;
    String sStationTemp;
    /**
     * In the code "1" marks the first fix, "0" a fresh start, "-1" a provider switched off and
     * "-2" the alarm distance reached; showNotification resets it to "" when it finishes.
     */
    String sAlightType = "0"; // 1: 시작  0: 진행  -1: 해당역 통과

    /**
     * Partial wake lock; set back to null after release so that the second of two release paths
     * skips it.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * Static station values, cleared when the alarm distance is reached or a provider is switched
     * off.
     */
    public static String STATION_ID = "";
    public static String STATION_ID_SUB = "";
    public static String STATION_QR = "";

    /**
     * Keeps the vibration thread looping; it is volatile so the thread sees the false written by
     * stopTracking on another thread.
     */
    volatile boolean isRunning = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }


    @Override
    public void onCreate() {
        Logger.i(TAG, "StationAlightService onCreate");
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        //Battery Off 되어도 GPS는 계속작동하도록 수정
        if (wakeLock == null) {
            // Keeps the CPU awake with the screen off so location callbacks keep arriving; the
            // null check means only one lock is acquired.
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StationAlightService");
            wakeLock.acquire();
        }

        // Must be open before onStartCommand calls showNotification, which reads the alarm
        // distance from it.
        preferences = getSharedPreferences("pref", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "StationAlightService onStartCommand");
        // getLocation, closeGPS and showNotification use this context, so they depend on
        // onStartCommand having run first.
        context = getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Resetting here makes each new start command begin a new trip: the next fix is treated as
        // the first one.
        startTime = -1;
        lastLocation = null;
        sAlightType = "0";
        sRegion = intent.getStringExtra("REGION");
        sStationId = intent.getStringExtra("STATION_ID");
        sStationIdSub = intent.getStringExtra("STATION_ID_SUB");
        sStationQr = intent.getStringExtra("STATION_QR");
        sStationName = intent.getStringExtra("STATION_NAME");
        sArea = intent.getStringExtra("STATION_AREA");
        sType = intent.getStringExtra("STATION_TYPE");
        sStationTemp = intent.getStringExtra("STATION_TEMP");
        // Missing coordinates default to 0, which later code reads as "start not supplied".
        startLatitude = intent.getDoubleExtra("START_LAT_X", 0);
        startLongitude = intent.getDoubleExtra("START_LONG_Y", 0);
        targetLatitude = intent.getDoubleExtra("TARGET_LAT_X", 0);
        targetLongitude = intent.getDoubleExtra("TARGET_LONG_Y", 0);

        Logger.i(TAG, "location1 " + startLatitude + ":" + startLongitude + ":::::::" + targetLatitude + ":" + targetLongitude);
        // At start the remaining distance equals the full distance and the travelled distance is
        // 0. For example, with a 700 m trip and the default 1000 m alarm distance, the first
        // showNotification call already takes the "-2" branch, but silently because isFirst is
        // true.
        Location.distanceBetween(startLatitude, startLongitude, targetLatitude, targetLongitude, allDistance); // 시작위치에서 목적지 거리
        Location.distanceBetween(targetLatitude, targetLongitude, startLatitude, startLongitude, distanceArray); // 목적지까지 남은 거리
        Location.distanceBetween(startLatitude, startLongitude, startLatitude, startLongitude, travelledDistance); // 이동 거리

        // 시작표시를 위한 Notification
        showNotification(context, true);

        // Location updates are only registered once this task's post-execute step runs.
        callMyLocationTask();

        // START_NOT_STICKY: if the system kills the service, it is not recreated.
        return Service.START_NOT_STICKY;
    }

    /**
     * 위치추출을 시도한다
     */
    public void callMyLocationTask() {
        if (locationTask != null && locationTask.isCancelled()) {
            toastMessage = getString(R.string.msg_timeout);
            locationTask.cancel(true);
        }
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        locationTask = new MyLocationTask();
        // Passing a String[] directly makes it the varargs array itself, so the cast to String[]
        // in doInBackground succeeds on this raw AsyncTask.
        locationTask.execute(new String[0]);
    }

    /**
     * Raw AsyncTask whose overrides only forward to typed helpers. The background step just logs,
     * and the useful work runs in onPostExecute on the main thread.
     */
    public class MyLocationTask extends AsyncTask {

        String locationResult;

        @Override
        protected Object doInBackground(Object... params) {
            // The cast relies on execute being given a String[] as its whole argument array.
            return loadLocationInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background step returns null, so this always receives null.
            handleLocationResult((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] arg0) {
            publishLocationProgress((String[]) arg0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the message so that a later cancel shows a toast only if something set new
            // text.
            toastMessage = "";
        }

        protected String loadLocationInBackground(String... strings) {
            Logger.i(TAG, "StationAlightService.java ** myLocationTask " + "doInBackground # :start");


            // Produces no result; handleLocationResult does the real work.
            return null;
        }

        protected void publishLocationProgress(String... message) {
            super.onProgressUpdate(message);

        }

        protected void handleLocationResult(String message) {
            super.onPostExecute(message);
            Logger.i(TAG, "StationAlightService.java ** myLocationTask " + "onPostExecute # :start");

            // Runs on the main thread, whose Looper delivers the listener callbacks that
            // getLocation registers.
            getLocation();

            boolean locationAvailable = isLocationAvailable;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Logger.i(TAG, "StationAlightService.java ** myLocationTask " + "onCancelled # :start");
            // Cancelling the task also removes any location updates registered for this listener.
            closeGPS();// GPS 종료
            if(!TextUtils.isEmpty(toastMessage)) {
                if (mToast == null) {
                    mToast = Toast.makeText(StationAlightService.this, toastMessage, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(toastMessage);
                }
                mToast.show();
            }

        }

    }

    /**
     * Refreshes both provider flags without registering anything.
     */
    public void setGpsEnabled() {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS 셋팅
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); // 네트워크 셋팅
    }

    /**
     * Needs either fine or coarse permission; without it nothing is registered and null is
     * returned. It tries GPS first, then network. For each enabled provider it registers this
     * listener and then returns that provider's cached fix if there is one, storing it in
     * locationFinish, latitude and longitude.
     */
    public Location getLocation() {
        try {
            Logger.i(TAG, "StationAlightService.java ** getLocation " + "# :start");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS 셋팅
                Logger.i(TAG, "StationAlightService.java ** getLocation isGPSEnabled " + "# isGPSEnabled:" + gpsEnabled + " isNetworkEnabled: " + networkEnabled);

                if (gpsEnabled) { //location is enabled
                    // Registration comes before the cache lookup, so the listener stays registered
                    // even when a cached fix is returned.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE, this);//고정크기 DISTANCE 이동하면 리스너 호출

                    if (locationManager != null) {
                        // 기기에 저장된 GPS 정보로 위도와 경도를 얻습니다.
                        locationFinish = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (locationFinish != null) {
                            latitude = locationFinish.getLatitude();
                            longitude = locationFinish.getLongitude();
                            this.isLocationAvailable = true;
                            return locationFinish;
                        }
                    }
                }

                // getting network status
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // Reached when GPS is off or had no cached fix; in the second case both providers
                // end up registered with this listener.
                Logger.i(TAG, "StationAlightService.java ** getLocation isNetworkEnabled " + "# isGPSEnabled:" + gpsEnabled + " isNetworkEnabled: " + networkEnabled);

                if (networkEnabled) { // location 설정이 켜져있을 경우
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE, this);//고정크기 DISTANCE 이동하면 리스너 호출
                    if (locationManager != null) {
                        // 기기에 저장된 Network 정보로 위도와 경도를 얻습니다.
                        locationFinish = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (locationFinish != null) {
                            latitude = locationFinish.getLatitude();
                            longitude = locationFinish.getLongitude();
                            this.isLocationAvailable = true;
                            return locationFinish;
                        }
                    }
                }
                boolean gpsState = gpsEnabled;
            }
        } catch (Exception e) {
            // Any exception, such as a permission failure, is logged and falls through to the "not
            // available" result.
            e.printStackTrace();
        }
        // Only reached when no cached fix was returned.
        this.isLocationAvailable = false;
        return null;
    }

    public String getLocationAddress() {
        if (this.isLocationAvailable) { // 위치 가져오게 성공적이면
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            //지오코더를 통해 위도와 경도로 주소를 받아옵니다.
            StringBuffer stringBuffer = new StringBuffer();
            List<Address> address;

            try {
                address = geocoder.getFromLocation(latitude, longitude, 1);
                if (address != null && address.size() > 0) {
                    for (Address currentAddress : address) {
                        // Inclusive bound, because getMaxAddressLineIndex returns the last valid
                        // index.
                        for (int i = 0, j = currentAddress.getMaxAddressLineIndex(); i <= j; i++) { // currentAddress 받아온 주소로부터 도로명 주소를 추출
                            stringBuffer.append(currentAddress.getAddressLine(i)).append(" ");
                        }
                        stringBuffer.append("\n");
                    }
                    return stringBuffer.toString();
                } else {
                    return context.getString(R.string.msg_address_loading_fail);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return context.getString(R.string.msg_address_loading_fail);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return context.getString(R.string.msg_address_loading_fail);
            }
        }
        return "Location Not available";
    }

    /**
     * 서비스 종료를 위해 작성
     */
    Location locationFinish;

    public Location getLocationFinish() { // 마지막으로 얻은 위치좌표
        return this.locationFinish;
    }

    /**
     * 현재 좌표의 위도 추출
     */
    public double getLatitude() {
        // Prefers the cached fix over the field, so once a cached fix exists this returns the
        // cached latitude rather than the one written by onLocationChanged.
        if (locationFinish != null) {
            latitude = locationFinish.getLatitude();
        }
        return latitude;
    }

    /**
     * Function to get longitude
     */

    public double getLongitude() {
        if (locationFinish != null) {
            longitude = locationFinish.getLongitude();
        }
        return longitude;
    }

    /**
     * Removes every update registered with this listener, for both providers. It does nothing when
     * onStartCommand has not set locationManager, and nothing when neither location permission is
     * granted.
     */
    public void closeGPS() {
        if (locationManager != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
            }
        }
    }

    /**
     * location 설정 화면으로 가기위한 dialog
     */

    public void askUserToOpenGPS() {
        // Tries the styled builder first and falls back to the default theme if that constructor
        // throws.
        AlertDialog.Builder alertDialog;

        try {
            alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            alertDialog = new AlertDialog.Builder(context);
        }

        alertDialog.setTitle(context.getString(R.string.title_location_services)).
                setMessage(context.getString(R.string.msg_location_services))
                .setPositiveButton(context.getString(R.string.setting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system screen for location settings.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only dismisses the dialog and changes no state.
                                dialog.cancel();
                            }
                        }).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.i(TAG, "StationAlightService.java ** onLocationChanged " + "# :start");
        Logger.i(TAG, "" + gpsEnabled + " < isGPSEnabled : isNetworkEnabled > " + networkEnabled);

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        if (location != null) {
            Logger.i(TAG, "StationAlightService.java ** onLocationChanged startTime " + "# :" + startTime + " : sAlightType " + sAlightType);
            if (startTime == -1) { // 시작 시.
                startTime = location.getTime();
                lastLocation = new Location(location);
                // Supplied start coordinates take precedence. The reference and the current
                // position are both set to the start, so on this first pass the step distance is
                // 0.
                if (startLatitude != 0 && startLongitude != 0) {
                    lastLocation.setLatitude(startLatitude);
                    lastLocation.setLongitude(startLongitude);
                    latitude = startLatitude;
                    longitude = startLongitude;
                } else {
                    lastLocation.setLatitude(latitude);
                    lastLocation.setLongitude(longitude);
                    startLatitude = latitude;
                    startLongitude = longitude;
                }
                sAlightType = "1";
            }
            Logger.i(TAG, "startTime " + startTime + " : sAlightType " + sAlightType + " : " + lastLocation.getLatitude() + " : " + lastLocation.getLongitude() + " : " + latitude + " : " + longitude);

            float distance[] = new float[1];
            // Step distance from the previous reference point to the current position.
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), latitude, longitude, distance); // 이전 위치 gps 좌표와 변경된 이후 gps 좌표의 거리 를 계산
            // On the first fix lastLocation is a copy of this fix, so the elapsed time is 0 ms.
            long elapsedTime = location.getTime() - lastLocation.getTime();
            Logger.i(TAG, "distance[0] 거리 : " + distance[0]);
            lastDistance = distance[0];
            // Speed in km/h comes from metres per millisecond times 3600. Example: 100 m over
            // 10000 ms gives 0.01 * 3600 = 36 km/h. The distance is the step since the previous
            // fix, and elapsedTime is the time since that fix.
            double kmh = distance[0] / elapsedTime * 3600.0;
            Logger.i(TAG, "speedKMH " + kmh);
            // On the first fix 0 m / 0 ms is 0/0, which is NaN, so the stored speed becomes 0.
            if (Double.isNaN(kmh)) {
                speedKmh = 0;
            } else {
                speedKmh = kmh;
            }
            // From now on the real fix is the reference, not the overridden start point.
            lastLocation = location;

            try {
                // If any call throws, all three distances become 0, and showNotification then sees
                // a remaining distance below any positive alarm distance.
                Location.distanceBetween(startLatitude, startLongitude, targetLatitude, targetLongitude, allDistance); // 시작위치에서 목적지 거리
                Location.distanceBetween(targetLatitude, targetLongitude, latitude, longitude, distanceArray); //목적지까지 남은 거리
                Location.distanceBetween(startLatitude, startLongitude, latitude, longitude, travelledDistance);//이동거리 계산
            } catch (Exception e) {
                allDistance[0] = 0;
                distanceArray[0] = 0;
                travelledDistance[0]=0;
            }
            Logger.i(TAG, "onLocationChanged:" + startLatitude + ":" + startLongitude + ":" + targetLatitude + ":" + targetLongitude + ":" + latitude + ":" + longitude);
            Logger.i(TAG, "onLocationChanged:" + allDistance[0] + ":" + distanceArray[0] + ":" + travelledDistance[0]);
            // isFirst is false here, so reaching the alarm distance plays the alarm sound and
            // starts vibration.
            showNotification(context, false);
        }
        Logger.i(TAG, "StationAlightService.java ** onLocationChanged " + "# :end");
    }

    /**
     * Prefix for titles and text; set by onProviderDisabled or the alarm branch, and cleared when
     * showNotification finishes.
     */
    String statusPrefix = "";
    /**
     * Builds and posts the single trip notification. The alarm distance defaults to 1000 m, and
     * the remaining distance is truncated to an int: 999.7 m becomes 999, which is below 1000, so
     * the alarm branch is chosen.
     */
    private void showNotification(Context context, boolean isFirst) {
        Logger.i(TAG, "StationAlightService.java ** showNotification " + "# :start");

        int from_preference = preferences.getInt("ALIGHT_DISTANCE", 1000);
        int alightKey = (int) distanceArray[0];
        String distanceArrayDf = CommonUtil.decimailFloatDistance(distanceArray[0], ".00");
        String speedDf = CommonUtil.decimailDoubleSpeed(speedKmh, ".00");
        String allDistanceArrayDf = CommonUtil.decimailFloatDistance(allDistance[0], ".00");

        Logger.i(TAG, "alightdistance_check " + alightKey + ":" + from_preference);

        // This replaces whatever type the caller set, including "-1" from onProviderDisabled.
        if (alightKey < from_preference) {
            sAlightType = "-2"; // 종료 값
            STATION_ID = "";
            STATION_ID_SUB = "";
            STATION_QR = "";
        }

        String CALL_CLASS = "SERVICE";

        // Carries every trip value to StationAlightDialog, which is opened when the notification
        // is tapped.
        Intent intent = new Intent(getApplicationContext(), StationAlightDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CALL_CLASS", CALL_CLASS);
        intent.putExtra("ALIGHT_TYPE", sAlightType);
        intent.putExtra("REGION", (TextUtils.isEmpty(sRegion) ? "" : sRegion));
        intent.putExtra("STATION_ID", (TextUtils.isEmpty(sStationId) ? "" : sStationId));
        intent.putExtra("STATION_ID_SUB", (TextUtils.isEmpty(sStationIdSub) ? "" : sStationIdSub));
        intent.putExtra("STATION_QR", (TextUtils.isEmpty(sStationQr) ? "" : sStationQr));
        intent.putExtra("STATION_NAME", (TextUtils.isEmpty(sStationName) ? "" : sStationName));
        intent.putExtra("STATION_AREA", (TextUtils.isEmpty(sArea) ? "" : sArea));
        intent.putExtra("STATION_TYPE", (TextUtils.isEmpty(sType) ? "" : sType));
        intent.putExtra("STATION_TEMP", (TextUtils.isEmpty(sStationTemp) ? "" : sStationTemp));

        intent.putExtra("START_LAT_X", startLatitude);
        intent.putExtra("START_LONG_Y", startLongitude);
        intent.putExtra("TARGET_LAT_X", targetLatitude);
        intent.putExtra("TARGET_LONG_Y", targetLongitude);

        intent.putExtra("CURRENT_LAT_X", latitude);
        intent.putExtra("CURRENT_LONG_Y", longitude);
        intent.putExtra("ALL_DISTANCE", allDistanceArrayDf);
        intent.putExtra("ALIGHT_DISTANCE", distanceArrayDf);
        intent.putExtra("SPEED", speedKmh);

        //FLAG_UPDATE_CURRENT - extra 업데이트
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String contentText = null;
        String tickerStr = null;
        Logger.i(TAG, "StationAlightService.java ** showNotification " + "# :" + startLatitude + " : " + startLongitude + " : " + latitude + " : " + longitude + " : startTime " + startTime);

        // The "searching" text appears only before the first fix and only when no start was
        // supplied.
        if (startTime == -1 && (startLatitude == 0 || startLongitude == 0)) {
            contentText = getString(R.string.msg_my_location) + " " + getString(R.string.msg_searching);
            tickerStr = getString(R.string.msg_my_location) + " " + getString(R.string.msg_searching);
        } else {
            contentText = statusPrefix + getString(R.string.msg_total_distance) + allDistanceArrayDf + ", " + getString(R.string.msg_alarm_distance) + from_preference + "m";
            tickerStr = statusPrefix + getString(R.string.msg_total_distance) + allDistanceArrayDf + " [" + sStationName + "-" + sStationQr + "]";
        }


        // Built on the "AlightLocationService" channel; it is ongoing and not auto-cancelled, so
        // it stays until it is replaced.
        notificationBuilder = new NotificationCompat.Builder(context, "AlightLocationService");
        notificationBuilder
                .setContentTitle(statusPrefix + "[" + getString(R.string.msg_alight) + "] " + sStationName + "-" + sStationQr)
                .setContentText(contentText)
                .setTicker(tickerStr)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);

        Logger.i(TAG, "StationAlightService.java ** showNotification " + "# :sAlightType " + sAlightType + " : " + contentText+" :"+tickerStr);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("")
                .bigText(statusPrefix + "[" + getString(R.string.msg_alight) + "] " + sStationName + "-" + sStationQr + "\n\n" + contentText)
                .setSummaryText(sStationName));
        // Every branch posts under the same id, so each post replaces the one notification.
        // Because the type is reset to "" at the end of this method, later calls that leave it
        // empty match no branch and post nothing. In onLocationChanged only the first fix ("1")
        // and reaching the alarm distance ("-2") post anything.
        if ("0".equals(sAlightType)) {
            Logger.i(TAG, "StationAlightService.java ** showNotification " + "# :sAlightType 000000000");
            notificationManager.notify(999991234, notificationBuilder.build());
        } else if ("1".equals(sAlightType)) {
           Logger.i(TAG, "StationAlightService.java ** showNotification " + "# :sAlightType 111111111");
            notificationManager.notify(999991234, notificationBuilder.build());
        } else if ("-1".equals(sAlightType)) { // 서비스 종료
            // "-1" is posted as dismissable, since tracking is being stopped.
            notificationBuilder.setAutoCancel(true);
            notificationManager.notify(999991234, notificationBuilder.build());
        } else if ("-2".equals(sAlightType)) { // 특정위치 도달

            // Used in the text built just below and then cleared at the end of this method.
            statusPrefix = " [" + getString(R.string.msg_alight_station_end) + "] ";

            notificationBuilder.setContentTitle("[" + getString(R.string.msg_alight) + "] " + getString(R.string.msg_alarm_distance) + from_preference + "m, " + sStationName + "-" + sStationQr)
                    .setContentText(getString(R.string.msg_remain_distance) + distanceArrayDf + statusPrefix + getString(R.string.msg_move_speed) + speedDf + ", " + getString(R.string.msg_total_distance) + allDistanceArrayDf)
                    .setTicker(statusPrefix + getString(R.string.msg_total_distance) + allDistanceArrayDf + ", " + getString(R.string.msg_remain_distance) + distanceArrayDf + ", " + getString(R.string.msg_move_speed) + speedDf + " [" + sStationName + sStationQr + "]")
                    .setAutoCancel(true);

            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("")
                    .bigText("[" + getString(R.string.msg_alight) + "] " + getString(R.string.msg_alarm_distance) + from_preference + "m, " + sStationName + "-" + sStationQr + "\n\n" + getString(R.string.msg_remain_distance) + distanceArrayDf + statusPrefix + getString(R.string.msg_move_speed) + speedDf + ", "  + getString(R.string.msg_total_distance) + allDistanceArrayDf)
                    .setSummaryText(sStationName));

            // isFirst is true only when called from onStartCommand. In that case the alarm is
            // posted silently, with no vibration, and updates stay registered.
            if (isFirst) {
                Logger.i(TAG, "StationAlightService.java | showNotification (line 646) | " + "최초수행");
                notificationManager.notify(999991234, notificationBuilder.build());
            } else {
                Logger.i(TAG, "StationAlightService.java | showNotification (line 646) | " + "2번째 수행");
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                Notification notification = notificationBuilder.build();
                // FLAG_INSISTENT makes the alarm sound repeat until the notification is cancelled
                // or opened.
                notification.flags |= Notification.FLAG_INSISTENT;
                notificationManager.notify(999991234, notification);

                // 진동설정
                startVibration();

                // Only location updates stop here; the service and the vibration thread keep
                // running until stopTracking sets isRunning to false.
                closeGPS();// GPS 종료
            }
        }
        // Reset after every call, so each later post needs a caller or the alarm check to set a
        // type again.
        sAlightType = "";
        statusPrefix = "";

        Logger.i(TAG, "StationAlightService.java ** showNotification " + "# :end");
    }

    /**
     * Each call starts a thread that asks for a 2000 ms buzz and then sleeps 5000 ms, which gives
     * one buzz about every 5 s. The loop checks isRunning only between sleeps, so it stops at most
     * about 5 s after stopTracking.
     */
    private void startVibration() {
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    //vibrator 객체 정상유무 확인
                    if(vibrator != null) {
                        vibrator.vibrate(2000);
                    }
                    Logger.i(TAG, "loadVibrate AFTER 슬립 이전 " + isRunning);
                    SystemClock.sleep(5000);
                    Logger.i(TAG, "loadVibrate AFTER 슬립 이후 " + isRunning);
                }
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status changes are only logged.
        Logger.i(TAG, "StationAlightService.java ** onStatusChanged " + "# :" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling a provider only logs; tracking does not restart by itself.
        Logger.i(TAG, "StationAlightService.java ** onProviderEnabled " + "# :" + provider);

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Fires for whichever registered provider (GPS or network) is switched off. It ends
        // tracking unless only the network provider went off while GPS stays on.
        Logger.i(TAG, "StationAlightService.java ** onProviderDisabled " + "# :" + provider);
        // With GPS still on, getLocation runs again to keep the GPS registration.
        if (LocationManager.NETWORK_PROVIDER.equals(provider) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocation();
            return;
        }
        // GPS가 OFF 된 경우 알림 후 서비스 종료
        STATION_ID = "";
        STATION_ID_SUB = "";
        STATION_QR = "";
        // With "-1" the next call posts a dismissable notification, unless the remaining distance
        // is already below the alarm distance; in that case showNotification switches to the alarm
        // branch.
        sAlightType = "-1";
        statusPrefix = "[GPS가 OFF 되었습니다] ";

        showNotification(context, false);

        // Stops vibration, updates, the wake lock and the service itself.
        stopTracking();
    }

    /**
     * Clearing isRunning ends the vibration loop, updates are removed and the wake lock is
     * released. stopSelf then leads to onDestroy, which runs this again; the null wake lock skips
     * the second release.
     */
    private void stopTracking() {
        Logger.i(TAG, "StationAlightService stopTimer >>> isRunning " + isRunning);
        isRunning = false;
        closeGPS();// GPS 종료
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Repeats the stop steps; closeGPS and the wake-lock null check keep the repeat from
        // releasing the lock twice.
        super.onDestroy();
        Logger.i(TAG, "StationAlightService.java ** onDestroy " + "# :onDestroy");

        stopTracking();//서비스 종료
        isRunning = false;
        closeGPS();// GPS 종료
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
