/*
 * Runs in the background while a rider travels toward a chosen stop: it tracks position through
 * fused location updates from a GoogleApiClient and warns when the stop is close. onStartCommand
 * stores the start intent, posts a start notification, builds the location request and connects
 * the client. onConnected then requests updates, and each fix passes through onLocationChanged and
 * updateLocation into showNotification. Start, target, current and previous positions, the three
 * distances and the speed are fields shared by these methods. When the remaining distance drops
 * below the ALIGHT_DISTANCE preference, the service raises an alarm and stops updates; a separate
 * GPS listener reports the provider being switched off.
 */
package com.bravitra.agplove53.y2014.jinjubus.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.StationAlightDialog;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.NotificationChannelUtil;

import java.util.Arrays;

/**
 *<pre>
 * [시스템 연계 백그라운드 서비스]
 * 하차 할 역에 대한 정보를 수신할때 시작되는 백그라운드 서비스
 *</pre>
 */
public class StationAlightLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Tag for every log call in the service, including those made from its inner classes.
	 */
	public static String TAG = "StationAlightLocationService";

	/**
	 * Created once in onCreate from the application context with empty text.
	 */
	public static Toast mToast = null; // 토스트

	/**
	 * Built lazily by buildGoogleApiClient and reset to null by stopLocationUpdates, so the next
	 * start builds a fresh client.
	 */
	protected GoogleApiClient googleApiClient;

	/** Represents a request for location updates */
	protected LocationRequest locationRequest;

	/**
	 * Used as the update interval only when the alert distance is above 1000 m.
	 */
	private static final long MAX_INTERVAL_MS = 30000;     // 30초에 한번 바뀌는 간격
	/**
	 * Fused updates never arrive more often than every 5 s, even if another app asks for faster
	 * ones.
	 */
	private static final long FASTEST_INTERVAL_MS = 5000;  // 5초에 한번 가장 빠른 간격
	/**
	 * Fused updates are delivered only after the device has moved at least 30 m.
	 */
	private static final long MIN_DISPLACEMENT_M = 30;    // 30M 움직일때 마다.

	// 사용 설정 값//
	SharedPreferences prefs; // 설정 정보 셋 //

	// 다른 클라스에서 접근 처리..가능~~~~~~~~//
	public class LocalBinder extends Binder {

		/**
		 * Returns the outer service instance, so a bound client can call its public methods
		 * directly.
		 */
		public StationAlightLocationService getServerInstance() {
			Logger.i(StationAlightLocationService.TAG, "LocalBinder.java | getServerInstance (line 39) | = ");

			return StationAlightLocationService.this;
		}
	}

	/**
	 * The same binder instance is returned by onBind for every bind request.
	 */
	IBinder binder = new LocalBinder();
	/************************************************************************************************
	 *  LOCAL VARIABLES
	 ***********************************************************************************************/
	int alightDistance;
	// 배터리 정보 WAKELOCK //
	android.os.PowerManager.WakeLock wakeLock = null;

	// 시작:처리용 notification
	String notificationChannelId = "";

	/**
	 * Holds the last non-null start intent; it supplies the target coordinates and the station
	 * extras shown in every notification.
	 */
	Intent inputIntent = null; // 값을 받아오자

	// locationmanager
	LocationManager locationManager = null;

	/**
	 * Reset to true on each non-null start, so the next fix sets new start and target points.
	 */
	boolean firstLocation = true; // 처음 한번만 녹화하자.

	// gps listner
	GpsLocationListener gpsListener;

	/**
	 * Copies only the latitude and longitude of the first fix.
	 */
	Location startLocation; // 시작 위치 정보
	Location targetLocation; // 하차를 희망하는 역 정보
	Location currentLocation; // 현재 위치 정보값
	Location previousLocation; // 이전 위치 정보값

	/**
	 * Straight-line metres from start to target, fixed once the first fix has set both points.
	 */
	double totalDistance; // 시작지점부터 도착지점까지의 거리
	double movedDistance; // 출발지점에서 현재까지 이동한 거리
	double remainDistance; // 현재지점로 부터 도착지 까지 남은거리

	MediaPlayer mediaPlayer;

	/**
	 * Speed in km/h from the latest fix, or 0 when it could not be computed.
	 */
	double speed = 0.00;

	// 진동을 위한 변수
	Vibrator vibrator = null;

	/**
	 * Prepares the notification channel, the wake lock, the preferences and the databases before
	 * any start command is handled.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(TAG, "StationAlightLocationService.java ddddd | onCreate (line 65) | = ");

		// Below Android O the channel id stays empty, and showNotification passes that empty id to
		// its builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Logger.i(TAG, "StationAlightLocationService.java | onCreate (line 87) | = ");
			notificationChannelId = "AlightLocationService";
			NotificationChannelUtil.userAlightLocationCreateNotificationChannel(this, notificationChannelId);
			// 999991234 is also the id that showNotification uses when it posts, so each update
			// replaces the same notification.
			NotificationChannelUtil.userStartForeground(this, notificationChannelId, 999991234);
		}

		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// 이 서비스가 실행중인 동안은 CPU가 멈추지 않도록 한다.
		if (wakeLock == null) { //중복 체크
			Logger.i(TAG, "StationAlightLocationService.java ddddd | onCreate (line 71) | 깨어있음 on 적용함... = ");
			// PowerManager.WakeLock : CPU가 빠지지는 않지만 screen off 나 keyboard disable은 일어날수 있다. ..
			PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off; only
			// stopLocationUpdates releases it.
			wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StationAlightLocationService");
			wakeLock.acquire();
		}

		// Preference file read for ALIGHT_DISTANCE by both createLocationRequest2 and
		// updateLocation.
		prefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE);

		// These MainActivity static flags are shared with the activity; the service opens each
		// database only when the activity has not already done so, and stores the result of dbOpen
		// in the flag.
		if(!MainActivity.isInfoOpen) {
			// 데이터베이스에서 설정정보 가져오기..
			MainActivity.dbInfoHelper = new DbInfo(getApplicationContext());
			MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
		}

		if(!MainActivity.isUserOpen) {
			// 데이터베이스에서 설정정보 가져오기..
			MainActivity.dbUserHelper = new UserDbHelper(getApplicationContext());
			MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
		}
	} // end onCreate()//


	/**
	 * The order matters: the intent is stored first so that the start notification can show the
	 * station, then fused updates and the GPS listener are started.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// A null intent keeps the previous inputIntent and firstLocation, so tracking continues
		// against the same target.
		if (intent != null) {
			Logger.i(TAG, "StationAlightLocationService.java | onStartCommand (line 86) | = ");
			this.inputIntent = intent;
			firstLocation = true;
		} else {
			Logger.i(TAG, "StationAlightLocationService.java | onStartCommand (line 89) | = null");
		}

		if (wakeLock == null) {
			PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StationAlightLocationService");
			wakeLock.acquire();
		}

		// notification ('시작')
		showNotification(this, "1");

		// Builds the location request and connects; updates start only later, from onConnected.
		onInitGoogleApiClient();

		// Called after the fused setup; it registers a GPS listener that is used to notice the
		// provider being switched off.
		startGpsUpdates();

		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so the target survives.
		return START_REDELIVER_INTENT;
	}



	/**
	 * Picks the update interval from the alert distance, with 1000 m when the preference is unset:
	 * 80 m gives 6000 ms, 300 m gives 10000 ms, 1000 m gives 15000 ms and 2000 m gives 30000 ms.
	 * The interval is fixed when the client connects; later preference changes affect only the
	 * arrival threshold.
	 */
	protected void createLocationRequest2() {
		Logger.i(TAG, "createLocationRequest()");
		locationRequest = LocationRequest.create();// 위치 정보 요청 객체 생성

		// setInterval() 주기와 이 주기 둘중에 하나를 만족하면..업데이트된다.. 이때 가장 빠른 업데이트 주기 설정 ...
		locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
		//요청정보가 정확도를 확보하고 있는 상태..
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setSmallestDisplacement(MIN_DISPLACEMENT_M); // 가장 작은 단위 변경값 설정

		int alightDis = prefs.getInt("ALIGHT_DISTANCE", 1000); 	// 알림거리 설정
		// 알림거리에 따라서 업데이트 주기를 조절한다.

		if(alightDis <= 100) {
			// 100 M 이하 => 6초
			locationRequest.setInterval(6000);

		} else if (alightDis > 100 && alightDis <= 500) {
			// 500 M 이하 => 10초
			locationRequest.setInterval(10000);

		} else if (alightDis > 500 && alightDis <= 1000) {
			// 1000 M 이하 => 15초
			locationRequest.setInterval(15000);

		} else {
			locationRequest.setInterval(MAX_INTERVAL_MS);
		}
	}

	/**
	 * 위치 요청을 설정하고 GoogleApiClient 에 연결한다.
	 */
	public void onInitGoogleApiClient() {    //api 클라이언트 초기화 설정...
		// location request 설정...
		createLocationRequest2();

		// From API 23 fine location must be granted at run time; if it is not, the "-3"
		// notification is posted, which also calls stopLocationUpdates and releases the wake lock.
		if (Build.VERSION.SDK_INT >= 23) { //권한 체크 필요
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// An existing client is only reconnected; it already has this service registered
				// as its callbacks.
				if (googleApiClient == null) {
					buildGoogleApiClient();
				} else {
					googleApiClient.connect();
				}

			} else {
				Logger.i(TAG, "StationAlightLocationService.java | onInitGoogleApiClient (line 122) | = ");
				// 알림으로 gps 권한설정화면으로 갈수 있게끔...//
				showNotification(this, "-3");
			}

		} else {
			if (googleApiClient == null) {
				buildGoogleApiClient();
			} else {
				googleApiClient.connect();
			}
		}

	}

	/**
	 * Drops any earlier listener first, so repeated start commands do not stack listeners. The GPS
	 * registration uses a 600000 ms interval and a 10000 m distance, and its fixes are only
	 * logged. Its purpose is the onProviderDisabled callback. If GPS is already off, nothing is
	 * registered. Any exception is printed and ignored.
	 */
	private void startGpsUpdates() {
		Logger.i(TAG, "StationAlightLocationService.java | setGpsStatus (line 149) | = ");

		// gps 셋팅작업...

		try {
			if (locationManager != null && gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}
			gpsListener = new GpsLocationListener();
			locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			// Either coarse or fine permission is enough here, unlike onInitGoogleApiClient, which
			// requires fine location.
			if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				Logger.i(TAG, "StationAlightLocationService.java | setGpsStatus (line 147) | = ");
				// 알림으로 gps 권한설정화면으로 갈수 있게끔...//
				showNotification(this, "-3");

			} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {   //gps 가 설정되어 있는 상태
				Logger.i(TAG, "StationAlightLocationService.java | checkLocationServicesStatusGps (line 194) | = ");

				// 배터리 소모를 감안해야 하므로.. 긴 주기로 잡는다. //
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 10000, gpsListener);    // 위치 추적 시작

			} else {
				Logger.i(TAG, "StationAlightLocationService.java | checkLocationServicesStatusGps (line 197) | = ");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.i(TAG, "StationAlightLocationService.java | setGpsStatus (line 160) | = ");
	}



	/**
	 * Connecting is asynchronous; the result arrives later through onConnected or
	 * onConnectionFailed on this service.
	 */
	protected synchronized void buildGoogleApiClient() {
		Logger.i(TAG, "Building GoogleApiClient");

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		googleApiClient.connect();
	}


	/**
	 * Runs when a GoogleApiClient object successfully connects.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.i(TAG, "StationAlightLocationService.java | onConnected (line 202) | = ");

		if (Build.VERSION.SDK_INT >= 23) { //권한 체크 필요
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				//성공시... locationRequest 설정이 적용됨//
				Logger.i(TAG, "StationAlightLocationService.java | startLocationUpdates (line 109) | = ");
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

			} else {
				Logger.i(TAG, "StationAlightLocationService.java | onConnected (line 208) | = ");
				// 알림으로 gps 권한설정화면으로 갈수 있게끔...//
				showNotification(this, "-3");
			}

		} else {
			Logger.i(TAG, "StationAlightLocationService.java | startLocationUpdates (line 118) | = ");
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

		}
	}

	/**
	 * Callback that fires when the location changes.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Logger.i(TAG, "StationAlightLocationService.java | onLocationChanged (line 269) | = ");

		if (location != null) {
			updateLocation(location);
		} else {
			Logger.d(TAG, "location is null ...............");
		}
	}

	/**
	 * 위치값으로 거리, 속도를 계산하고 알림을 갱신한다.
	 */
	private void updateLocation(final Location location) {
		Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 278) | = " + firstLocation);
		currentLocation = location; // 현재 위치 정보

		Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 270) | = " + location);

		if (inputIntent == null) {
			Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 271) | = ");
		} else {
			Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 273) | = ");
		}

		if (firstLocation) {
			// 여기서 startLocation 값을 최초설정하고
			firstLocation = false;
			// The copy has no time set, so speed is worked out from previousLocation, never from
			// startLocation.
			startLocation = new Location("startLocation");
			startLocation.setLatitude(currentLocation.getLatitude());
			startLocation.setLongitude(currentLocation.getLongitude());

			previousLocation = currentLocation; // 이 값도 최초 시작지점부터 초기화 하자...

			// targetLocation 도 설정을 해줘야 하는데....
			targetLocation = new Location("targetLocation");

			// The target comes from the TARGET_LAT_X and TARGET_LONG_Y extras, with 0 when a key
			// is missing.
			if (inputIntent != null) {
				Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 297) | inputIntent가 값이 있다.= ");
				targetLocation.setLatitude(inputIntent.getExtras().getDouble("TARGET_LAT_X", 0));
				targetLocation.setLongitude(inputIntent.getExtras().getDouble("TARGET_LONG_Y", 0));
			} else {
				Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 301) | inputIntent가 null이다 = ");
				// Without a start intent the target is the first fix itself, so on that fix the
				// remaining distance is 0, which is below any positive threshold, and the fix is
				// treated as an arrival ("-2").
				targetLocation = currentLocation;
			}
		} // first location End//

		// 값 셋팅//
		totalDistance = startLocation.distanceTo(targetLocation); // 나의 하차희망 총거리 값..
		// All three values are straight-line metres, so total minus moved generally differs from
		// remaining. For example, with the target 1000 m east of the start and the current point
		// 300 m north of the start, moved is 300 and remaining is about 1044, while total minus
		// moved is 700.
		movedDistance = startLocation.distanceTo(currentLocation); // 나의 이동한 총거리 값...
		remainDistance = targetLocation.distanceTo(currentLocation); // 나의 하차지점의 남은거리....

		Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 298) | 서로 다른 결과값이 나온다..잘모르겠다. = 직접 빼기를 해봄= " + (totalDistance - movedDistance) + " / distanceTo 적용하여 계산= "
				+ remainDistance);

		double nCurSpeed = 0;
		if (location.hasSpeed()) {
			Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 301) | 스피드가 나왔다. = " + location);
			// getSpeed is in m/s; multiplying by 3.6 gives km/h, so 10 m/s becomes 36 km/h.
			nCurSpeed = location.getSpeed() * 3.6; // 속도:km/h
		} else {
			Logger.i(TAG, "StationAlightLocationService.java | makeNotification (line 307) | = 스피드가 안나온다..");
			double nDistance = previousLocation.distanceTo(currentLocation); // 직전스텝 이동거리와 현재위치로 부터 이동거리 구하기(미터)
			long nTimeDiff = location.getTime() - previousLocation.getTime(); // 직전스텝 시간과 현재시간의 차(밀리초)
			// nTimeDiff / 1000.0 keeps fractional seconds. Example: 150 m over 12,500 ms gives
			// 12.5 s, 150 / 12.5 = 12 m/s, times 3.6 = 43.2 km/h. On the first fix previous and
			// current are the same point, so 0 / 0 gives NaN, which the check below maps to 0.
			nCurSpeed = (nDistance / (nTimeDiff / 1000.0)) * 3.6; // 속도계산은 좌표간 거리를 시간으로 나눈 값에 3.6을 곱해주면 시속으로 변경된다
			Logger.i(TAG, "\nStationAlightLocationService.java | makeNotification (line 310) | = 단계별이동거리(속도계산용) = " + nDistance + " / 단계별이동시간(밀리초) = " + nTimeDiff + " // 이동속도 = " + speed + "\n ");
		}

		try {
			// NaN and infinite results are replaced with 0 here; any other result goes into
			// speed as it is.
			if (Double.isNaN(nCurSpeed) || Double.isInfinite(nCurSpeed)) {
				speed = 0.00;
			} else {
				speed = nCurSpeed;
			}
		} catch (Exception e) {
			e.printStackTrace();
			speed = 0.00;
		}

		Logger.i(TAG, "확인용 전체거리 = " + totalDistance + " 이동거리 = " + movedDistance + " 남은거리 = " + remainDistance + ", 직접 남은거리 계산 = " + (totalDistance - movedDistance) + " / 이동속도 = " + speed);

		String sAlightType = "";

		// 알림거리 내에 도달했는지 알림문자 띄우기 위한 처리
		alightDistance = prefs.getInt("ALIGHT_DISTANCE", 1000);
		// The comparison is strict: with the default 1000, a remaining 1000.0 m is not an arrival
		// but 999.9 m is.
		if (remainDistance < alightDistance) {
			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 361) | = 근처에 도착했다.");
			sAlightType = "-2";
		}

		// For an ordinary fix the type is empty. showNotification then posts nothing and only
		// broadcasts the new values.
		showNotification(getApplicationContext(), sAlightType);

		// 그다음 prev 지점 설정... 이게 speed 때문에 필요함
		previousLocation = currentLocation;

	} // updateLocation() END//

	/**
	 * 알림.처리
	 */
	private void showNotification(final Context context, final String sAlightType) {
		Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 353) | = sAlightType " + sAlightType);

		// Distances and speed are formatted with the ".00" pattern before they go into the texts
		// and extras.
		String sAllDistance = CommonUtil.decimailDistance(totalDistance, ".00"); // 총거리
		CommonUtil.decimailDistance(movedDistance, ".00"); // 이동거리
		String sRemainDistance = CommonUtil.decimailDistance(remainDistance, ".00"); // 남은거리
		String sSpeed = CommonUtil.decimailDoubleSpeed(speed, ".00");    // 이동속도

		String gsRegion = "";
		String gsStationId = "";
		String gsStationIdSub = "";
		String gsQr = "";
		String gsStationName = "";
		String gsStationArea = "";
		String gsStationType = "";
		String gsStationTemp = "";

		// Without a start intent all station fields stay empty, so titles show only "-".
		if (inputIntent != null) {
			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 357) | = ");
			gsRegion = inputIntent.getExtras().getString("REGION", "");
			gsStationId = inputIntent.getExtras().getString("STATION_ID", "");
			gsStationIdSub = inputIntent.getExtras().getString("STATION_ID_SUB", "");
			gsQr = inputIntent.getExtras().getString("STATION_QR", "");
			gsStationName = inputIntent.getExtras().getString("STATION_NAME", "");
			gsStationArea = inputIntent.getExtras().getString("STATION_AREA", "");
			gsStationType = inputIntent.getExtras().getString("STATION_TYPE", "");
			gsStationTemp = inputIntent.getExtras().getString("STATION_TEMP", "");
		} else {
			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 366) | = ");
		}

		// 하차할 지점에 대한 Dialog//
		Intent intent = new Intent(getApplicationContext(), StationAlightDialog.class);

		// With CLEAR_TOP, an existing dialog activity in the task is brought to the front, and the
		// activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("CALL_CLASS", "SERVICE");

		intent.putExtra("ALIGHT_TYPE", sAlightType);

		intent.putExtra("REGION", TextUtils.isEmpty(gsRegion) ? "" : gsRegion);
		intent.putExtra("STATION_ID", TextUtils.isEmpty(gsStationId) ? "" : gsStationId);
		intent.putExtra("STATION_ID_SUB", TextUtils.isEmpty(gsStationIdSub) ? "" : gsStationIdSub);
		intent.putExtra("STATION_QR", TextUtils.isEmpty(gsQr) ? "" : gsQr);
		intent.putExtra("STATION_NAME", TextUtils.isEmpty(gsStationName) ? "" : gsStationName);
		intent.putExtra("STATION_AREA", TextUtils.isEmpty(gsStationArea) ? "" : gsStationArea);
		intent.putExtra("STATION_TYPE", TextUtils.isEmpty(gsStationType) ? "" : gsStationType);
		intent.putExtra("STATION_TEMP", TextUtils.isEmpty(gsStationTemp) ? "" : gsStationTemp);

		// 위치 정보 값..
		try {
			// Each coordinate is sent as 0 until the first fix sets it, as happens for the start
			// notification.
			intent.putExtra("START_LAT_X", startLocation == null ? 0 : startLocation.getLatitude());
			intent.putExtra("START_LONG_Y", startLocation == null ? 0 : startLocation.getLongitude());
			intent.putExtra("TARGET_LAT_X", targetLocation == null ? 0 : targetLocation.getLatitude());
			intent.putExtra("TARGET_LONG_Y", targetLocation == null ? 0 : targetLocation.getLongitude());
			intent.putExtra("CURRENT_LAT_X", currentLocation == null ? 0 : currentLocation.getLatitude());
			intent.putExtra("CURRENT_LONG_Y", currentLocation == null ? 0 : currentLocation.getLongitude());
			intent.putExtra("ALL_DISTANCE", sAllDistance);
			intent.putExtra("ALIGHT_DISTANCE", sRemainDistance);
			// Speed is sent as the raw double, while the distances are sent as formatted strings.
			intent.putExtra("SPEED", speed);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 오디오 및 진동 처리에 대해서 정하자...
		String gsPrefix = "";

		if ("1".equals(sAlightType)) {
			//시작
			gsPrefix = "[ " + getString(R.string.msg_dataing) + " ] ";

		} else if ("-1".equals(sAlightType)) {
			//gps off
			gsPrefix = "[ GPS가 OFF 되었습니다 ] ";

		} else if ("-2".equals(sAlightType)) {
			//하차 역 도착
			gsPrefix = "[ " + getString(R.string.msg_alight_station_end) + " ] ";

		} else if ("-3".equals(sAlightType)) {
			//마쉬멜로 버전 gps allow permission (권한확대/추가) not granted
			gsPrefix = getString(R.string.msg_gps_permission_allow) + " ";

		}

		// The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
		// its extras, so tapping the notification always opens the dialog with the latest values.
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 999999999, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String sContentText = gsPrefix + getString(R.string.msg_remain_distance) + sRemainDistance + " / " + getString(R.string.msg_total_distance) + sAllDistance + " / " + getString(R.string.msg_alarm_distance) + alightDistance + "m"; // 모두 몇미터
		String sTickerText = gsPrefix + getString(R.string.msg_total_distance) + sAllDistance + " [" + gsStationName + "-" + gsQr + "]"; // 모두 몇미터

		String sBigText = (TextUtils.isEmpty(gsPrefix) ? "\n" : gsPrefix + "\n\n") + getString(R.string.msg_remain_distance) + sRemainDistance + " / " + getString(R.string.msg_total_distance) + sAllDistance + " / " + getString(R.string.msg_move_speed)
				+ sSpeed + " / " + getString(R.string.msg_alarm_distance) + alightDistance + " m" + "\n\n" + gsStationName + " - " + gsQr;

		String sSummaryText = gsStationName + "-" + gsQr;
		String sTitle = "[" + getString(R.string.msg_alight) + "] " + gsStationName + "-" + gsQr;

		NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// api 26
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notificationChannelId);

		mBuilder.setContentTitle(sTitle)
				.setContentText(sContentText)
				.setTicker(sTickerText)
				.setOngoing(true)
				.setAutoCancel(false)
				.setContentIntent(pIntent)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);

		// 이게 알림창 . 펼쳐보면 나오는 그 적용
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().setBigContentTitle("") // bigTextStyle
				.bigText(sBigText)
				.setSummaryText(sSummaryText);

		mBuilder.setStyle(bigTextStyle);

		Uri notificationSound = null;
		long[] vibrate = null;
		// 0 이면 반복, -1 이면 반복 안함
		int isRepeat = -1; // 반복여부

		// The patterns list a delay, then the vibration and pause times in milliseconds: {0, 500,
		// 500} vibrates at once for 500 ms and then pauses for 500 ms.
		if ("1".equals(sAlightType)) {
			//시작
			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 423) | = ");
			vibrate = new long[]{0, 500, 500};
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		} else if ("-1".equals(sAlightType) || "-3".equals(sAlightType)) {
			// -1: gps Off
			// -3: 마shmallow permission allow gps setup not permission
			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 421) | = ");
			vibrate = new long[]{0, 2000, 1000};
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Stopping here also releases the wake lock; tracking resumes only after a new start
			// command.
			stopLocationUpdates();

		} else if ("-2".equals(sAlightType)) {
			//하차 역 도착...
			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 430) | = ");

			sTitle = "[" + getString(R.string.msg_alight) + "] " + getString(R.string.msg_alarm_distance) + alightDistance + "m, " + gsStationName + "-" + gsQr;
			sContentText = getString(R.string.msg_remain_distance) + sRemainDistance + " " + gsPrefix + getString(
					R.string.msg_move_speed) + sSpeed + ", " + getString(R.string.msg_total_distance) + sAllDistance;
			sTickerText = gsPrefix + " " + getString(R.string.msg_total_distance) + sAllDistance + ", " + getString(R.string.msg_remain_distance) + sRemainDistance + ", "
					+ getString(R.string.msg_move_speed) + sSpeed + " [" + gsStationName + "-" + gsQr + "]"; // 모두 몇미터

			mBuilder.setContentTitle(sTitle)
					.setContentText(sContentText)
					.setTicker(sTickerText);

			vibrate = new long[]{0, 2000, 1000};
			// The arrival uses the alarm sound type rather than the notification sound.
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

			// 진동 반복
			isRepeat = 0;

			stopLocationUpdates(); // 위치 획득 중지 처리..

		} else {
			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 552) | = 아무것도 없을때 처리");
		}

		if ("1".equals(sAlightType) || "-1".equals(sAlightType) || "-2".equals(sAlightType) || "-3".equals(sAlightType)) {
			// On Android O and later, notification sound and vibration come from the channel
			// settings, so the service plays them itself with its own player and vibrator.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (notificationSound != null) {
					startSound(notificationSound);
				}
				if (vibrate != null) {
					startVibrator(isRepeat, vibrate);
				}
			} else {
				if (notificationSound != null) {
					mBuilder.setSound(notificationSound);
				}

				if (vibrate != null) {
					mBuilder.setVibrate(vibrate);
				}
				// Below O, a repeating arrival uses FLAG_INSISTENT, which repeats the sound and
				// vibration until the notification is cancelled or opened. The early return skips
				// the broadcast at the end, so the broadcast is not sent twice.
				if (isRepeat == 0) {
					Notification mNoti2 = mBuilder.build();
					mNoti2.flags |= Notification.FLAG_INSISTENT;
					mNotiManager.notify(999991234, mNoti2);
					sendBroadcastMessage(intent);

					Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 586) | = ");
					return;
				}
			}

			Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 569) | = " + notificationChannelId + " 999991234");

			mNotiManager.notify(999991234, mBuilder.build());
		}

		// 어느 액티비티에서 받을수 있게끔... 전송...
		sendBroadcastMessage(intent);

		Logger.i(TAG, "StationAlightLocationService.java | showNotification (line 472) | = end");
	}

	// 브로트케스트 메소드...//
	private void sendBroadcastMessage(Intent intent) {
		Logger.i(TAG, "StationAlightLocationService.java | sendBroadcastMessage (line 457) | = ");

		Intent intenter = new Intent("LocationBroadcast"); // 브로트케스트 메소드...//
		intenter.putExtra("extra_Intent", intent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intenter);
	}

	/**
	 * Only onProviderDisabled acts: it posts "-1", which stops every update and releases the wake
	 * lock.
	 */
	public class GpsLocationListener implements android.location.LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			Logger.i(StationAlightLocationService.TAG, "StationAlightLocationService.java | onLocationChanged 999 (line 81) 사용하면 안됨..| = location= " + location);
		}

		// gps 상태값이 변경되었다.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Logger.i(StationAlightLocationService.TAG, "StationAlightLocationService.java | onStatusChanged 999 (line 87) CHANGED | = provider= " + provider + " / status=" + status);

		}

		@Override
		public void onProviderEnabled(String provider) {
			Logger.i(StationAlightLocationService.TAG, "StationAlightLocationService.java | onProviderEnabled 999 (line 93) GPS ON | provider= " + provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Logger.i(StationAlightLocationService.TAG, "StationAlightLocationService.java | onProviderDisabled 999 (line 99) GPS OFF | provider= " + provider);

			// gps가 off되었음. => 이제 gps 설정활성화하도록 notification 설정처리//
			showNotification(getApplicationContext(), "-1");
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		Logger.i(TAG, "StationAlightLocationService.java | onBind (line 57) | = ");
		return binder;
	}


	/*****************************************************************************************************
	 *   internalCommon
	 *****************************************************************************************************/

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "StationAlightLocationService.java | onDestroy (line 322) | = ");

		// 위치수신 중단.
		stopLocationUpdates();
		stopSound();
		stopVibrator();
	}

	/**
	 * Stops location updates.
	 */
	private void stopLocationUpdates() {
		Logger.i(TAG, "StationAlightLocationService.java | stopLocationUpdates (line 516) | 서비스를 모두 중지 시킨다.= ");

		if (googleApiClient != null && googleApiClient.isConnected()) {
			Logger.i(TAG, "StationAlightLocationService.java | stopLocationUpdates (line 498) | = ");
			googleApiClient.unregisterConnectionCallbacks(this);
			googleApiClient.unregisterConnectionFailedListener(this);
			try {
				Logger.i(TAG, "StationAlightLocationService.java | stopLocationUpdates (line 558) | = ");
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Logger.i(TAG, "StationAlightLocationService.java | stopLocationUpdates (line 564) | = ");
				googleApiClient.disconnect();
			}

			googleApiClient = null;
		} else if (googleApiClient != null) {
			googleApiClient.unregisterConnectionCallbacks(this);
			googleApiClient.unregisterConnectionFailedListener(this);
			googleApiClient.disconnect();
			googleApiClient = null;
		}

		// Nulling the manager lets startGpsUpdates skip its removal step next time.
		if (locationManager != null) {
			Logger.i(TAG, "StationAlightLocationService.java | stopLocationUpdates (line 507) | = ");
			locationManager.removeUpdates(gpsListener);
			locationManager = null;
		}

		// 깨어있음 해제
		if (wakeLock != null) {
			// The wake lock is acquired in onCreate and again in onStartCommand after a release,
			// and released only here.
			Logger.i(TAG, "StationAlightLocationService.java | stopLocationUpdates ddddd (line 512) | 깨어있음 off 적용함... release 처리.. ");
			wakeLock.release();
			wakeLock = null;
		}
	}


	/**
	 * Reconnects at once; onConnected then requests location updates again.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		Logger.i(TAG, "Connection suspended");
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Logger.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

	}

	/**
	 * SOUND PROC
	 */
	// Vibrate 함수....
	private void startVibrator(final int bRepeat, final long[] aPattern) {
		if (aPattern == null) {
			return;
		}
		if (!(aPattern.length > 0)) {
			return;
		}
		Logger.i(TAG, "StationAlightLocationService.java | startVibrator (line 668) | = 진동 시작=" + Arrays.toString(aPattern) + " , bRepeat=" + bRepeat);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (vibrator == null) {
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);    // Vibrate 생성..
			}
			vibrator.vibrate(VibrationEffect.createWaveform(aPattern, bRepeat));

		}
	}

	/**
	 * 진동을 중지한다.
	 */
	private void stopVibrator() {
		Logger.i(TAG, "StationAlightLocationService.java | stopVibrator (line 85) | 진동 중지= ");
		if (vibrator != null) {
			Logger.i(TAG, "StationAlightLocationService.java | stopVibrator (line 690) | = ");
			vibrator.cancel();
			vibrator = null;

		} else {
			Logger.i(TAG, "StationAlightLocationService.java | stopVibrator (line 694) | = ");
		}
	}

	/**
	 * Reuses one player, which is prepared asynchronously and started in onPrepared. When playback
	 * completes, stopSound releases the player, so the next call builds a new one. If a sound is
	 * still playing, the calling thread sleeps 2 s and the player is reset so that a new data
	 * source can be set. Any exception releases the player.
	 */
	private void startSound(final Uri notification) {
		Logger.i(TAG, "StationAlightLocationService.java aaaa| startSound (line 682) 소리 시작 | = " + notification);

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();

			// 리스너를 등록한다.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Logger.i(StationAlightLocationService.TAG, "StationAlightLocationService.java aaaa| onPrepared (line 679) | = ");
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Logger.i(StationAlightLocationService.TAG, "StationAlightLocationService.java aaaa| onCompletion (line 706) | = ");
							stopSound(); // 완료와 동시에 종료시킨다..

						} // onCompletion() END//
					}); // mediaPlayer.setOnCompletionListener END//
		}

		try {
			if (mediaPlayer.isPlaying()) {
				Logger.i(TAG, "StationAlightLocationService.java aaaa| startSound (line 694) | = 재생중이다.");
				SystemClock.sleep(2 * 1000); // 2초 동안 대기...
				mediaPlayer.pause();
				mediaPlayer.reset();
			}

			mediaPlayer.setDataSource(StationAlightLocationService.this, notification);
			mediaPlayer.prepareAsync(); // 비동기식 준비..
		} catch (Exception e) {
			e.printStackTrace(); // Sound... 중지용...
			stopSound();
		}

	}

	/**
	 * Stops and releases the player and then nulls it, so startSound builds a fresh one with its
	 * listeners.
	 */
	private void stopSound() {
		Logger.i(TAG, "StationAlightLocationService.java | stopSound (line 85) | = 소리 중지");
		if (mediaPlayer != null) {
			Logger.i(TAG, "StationAlightLocationService.java | stopSound (line 718) | = ");
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;

		} else {
			Logger.i(TAG, "StationAlightLocationService.java | stopSound (line 744) | = ");
		}
	}

}
