/*
 * Searches bus stations by typed text, shows live arrivals for a tapped station, and returns a
 * tapped route to the calling activity. Query text starts StationListThread, which reads stations
 * through MainActivity.dbInfoHelper. Tapping a station starts StationRealThread, which fetches
 * arrivals through a parser chosen by region code. Tapping a route packs the station and route
 * fields into a result Intent and finishes. Worker threads replace the shared stations and routes
 * lists and report by message code to one main-thread Handler, which updates the adapters and
 * empty views. Each worker also queues a ten-second timeout message that its success removes and
 * that otherwise interrupts it.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.adapter.StationAdapter;
import com.bravitra.agplove53.y2014.jinjubus.adapter.StationRealAdapter;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The caller gets RESULT_OK only from a route tap. Back and the up button finish without calling
 * setResult, so the caller then receives RESULT_CANCELED.
 */
public class ScheduleDialogList extends AppCompatActivity {

	public static String TAG = "ScheduleDialogList";

	/**
	 * Static and reused, so each message calls setText on the same Toast and replaces the visible
	 * text instead of stacking a new toast per error.
	 */
	public static Toast mToast;

	StickyListHeadersListView stationListView;
	StickyListHeadersListView routeListView;

	StationAdapter stationAdapter;
	StationRealAdapter routeAdapter;

	private AdlibManager adlibManager;

	/**
	 * These hold the station last tapped in the station list. A route tap copies them into the
	 * result Intent, so a route tap relies on a station tap having set them first.
	 */
	String region;
	String stationId;
	String stationIdSub;
	String stationQr;
	String stationName;
	String stationArea;
	String stationType;
	String stationOrder;
	String stationTemp;

	TextView emptyStationView;
	TextView emptyRouteView;

	StationListThread stationListThread;
	StationNameThread stationNameThread;
	StationQrThread stationQrThread;
	StationRealThread stationRealThread;

	ProgressDialog progressDialog;

	/**
	 * Worker threads assign new list objects to these fields, and the handler passes the current
	 * reference to the adapters on the main thread. The clear() calls act on whatever list is
	 * current at that moment.
	 */
	ArrayList<BusInfo> stations = new ArrayList<BusInfo>();
	ArrayList<BusInfo> routes = new ArrayList<BusInfo>();

