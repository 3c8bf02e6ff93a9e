/*
 * Shows the live arrival of one bus route at one stop as a small dialog-style activity, refreshes
 * it on a repeating timer and can start or stop one of the app's alarm services for that stop.
 * onCreate reads every station and route value from the launching intent, fills the header views
 * and, when called from an activity, claims a free alarm service slot. onResume starts a Timer
 * that, every MainActivity.AUTO_RELOAD seconds, runs a countdown AsyncTask and a fresh
 * StationRealFetchThread. The fetch thread parses arrivals into arrivalList and reports through
 * numbered messages to a main-thread Handler, whose ArrivalCallback writes the info views.
 * onPause, onDestroy and the end-alarm button tear the timer, thread and countdown down in the
 * same way.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService0;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService1;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService2;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService3;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService4;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService5;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService6;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService7;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService8;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService9;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule0;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule1;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule2;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule3;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule4;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule5;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule6;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule7;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule8;
import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceSchedule9;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so one onClick handles the background layout, both route rows
 * and both buttons, told apart by view id.
 */
public class StationRealDialog extends AppCompatActivity implements View.OnClickListener{

	public static String TAG = "StationRealDialog";
	
	/**
	 * "ACTIVITY" makes onCreate start an alarm service; "SERVICE" or anything else starts none.
	 */
	String callClass;
	/**
	 * "ONE" or "TWO" picks which of the two arrival slots of a BusInfo (the ...1 or ...2 getters)
	 * the dialog shows and hands to the alarm service.
	 */
	String callType ;
	
	String region, stationId, stationIdSub, stationName, stationQr, stationArea, stationType, stationTemp, stationOrd ;
	
	String routeType, routeNumber, routeNumberSub, routeId, routeIdSub, routeClass, routeDirection;
	
	/**
	 * arrivalYn "-1" marks the route as ended: onResume then shows the end text instead of
	 * refreshing, and a tap on the main layout is ignored; alarmTypeYn "Y" keeps startAlarmService
	 * from starting anything.
	 */
	String alarmTypeYn, arrivalYn;
	
	TextView stationNameView;
	TextView stationQrView;
	TextView stationAreaView;
	TextView stationTypeView;
	
	TextView routeNumberView;
	TextView routeNumberSubView;
	TextView routeCategoryView;
	TextView routeAreaView;
	TextView routeDestNameView;
	
	TextView info11View;
	TextView info12View;
	TextView info13View;
	TextView info14View;
	TextView info15View;
	
	TextView countView;
	
	LinearLayout mainLayout;
	LinearLayout linearLayout;
	RelativeLayout route1Layout;
	RelativeLayout route2Layout;
	
	ProgressBar loadingBar;
	ProgressBar progressBar;
	
	Button alarmEndButton;
	Button closeButton;
	
	/**
	 * Slot code of the alarm service tied to this dialog: 900000 to 999999 for AlarmService0 to 9
	 * and 700000 to 799999 for AlarmServiceSchedule0 to 9. It is also the notification id
	 * cancelled in resetAlarm, and it stays 0 when the intent does not carry it.
	 */
	int alarmServiceClassName;
	
	ProgressDialog progressDialog;
	
	/**
	 * Replaced by the fetch thread on each successful parse and read on the main thread when
	 * message 10 arrives, so the handler sees the list from the latest fetch that finished.
	 */
	ArrayList<BusInfo> arrivalList = new ArrayList<>();
	
	boolean active = false;
	
	/**
	 * refreshTimer and refreshTask are always cancelled and nulled as a pair before a new pair is
	 * made, so at most one refresh schedule is live.
	 */
	Timer refreshTimer;
	TimerTask refreshTask;
	CallCountTask countTask;

	/**
	 * Static and shared, so a new message replaces the text of the toast already on screen through
	 * setText instead of queuing another toast.
	 */
	public static Toast mToast;
	
