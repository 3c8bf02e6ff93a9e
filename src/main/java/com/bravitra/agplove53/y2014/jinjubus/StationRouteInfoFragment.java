/*
 * Shows a bus route's static details, such as its end stations, operating hours, intervals,
 * operator and contacts, as label and value rows, and opens a timetable screen when the time row
 * is tapped. Each onResume copies the route keys from the host activity and starts a daemon worker
 * thread that reads the record through MainActivity.dbInfoHelper into the shared routeInfo field.
 * The worker reports back through a main-thread Handler using message 10 for success, 100 for an
 * interrupted or empty result, 1000 for a failure and 10000 for a five-second timeout. The timeout
 * interrupts the worker, and the errorMessage field decides whether the resulting message 100
 * shows a toast. Tapping the time row first shows a loaded interstitial ad, and the timetable
 * opens when that ad closes.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bravitra.agplove53.y2014.jinjubus.adapter.StationRealAdapter;
import com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdmob;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class StationRouteInfoFragment extends Fragment implements View.OnClickListener {

	public static String TAG = "StationRouteInfo";

	StationRealAdapter adapter;

	ListView listView;

	RelativeLayout startStationLayout;
	RelativeLayout turnStationLayout;
	RelativeLayout lastStationLayout;
	RelativeLayout routeAreaLayout;
	RelativeLayout distanceLayout;
	RelativeLayout drivingCountLayout;
	RelativeLayout weekStartTimeLayout;
	RelativeLayout weekLastTimeLayout;
	RelativeLayout saturStartTimeLayout;
	RelativeLayout saturLastTimeLayout;
	RelativeLayout holiStartTimeLayout;
	RelativeLayout holiLastTimeLayout;
	RelativeLayout weekIntervalLayout;
	RelativeLayout saturIntervalLayout;
	RelativeLayout holiIntervalLayout;
	RelativeLayout companyLayout;
	RelativeLayout telLayout;
	RelativeLayout faxLayout;
	RelativeLayout timeLayout;

	TextView startStationLabel;
	TextView startStationValue;
	TextView turnStationLabel;
	TextView turnStationValue;
	TextView lastStationLabel;
	TextView lastStationValue;
	TextView routeAreaLabel;
	TextView routeAreaValue;
	TextView distanceLabel;
	TextView distanceValue;
	TextView drivingCountLabel;
	TextView drivingCountValue;

	TextView weekStartTimeLabel;
	TextView weekStartTimeValue;
	TextView weekLastTimeLabel;
	TextView weekLastTimeValue;
	TextView saturStartTimeLabel;
	TextView saturStartTimeValue;
	TextView saturLastTimeLabel;
	TextView saturLastTimeValue;
	TextView holiStartTimeLabel;
	TextView holiStartTimeValue;
	TextView holiLastTimeLabel;
	TextView holiLastTimeValue;
	TextView weekIntervalLabel;
	TextView weekIntervalValue;
	TextView saturIntervalLabel;
	TextView saturIntervalValue;
	TextView holiIntervalLabel;
	TextView holiIntervalValue;
	TextView companyLabel;
	TextView companyValue;
	TextView telLabel;
	TextView telValue;
	TextView faxLabel;
	TextView faxValue;

	/**
	 * Written on the worker thread and read on the main thread when message 10 arrives. It is not
	 * cleared before a new query, so a skipped query leaves the previous record in place.
	 */
	BusInfo routeInfo = null;

	/**
	 * Filled in onAttach from resources, then copied into errorMessage by the timeout case so that
	 * message 100 can show it.
	 */
	private String timeoutText = "";

	/**
	 * Suffixes added to interval and vehicle-count values before display, loaded in onAttach.
	 */
	private String minuteUnit = "";
	private String countUnit = "";

	
	Timer timer;
	TimerTask timerTask;
	
	/**
	 * Route and station keys copied from the host's BusInfo on every onResume; the database query
	 * and the timetable intent both read them.
	 */
	String region = "";
	String stationId = "";
	String stationIdSub = "";
	String stationQr = "";
	String stationName = "";
	String stationArea = "";
	String stationType = "";
	String stationOrder = "";
	String stationTemp = "";
	String routeType = "";
	String routeId = "";
	String routeIdSub = "";
	String routeNumber = "";
	String routeNumberSub = "";
	String routeClass = "";
	String routeDirection = "";
	String routeArea = "";
	String routeTemp = "";

	/**
	 * Returns a new fragment rather than this one, with num stored in its arguments under the key
	 * "text".
	 */
	public StationRouteInfoFragment newInstance(int num) {
		Logger.info(TAG, "StationRouteInfo" + " newInstance >>>>> text : " + num);

		StationRouteInfoFragment f = new StationRouteInfoFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("text", num);
		f.setArguments(args);

		return f;
	}

	/*
	 * Context가 null일 때 사용.
	 */
	@Override
	public final Context getContext() {
		// Once detached, the inflated view's context is used, or null if no view exists. Otherwise
		// the activity's application context is returned, and any exception (for example when
		// getActivity() is null) is logged and turned into null, so callers must check for null.
		if (isDetached()) {
			if (getView() == null)
				return null;
			return getView().getContext();
		}

		try {
			if (getActivity().getApplicationContext() != null) {
				return getActivity().getApplicationContext();
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	} // end of getContext()

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Logger.info(TAG, TAG + "_onAttach");

		// Resource strings are cached here because the handler cases and the row formatting read
		// these fields later, after the fragment may have lost its activity.
		timeoutText = getString(R.string.msg_timeout);

		minuteUnit = getString(R.string.msg_minute);
		countUnit = getString(R.string.msg_count);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// mToast is static, so the toast made here replaces any toast from an earlier instance,
		// and the error cases later reuse it through setText instead of creating new toasts.
		mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

		Logger.info(TAG, "RouteInfoInfo_onCreateView");

		View view = inflater
				.inflate(R.layout.activity_route_info, container, false);

		// Each info row is a label view plus a value view inside a RelativeLayout row; message 10
		// fills the pairs, and messages 100 and 1000 hide only the row layouts.
		startStationLabel = (TextView) view.findViewById(R.id.tvInfo1);
		startStationValue = (TextView) view.findViewById(R.id.tvInfo11);

		turnStationLabel = (TextView) view.findViewById(R.id.tvInfo2);
		turnStationValue = (TextView) view.findViewById(R.id.tvInfo22);

		lastStationLabel = (TextView) view.findViewById(R.id.tvInfo3);
		lastStationValue = (TextView) view.findViewById(R.id.tvInfo33);

		routeAreaLabel = (TextView) view.findViewById(R.id.tvInfo4);
		routeAreaValue = (TextView) view.findViewById(R.id.tvInfo44);

		distanceLabel = (TextView) view.findViewById(R.id.tvInfo5);
		distanceValue = (TextView) view.findViewById(R.id.tvInfo55);

		drivingCountLabel = (TextView) view.findViewById(R.id.tvInfo6);
		drivingCountValue = (TextView) view.findViewById(R.id.tvInfo66);

		weekStartTimeLabel = (TextView) view.findViewById(R.id.tvInfo7);
		weekStartTimeValue = (TextView) view.findViewById(R.id.tvInfo77);

		weekLastTimeLabel = (TextView) view.findViewById(R.id.tvInfo8);
		weekLastTimeValue = (TextView) view.findViewById(R.id.tvInfo88);

		saturStartTimeLabel = (TextView) view.findViewById(R.id.tvInfo9);
		saturStartTimeValue = (TextView) view.findViewById(R.id.tvInfo99);

		saturLastTimeLabel = (TextView) view.findViewById(R.id.tvInfo1a);
		saturLastTimeValue = (TextView) view.findViewById(R.id.tvInfo1a1a);

		holiStartTimeLabel = (TextView) view.findViewById(R.id.tvInfo1b);
		holiStartTimeValue = (TextView) view.findViewById(R.id.tvInfo1b1b);

		holiLastTimeLabel = (TextView) view.findViewById(R.id.tvInfo1c);
		holiLastTimeValue = (TextView) view.findViewById(R.id.tvInfo1c1c);

		weekIntervalLabel = (TextView) view.findViewById(R.id.tvInfo1d);
		weekIntervalValue = (TextView) view.findViewById(R.id.tvInfo1d1d);

		saturIntervalLabel = (TextView) view.findViewById(R.id.tvInfo1e);
		saturIntervalValue = (TextView) view.findViewById(R.id.tvInfo1e1e);

		holiIntervalLabel = (TextView) view.findViewById(R.id.tvInfo1f);
		holiIntervalValue = (TextView) view.findViewById(R.id.tvInfo1f1f);

		companyLabel = (TextView) view.findViewById(R.id.tvInfo1g);
		companyValue = (TextView) view.findViewById(R.id.tvInfo1g1g);

		telLabel = (TextView) view.findViewById(R.id.tvInfo1h);
		telValue = (TextView) view.findViewById(R.id.tvInfo1h1h);

		faxLabel = (TextView) view.findViewById(R.id.tvInfo1i);
		faxValue = (TextView) view.findViewById(R.id.tvInfo1i1i);

		timeLayout = (RelativeLayout) view.findViewById(R.id.RLTime);
		// Only the time row listens for clicks; onClick routes it to the interstitial ad or
		// straight to the timetable.
		timeLayout.setOnClickListener(this);

		startStationLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1);
		turnStationLayout = (RelativeLayout) view.findViewById(R.id.RLInfo2);
		lastStationLayout = (RelativeLayout) view.findViewById(R.id.RLInfo3);
		routeAreaLayout = (RelativeLayout) view.findViewById(R.id.RLInfo4);
		distanceLayout = (RelativeLayout) view.findViewById(R.id.RLInfo5);
		drivingCountLayout = (RelativeLayout) view.findViewById(R.id.RLInfo6);
		weekStartTimeLayout = (RelativeLayout) view.findViewById(R.id.RLInfo7);
		weekLastTimeLayout = (RelativeLayout) view.findViewById(R.id.RLInfo8);
		saturStartTimeLayout = (RelativeLayout) view.findViewById(R.id.RLInfo9);
		saturLastTimeLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1a);
		holiStartTimeLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1b);
		holiLastTimeLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1c);
		weekIntervalLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1d);
		saturIntervalLayout = (RelativeLayout) view
				.findViewById(R.id.RLInfo1e);
		holiIntervalLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1f);
		companyLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1g);
		telLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1h);
		faxLayout = (RelativeLayout) view.findViewById(R.id.RLInfo1i);

		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		// The clock icon goes on the left and the tap icon on the right of the time label;
		// AppCompatResources lets vector drawables load on older platform versions.
		Drawable lImg = AppCompatResources.getDrawable(getContext(),
				R.drawable.ic_access_time_grey600_24dp);
		Drawable rImg = AppCompatResources.getDrawable(getContext(),
				R.drawable.ic_mouse_grey600_24dp);
		tvTime.setCompoundDrawablesWithIntrinsicBounds(lImg, null, rImg, null);

		// The ad is tied to the activity rather than the application context, as interstitials
		// must be shown from an activity.
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(SubAdlibAdViewAdmob.admobInterstitialID);
		interstitialAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdClosed() {
				// A shown interstitial cannot be shown again, so the next one is requested before
				// the timetable opens; the timetable opens only after the user dismisses the ad.
				loadInterstitialAd();
				

				openRouteTimeTable();
			}
		});
		loadInterstitialAd();
		
		return view;
	}

	
	/**
	 * Builds a request and loads it only when MainActivity.LOADFULL_INTERSTITIAL_AD is true.
	 * Otherwise isLoaded() stays false and every tap on the time row opens the timetable directly.
	 */
	private void loadInterstitialAd() {

		AdRequest adRequestInter = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		.addTestDevice("8C245A5E6214F88B7ADF85E8E907FED5")
		.addTestDevice("CE42C805CF7DE1B2FAB02B7454F76A4C")
		.addTestDevice("CECE058EEABC7D1A0DA3B96FA0AEC26A")
		.addTestDevice("AE7DE55672A050E8E49CF59C47818FC3")
		.addTestDevice("4A691E81DC6F8F659EBBD5CD3BE46300")
		.addTestDevice("C4D3BEF5586EEA36CB5363CA7D787FD8")
		.addTestDevice("C3E02C31B39A7D552260F69BC4A99A4E")
		.addTestDevice("6235FCDC2BEB6B9F4F36AE2E01FCC2E9")
		.build();
		
		if(MainActivity.LOADFULL_INTERSTITIAL_AD)
			interstitialAd.loadAd(adRequestInter);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Restored state is only logged key by key; nothing is read back from it, because onResume
		// reloads everything from the host activity.
		if (savedInstanceState != null) {

			for (String key : savedInstanceState.keySet()) {
				Logger.verbose(TAG, "savedInstanceState key : " + key);
			}

		}

		super.onActivityCreated(savedInstanceState);

		Logger.info(TAG, TAG + "_onActivityCreated");
		
	}

	@Override
	public void onStart() {

		super.onStart();
		
	}

	@Override
	public void onResume() {

		super.onResume();
		Logger.info(TAG, "StationRouteInfoInfo onResume");

		// The host must be StationRealOnlyMain, or the cast throws. Its BusInfo supplies the keys
		// for both the query and the timetable intent.
		StationRealOnlyMain activity = (StationRealOnlyMain) getActivity();
		BusInfo busInfo = activity.getInfo();

		region= busInfo.getRegion();
		stationId= busInfo.getStationId();
		stationIdSub= busInfo.getStationIdSub();
		stationQr= busInfo.getStationQr();
		stationName= busInfo.getStationName();
		stationArea= busInfo.getStationArea();
		stationType= busInfo.getStationType();
		stationOrder= busInfo.getStationOrder();
		stationTemp= busInfo.getStationTemp();
		routeType= busInfo.getRouteType();
		routeId= busInfo.getRouteId();
		routeIdSub= busInfo.getRouteIdSub();
		routeNumber= busInfo.getRouteNumber();
		routeNumberSub= busInfo.getRouteNumberSub();
		routeClass= busInfo.getRouteClass();
		routeDirection= busInfo.getRouteDirection();
		routeArea= busInfo.getRouteArea();
		routeTemp= busInfo.getRouteTemp();


		// Running the query on every resume refreshes the rows each time the user returns;
		// callRouteInfoThread interrupts a worker that is still running first.
		callRouteInfoThread();

	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(TAG, "StationRouteInfoInfo onPause");
		// errorMessage is cleared before the interrupt, so the message 100 that follows hides the
		// rows without showing a timeout toast while the screen is leaving.
		if (routeInfoThread != null && routeInfoThread.isAlive()) {
			errorMessage = "";

			routeInfoThread.interrupt();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info(TAG, TAG + "_onStop");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		Logger.info(TAG, TAG + "_onSaveInstanceState");

	}

	@Override
	public void onDestroy() {
		// Same silent interrupt as onPause, so a worker still running does not report a timeout
		// for a fragment that is being destroyed.
		super.onDestroy();
		Logger.info(TAG, TAG + " onDestroy");

		// Thread 종료
		if (routeInfoThread != null && routeInfoThread.isAlive()) {
			errorMessage = "";

			routeInfoThread.interrupt();
		}
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
	}

	/**
	 * Shared between the worker, the timeout case and the lifecycle methods. A non-empty value
	 * when message 100 arrives turns into a toast, and an empty value means the interruption was
	 * silent.
	 */
	String errorMessage = "";

	// 노선 정보 조회 클래스
	private class RouteInfoThread extends Thread {
		

		/**
		 * Queues message 10000 with this thread as its object five seconds ahead, then queries and
		 * reports message 10. If the timeout fires first, the main thread interrupts this worker,
		 * and the catch blocks turn an interrupt or any other failure into message 100 or 1000.
		 */
		@Override
		public void run() {

			// Reset at the start so a stale timeout text from an earlier run does not leak into
			// this run's message 100.
			errorMessage = "";

			// 5초 후 timeout 메시지
			handler.sendMessageDelayed(handler.obtainMessage(10000, this), 5000L);
			try {
				handler.post(new Runnable() {

					@Override
					public void run() {

					}

				});

				if (MainActivity.isInfoOpen) {
					// When MainActivity.isInfoOpen is false the query is skipped, and message 10
					// then displays whatever routeInfo already held, or hides the rows if it is
					// null.
					routeInfo = MainActivity.dbInfoHelper.getRouteInfo(region, routeId, routeIdSub);
				}

				handler.sendEmptyMessage(10);

			} catch (InterruptedException e) {
				Logger.info(TAG, "InterruptedException");

				handler.sendEmptyMessage(100);

				// Removing by object cancels only this thread's pending timeout, leaving a newer
				// worker's timer in place.
				handler.removeMessages(10000, this);

				e.printStackTrace();
			} catch (Exception e) {

				Logger.info(TAG, "Exception");
				handler.sendEmptyMessage(1000);
				// Without an object argument, every pending timeout is removed, including one
				// queued by a newer worker.
				handler.removeMessages(10000);
				e.printStackTrace();
			}

		}
	}

	// 정류장 메시지 처리 핸들러
	class RouteInfoMessageHandler implements Handler.Callback {

		/**
		 * The handler is created as a field, so it runs on the looper of the thread that builds
		 * the fragment, normally the main thread. A message that arrives after the fragment is
		 * removed from its activity is consumed without touching any views.
		 */
		@Override
		public boolean handleMessage(Message msg) {

			if (isAdded() == false) {
				return true;
			}

			switch (msg.what) {
			case 10: // 조회 완료

				// A finished query cancels every pending timeout, so a late 10000 cannot interrupt
				// a worker that has already reported.
				handler.removeMessages(10000);

				// With no record for the route, the rows are hidden through message 100.
				if (routeInfo == null) {
					// Message 100 with an empty errorMessage hides all rows without a toast.
					handler.sendEmptyMessage(100);
					break;
				}

				String startStation = "";
				String turnStation = "";
				String lastStation = "";
				String routeArea = "";
				String distance = "";
				String drivingCount = "";
				String weekStartTime = "";
				String weekLastTime = "";
				String saturStartTime = "";
				String saturLastTime = "";
				String holiStartTime = "";
				String holiLastTime = "";
				String weekInterval = "";
				String saturInterval = "";
				String holiInterval = "";
				String company = "";
				String tel = "";
				String fax = "";
				// Each field is turned into a display string, and an empty string means its row
				// will be hidden. For example, distance "32.5" becomes "32.5km" and drivingCount
				// "12" becomes "12" followed by countUnit.
				if (TextUtils.isEmpty(routeInfo.getRouteArea())) {
					routeArea = "";
				} else {
					routeArea = routeInfo.getRouteArea();
				}

				// An empty value or "0" counts as no data and hides the row. The weekday interval
				// is shown with minuteUnit added.
				if (TextUtils.isEmpty(routeInfo.getWeekInterval()) || "0".equals(routeInfo.getWeekInterval())) {
					weekInterval = "";
				} else {
					weekInterval = routeInfo.getWeekInterval()+minuteUnit;
				}
				
				// Saturday and holiday intervals follow the weekday rule: "0" or empty hides the
				// row, and "10" becomes "10" followed by minuteUnit.
				if (TextUtils.isEmpty(routeInfo.getSaturInterval()) || "0".equals(routeInfo.getSaturInterval())) {
					saturInterval = "";
				} else {
					saturInterval = routeInfo.getSaturInterval()+minuteUnit;
				}

				if (TextUtils.isEmpty(routeInfo.getHoliInterval()) || "0".equals(routeInfo.getHoliInterval())) {
					holiInterval = "";
				} else {
					holiInterval = routeInfo.getHoliInterval()+minuteUnit;
				}

				if (TextUtils.isEmpty(routeInfo.getDistance())) {
					distance = "";
				} else {
					distance = routeInfo.getDistance()+"km";
				}

				if (TextUtils.isEmpty(routeInfo.getDrivingCount())) {
					drivingCount = "";
				} else {
					drivingCount = routeInfo.getDrivingCount()+countUnit;
				}

				if (TextUtils.isEmpty(routeInfo.getStartStation())) {
					startStation = "";
				} else {
					startStation = routeInfo.getStartStation();
				}

				if (TextUtils.isEmpty(routeInfo.getLastStation())) {
					lastStation = "";
				} else {
					lastStation = routeInfo.getLastStation();
				}

				if (TextUtils.isEmpty(routeInfo.getTurnStation())) {
					turnStation = "";
				} else {
					turnStation = routeInfo.getTurnStation();
				}

				if (TextUtils.isEmpty(routeInfo.getWeekStartTime())) {
					weekStartTime = "";
				} else {
					weekStartTime = routeInfo.getWeekStartTime();
				}

				if (TextUtils.isEmpty(routeInfo.getWeekLastTime())) {
					weekLastTime = "";
				} else {
					weekLastTime = routeInfo.getWeekLastTime();
				}
				
				if (TextUtils.isEmpty(routeInfo.getSaturStartTime())) {
					saturStartTime = "";
				} else {
					saturStartTime = routeInfo.getSaturStartTime();
				}
				
				if (TextUtils.isEmpty(routeInfo.getSaturLastTime())) {
					saturLastTime = "";
				} else {
					saturLastTime = routeInfo.getSaturLastTime();
				}
				
				if (TextUtils.isEmpty(routeInfo.getHoliStartTime())) {
					holiStartTime = "";
				} else {
					holiStartTime = routeInfo.getHoliStartTime();
				}

				if (TextUtils.isEmpty(routeInfo.getHoliLastTime())) {
					holiLastTime = "";
				} else {
					holiLastTime = routeInfo.getHoliLastTime();
				}

				if (TextUtils.isEmpty(routeInfo.getCompany())) {
					company = "";
				} else {
					company = routeInfo.getCompany();
				}

				if (TextUtils.isEmpty(routeInfo.getTel())) {
					tel = "";
				} else {
					tel = routeInfo.getTel();
				}

				if (TextUtils.isEmpty(routeInfo.getFax())) {
					fax = "";
				} else {
					fax = routeInfo.getFax();
				}

				
				// A row appears only when its display string is non-empty, and its label text is
				// set here in code rather than taken from the layout.
				if (TextUtils.isEmpty(startStation)) {
					startStationLayout.setVisibility(View.GONE);
					startStationLabel.setVisibility(View.GONE);
					startStationValue.setVisibility(View.GONE);
				} else {
					startStationLayout.setVisibility(View.VISIBLE);
					startStationLabel.setText("기점");
					startStationValue.setText(startStation);
				}

				if (TextUtils.isEmpty(turnStation)) {
					turnStationLayout.setVisibility(View.GONE);
					turnStationLabel.setVisibility(View.GONE);
					turnStationValue.setVisibility(View.GONE);
				} else {
					turnStationLayout.setVisibility(View.VISIBLE);
					turnStationLabel.setText("회차점");
					turnStationValue.setText(turnStation);
				}

				if (TextUtils.isEmpty(lastStation)) {
					lastStationLayout.setVisibility(View.GONE);
					lastStationLabel.setVisibility(View.GONE);
					lastStationValue.setVisibility(View.GONE);
				} else {
					lastStationLayout.setVisibility(View.VISIBLE);
					lastStationLabel.setText("종점");
					lastStationValue.setText(lastStation);
				}

				if (TextUtils.isEmpty(routeArea)) {
					routeAreaLayout.setVisibility(View.GONE);
					routeAreaLabel.setVisibility(View.GONE);
					routeAreaValue.setVisibility(View.GONE);
				} else {
					routeAreaLayout.setVisibility(View.VISIBLE);
					routeAreaLabel.setText("운행지역");
					routeAreaValue.setText(routeArea);
				}
				
				if (TextUtils.isEmpty(distance)) {
					distanceLayout.setVisibility(View.GONE);
					distanceLabel.setVisibility(View.GONE);
					distanceValue.setVisibility(View.GONE);
				} else {
					distanceLayout.setVisibility(View.VISIBLE);
					distanceLabel.setText("운행거리");
					distanceValue.setText(distance);
				}

				if (TextUtils.isEmpty(drivingCount)) {
					drivingCountLayout.setVisibility(View.GONE);
					drivingCountLabel.setVisibility(View.GONE);
					drivingCountValue.setVisibility(View.GONE);
				} else {
					drivingCountLayout.setVisibility(View.VISIBLE);
					drivingCountLabel.setText("운행 차량수");
					drivingCountValue.setText(drivingCount);
				}

				if (TextUtils.isEmpty(weekStartTime)) {
					weekStartTimeLayout.setVisibility(View.GONE);
					weekStartTimeLabel.setVisibility(View.GONE);
					weekStartTimeValue.setVisibility(View.GONE);
				} else {
					weekStartTimeLayout.setVisibility(View.VISIBLE);
					weekStartTimeLabel.setText("평일 운행시간 [기점]");
					weekStartTimeValue.setText(weekStartTime);
				}

				if (TextUtils.isEmpty(weekLastTime)) {
					weekLastTimeLayout.setVisibility(View.GONE);
					weekLastTimeLabel.setVisibility(View.GONE);
					weekLastTimeValue.setVisibility(View.GONE);
				} else {
					weekLastTimeLayout.setVisibility(View.VISIBLE);
					weekLastTimeLabel.setText("평일 운행시간 [종점]");
					weekLastTimeValue.setText(weekLastTime);
				}

				if (TextUtils.isEmpty(saturStartTime)) {
					saturStartTimeLayout.setVisibility(View.GONE);
					saturStartTimeLabel.setVisibility(View.GONE);
					saturStartTimeValue.setVisibility(View.GONE);
				} else {
					saturStartTimeLayout.setVisibility(View.VISIBLE);
					saturStartTimeLabel.setText("토요일 운행시간 [기점]");
					saturStartTimeValue.setText(saturStartTime);
				}

				if (TextUtils.isEmpty(saturLastTime)) {
					saturLastTimeLayout.setVisibility(View.GONE);
					saturLastTimeLabel.setVisibility(View.GONE);
					saturLastTimeValue.setVisibility(View.GONE);
				} else {
					saturLastTimeLayout.setVisibility(View.VISIBLE);
					saturLastTimeLabel.setText("토요일 운행시간 [종점]");
					saturLastTimeValue.setText(saturLastTime);
				}

				if (TextUtils.isEmpty(holiStartTime)) {
					holiStartTimeLayout.setVisibility(View.GONE);
					holiStartTimeLabel.setVisibility(View.GONE);
					holiStartTimeValue.setVisibility(View.GONE);
				} else {
					holiStartTimeLayout.setVisibility(View.VISIBLE);
					holiStartTimeLabel.setText("공휴일 운행시간 [기점]");
					holiStartTimeValue.setText(holiStartTime);
				}

				if (TextUtils.isEmpty(holiLastTime)) {
					holiLastTimeLayout.setVisibility(View.GONE);
					holiLastTimeLabel.setVisibility(View.GONE);
					holiLastTimeValue.setVisibility(View.GONE);
				} else {
					holiLastTimeLayout.setVisibility(View.VISIBLE);
					holiLastTimeLabel.setText("공휴일 운행시간 [종점]");
					holiLastTimeValue.setText(holiLastTime);
				}


				if (TextUtils.isEmpty(weekInterval)) {
					weekIntervalLayout.setVisibility(View.GONE);
					weekIntervalLabel.setVisibility(View.GONE);
					weekIntervalValue.setVisibility(View.GONE);
				} else {
					weekIntervalLayout.setVisibility(View.VISIBLE);
					weekIntervalLabel.setText("평일 배차간격");
					weekIntervalValue.setText(weekInterval);
				}
				
				if (TextUtils.isEmpty(saturInterval)) {
					saturIntervalLayout.setVisibility(View.GONE);
					saturIntervalLabel.setVisibility(View.GONE);
					saturIntervalValue.setVisibility(View.GONE);
				} else {
					saturIntervalLayout.setVisibility(View.VISIBLE);
					saturIntervalLabel.setText("토요일 배차간격");
					saturIntervalValue.setText(saturInterval);
				}

				if (TextUtils.isEmpty(holiInterval)) {
					holiIntervalLayout.setVisibility(View.GONE);
					holiIntervalLabel.setVisibility(View.GONE);
					holiIntervalValue.setVisibility(View.GONE);
				} else {
					holiIntervalLayout.setVisibility(View.VISIBLE);
					holiIntervalLabel.setText("공휴일 배차간격");
					holiIntervalValue.setText(holiInterval);
				}

				if (TextUtils.isEmpty(company)) {
					companyLayout.setVisibility(View.GONE);
					companyLabel.setVisibility(View.GONE);
					companyValue.setVisibility(View.GONE);
				} else {
					companyLayout.setVisibility(View.VISIBLE);
					companyLabel.setText("운수회사");
					companyValue.setText(company);
				}

				if (TextUtils.isEmpty(tel)) {
					telLayout.setVisibility(View.GONE);
					telLabel.setVisibility(View.GONE);
					telValue.setVisibility(View.GONE);
				} else {
					telLayout.setVisibility(View.VISIBLE);
					telLabel.setText("연락처");
					telValue.setText(tel);
				}

				if (TextUtils.isEmpty(fax)) {
					faxLayout.setVisibility(View.GONE);
					faxLabel.setVisibility(View.GONE);
					faxValue.setVisibility(View.GONE);
				} else {
					faxLayout.setVisibility(View.VISIBLE);
					faxLabel.setText("팩스");
					faxValue.setText(fax);
				}

				
				break;

			// Reached when the worker is interrupted, or from message 10 when no record was found.
			// It hides every row, and it shows a toast only when errorMessage holds text, which
			// the timeout case sets and the lifecycle interrupts clear.
			case 100: // InterruptedException
				Logger.info(TAG, "InterruptedException cancel timeout " + errorMessage);

				startStationLayout.setVisibility(View.GONE);
				turnStationLayout.setVisibility(View.GONE);
				lastStationLayout.setVisibility(View.GONE);
				routeAreaLayout.setVisibility(View.GONE);
				distanceLayout.setVisibility(View.GONE);
				drivingCountLayout.setVisibility(View.GONE);
				weekStartTimeLayout.setVisibility(View.GONE);
				weekLastTimeLayout.setVisibility(View.GONE);
				saturStartTimeLayout.setVisibility(View.GONE);
				saturLastTimeLayout.setVisibility(View.GONE);
				holiStartTimeLayout.setVisibility(View.GONE);
				holiLastTimeLayout.setVisibility(View.GONE);
				weekIntervalLayout.setVisibility(View.GONE);
				saturIntervalLayout.setVisibility(View.GONE);
				holiIntervalLayout.setVisibility(View.GONE);
				companyLayout.setVisibility(View.GONE);
				telLayout.setVisibility(View.GONE);
				faxLayout.setVisibility(View.GONE);
				
				if (!TextUtils.isEmpty(errorMessage)) {
					// getContext() may return null once the fragment has lost its activity, and
					// the toast is then skipped.
					if (getContext() != null) {
						if (mToast == null) {
							mToast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(errorMessage);
						}
						mToast.show();
					}
				}

				break;
			// Acts only while the worker is still alive. It stores the timeout text and interrupts
			// the worker, and if the worker then ends through its InterruptedException branch,
			// message 100 shows that text as a toast.
			case 10000: // timeout

				Logger.info(TAG, "timeout " + "timeout" + "timeout" + "timeout");

				if (routeInfoThread != null && routeInfoThread.isAlive()) {
					errorMessage = timeoutText;
					routeInfoThread.interrupt();
				}

				break;

			// A failure in the worker hides every row and shows the generic error string, whatever
			// errorMessage holds. The alive check covers the case where the message arrives while
			// a worker is still running.
			case 1000: // Exception
				Logger.info(TAG, "Exception error ");

				startStationLayout.setVisibility(View.GONE);
				turnStationLayout.setVisibility(View.GONE);
				lastStationLayout.setVisibility(View.GONE);
				routeAreaLayout.setVisibility(View.GONE);
				distanceLayout.setVisibility(View.GONE);
				drivingCountLayout.setVisibility(View.GONE);
				weekStartTimeLayout.setVisibility(View.GONE);
				weekLastTimeLayout.setVisibility(View.GONE);
				saturStartTimeLayout.setVisibility(View.GONE);
				saturLastTimeLayout.setVisibility(View.GONE);
				holiStartTimeLayout.setVisibility(View.GONE);
				holiLastTimeLayout.setVisibility(View.GONE);
				weekIntervalLayout.setVisibility(View.GONE);
				saturIntervalLayout.setVisibility(View.GONE);
				holiIntervalLayout.setVisibility(View.GONE);
				companyLayout.setVisibility(View.GONE);
				telLayout.setVisibility(View.GONE);
				faxLayout.setVisibility(View.GONE);
				
				if (routeInfoThread != null && routeInfoThread.isAlive()) {
					routeInfoThread.interrupt();
				}

				// The shared static toast is reused with new text when it exists, so repeated
				// errors replace one toast instead of stacking several.
				if (getContext() != null) {
					if (mToast == null) {
						mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
				}

				break;

			}
			// Every message is marked as handled, including unknown ids, so the Handler never
			// falls back to its own handleMessage.
			return true;
		}

	} // end of class RouteInfoMessageHandler

	// 정류장 메시지 처리 핸들러
	Handler handler = new Handler(new RouteInfoMessageHandler());

	/**
	 * Static and shared by every instance of this fragment; it is created in onCreateView and
	 * reused by both error cases.
	 */
	public static Toast mToast;


	InterstitialAd interstitialAd;
	
	/**
	 * Only one worker is wanted at a time, so a live one is interrupted before the new one starts.
	 * The interrupted worker may still post its message 100, which hides the rows until the new
	 * worker's message 10 shows them again.
	 */
	public void callRouteInfoThread() {

		if (routeInfoThread != null && routeInfoThread.isAlive()) {
			routeInfoThread.interrupt();
		}

		routeInfoThread = new RouteInfoThread();
		// A daemon thread does not keep the process alive if a query hangs.
		routeInfoThread.setDaemon(true);
		routeInfoThread.start();
	}
	
	RouteInfoThread routeInfoThread = null;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.RLTime:

			// When an ad is ready, the timetable opens from onAdClosed after the ad is dismissed,
			// and otherwise it opens right away.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				
				openRouteTimeTable();			
				
			}
			
			break;

		}

	}
 
	/**
	 * Passes the route keys captured in onResume, with TYPE set to "LineTime", to RouteTimeTable.
	 * The screen does nothing when getContext() returns null, for example after detach.
	 */
	void openRouteTimeTable() {
		Context context = getContext();
		if (context != null) {
			Intent intent = new Intent(context, RouteTimeTable.class);
			intent.putExtra("TYPE", "LineTime");
			intent.putExtra("REGION", region);
			intent.putExtra("ROUTE_ID", routeId);
			intent.putExtra("ROUTE_ID_SUB", routeIdSub);
			intent.putExtra("ROUTE_NUMBER", routeNumber);
			intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
			intent.putExtra("ROUTE_NUMBER_CLASS", routeClass);
			intent.putExtra("ROUTE_NUMBER_DIRECTION", routeDirection);
			startActivity(intent);
		}
	}
	
	
} // end of class StationRouteInfoFragment