	/**
	 * Drives the station search from the action-bar SearchView. Both callbacks return false so the
	 * SearchView still performs its default handling.
	 */
	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			Logger.info(TAG, "query " + query);
			// An empty submit only shows a hint toast and starts no search.
			if (TextUtils.isEmpty(query)) {
				if (mToast != null) {
					mToast.setText(R.string.msg_search_input);
				} else {
					mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_search_input, Toast.LENGTH_SHORT);
				}
				mToast.show();
			} else {
				Logger.info(TAG, "I_SEARCH_TYPEI_SEARCH_TYPE " + searchType);
				// A new station search makes the shown arrivals stale, so routes are emptied
				// before the list search starts.
				routes.clear();
				routeAdapter.updateArrayList(routes);
				callStationThread(query);
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			Logger.info(TAG, "newText " + newText);
			// Clearing the text empties both lists and resets both empty views to the no-data
			// text.
			if (TextUtils.isEmpty(newText)) {
				stations.clear();
				stationAdapter.updateArrayList(stations);
				emptyStationView.setText(R.string.msg_no_data);

				routes.clear();
				routeAdapter.updateArrayListUp(routes);
				emptyRouteView.setText(R.string.msg_no_data);
			} else {
				// Every keystroke restarts the search. callStationThread interrupts any search
				// still running, so only the latest text is used.
				routes.clear();
				routeAdapter.updateArrayList(routes);
				emptyRouteView.setText(R.string.msg_no_data);

				callStationThread(newText);
			}

			return false;
		}
	};
	/**
	 * Error text for each worker. A worker's catch or a timeout sets it before the interrupt, and
	 * the handler's failure cases read it. Empty means the handler shows the plain no-data text
	 * instead.
	 */
	String stationListError = "";
	String stationNameError = "";
	String stationQrError = "";
	String stationRealError = "";


	/**
	 * Built on the thread that constructs the activity, which is the main thread, so
	 * MessageCallback may touch views. Codes per worker (arrival, name, QR, list): 10/20/30/50
	 * mean success, 100/200/300/500 mean interruption or a known error, 1000/2000/3000/5000 mean
	 * an unexpected exception, and 10000/20000/30000/50000 mean a timeout.
	 */
	Handler handler = new Handler(new MessageCallback());

	int searchType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_main);

		// Created with the application context and empty text, so later code normally only calls
		// setText and show.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		stationListView = (StickyListHeadersListView) findViewById(R.id.stStationListView);
		stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the tapped station into the activity fields and then starts the arrival
				// lookup, which reads those fields from its background thread.
				BusInfo items = (BusInfo) parent.getItemAtPosition(position);

				region = items.getRegion();
				stationId = items.getStationId();
				stationIdSub = items.getStationIdSub();
				stationQr = items.getStationQr();
				stationName = items.getStationName();
				stationArea = items.getStationArea();
				stationType = items.getStationType();
				stationTemp = items.getStationTemp();

				startStationRealThread();
			}
		});
		// Hides the soft keyboard when the list is touched. Returning false lets the list still
		// scroll and receive clicks.
		stationListView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) ScheduleDialogList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// While the list has no rows, the empty view carries the status text: loading, no data, an
		// error or a timeout.
		emptyStationView = (TextView) findViewById(R.id.empty);
		stationListView.setEmptyView(emptyStationView);
		stationListView.setDrawingListUnderStickyHeader(true);
		stationListView.setAreHeadersSticky(true);

		stationAdapter = new StationAdapter(this, stations);
		stationListView.setAdapter(stationAdapter);

		routeListView = (StickyListHeadersListView) findViewById(R.id.routeListView);
		routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds the result from this route row plus the station fields stored by the last
				// station tap.
				BusInfo items = (BusInfo) parent.getItemAtPosition(position);
				String stationOrd = "";
				String routeType = "";
				String routeId = "";
				String routeIdSub = "";
				String routeNumber = "";
				String routeNumberSub = "";
				String routeClass = "";
				String routeDirection = "";
				String routeArea = "";
				String distance = "";
				String drivingCount = "";
				String weekInterval = "";
				String saturInterval = "";
				String holiInterval = "";
				String startStationId = "";
				String startStation = "";
				String lastStationId = "";
				String lastStation = "";
				String turnStationId = "";
				String turnStation = "";
				String routeTemp = "";


				// TextUtils.isEmpty is true for null, so every route extra below is a non-null
				// string, empty when the BusInfo lacks the value.
				stationOrd = (TextUtils.isEmpty(items.getStationOrder())) ? "" : items.getStationOrder();
				routeType = (TextUtils.isEmpty(items.getRouteType())) ? "" : items.getRouteType();
				routeId = (TextUtils.isEmpty(items.getRouteId())) ? "" : items.getRouteId();
				routeIdSub = (TextUtils.isEmpty(items.getRouteIdSub())) ? "" : items.getRouteIdSub();
				routeNumber = (TextUtils.isEmpty(items.getRouteNumber())) ? "" : items.getRouteNumber();
				routeNumberSub = (TextUtils.isEmpty(items.getRouteNumberSub())) ? "" : items.getRouteNumberSub();
				routeClass = (TextUtils.isEmpty(items.getRouteClass())) ? "" : items.getRouteClass();
				routeDirection = (TextUtils.isEmpty(items.getRouteDirection())) ? "" : items.getRouteDirection();
				routeArea = (TextUtils.isEmpty(items.getRouteArea())) ? "" : items.getRouteArea();
				distance = (TextUtils.isEmpty(items.getDistance())) ? "" : items.getDistance();
				drivingCount = (TextUtils.isEmpty(items.getDrivingCount())) ? "" : items.getDrivingCount();
				weekInterval = (TextUtils.isEmpty(items.getWeekInterval())) ? "" : items.getWeekInterval();
				saturInterval = (TextUtils.isEmpty(items.getSaturInterval())) ? "" : items.getSaturInterval();
				holiInterval = (TextUtils.isEmpty(items.getHoliInterval())) ? "" : items.getHoliInterval();
				startStationId = (TextUtils.isEmpty(items.getStartStationId())) ? "" : items.getStartStationId();
				startStation = (TextUtils.isEmpty(items.getStartStation())) ? "" : items.getStartStation();
				lastStationId = (TextUtils.isEmpty(items.getLastStationId())) ? "" : items.getLastStationId();
				lastStation = (TextUtils.isEmpty(items.getLastStation())) ? "" : items.getLastStation();
				turnStationId = (TextUtils.isEmpty(items.getTurnStationId())) ? "" : items.getTurnStationId();
				turnStation = (TextUtils.isEmpty(items.getTurnStation())) ? "" : items.getTurnStation();
				routeTemp = (TextUtils.isEmpty(items.getRouteTemp())) ? "" : items.getRouteTemp();

				Intent i = new Intent();
				i.putExtra("REGION", region);
				i.putExtra("STATION_ID", stationId);
				i.putExtra("STATION_ID_SUB", stationIdSub);
				i.putExtra("STATION_QR", stationQr);
				i.putExtra("STATION_NAME", stationName);
				i.putExtra("STATION_AREA", stationArea);
				i.putExtra("STATION_TYPE", stationType);
				i.putExtra("STATION_TEMP", stationTemp);

				i.putExtra("STATION_ORD", stationOrd);
				i.putExtra("ROUTE_TYPE", routeType);
				i.putExtra("ROUTE_ID", routeId);
				i.putExtra("ROUTE_ID_SUB", routeIdSub);
				i.putExtra("ROUTE_NUMBER", routeNumber);
				i.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
				i.putExtra("ROUTE_CLASS", routeClass);
				i.putExtra("ROUTE_DIRECTION", routeDirection);
				i.putExtra("ROUTE_AREA", routeArea);
				i.putExtra("DISTANCE", distance);
				i.putExtra("DRIVING_COUNT", drivingCount);
				i.putExtra("WEEK_INTERVAL", weekInterval);
				i.putExtra("SATUR_INTERVAL", saturInterval);
				i.putExtra("HOLI_INTERVAL", holiInterval);
				i.putExtra("START_STATIONID", startStationId);
				i.putExtra("START_STATION", startStation);
				i.putExtra("LAST_STATIONID", lastStationId);
				i.putExtra("LAST_STATION", lastStation);
				i.putExtra("TURN_STATIONID", turnStationId);
				i.putExtra("TURN_STATION", turnStation);
				i.putExtra("ROUTE_TEMP", routeTemp);
				// setResult followed by finish hands this Intent back to the starter. The
				// transition override follows finish so that it replaces the exit animation.
				ScheduleDialogList.this.setResult(RESULT_OK, i);
				ScheduleDialogList.this.finish();
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);

			}
		});

		emptyRouteView = (TextView) findViewById(R.id.emptyRoute);
		routeListView.setEmptyView(emptyRouteView);
		routeListView.setDrawingListUnderStickyHeader(true);
		routeListView.setAreHeadersSticky(true);
		// Hides the keyboard whenever the route list's scroll state changes, so arrivals are not
		// covered while scrolling.
		routeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager) ScheduleDialogList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		routeAdapter = new StationRealAdapter(this, routes);
		routeListView.setAdapter(routeAdapter);

		// The ad manager must be built before setAdsContainer and setAdsHandler, because both go
		// through it.
		adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		adlibManager.onCreate(this);

		this.setAdsContainer(R.id.ads);
		adlibManager.setAdsHandler(new AdHandler(this));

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
		// Interrupts each worker that is still alive. Its error text is cleared first, so the
		// interruption message it sends shows the plain no-data text rather than a stale error.
		super.onDestroy();

		Logger.info(TAG, "onDestroy");

		adlibManager.onDestroy(this);

		if (stationListThread != null) {
			if (stationListThread.isAlive()) {
				Logger.info(TAG, "_stationThread not null");
				stationListError = "";
				stationListThread.interrupt();
			}
		}
		if (stationNameThread != null) {
			if (stationNameThread.isAlive()) {
				Logger.info(TAG, "_stationNameThread not null");
				stationNameError = "";
				stationNameThread.interrupt();
			}
		}
		if (stationQrThread != null) {
			if (stationQrThread.isAlive()) {
				Logger.info(TAG, "_searchStationIdThread not null");
				stationQrError = "";
				stationQrThread.interrupt();
			}
		}
		if (stationRealThread != null) {
			if (stationRealThread.isAlive()) {
				Logger.info(TAG, " _stationRealThread not null");
				stationRealError = "";
				stationRealThread.interrupt();
			}
		}

	}

	@Override
	protected void onPause() {
		// Uses the same stop sequence as onDestroy, so leaving the screen cancels running lookups.
		// A later search or tap starts fresh threads.
		super.onPause();

		Logger.info(TAG, "onPause");

		adlibManager.onPause(this);

		if (stationListThread != null) {
			if (stationListThread.isAlive()) {
				Logger.info(TAG, "_stationThread not null");
				stationListError = "";
				stationListThread.interrupt();
			}
		}
		if (stationNameThread != null) {
			if (stationNameThread.isAlive()) {
				Logger.info(TAG, "_stationNameThread not null");
				stationNameError = "";
				stationNameThread.interrupt();
			}
		}
		if (stationQrThread != null) {
			if (stationQrThread.isAlive()) {
				Logger.info(TAG, "_searchStationIdThread not null");
				stationQrError = "";
				stationQrThread.interrupt();
			}
		}
		if (stationRealThread != null) {
			if (stationRealThread.isAlive()) {
				Logger.info(TAG, " _stationRealThread not null");
				stationRealError = "";
				stationRealThread.interrupt();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info(TAG, "onResume");

		adlibManager.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.schedule_dialog_list, menu);

		// Expanding the search item and un-iconifying its view opens the text field at once, so
		// the user can type without tapping the icon.
		menu.findItem(R.id.ic_action_search).expandActionView();
		searchView = (SearchView) menu.findItem(R.id.ic_action_search).getActionView();
		searchView.setQueryHint(getString(R.string.msg_station_check));
		searchView.setOnQueryTextListener(queryListener);
		searchView.setIconified(false);
		searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.abc_textfield_search_default_mtrl_alpha);

		return super.onPrepareOptionsMenu(menu);
	}

	private SearchView searchView;

	/**
	 * Interrupts any list search still running before starting the new one, so the field
	 * references only the latest query's thread. Daemon threads do not keep the process alive.
	 */
	public void callStationThread(String query) {
		if (stationListThread != null) {
			if (stationListThread.isAlive()) {
				stationListThread.interrupt();
			}
		}
		stationListThread = new StationListThread(query);
		stationListThread.setDaemon(true);
		stationListThread.start();
	}

	/**
	 * Unlike callStationThread, this waits with join until the worker ends, so stations already
	 * holds the name result on return. An interrupt of the waiting thread is only printed. The
	 * success message is still handled later by the handler.
	 */
	public void callStationNameThread(String query) {
		if (stationNameThread != null) {
			if (stationNameThread.isAlive()) {
				stationNameThread.interrupt();
			}
		}
		stationNameThread = new StationNameThread(query);
		stationNameThread.setDaemon(true);
		stationNameThread.start();

		try {
			stationNameThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This follows the same pattern as callStationNameThread but runs the QR query. It joins, so
	 * stations holds the QR result when this returns.
	 */
	public void callStationQrThread(String query) {
		if (stationQrThread != null) {
			if (stationQrThread.isAlive()) {
				stationQrThread.interrupt();
			}
		}
		stationQrThread = new StationQrThread(query);
		stationQrThread.setDaemon(true);
		stationQrThread.start();

		try {
			stationQrThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Replaces any running arrival lookup with a new one for the station fields just set by the
	 * station tap.
	 */
	private void startStationRealThread() {
		if (stationRealThread != null) {
			if (stationRealThread.isAlive()) {
				stationRealThread.interrupt();
			}
		}
		stationRealThread = new StationRealThread();
		stationRealThread.setDaemon(true);
		stationRealThread.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Logger.info(TAG, "home");
			finish();
			overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logger.info(TAG, "onConfigurationChanged");
		Logger.info(TAG, "newConfig.orientation " + newConfig.orientation);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}

	/**
	 * getCurrentFocus can be null, and then this throws. The caller in case 10 wraps it in a try.
	 */
	private void clearSearchFocus() {
		searchView.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Searches the local station data by text. When MainActivity.isInfoOpen is false, stations
	 * keeps its previous list, but success message 50 is still sent and that list is shown again.
	 */
	private class StationListThread extends Thread {
		String stationQuery;

		public StationListThread(String query) {
			this.stationQuery = query;
		}

		@Override
		public void run() {
			stationListError = "";
			// The timeout carries this thread as obj, so removeMessages(50000, this) drops only
			// this thread's timeout. For example, if the query ends after 2 s, case 50 removes it.
			// If the query is still running at 10 s, case 50000 sets the timeout text and
			// interrupts.
			handler.sendMessageDelayed(handler.obtainMessage(50000, this), 10000);

			// Views may only change on the main thread, so the loading text is posted through the
			// handler.
			handler.post(new Runnable() {
				public void run() {
					emptyStationView.setText(R.string.msg_dataing);
				}
			});

			try {
				Logger.info(TAG, "MainActivity.isInfoOpen222 " + MainActivity.isInfoOpen);
				if (MainActivity.isInfoOpen) {
					stations = MainActivity.dbInfoHelper.selectStationListNotMetro(stationQuery);
				}

				handler.sendEmptyMessage(50);
			} catch (InterruptedException e) {
				Logger.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(500);
				handler.removeMessages(50000, this);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				Logger.info(TAG, "UnknownHostException");
				stationListError = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(500);
				// Unlike the interrupted branch, this removes every pending 50000 message,
				// whichever thread queued it.
				handler.removeMessages(50000);
				e.printStackTrace();
			} catch (Exception e) {
				Logger.info(TAG, "Exception");
				// Passing this thread as obj lets case 5000 interrupt it only if it is still the
				// current list worker.
				handler.obtainMessage(5000, this).sendToTarget();
				handler.removeMessages(50000);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches live arrivals for the stored station and shows a non-cancelable progress dialog
	 * while it runs. It reports through codes 10, 100, 1000 and timeout 10000.
	 */
	private class StationRealThread extends Thread {
		@Override
		public void run() {
			stationRealError = "";
			handler.sendMessageDelayed(handler.obtainMessage(10000, this), 10000);
			// This post is queued on the same handler before any result message from this thread,
			// so progressDialog exists before case 10, 100 or 1000 reads it.
			handler.post(new Runnable() {
				public void run() {
					emptyRouteView.setText(R.string.msg_dataing);
					progressDialog = new ProgressDialog(ScheduleDialogList.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Back cannot dismiss the dialog. Only this cancel button stops the lookup, by
					// setting the cancel text and then interrupting. If the parser then throws
					// InterruptedException, case 100 shows that text.
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getString(R.string.msg_searching));
					progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stationRealError = getString(R.string.msg_cancel);
							if (stationRealThread != null) {
								if (stationRealThread.isAlive()) {
									stationRealThread.interrupt();
								}
							}

						}
					});
					progressDialog.show();
				}
			});

			try {
				// The region code picks the parser. 001 passes the QR value, while 002 and 003
				// pass the two station ids. Any other code goes to JinjuBusHtmlParser with the QR
				// value. A null region makes the String switch throw NullPointerException, which
				// the catch turns into message 1000.
				switch (region) {
					case "001":
						routes = BusRouteParser.seoulStationRealApi(stationQr);
						break;
					case "002":
						routes = BusRouteParser.gyeonggiStationRealMobile(stationId, stationIdSub);
						break;
					case "003":
						routes = BusRouteParser.incheonStationRealHomepage(stationId, stationIdSub);
						break;
					default:
						routes = JinjuBusHtmlParser.jinjuStationRealHomepage(stationQr);
						break;
				}


				handler.sendEmptyMessage(10);
			} catch (InterruptedException e) {
				Logger.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000, this);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				Logger.info(TAG, "UnknownHostException");
				stationRealError = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
				e.printStackTrace();
			} catch (ErrorException e) {
				// Maps the ErrorException message to user text, which case 100 shows in the empty
				// route view.
				Logger.info(TAG, "AAA " + ErrorMessages.getErrorMessage(e.getMessage()));
				stationRealError = ErrorMessages.getErrorMessage(e.getMessage());
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);
			} catch (Exception e) {
				Logger.info(TAG, "Exception");
				handler.obtainMessage(1000, this).sendToTarget();
				handler.removeMessages(10000);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up stations by name in the local database. It mirrors StationListThread but reports
	 * through codes 20, 200, 2000 and timeout 20000.
	 */
	private class StationNameThread extends Thread {
		String stationNameQuery;

		public StationNameThread(String query) {
			this.stationNameQuery = query;
		}

		@Override
		public void run() {
			stationNameError = "";
			handler.sendMessageDelayed(handler.obtainMessage(20000, this), 10000);


			handler.post(new Runnable() {
				public void run() {
					emptyStationView.setText(R.string.msg_dataing);
				}
			});
			try {
				if (MainActivity.isInfoOpen) {
					stations = MainActivity.dbInfoHelper.selectStationNameList(stationNameQuery);
				}

				handler.sendEmptyMessage(20);
			} catch (InterruptedException e) {
				Logger.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(200);
				handler.removeMessages(20000, this);
				e.printStackTrace();
			} catch (Exception e) {
				Logger.info(TAG, "Exception");
				handler.obtainMessage(2000, this).sendToTarget();
				handler.removeMessages(20000);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up stations by QR value in the local database. It reports through codes 30, 300, 3000
	 * and timeout 30000.
	 */
	private class StationQrThread extends Thread {
		String stationQrQuery;

		public StationQrThread(String query) {
			this.stationQrQuery = query;
		}

		@Override
		public void run() {
			stationQrError = "";
			handler.sendMessageDelayed(handler.obtainMessage(30000, this), 10000);

			handler.post(new Runnable() {
				public void run() {
					emptyStationView.setText(R.string.msg_dataing);
				}
			});
			try {
				if (MainActivity.isInfoOpen) {
					stations = MainActivity.dbInfoHelper.selectStationQrList(stationQrQuery);
				}

				handler.sendEmptyMessage(30);
			} catch (InterruptedException e) {
				Logger.info(TAG, "InterruptedException");
				handler.sendEmptyMessage(300);
				handler.removeMessages(30000, this);
				e.printStackTrace();
			} catch (Exception e) {
				Logger.info(TAG, "Exception");
				handler.obtainMessage(3000, this).sendToTarget();
				handler.removeMessages(30000);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread for every code the workers send. It returns true, so the Handler's
	 * own handleMessage is never used.
	 */
	class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 10:
					Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");
					// Success for the arrival lookup: this closes the dialog, cancels the pending
					// timeout and shows the new routes.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					handler.removeMessages(10000);
					routeAdapter.updateArrayListUp(routes);
					// The keyboard is hidden only when arrivals exist, so they are not covered.
					// Failures from clearSearchFocus, such as no focused view, are ignored.
					if (routes.size() > 0) {
						try {
							clearSearchFocus();
						} catch (Exception e) {
						}
					} else {
						emptyRouteView.setText(R.string.msg_no_data);
					}

					break;
				case 20:
					Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(20000);
					// The adapter receives the list reference that the worker just assigned.
					stationAdapter.updateArrayList(stations);
					if (stations.size() > 0) {

					} else {
						emptyStationView.setText(R.string.msg_no_data);
					}
					break;
				case 30:
					Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(30000);
					stationAdapter.updateArrayList(stations);
					if (stations.size() > 0) {

					} else {
						emptyStationView.setText(R.string.msg_no_data);
					}
					break;
				case 50:
					Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(50000);
					stationAdapter.updateArrayList(stations);
					if (stations.size() > 0) {

					} else {
						emptyStationView.setText(R.string.msg_no_data);
					}
					break;
				case 100:
					Logger.info(TAG, "InterruptedException cancel timeout");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// On interruption or a known error, routes are emptied. The empty view shows
					// the stored error (timeout, cancel, network or mapped text) or, when that is
					// empty, the no-data text.
					routes.clear();
					routeAdapter.updateArrayListUp(routes);
					if (TextUtils.isEmpty(stationRealError)) {
						emptyRouteView.setText(R.string.msg_no_data);
					} else {
						emptyRouteView.setText(stationRealError);
					}

					break;
				case 200:
					Logger.info(TAG, "InterruptedException cancel timeout");
					stations.clear();
					stationAdapter.updateArrayList(stations);
					if (TextUtils.isEmpty(stationNameError)) {
						emptyStationView.setText(R.string.msg_no_data);
					} else {
						emptyStationView.setText(stationNameError);
					}

					break;
				case 300:
					Logger.info(TAG, "InterruptedException cancel timeout");
					Logger.info(TAG, "kkkkkkkkkkkkkk444444444444 " + stationQrError);
					stations.clear();
					stationAdapter.updateArrayList(stations);
					if (TextUtils.isEmpty(stationQrError)) {
						emptyStationView.setText(R.string.msg_no_data);
					} else {
						emptyStationView.setText(stationQrError);
					}
					break;
				case 500:
					Logger.info(TAG, "InterruptedException cancel timeout");
					stations.clear();
					stationAdapter.updateArrayList(stations);
					if (TextUtils.isEmpty(stationListError)) {
						emptyStationView.setText(R.string.msg_no_data);
					} else {
						emptyStationView.setText(stationListError);
					}

					break;
				case 1000:
					Logger.info(TAG, "Exception error ");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (stationRealThread != null) {
						// Interrupts only when the message came from the current worker. A message
						// from a thread already replaced just clears the list and shows the error.
						if (message.obj == stationRealThread && stationRealThread.isAlive()) {
							stationRealThread.interrupt();
						}
					}

					routes.clear();
					routeAdapter.updateArrayListUp(routes);
					if (mToast != null) {
						mToast.setText(R.string.msg_error);
					} else {
						mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error, Toast.LENGTH_SHORT);
					}

					mToast.show();
					emptyRouteView.setText(R.string.msg_error);
					break;
				case 2000:
					Logger.info(TAG, "Exception error ");
					if (stationNameThread != null) {
						if (message.obj == stationNameThread && stationNameThread.isAlive()) {
							stationNameThread.interrupt();
						}
					}
					stations.clear();
					stationAdapter.updateArrayList(stations);
					if (mToast != null) {
						mToast.setText(R.string.msg_error);
					} else {
						mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error, Toast.LENGTH_SHORT);
					}

					mToast.show();
					emptyStationView.setText(R.string.msg_error);
					break;
				case 3000:
					Logger.info(TAG, "Exception error ");
					if (stationQrThread != null & message.obj == stationQrThread && stationQrThread.isAlive()) {
						stationQrThread.interrupt();
					}
					stations.clear();
					stationAdapter.updateArrayList(stations);
					if (mToast != null) {
						mToast.setText(R.string.msg_error);
					} else {
						mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error, Toast.LENGTH_SHORT);
					}

					mToast.show();
					emptyStationView.setText(R.string.msg_error);
					break;
				case 5000:
					Logger.info(TAG, "Exception error ");
					if (stationListThread != null) {
						if (message.obj == stationListThread && stationListThread.isAlive()) {
							stationListThread.interrupt();
						}
					}
					stations.clear();
					stationAdapter.updateArrayList(stations);
					if (mToast != null) {
						mToast.setText(R.string.msg_error);
					} else {
						mToast = Toast.makeText(ScheduleDialogList.this, R.string.msg_error, Toast.LENGTH_SHORT);
					}

					mToast.show();
					emptyStationView.setText(R.string.msg_error);
					break;

				case 10000:
					// The error text is set before the interrupt, so the worker's
					// InterruptedException branch sends 100 and the timeout text appears. If the
					// worker has already ended, this case does nothing.
					Logger.info(TAG, "timeout timeouttimeouttimeout");
					if (stationRealThread != null) {
						if (stationRealThread.isAlive()) {
							stationRealError = getString(R.string.msg_timeout);
							stationRealThread.interrupt();
						}
					}
					break;
				case 20000:
					Logger.info(TAG, "timeout timeouttimeouttimeout");
					if (stationNameThread != null) {
						if (stationNameThread.isAlive()) {
							stationNameError = getString(R.string.msg_timeout);
							stationNameThread.interrupt();
						}
					}
					break;
				case 30000:
					Logger.info(TAG, "timeout timeouttimeouttimeout");
					if (stationQrThread != null & stationQrThread.isAlive()) {
						stationQrError = getString(R.string.msg_timeout);
						stationQrThread.interrupt();
					}
					break;
				case 50000:
					Logger.info(TAG, "timeout timeouttimeouttimeout");
					if (stationListThread != null) {
						if (stationListThread.isAlive()) {
							stationListError = getString(R.string.msg_timeout);
							stationListThread.interrupt();
						}
					}
					break;
			}
			return true;
		}
	}

	/**
	 * Forwards to the ad manager, so it may only be called after adlibManager is built in
	 * onCreate.
	 */
	public void setAdsContainer(int layoutResId) {
		adlibManager.setAdsContainer(layoutResId);
	}

	/**
	 * Static and holding the activity weakly, so queued ad messages do not keep a finished
	 * activity reachable. It only logs ad results.
	 */
	static class AdHandler extends Handler {
		private final WeakReference<ScheduleDialogList> activityRef;


		AdHandler(ScheduleDialogList activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any exception, such as msg.obj not being a String, is swallowed so that an ad
			// callback cannot crash the activity.
			try {
				// -1: ad failed, 1: ad received
				switch (msg.what) {
					case -1:
						Logger.info(TAG, "ScheduleDialogList.java adadad onFailedAd:" + (String) msg.obj);
						break;
					case 1:
						Logger.info(TAG, "ScheduleDialogList.java adadad onReceivedAd:" + (String) msg.obj);
						break;
				}
			} catch (Exception e) {
			}
		}
	}

}