	/**
	 * Written by the fetch thread and by the timeout branch, read by the message-100 branch. Stop
	 * paths clear it before interrupting so a deliberate stop blanks the views without a toast.
	 */
	String errorMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_real_dialog);
		// Keeps a tap outside the dialog window from closing the activity; only the two buttons
		// and the back key close it.
		this.setFinishOnTouchOutside(false);
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		Logger.info(TAG, "StationRealDialog onCreate");
		// The window is fixed at 360 dp converted to pixels for this screen, with its height
		// following the content.
		int iWidth = CommonUtil.getDpToPixel(this, 360);
		Logger.info(TAG, "iWidth " + iWidth);
		
		getWindow().setLayout(iWidth, LayoutParams.WRAP_CONTENT);
		
		Intent intent = getIntent();
		
		// Every field below comes from string extras, so any extra the caller left out is null
		// here and is forwarded as null in the intents this class builds.
		callClass = intent.getStringExtra("CALL_CLASS");
		callType = intent.getStringExtra("CALL_TYPE");
		
		region = intent.getStringExtra("REGION");
		stationId = intent.getStringExtra("STATION_ID");
		stationIdSub = intent.getStringExtra("STATION_ID_SUB");
		stationName = intent.getStringExtra("STATION_NAME");
		stationQr = intent.getStringExtra("STATION_QR");
		stationArea = intent.getStringExtra("STATION_AREA");
		stationType = intent.getStringExtra("STATION_TYPE");
		stationTemp = intent.getStringExtra("STATION_TEMP");
		stationOrd = intent.getStringExtra("STATION_ORD");
		
		routeType = intent.getStringExtra("ROUTE_TYPE");
		routeNumber = intent.getStringExtra("ROUTE_NUMBER");
		routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
		routeId = intent.getStringExtra("ROUTE_ID");
		routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
		routeClass = intent.getStringExtra("ROUTE_CLASS");
		routeDirection = intent.getStringExtra("ROUTE_DIRECTION");
		routeArea = intent.getStringExtra("ROUTE_AREA");
		routeTemp = intent.getStringExtra("ROUTE_TEMP");
		
		alarmTypeYn = intent.getStringExtra("ALARM_TYPE_YN");
		arrivalYn = intent.getStringExtra("ARRIVAL_YN");
		// Defaults to 0 when absent; resetAlarm treats 0 as no known slot and returns without
		// stopping anything.
		alarmServiceClassName = intent.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0);
		
		Logger.info(TAG, "StationRealDialog.java_onCreate(184) :sAlarmServiceClassName " + alarmServiceClassName);

		stationNameView = (TextView) findViewById(R.id.tvStationName);
		stationQrView = (TextView) findViewById(R.id.tvStationQr);
		stationAreaView = (TextView) findViewById(R.id.tvStationArea);
		stationTypeView = (TextView) findViewById(R.id.tvStationType);
		
		routeNumberView = (TextView) findViewById(R.id.tvRouteNumber);
		routeNumberSubView = (TextView) findViewById(R.id.tvRouteNumberSub);
		routeCategoryView = (TextView) findViewById(R.id.tvRouteCategory);
		routeAreaView = (TextView) findViewById(R.id.tvRouteArea);
		routeDestNameView = (TextView) findViewById(R.id.tvRouteDestName);
		
		countView = (TextView) findViewById(R.id.tvCount);
		
		// Each optional part carries its own separating space or brackets only when it is present,
		// so missing parts leave no stray blanks. For example, an empty stationQr still gives "[ "
		// + region name + " ] ".
		String sRegion = CommonUtil.getRegionName(region);
		String sStationQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
		String sStationArea = TextUtils.isEmpty(stationArea) ? "" : stationArea + " ";
		String sStationType = TextUtils.isEmpty(stationType) ? "" : CommonUtil.getStationTypeName(stationType) + " ";
		String sRouteType = TextUtils.isEmpty(routeType) ? "" : "[" + CommonUtil.getRouteTypeName(routeType) + "] ";
		String sRouteArea = TextUtils.isEmpty(routeArea) ? "" : " " + routeArea;
		
		stationNameView.setText(stationName);
		stationQrView.setText("[ " + sRegion + sStationQr + " ] ");
		stationAreaView.setText(sStationArea);
		stationTypeView.setText(sStationType);
		
		routeNumberView.setText(routeNumber);
		routeNumberView.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(routeType)));
		// The route sub-number, category and destination views are cleared here and are not filled
		// anywhere else in this class.
		routeNumberSubView.setText("");
		routeCategoryView.setText("");
		routeAreaView.setText(sRouteArea);
		routeDestNameView.setText("");
		
		info11View = (TextView) findViewById(R.id.tvInfo11);
		info12View = (TextView) findViewById(R.id.tvInfo12);
		info13View = (TextView) findViewById(R.id.tvInfo13);
		info14View = (TextView) findViewById(R.id.tvInfo14);
		info15View = (TextView) findViewById(R.id.tvInfo15);
		
		
		mainLayout = (LinearLayout) findViewById(R.id.LLMain1);
		// A tap on the main layout restarts the refresh at once; see the LLMain1 case in onClick.
		mainLayout.setOnClickListener(this);
		route1Layout = (RelativeLayout) findViewById(R.id.RL1);
		route1Layout.setOnClickListener(this);
		route2Layout = (RelativeLayout) findViewById(R.id.RL2);
		route2Layout.setOnClickListener(this);
		
		
		
		alarmEndButton = (Button) findViewById(R.id.btnAlarmEnd);
		closeButton = (Button) findViewById(R.id.btnClose);
		alarmEndButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		progressBar = (ProgressBar) findViewById(R.id.pd01);

		Logger.info(TAG, "context.getClass().getSimpleName().trim() " + this.getClass().getSimpleName().trim());
		// Only the "ACTIVITY" caller claims a new alarm slot; that call also overwrites the
		// alarmServiceClassName taken from the intent, so the end-alarm button later stops the
		// service started here.
		if("ACTIVITY".equals(callClass)) {
			startAlarmService();
		} else if("SERVICE".equals(callClass)) {
			
		}
		
		CommonUtil.checkPackageSetting(this);

		// initAds must run in onCreate because onResume, onPause and onDestroy call adManager
		// without a null check.
		initAds();

	}

	/**
	 * Static and holding the activity only through a WeakReference, so queued ad messages do not
	 * keep a finished dialog alive; it only logs the outcome of ads received (1) or failed (-1).
	 */
	static class AdHandler extends Handler {
		private final WeakReference<StationRealDialog> dialogRef;
		AdHandler(StationRealDialog dialog) {
			dialogRef = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any failure while logging an ad result is swallowed so the ad callback cannot crash
			// the activity.
			try {
				switch (msg.what) {
					case 1:
						Logger.info(TAG, "StationRealDialog.java adadad onReceivedAd:" + (String) msg.obj);

						break;
					case -1:
						Logger.info(TAG, "StationRealDialog.java adadad onFailedAd:" + (String) msg.obj);

						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger.info(TAG, "StationRealDialog onDestroy");
		super.onDestroy();

		// Ad cleanup comes first, then the same stop sequence as onPause, so no timer tick, fetch
		// or countdown survives the destroyed activity.
		adManager.onDestroy(this);

		if(refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		
		// errorMessage is cleared before the interrupt so the resulting message-100 path blanks
		// the views without a toast.
		if(fetchThread != null && fetchThread.isAlive()) {
			errorMessage = "";
			fetchThread.interrupt();
		}
		
		// Only a RUNNING countdown is cancelled; a finished or pending one is left as it is.
		if(countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING) {
			countTask.cancel(true);
		}
		
		
		
	}
	
	@Override
	protected void onPause() {
		Logger.info(TAG, "StationRealDialog onPause");
		super.onPause();

		// Stopping the timer here means no refresh runs while the dialog is hidden; onResume
		// builds a new schedule.
		adManager.onPause(this);

		if(refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		if(fetchThread != null && fetchThread.isAlive()) {
			errorMessage = "";
			fetchThread.interrupt();
		}
		if(countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING) {
			countTask.cancel(true);
		}
		
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info(TAG, "StationRealDialog onNewIntent");
		super.onNewIntent(intent);
		if(intent != null) {
			// Only getIntent() sees the new extras; the fields filled in onCreate keep their
			// earlier values.
			setIntent(intent);
		}
		
	}
	
	@Override
	protected void onResume() {
		Logger.info(TAG, "StationRealDialog onResume");
		super.onResume();

		adManager.onResume(this);

		// Clears any leftover schedule before deciding whether to start a new one.
		if(refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		
		Logger.info(TAG, "sArrivalYn >>> " + arrivalYn);

		// For an ended route the view shows the gray end and next texts, hides the spinner and
		// starts no timer, so no network request is made.
		if("-1".equals(arrivalYn)) {
			Logger.info(TAG, "sArrivalYn 2222222222222>>> " + arrivalYn);
			info12View.setTextColor(Color.parseColor("#FFABABAB"));
			info13View.setTextColor(Color.parseColor("#FFABABAB"));
			info12View.setText(getString(R.string.msg_station_route_endIng));
			info13View.setText(getString(R.string.msg_station_route_next));
			info14View.setText("");
			info15View.setText("");
			
			
			loadingBar.setVisibility(View.INVISIBLE);
		} else {
			Logger.info(TAG, "sArrivalYn 333333333333333>>> " + arrivalYn);
			// Any other arrivalYn, including null, starts the periodic refresh.
			startRefreshTimer();
			
		}
		
		
		
	}
	
	/**
	 * Runs on the Timer thread for each tick; a countdown still running is cancelled so only one
	 * counter updates the progress bar and count text.
	 */
	public void callCountTask() {
		if(countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING) {
			countTask.cancel(true);
		}
		
		countTask = new CallCountTask();
		countTask.execute();
		
	}
	/**
	 * Counts down one refresh period second by second so the user sees how long until the next
	 * fetch; its Boolean result is true when the count ran out and false when it was cancelled.
	 */
	class CallCountTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Publishes 0 to AUTO_RELOAD-1, one step per second, and checks isCancelled before each
		 * step. SystemClock.sleep ignores interrupts, so cancel(true) takes effect at the next
		 * check, up to a second later.
		 */
		protected Boolean countDown(Integer... value) {
			for(int i=0; i < MainActivity.AUTO_RELOAD; i++) {
				if (isCancelled()) return false;
				publishProgress(i);
				SystemClock.sleep(1000);
			}
			return true;
		}

		// Runs on the UI thread with the value passed to publishProgress
		protected void updateProgress(Integer... value) {
			super.onProgressUpdate(value );
			
			
			// Scales the step to a 0-100 bar; the trailing *100/100 leaves the integer unchanged.
			// If AUTO_RELOAD were 15, step 7 gives 7*100/14 = 50 and the last step, 14, gives 100.
			int progress =  (value[0] * 100 / (MainActivity.AUTO_RELOAD - 1)) * 100 / 100;
			
			Logger.info(TAG, "2018-07-06_오전 8:33_418=" + value[0] + " / " + (MainActivity.AUTO_RELOAD - 1) + " = " + progress);
			// The view updates are skipped once the activity is finishing, since the task can
			// still deliver progress after finish().
			if(!isFinishing()) {
				if(progressBar != null) {
					progressBar.setProgress(progress);
				}
			}
			// Shows the seconds left, from AUTO_RELOAD at step 0 down to 1 at the last step.
			String countString = String.valueOf(MainActivity.AUTO_RELOAD - value[0]);
			if(!isFinishing()) {
				if(countView != null) {
					countView.setText(countString);
				}
			}
		}

		/**
		 * Reached only from onPostExecute, which AsyncTask skips for a cancelled task, so in
		 * practice the logged result is the completed case.
		 */
		protected void logCountResult(Boolean result) {
			
			
			super.onPostExecute(result);
			Logger.info(TAG, "2018-07-06_오전 7:44_413=" + (result ? "완료" : "취소"));
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Posts step 0 straight away, so the bar resets and the full count appears before the
			// first second has passed.
			publishProgress(0); 
		}
		
		@Override
		protected Boolean doInBackground(Integer... value) {
			return countDown(value);
		}
		
		@Override
		protected void onProgressUpdate(Integer... value) {
			updateProgress(value);	
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			logCountResult(result);
		}
		
		@Override
		protected void onCancelled() {
			// A cancelled countdown only logs; the next timer tick starts a new one.
			super.onCancelled();
			Logger.info(TAG, "2018-07-06_오전 7:37_422=카운터 캔슬됨 callCountTask onCancelled");
			
			
		}
	}
	
	/**
	 * Safe to call repeatedly: the old schedule is cancelled and purged first, so a tap on the
	 * main layout or a resume restarts the cycle from zero instead of adding a second one.
	 */
	private void startRefreshTimer() {
		if(refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		
		
		refreshTask = new TimerTask() {
			
			public void run() {
				
				// Runs on the Timer's own thread, never the main thread; the countdown and fetch
				// are restarted together so the counter lines up with each fetch.
				callCountTask();
				startFetchThread();
				
			}
		};
		refreshTimer = new Timer();
		// The first tick fires after 100 ms and then once per AUTO_RELOAD seconds; with
		// AUTO_RELOAD 15 that is 0.1 s, 15.1 s, 30.1 s and so on.
		refreshTimer.schedule(refreshTask, 100, MainActivity.AUTO_RELOAD * 1000);
		
	}
	
	/**
	 * Logs an analytics select-content event for this region, route and stop on each refresh, then
	 * starts a new fetch thread.
	 */
	private void startFetchThread() {
		
		try {
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, region);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, routeId + "_" + stationId);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "StationRealDialog");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			firebaseAnalytics.setUserProperty("region", region);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An older fetch still running is interrupted. It may still post a message afterwards, so
		// the 1000 branch checks msg.obj against the current thread.
		if(fetchThread != null && fetchThread.isAlive()) {
			fetchThread.interrupt();
		}
		
		
		fetchThread = new StationRealFetchThread();
		// Daemon, so a fetch stuck on the network does not keep the process alive.
		fetchThread.setDaemon(true);
		fetchThread.start();
		
	}

	protected void onStart() {
		super.onStart();
		
		
		
	}

	protected void onStop() {
		super.onStop();
	
	}

	public void onBackPressed() {
		super.onBackPressed();
	
	}
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
			case R.id.LLMain1 :
			{
				// Ended routes ignore the tap, so no refresh timer is started for them.
				if("-1".equals(arrivalYn)) {
					//종료를 의미함
					return;
				}
				
				// Restarts the cycle, so a fresh fetch comes 100 ms after the tap.
				startRefreshTimer();
				
				break;
			}
			case R.id.RL1 :
			{
				//도착정보
				intent = new Intent(StationRealDialog.this, StationReal.class);
				intent.putExtra("REGION", region);
				
				intent.putExtra("STATION_ID", stationId);
				intent.putExtra("STATION_ID_SUB", stationIdSub);
				intent.putExtra("STATION_QR", stationQr);
				intent.putExtra("STATION_NAME", stationName);
				intent.putExtra("STATION_AREA", stationArea);
				intent.putExtra("STATION_TYPE", stationType);
				intent.putExtra("STATION_TEMP", stationTemp);
				
				intent.putExtra("ROUTE_TYPE", routeType);
				intent.putExtra("ROUTE_ID", routeId);
				intent.putExtra("ROUTE_ID_SUB", routeIdSub);
				intent.putExtra("ROUTE_NUMBER", routeNumber);
				intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
				intent.putExtra("ROUTE_CLASS", routeClass);
				intent.putExtra("ROUTE_DIRECTION", routeDirection);
				startActivity(intent);
				overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
				
				break;
			}
			case R.id.RL2 :
			{
				//기본정보
				
				
				Logger.info(TAG, "ic_action_directions");
				// Opens the route screen; unlike the RL1 case it also passes ROUTE_AREA and
				// ROUTE_TEMP but no station name, area, type or temp.
				intent = new Intent(this, RouteRealMain.class);
				
				intent.putExtra("REGION", region);
				
				intent.putExtra("ROUTE_TYPE", routeType);
				intent.putExtra("ROUTE_ID", routeId);
				intent.putExtra("ROUTE_ID_SUB", routeIdSub);
				intent.putExtra("ROUTE_NUMBER", routeNumber);
				intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
				intent.putExtra("ROUTE_CLASS", routeClass);
				intent.putExtra("ROUTE_DIRECTION", routeDirection);
				
				intent.putExtra("ROUTE_AREA", routeArea);
				intent.putExtra("ROUTE_TEMP", routeTemp);
				
				intent.putExtra("STATION_ID", stationId);
				intent.putExtra("STATION_ID_SUB", stationIdSub);
				intent.putExtra("STATION_QR", stationQr);
				
				startActivity(intent);
				overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
				
				break;
			}
			case R.id.btnAlarmEnd :
			{
				// Stops refreshing before the alarm is reset so no late fetch updates a closing
				// dialog.
				if(refreshTask != null) {
					refreshTask.cancel();
					refreshTask = null;
				}
				if(refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer.purge();
					refreshTimer = null;
				}
				if(fetchThread != null && fetchThread.isAlive()) {
					errorMessage = "";
					fetchThread.interrupt();
				}
				// Stops the alarm service matching alarmServiceClassName and removes its
				// notification; for an unknown code it only logs.
				resetAlarm();

				finish();
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				break;
			}
			case R.id.btnClose :
			{

				// Closing leaves any alarm service running; only the end-alarm button stops it.
				finish();
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				break;
			}
			default :
	
				break;
		}
	
	
	
	}
	
	/**
	 * Main-thread side of the fetch thread. Message 10 carries a successful parse, 100 an
	 * interrupt or a known failure described by errorMessage, 1000 any other exception with the
	 * failing thread in obj, and 10000 a timeout.
	 */
	class ArrivalCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			
			// Any message ends a fetch, so the spinner the fetch thread showed is hidden first.
			if(loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
			switch(msg.what) {
				case 1000 : {
					Logger.info(TAG, "Exception error ");
					info12View.setTextColor(Color.parseColor("#FFFF0000"));
					info12View.setText(getString(R.string.msg_network_error_check_need));
					info13View.setText("");
					info14View.setText("");
					info15View.setText("");
					
					// Interrupts only if the failing thread is still the current one and alive, so
					// a late report from an older thread cannot stop the newest fetch.
					if(fetchThread != null && msg.obj == fetchThread && fetchThread.isAlive()) {
						fetchThread.interrupt();
					}
					if(mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_network_error_check_need);
					}
					mToast.show();
					
					break;
				}
				case 100: {
					Logger.info(TAG, "InterruptedException cancel timeout " + errorMessage);
					//취소되었다고 알림
					info12View.setTextColor(Color.parseColor("#FFFF0000"));
					info12View.setText("");
					info13View.setText("");
					info14View.setText("");
					info15View.setText("");
					
					// With errorMessage empty, as after a deliberate stop, the views are blanked
					// with no toast; otherwise the message goes to both a toast and info12.
					if(!TextUtils.isEmpty(errorMessage)) {
						
						if(mToast == null) {
							mToast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(errorMessage);
						}
						mToast.show();
						info12View.setText(errorMessage);
					}
					
					
					break;
				}
				case 10000: {
					Logger.info(TAG, "timeout timeouttimeouttimeout");
					
					// Sets the timeout text before the interrupt, so the thread's
					// InterruptedException path reports it through message 100.
					if(fetchThread != null && fetchThread.isAlive()) {
						errorMessage = getString(R.string.msg_timeout);
						fetchThread.interrupt();
					}
					
					break;
				}
				case 10 :{
					
					// A successful result drops any pending timeout message so it cannot interrupt
					// the next fetch.
					handler.removeMessages(10000);
					Logger.info(TAG, "_arrayList.size() " + arrivalList.size());
					if(arrivalList.size() > 0) {
						// Only the first BusInfo in the list is shown.
						BusInfo busInfo = arrivalList.get(0);
						Logger.info(TAG, busInfo.toString());
						
						String routeMinute = "";
						String routeArrivalTime = "";
						String routeStationName = "";
						String routeCurrentPosition = "";
						
						String sSeat = "";//빈자리 정보
						String sLastArrivalTime = "";//막차 정보
						String sRouteCategory = "";//저상버스 정보
						
						String busNumber = "";
						
						switch(region) {
							//서울
							case "001" : {
								
								if("ONE".equals(callType)) {
									// In this region an isLast value of "-1" means the bus is
									// waiting to start and "-2" that service has ended; both show
									// gray text with an empty arrival time, so info12 ends up
									// blank and the status text goes to info13.
									if("-1".equals(busInfo.getIsLast1())) {
										info12View.setTextColor(Color.parseColor("#FFABABAB")); // 회색
										routeMinute = "";
										routeArrivalTime = "";
										routeStationName = "";
										routeCurrentPosition = getString(R.string.msg_route_start_stand_by);
										busNumber = "";
										
										
									} else if("-2".equals(busInfo.getIsLast1())) {
										info12View.setTextColor(Color.parseColor("#FFABABAB")); // 회색
										routeMinute = "";
										routeArrivalTime = "";
										routeStationName = "";
										routeCurrentPosition = getString(R.string.msg_route_end);
										busNumber = "";
										
										
									} else {
										info12View.setTextColor(Color.parseColor("#FF000000")); // 검정색
										// Here the arrival value is in seconds; it is turned into
										// display time for info12 and into minutes for the
										// estimated clock time.
										routeArrivalTime = CommonUtil.parserSecondtoTime(busInfo.getArrivalTime1());
										routeStationName = busInfo.getStationName1();
										routeCurrentPosition = busInfo.getCurrentPosition1();
										busNumber = busInfo.getVehicleNumber1();
										
										routeMinute = CommonUtil.parserSecondToMinute(busInfo.getArrivalTime1());
										
										
									}
									
								} else if("TWO".equals(callType)) {
									if("-1".equals(busInfo.getIsLast2())) {
										info12View.setTextColor(Color.parseColor("#FFABABAB")); // 회색
										routeMinute = "";
										routeArrivalTime = "";
										routeStationName = "";
										routeCurrentPosition = getString(R.string.msg_route_start_stand_by);
										busNumber = "";
										
										
									} else if("-2".equals(busInfo.getIsLast2())) {
										
										info12View.setTextColor(Color.parseColor("#FFABABAB")); // 회색
										routeMinute = "";
										routeArrivalTime = "";
										routeStationName = "";
										routeCurrentPosition = getString(R.string.msg_route_end);
										busNumber = "";
										
										
									} else {
										info12View.setTextColor(Color.parseColor("#FF000000")); // 검정색
										routeArrivalTime = CommonUtil.parserSecondtoTime(busInfo.getArrivalTime2());
										routeStationName = busInfo.getStationName2();
										routeCurrentPosition = busInfo.getCurrentPosition2();
										busNumber = busInfo.getVehicleNumber2();
										
										routeMinute = CommonUtil.parserSecondToMinute(busInfo.getArrivalTime2());
										
										
									}
									
									
								}
								
								break;
							}
							//경기
							case "002" : {
								if("ONE".equals(callType)) {
									info12View.setTextColor(Color.parseColor("#FF000000")); // 검정색
									// In this region the arrival value is already in minutes, so
									// the minute word is appended and the raw value is used as
									// routeMinute.
									routeArrivalTime = busInfo.getArrivalTime1() + getString(R.string.msg_minute);
									routeStationName = busInfo.getStationName1();
									routeCurrentPosition = busInfo.getCurrentPosition1();
									busNumber = busInfo.getVehicleNumber1();
									
									routeMinute = busInfo.getArrivalTime1();
									
									
								} else if("TWO".equals(callType)) {
									
									info12View.setTextColor(Color.parseColor("#FF000000")); // 검정색
									routeArrivalTime = busInfo.getArrivalTime2() + getString(R.string.msg_minute);
									routeStationName = busInfo.getStationName2();
									routeCurrentPosition = busInfo.getCurrentPosition2();
									busNumber = busInfo.getVehicleNumber2();
									
									routeMinute = busInfo.getArrivalTime2();
									
									
								}
								
								break;
							}
							//인천
							case "003" : {
								if("ONE".equals(callType)) {
									// A current position of "-1" means the bus is waiting at its
									// start station; that notice goes out through busNumber into
									// info14, and the arrival text is shown as given.
									if("-1".equals(busInfo.getCurrentPosition1())) {
										info12View.setTextColor(Color.parseColor("#FFABABAB")); // 회색
										routeArrivalTime = busInfo.getArrivalTime1();
										routeStationName = busInfo.getStationName1();
										routeCurrentPosition = "";
										busNumber = getString(R.string.msg_start_station) + " " + getString(R.string.msg_route_start_stand_by);
										
										
									} else {
										info12View.setTextColor(Color.parseColor("#FF000000")); // 검정색
										routeArrivalTime = busInfo.getArrivalTime1();
										routeStationName = busInfo.getStationName1();
										routeCurrentPosition = busInfo.getCurrentPosition1();
										busNumber = "";
										String travelTime = "";
										
										// the last "<number>분" in the arrival text is the minute count
										Matcher matcher = Pattern.compile("[0-9]+분")
												.matcher(busInfo.getArrivalTime1().replace(" ", ""));
				
				
										// The loop keeps only the last match, so "3분후12분" gives
										// routeMinute "12"; with no match routeMinute stays empty
										// and no clock time is added.
										while(matcher.find()) {
											travelTime = matcher.group().replace("분", "");
										}
										
										routeMinute = travelTime;
									}
									
									
								} else if("TWO".equals(callType)) {
									
								}
								
								
								break;
							}
							
							
							// Any other region code, including the Jinju parser's results, reads
							// seconds like the normal case above but with no start or end checks,
							// and only for "ONE".
							default : {
								if("ONE".equals(callType)) {
									info12View.setTextColor(Color.parseColor("#FF000000")); // 검정색
									routeArrivalTime = CommonUtil.parserSecondtoTime(busInfo.getArrivalTime1());
									routeStationName = busInfo.getStationName1();
									routeCurrentPosition = busInfo.getCurrentPosition1();
									busNumber = busInfo.getVehicleNumber1();
							
									routeMinute = CommonUtil.parserSecondToMinute(busInfo.getArrivalTime1());
							
							
								} else if("TWO".equals(callType)) {
							
								}
								break;
							}
						}
						//빈자리정보 막차정보 저상버스정보 추가
						if("ONE".equals(callType)) {
							// A seat count of "0" or "-1", or an empty one, adds no tag; any other
							// value shows as "[ <empty seat> : n ] ".
							if(!TextUtils.isEmpty(busInfo.getRemainSeatCnt1())) {
								switch(busInfo.getRemainSeatCnt1()) {
									case "0" : break;
									case "-1" : break;
									default : sSeat = "[ " + getString(R.string.msg_empty_seat) + " : " + busInfo.getRemainSeatCnt1() + " ] "; break;
								}
							}
						
							// isLast "1" adds the last-bus tag and routeCategory "1" adds the
							// low-floor tag; the three tags are joined in info15.
							if("1".equals(busInfo.getIsLast1())) sLastArrivalTime = "[ " + getString(R.string.msg_last_route) + " ] ";
							if("1".equals(busInfo.getRouteCategory1())) sRouteCategory = "[ " + getString(R.string.msg_low_floor) + " ] ";
							
						} else if("TWO".equals(callType)) {
							if(!TextUtils.isEmpty(busInfo.getRemainSeatCnt2())) {
								switch(busInfo.getRemainSeatCnt2()) {
									case "0" : break;
									case "-1" : break;
									default : sSeat = "[ " + getString(R.string.msg_empty_seat) + " : " + busInfo.getRemainSeatCnt2() + " ] "; break;
								}
								
							}
							if("1".equals(busInfo.getIsLast2())) sLastArrivalTime = "[ " + getString(R.string.msg_last_route) + " ] ";
							if("1".equals(busInfo.getRouteCategory2())) sRouteCategory = "[ " + getString(R.string.msg_low_floor) + " ] ";
						}
						
						
						//결과
						String aboutMinute = CommonUtil.addMinuteToTime(routeMinute);
						aboutMinute = TextUtils.isEmpty(aboutMinute) ? "" : " [ " + aboutMinute + " ] ";
				        // An empty arrival time blanks info12 completely instead of showing the
				        // about/after/arrive words around nothing.
				        info12View.setText(TextUtils.isEmpty(routeArrivalTime) ? "" : getString(R.string.msg_about) + " " + routeArrivalTime + " " + getString(R.string.msg_after) + " " +  aboutMinute + " "  + getString(R.string.msg_arrval));
				        
				        // A non-empty position gets the before-station word appended and the
				        // station name goes on a new bracketed line, so position "3" with station
				        // "A" reads as "3<before> \n[ A ] <start>".
				        routeCurrentPosition = TextUtils.isEmpty(routeCurrentPosition) ? "" : routeCurrentPosition + getString(R.string.msg_before_station) + " ";
				        routeStationName = TextUtils.isEmpty(routeStationName) ? "" : "\n[ " + routeStationName + " ] "; 
				        routeCurrentPosition = routeCurrentPosition + routeStationName;
				        info13View.setText(TextUtils.isEmpty(routeCurrentPosition) ? "" : routeCurrentPosition + getString(R.string.msg_start));
				        info14View.setText(busNumber);
				        info15View.setText(sSeat + sLastArrivalTime + sRouteCategory);
					} else {
						// An empty list means no bus is reported for this route, shown in gray.
						info12View.setTextColor(Color.parseColor("#FFABABAB")); // 회색
						info12View.setText("" + getString(R.string.msg_station_route_no_arrval));
						info13View.setText("");
						info14View.setText("");
						info15View.setText("");
						
					}
					
					
					
					break;
				}
			}
			
			
			return true;
		}
		
	}
	
	/**
	 * Created during activity construction on the main thread, so its messages and posts run on
	 * the main looper where views may be touched.
	 */
	Handler handler = new Handler(new ArrivalCallback());
	StationRealFetchThread fetchThread;  
	/**
	 * Does one fetch and exits; results and errors reach the UI only through handler messages,
	 * never by touching views directly.
	 */
	private class StationRealFetchThread extends Thread {

		@Override
		public void run() {
			// Cleared at the start so an error text from an earlier run is not shown for this one.
			errorMessage = "";
			// Posted to the main thread because this thread may not change views.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					loadingBar.setVisibility(View.VISIBLE);
				}
			} );
		
		try {
			
				// Picks the parser by region code: "001", "002" or "003". Any other code uses
				// the Jinju parser.
				switch(region) {
					// 서울
					case "001" : {
						
						arrivalList = BusRouteParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrd);
						
						break;
					}
					// 경기
					case "002" : {
						
						arrivalList = BusRouteParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
						
						break;
					}
					// 인천
					case "003" : {
						
						arrivalList = BusRouteParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
						
						break;
					}
					default : {
						arrivalList = JinjuBusHtmlParser.jinjuStationRealOnlyHomepage(stationQr, routeId);
						break;
					}
				}
				// Sent only after the parser returned, so the handler reads the new arrivalList.
				handler.sendEmptyMessage(10);
			
		} catch(InterruptedException e) {
			
			Logger.info(TAG, "InterruptedException");
			// An interrupt keeps whatever errorMessage was set before it: empty for a stop, the
			// timeout text for a timeout.
			handler.sendEmptyMessage(100);
			// Each failure path removes any pending timeout message, as the success path in the
			// handler does.
			handler.removeMessages(10000);
			e.printStackTrace();
			
		} catch(UnknownHostException e) {
			
			Logger.info(TAG, "UnknownHostException");
			errorMessage = getString(R.string.msg_network_check);
			handler.sendEmptyMessage(100);
			handler.removeMessages(10000);
			e.printStackTrace();
			
		} catch(SocketTimeoutException e) {
			
			Logger.info(TAG, "SocketTimeoutException");
			errorMessage = getString(R.string.msg_data_response_no);
			handler.sendEmptyMessage(100);
			handler.removeMessages(10000);
			e.printStackTrace();
			
		} catch(ErrorException e){
			
			Logger.info(TAG, "AAA " + ErrorMessages.getErrorMessage(e.getMessage()));
			// ErrorMessages maps the exception message to the text shown to the user.
			errorMessage = ErrorMessages.getErrorMessage(e.getMessage());
			handler.sendEmptyMessage(100);
			handler.removeMessages(10000);
			
		} catch(Exception e) {
			
			Logger.info(TAG, "Exception");
			// The thread sends itself as obj so the handler can tell whether the failing thread is
			// still the current fetch.
			handler.obtainMessage(1000, this).sendToTarget();
			handler.removeMessages(10000);
			e.printStackTrace();
		}
		
	}
		
	}

	

	private void startAlarmService() {
		Logger.info(TAG, "알림을 설정하였음");
		// "Y" means no new service is started.
		if("Y".equals(alarmTypeYn)) return;

		Intent serviceIntent = null;
		// Slots are tried from 0 to 9 and the first service class not running is used, with its
		// code set in the matching 9xxxxx range, so up to ten such alarms can run at once.
		if(!isServiceRunning("AlarmService0")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService0.class);
			alarmServiceClassName = 900000;
			
		} else if(!isServiceRunning("AlarmService1")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService1.class);
			alarmServiceClassName = 911111;
			
		} else if(!isServiceRunning("AlarmService2")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService2.class);
			alarmServiceClassName = 922222;
			
		} else if(!isServiceRunning("AlarmService3")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService3.class);
			alarmServiceClassName = 933333;
			
		} else if(!isServiceRunning("AlarmService4")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService4.class);
			alarmServiceClassName = 944444;
			
		} else if(!isServiceRunning("AlarmService5")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService5.class);
			alarmServiceClassName = 955555;
			
		} else if(!isServiceRunning("AlarmService6")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService6.class);
			alarmServiceClassName = 966666;
			
		} else if(!isServiceRunning("AlarmService7")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService7.class);
			alarmServiceClassName = 977777;
			
		} else if(!isServiceRunning("AlarmService8")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService8.class);
			alarmServiceClassName = 988888;
			
		} else if(!isServiceRunning("AlarmService9")) {
			serviceIntent = new Intent(StationRealDialog.this, AlarmService9.class);
			alarmServiceClassName = 999999;
			
		} else {
			// When all ten services are running, a toast reports the limit and nothing is started.
			if(mToast == null) {
				mToast = Toast.makeText(getApplicationContext(), R.string.msg_alarm_max_count, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(R.string.msg_alarm_max_count);
			}
			mToast.show();
			return;
		}
		
		Logger.info(TAG, "StationRealDialog.java_resetAlarm(912) :iAlarmServiceClassName" + ":" + alarmServiceClassName);

		serviceIntent.putExtra("CALL_TYPE", callType);
		
		serviceIntent.putExtra("REGION", region);
		
		serviceIntent.putExtra("STATION_ID", stationId);
		serviceIntent.putExtra("STATION_ID_SUB", stationIdSub);
		serviceIntent.putExtra("STATION_QR", stationQr);
		serviceIntent.putExtra("STATION_NAME", stationName);
		serviceIntent.putExtra("STATION_AREA", stationArea);
		serviceIntent.putExtra("STATION_TYPE", stationType);
		serviceIntent.putExtra("STATION_TEMP", stationTemp);
		serviceIntent.putExtra("STATION_ORD", stationOrd);
		
		serviceIntent.putExtra("ROUTE_TYPE", routeType);
		serviceIntent.putExtra("ROUTE_ID", routeId);
		serviceIntent.putExtra("ROUTE_ID_SUB", routeIdSub);
		serviceIntent.putExtra("ROUTE_NUMBER", routeNumber);
		serviceIntent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
		serviceIntent.putExtra("ROUTE_CLASS", routeClass);
		serviceIntent.putExtra("ROUTE_DIRECTION", routeDirection);
		
		serviceIntent.putExtra("ROUTE_AREA", routeArea);
		serviceIntent.putExtra("ROUTE_TEMP", routeTemp);
		
		// ALARM_TYPE "N" is sent along with the slot code so the service can post its notification
		// under that code, which resetAlarm later cancels.
		serviceIntent.putExtra("ALARM_TYPE", "N");
		serviceIntent.putExtra("ALARM_SERVICE_CLASS_NAME", alarmServiceClassName);
		
		// From API 26 a service started while the app may be in the background must be started as
		// a foreground service.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			startForegroundService(serviceIntent);
		} else {
			startService(serviceIntent);
		}
		
	}

	/**
	 * Maps the slot code back to its service class, stops that service and cancels the
	 * notification whose id is the same code. Codes outside the twenty known values, such as the
	 * default 0, only log and return.
	 */
	public void resetAlarm() {
		Logger.info(TAG, "알림을 종료하였음");

		Intent serviceIntent = null;
		if(900000 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService0.class);
			
		} else if(911111 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService1.class);
			
		} else if(922222 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService2.class);
			
		} else if(933333 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService3.class);
			
		} else if(944444 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService4.class);
			
		} else if(955555 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService5.class);
			
		} else if(966666 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService6.class);
			
		} else if(977777 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService7.class);
			
		} else if(988888 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService8.class);
			
		} else if(999999 == alarmServiceClassName) {
			serviceIntent = new Intent(this, AlarmService9.class);
			
		} else if(700000 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule0.class);
				
			} else if(711111 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule1.class);
				
			} else if(722222 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule2.class);
				
			} else if(733333 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule3.class);
				
			} else if(744444 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule4.class);
				
			} else if(755555 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule5.class);
				
			} else if(766666 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule6.class);
				
			} else if(777777 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule7.class);
				
			} else if(788888 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule8.class);
				
			} else if(799999 == alarmServiceClassName) {
				serviceIntent = new Intent(this, AlarmServiceSchedule9.class);
			
		} else {
			Logger.info(TAG, " : StationRealDialog.java_resetAlarm(969) :iAlarmNumber no 없음 return iAlarmServiceClassName : " + alarmServiceClassName);
			return;
		}
		
		Logger.info(TAG, "StationRealDialog.java_resetAlarm(912) :iAlarmServiceClassName" + ":" + alarmServiceClassName);

		stopService(serviceIntent);
		NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification.cancel(alarmServiceClassName); //Notification Id


	}

	//그 클래스 이름의 서비스가 실행되고 있는경우	
	private boolean isServiceRunning(String serviceName) { 
		// Running services are matched by full class name, so each name passed here must be a
		// class in the service package.
		serviceName = "com.bravitra.agplove53.y2014.jinjubus.service." + serviceName;
	    ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
	    // Integer.MAX_VALUE asks for every running service so no slot is missed.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) { 
	        if (serviceName.equals(service.service.getClassName())) { 
	            return true; 
	        } 
	    } 
	    return false; 
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items shows no option entries.
		return true;
		
	}


	private AdlibManager adManager;
	protected void initAds(){
		// The ad key comes from CommonUtil; lifecycle calls on adManager are forwarded from
		// onResume, onPause and onDestroy.
		adManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		adManager.onCreate(this);
		setAdsContainer(R.id.ads);
		// B_AD_CHECK is a static flag, so the two ad platform view classes are bound once per
		// process and later dialogs skip the binding.
		if(CommonUtil.B_AD_CHECK) {

			Logger.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);

			AdlibConfig.getInstance().bindPlatform("ADAM",
					"com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdam");
			AdlibConfig.getInstance().bindPlatform("ADMOB",
					"com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdmob");

			CommonUtil.B_AD_CHECK = false;

		} else {

			Logger.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
		}

		// Ad results arrive on AdHandler, which only logs them.
		adManager.setAdsHandler(new AdHandler(this));

	}

	public void setAdsContainer(int resourceid) {
		adManager.setAdsContainer(resourceid);
	}
	
	/**
	 * Read in onCreate and forwarded to the alarm service and the route screen; routeArea is also
	 * shown next to the route number.
	 */
	String routeTemp, routeArea;
	
}
