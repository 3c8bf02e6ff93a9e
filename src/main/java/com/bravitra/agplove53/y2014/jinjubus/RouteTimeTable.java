/*
 * Shows one bus route's timetable in a list and fetches it off the UI thread. onCreate reads the
 * route extras and wires the list, the scroll-driven refresh button and the ads, then starts a
 * fetch; the refresh button starts another. Each FetchThread calls the parser and reports back
 * through handler with a code (10 success, 100 interrupt, network or parser error, 1000 other
 * failure) and itself as msg.obj. ResultHandlerCallback applies that code on the UI thread. It
 * drops messages from any thread that is no longer fetchThread, so only the latest fetch updates
 * routeTimes, the adapter and the empty view.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.adapter.RouteTimeTableAdapter;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class RouteTimeTable extends AppCompatActivity implements View.OnClickListener {

	public static String TAG = "RouteTimeTable";
	
	ListView listView;
	RouteTimeTableAdapter adapter;
	ProgressBar progressBar;
	TextView emptyView;
	FloatingActionButton refreshButton;
	
	FetchThread fetchThread;
	
	/**
	 * First handed to the adapter; a successful fetch replaces this reference with the thread's
	 * result, so every change is pushed back through adapter.updateArrayList.
	 */
	ArrayList<BusInfo> routeTimes = new ArrayList<BusInfo>();

	/**
	 * Static, so one toast is shared by all instances; reusing it with setText replaces the
	 * visible message instead of queueing another toast.
	 */
	public static Toast mToast;
	/**
	 * Built while the activity is constructed, so its callback runs on the UI thread even though
	 * FetchThread sends to it from the background.
	 */
	Handler handler = new Handler(new ResultHandlerCallback());
	
	String region = "";
	String routeId = ""; 
	
	String routeIdSub = "";
	String routeNumber = "";
	String routeNumberSub = "";
	String routeNumberClass = "";

	String routeNumberDirection = "";
	/**
	 * Shared by FetchThread, which clears it at each start, and the callback. A timeout sets it
	 * and a lifecycle stop clears it before interrupting, and case 100 shows it when the thread
	 * supplied no error of its own.
	 */
	String errorMessage = "";
	
	private AdlibManager adsManager;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_route_time_table);
		
		Intent i = getIntent();
		region = i.getStringExtra("REGION");
		routeId = i.getStringExtra("ROUTE_ID");
		
		routeIdSub = i.getStringExtra("ROUTE_ID_SUB");
		routeNumber = i.getStringExtra("ROUTE_NUMBER");
		routeNumberSub = i.getStringExtra("ROUTE_NUMBER_SUB");
		routeNumberClass = i.getStringExtra("ROUTE_NUMBER_CLASS");
		
		routeNumberDirection = i.getStringExtra("ROUTE_NUMBER_DIRECTION");

		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);		
		toolbar.setTitle("[ " + routeNumber + " ] 평일 " + getString(R.string.routeTimeTable));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		listView = (ListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);

		adapter = new RouteTimeTableAdapter(this, routeTimes);
		listView.setAdapter(adapter);

		
		// 스크롤 방향에 따라 새로고침 버튼을 숨기거나 보여줌
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Comparing with the last first-visible row gives the direction: going from row 3 to 5
			// hides the refresh button, and going from 5 to 3 shows it.
			private int previousFirstVisibleItem = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					if (previousFirstVisibleItem < firstVisibleItem) {
						Logger.i(TAG, "MyAround.java | onScroll (line 191) | = 스크롤 아래로 내려가는중  ");
						refreshButton.hide();
					}
					
					if (previousFirstVisibleItem > firstVisibleItem) {
						Logger.i(TAG, "MyAround.java | onScroll (line 194) | = 스크롤 위로 올라가는중");
						refreshButton.show();
					}
					
					previousFirstVisibleItem = firstVisibleItem;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception resets the tracker to row 0, so the next scroll is measured
					// from the top.
					previousFirstVisibleItem = 0;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);

		// Starts the initial load at once; its results arrive later through handler.
		callRouteTimeTableThread();

		refreshButton = (FloatingActionButton) findViewById(R.id.ic_action_refresh);
		refreshButton.setOnClickListener(this);
		
		adsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		adsManager.onCreate(this);
		setAdsContainer(R.id.ads);
		adsManager.setAdsHandler(new AdHandler(this)); // 핸들러 지정
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_action_refresh:
			callRouteTimeTableThread();
			break;
		}
	}


	/**
	 * Logs an analytics selection for this region and route, then replaces any running fetch with
	 * a new daemon thread. The interrupted old thread's later messages are ignored because it is
	 * no longer fetchThread.
	 */
	public void callRouteTimeTableThread() {
		// An analytics exception is caught here, so it does not stop the fetch below.
		try {
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, region);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, routeId);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RouteTimeTable");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			firebaseAnalytics.setUserProperty("region", region);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fetchThread != null && fetchThread.isAlive()) {
			fetchThread.interrupt();
		}

		fetchThread = new FetchThread();
		// Daemon threads do not keep the runtime from exiting.
		fetchThread.setDaemon(true);
		fetchThread.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Plays the same exit animation as onBackPressed.
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				break;
		}
		return true;
	}


	/**
	 * FetchThread ( 노선 운행시간 조회 )
	 */
	private class FetchThread extends Thread {
		/**
		 * run fills these and the callback reads them through msg.obj, so each thread carries its
		 * own result and error text.
		 */
		ArrayList<BusInfo> result;
		String error = "";

		@Override
		public void run() {
			errorMessage = "";
			
			// View changes must run on the UI thread, so the loading text and spinner are posted
			// to handler.
			handler.post(new Runnable() {
				public void run() {
					emptyView.setText(R.string.msg_dataing);
					progressBar.setVisibility(View.VISIBLE);
				}
			});

			try {
				
				result = JinjuBusHtmlParser.jinjuRouteTimeTableHomepage(routeId, routeIdSub);
				
				handler.obtainMessage(10, this).sendToTarget();
			} catch (InterruptedException e) { // 강제종료
				Logger.i(TAG, "InterruptedException");
				// Code 100 with an empty error makes the callback fall back to errorMessage:
				// either the timeout text set in case 10000, or nothing after onPause cleared it.
				handler.obtainMessage(100, this).sendToTarget();
				// Any pending 10000 timeout message is dropped because this fetch has ended.
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				handler.obtainMessage(100, this).sendToTarget();
				handler.removeMessages(10000);
				error = getString(R.string.msg_network_check);
				Logger.i(TAG, "UnknownHostException " + error);
				e.printStackTrace();
			} catch (ErrorException e) {
				Logger.i(TAG, "ErrorException " + ErrorMessages.getErrorMessage(e.getMessage()));
				error = ErrorMessages.getErrorMessage(e.getMessage());
				handler.obtainMessage(100, this).sendToTarget();
				handler.removeMessages(10000);
			} catch (Exception e) {
				Logger.i(TAG, "Exception");
				// Every other failure maps to code 1000, which shows the generic network-error
				// text.
				handler.obtainMessage(1000, this).sendToTarget();
				handler.removeMessages(10000);
				e.printStackTrace();
			}
		}
	}

	
	class ResultHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Drops results from superseded threads: after a refresh, an old thread's code 10 or
			// 100 carries an obj that no longer equals fetchThread. Code 10000 passes whatever its
			// obj is.
			if (msg.what != 10000 && msg.obj != fetchThread) {
				return true;
			}
			// Every accepted message, including a timeout, ends the loading spinner.
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			
			switch (msg.what) {
				case 10:
					handler.removeMessages(10000);
					// Adopts the thread's list as the backing list, so later clears act on it.
					routeTimes = ((FetchThread) msg.obj).result;
					adapter.updateArrayList(routeTimes);
					
					if (routeTimes.size() <= 0) {
						emptyView.setText(R.string.msg_no_data);
					}
					
					break;
				case 100: // Interrupte Error & network
					String error = ((FetchThread) msg.obj).error;
					// A thread-specific network or parser error overrides errorMessage; an empty
					// one keeps whatever was already set.
					if (!TextUtils.isEmpty(error)) {
						errorMessage = error;
					}
					Logger.i(TAG, "InterruptedException cancel timeout " + errorMessage);
					routeTimes.clear();
					adapter.updateArrayList(routeTimes);
					// With no message at all, as after an interrupt from onPause, only the no-data
					// text is shown and no toast appears.
					if (TextUtils.isEmpty(errorMessage)) {
						emptyView.setText(R.string.msg_no_data);
					} else {
						if (mToast == null) {
							mToast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(errorMessage);
						}

						mToast.show();
						emptyView.setText(errorMessage);
					}
					break;
				case 1000: // Exception Error
					Logger.i(TAG, "Exception error ");
					
					if (fetchThread != null && fetchThread.isAlive()) {
						fetchThread.interrupt();
					}
					
					routeTimes.clear();
					adapter.updateArrayList(routeTimes);
					
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_network_error_check_need);
					}

					mToast.show();
					emptyView.setText(R.string.msg_network_error_check_need);
					break;
				case 10000: // Time Out
					Logger.i(TAG, "timeout timeouttimeouttimeout");
					// Only a fetch that is still alive is timed out. The timeout text is stored
					// first, so the code 100 that the interrupt produces can display it.
					if (fetchThread != null && fetchThread.isAlive()) {
						errorMessage = getString(R.string.msg_timeout);
						fetchThread.interrupt();
					}
					break;
			}
			return true;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Logger.i(TAG, "RouteTimeTable_onDestory");
		adsManager.onDestroy(this);
		
		// errorMessage is cleared before interrupting, so the resulting code 100 shows no-data
		// text rather than a stale timeout or network message.
		if (fetchThread != null && fetchThread.isAlive()) {
			errorMessage = "";
			fetchThread.interrupt();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "RouteTimeTable_onPause");
		adsManager.onPause(this);
		
		// Cleared first for the same reason as in onDestroy: the interrupted fetch should end with
		// no-data text, not an old error.
		if (fetchThread != null && fetchThread.isAlive()) {
			errorMessage = "";
			fetchThread.interrupt();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "RouteTimeTable_onResume");
		adsManager.onResume(this);
	}
	
	////////////////////////////////////////////////
	// 광고 관련
	////////////////////////////////////////////////
	public void setAdsContainer(int resId) {
		adsManager.setAdsContainer(resId);
	}

	// 광고 결과 핸들러
	static class AdHandler extends Handler {
		private final WeakReference<RouteTimeTable> activityRef;

		AdHandler(RouteTimeTable activity) {
			activityRef = new WeakReference<RouteTimeTable>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Exceptions such as a non-String msg.obj are swallowed, so a bad ad callback only
			// skips its log line.
			try {
				switch (msg.what) {
				case 1: // onReceivedAd
					Logger.i(TAG, "RouteTimeTable.java adadad onReceivedAd:"
							+ (String) msg.obj);
					break;
				case -1: // onFailedAd
					Logger.i(TAG, "RouteTimeTable.java adadad onFailedAd:"
							+ (String) msg.obj);
					break;
				}
			} catch (Exception e) {
			}
		}
	}
	
}
