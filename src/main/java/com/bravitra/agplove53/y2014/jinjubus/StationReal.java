/*
 * Shows live bus arrivals for one station, which arrives in the launching Intent's extras, and
 * refreshes them on a repeating timer. Each timer tick starts a seconds countdown (CallCountTask)
 * and a StationRealThread, which picks a parser by region code and fills routeList. The worker
 * threads (arrivals, station location, alight location, bookmark check) never touch views; they
 * post what-codes to messageHandler, which updates the list, menu and toasts on the UI thread.
 * Each job uses four codes: success (10/20/30/50), handled failure (100/200/300/500), unexpected
 * failure (1000/2000/3000/5000) and timeout (10000/20000/30000/50000). onResume starts the timer,
 * and onPause and onDestroy stop it and interrupt any running worker.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.adapter.StationRealAdapter;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.AppPreferences;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 정류소 RealTime 버스 도착 정보 Activity
 */
public class StationReal extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static String TAG = "StationReal";
    /**
     * Public static copies of the route IDs this screen was opened with, overwritten by each
     * onCreate, so they hold the values of the most recently created StationReal.
     */
    public static String S_ROUTE_ID_DIFF = "";
    public static String S_ROUTE_ID_SUB_DIFF = "";


    /**
     * Region code from the REGION extra; StationRealThread maps "001", "002" and "003" to their
     * own parsers and sends every other value to the Jinju homepage parser.
     */
    String region;
    /**
     * Error text for the arrivals job, written by StationRealThread or the 10000 timeout and read
     * by handler case 100; empty means "no data" rather than a specific error.
     */
    String stationRealError = "";
    StationRealThread stationRealThread;

    /**
     * Station identity from the Intent; reused for the header, the bookmark key
     * (stationId+stationIdSub), the shortcut and every Intent this screen starts.
     */
    String stationId;
    String stationIdSub;
    String stationQr;
    String stationName;
    String stationArea;
    String stationType;
    String stationTemp;

    /**
     * Route that the caller wants highlighted; case 10 scrolls to it once and then blanks these
     * fields so later reloads leave the scroll position alone.
     */
    String routeType = "";
    String routeId = "";
    String routeIdSub = "";
    String routeNumber = "";
    String routeNumberSub = "";
    String routeClass = "";
    String routeDirection = "";

    /**
     * Error text for the map-location lookup, shown by handler case 200.
     */
    String locationError = "";
    StationLocationThread stationLocationThread;
    StationRealAdapter stationAdapter;

    /**
     * Result of BookmarkCheckThread, read by handler case 50 to choose which bookmark menu icon is
     * visible.
     */
    boolean bookmarked = false;

    /**
     * Drives the auto-reload; it is cancelled and set to null on pause and destroy, and recreated
     * by scheduleReload.
     */
    Timer reloadTimer;
    TimerTask reloadTask;

    /**
     * Arrival rows; the adapter starts with this list, StationRealThread replaces the reference
     * with a parser result, and case 10 hands the new list to the adapter.
     */
    ArrayList<BusInfo> routeList = new ArrayList<BusInfo>();
    /**
     * Rows from the station-location query, shared by StationLocationThread (case 20) and
     * AlightLocationThread (case 30).
     */
    ArrayList<BusInfo> locationList = new ArrayList<BusInfo>();
    /**
     * Saved in onCreateOptionsMenu; the bookmark cases in the handler and the bookmark dialogs
     * toggle items through it.
     */
    Menu optionsMenu;


    /**
     * loadingProgress is the busy indicator for the workers, while progressBar shows how far
     * through the reload interval the countdown is, from 0 to 100.
     */
    ProgressBar loadingProgress, progressBar;
    /**
     * countView shows the seconds left before the next reload.
     */
    TextView emptyView, countView ;
    SwipeRefreshLayout refreshLayout;
    StickyListHeadersListView stationRealList;
    TextView tvStationArea, tvStationType,tvRouteDestName, alightButton;
    TextView stationNameView, stationQrView;
    FloatingActionButton refreshButton;

    /**
     * The Handler is built with the activity, so it runs on the UI thread; MessageHandlerCallback
     * reads msg.what to update views for the worker threads.
     */
    Handler messageHandler = new Handler(new MessageHandlerCallback());
    String bookmarkError = "";
    BookmarkCheckThread bookmarkCheckThread;
    String alightError = "";
    AlightLocationThread alightLocationThread;
    /**
     * One static Toast that is reused by swapping its text, so a new message replaces the one
     * showing instead of queueing behind it.
     */
    public static Toast mToast;
    CallCountTask countTask ;

    /**
     * Reads the extras, wires the views and adapter, may show a one-time notice and sets up ads;
     * the first data load waits for onResume to start the timer.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_station_real);


        // Built with the application context and empty text; the rest of the class only calls
        // setText and show on it.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        /*툴바*/
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.stationReal);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*Db*/
        if (!MainActivity.isInfoOpen) {
            MainActivity.dbInfoHelper = new DbInfo(this);
            MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        }
        if (!MainActivity.isUserOpen) {
            MainActivity.dbUserHelper = new UserDbHelper(this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        /* first intent call data receive */
        Intent intent = getIntent();

        // Every extra can be missing and then reads as null; the header and bookmark text guard
        // these with TextUtils.isEmpty, which treats null as empty.
        region = intent.getStringExtra("REGION");

        stationId = intent.getStringExtra("STATION_ID");
        stationIdSub = intent.getStringExtra("STATION_ID_SUB");
        stationQr = intent.getStringExtra("STATION_QR");
        stationName = intent.getStringExtra("STATION_NAME");
        stationArea = intent.getStringExtra("STATION_AREA");
        stationType = intent.getStringExtra("STATION_TYPE");
        stationTemp = intent.getStringExtra("STATION_TEMP");

        routeType = intent.getStringExtra("ROUTE_TYPE");
        routeId = intent.getStringExtra("ROUTE_ID");
        routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
        routeNumber = intent.getStringExtra("ROUTE_NUMBER");
        routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
        routeClass = intent.getStringExtra("ROUTE_CLASS");
        routeDirection = intent.getStringExtra("ROUTE_DIRECTION");

        S_ROUTE_ID_DIFF = intent.getStringExtra("ROUTE_ID");
        S_ROUTE_ID_SUB_DIFF = intent.getStringExtra("ROUTE_ID_SUB");

        Logger.info(TAG,S_ROUTE_ID_DIFF+" StationReal.java ** onCreate # :" + routeId);



        // Pull-to-refresh calls onRefresh, which restarts the reload timer.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);

        stationRealList = (StickyListHeadersListView) findViewById(R.id.stationRealList);
        stationRealList.setOnItemClickListener(this);
        stationRealList.setOnItemLongClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty);
        countView = (TextView) findViewById(R.id.tvCount);
        stationRealList.setEmptyView(emptyView);

        // The adapter gets the current routeList instance; later lists reach it only through
        // updateArrayList in case 10 or the error cases.
        stationRealList.setDrawingListUnderStickyHeader(true);
        stationRealList.setAreHeadersSticky(true);
        stationAdapter = new StationRealAdapter(this, routeList);
        stationRealList.setAdapter(stationAdapter);

        // Hides the refresh button while the list scrolls down and shows it again on any upward
        // scroll, comparing each first visible row with the previous one.
        stationRealList.setOnScrollListener(new AbsListView.OnScrollListener() {// listview scroll event
            private int previousFirstVisible = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (previousFirstVisible < firstVisibleItem) {
                        // down
                        refreshButton.hide();
                    }
                    if (previousFirstVisible > firstVisibleItem) {
                        // up
                        refreshButton.show();
                    }
                    // Remembering the last first visible row lets the next callback tell the
                    // scroll direction; equal positions change nothing.
                    this.previousFirstVisible = firstVisibleItem;
                } catch (Exception e) {
                    e.printStackTrace();
                    previousFirstVisible = 0;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        stationNameView = (TextView) findViewById(R.id.tvStationName);
        stationQrView = (TextView) findViewById(R.id.tvStationQr);
        tvStationArea = (TextView) findViewById(R.id.tvStationArea);
        tvStationType = (TextView) findViewById(R.id.tvStationType);
        tvRouteDestName = (TextView) findViewById(R.id.tvRouteDestName);
        alightButton = (TextView) findViewById(R.id.tvAlight);
        alightButton.setOnClickListener(this);
        // The button label is two string resources joined with no separator.
        alightButton.setText(getString(R.string.msg_alight)+getString(R.string.msg_alarm));

        // Header is "[ " + region name + stationQr + " ]"; for example region name "A" and QR
        // "123" give "[ A123 ]", and without a QR just "[ A ]". Area and type get a leading space
        // only when present.
        String strRegionName = CommonUtil.getRegionName(region);
        strRegionName = "[ "+strRegionName + (TextUtils.isEmpty(stationQr) ? "" : stationQr)+" ]";
        String strStationArea = TextUtils.isEmpty(stationArea) ? "" : " "+stationArea;
        String strStationType = TextUtils.isEmpty(stationType) ? "" : " "+CommonUtil.getStationTypeName(stationType);
        stationNameView.setText(stationName);
        stationQrView.setText(strRegionName );
        tvStationArea.setText(strStationArea);
        tvStationType.setText(strStationType);
        tvRouteDestName.setText("");

        loadingProgress = (ProgressBar) findViewById(R.id.pbLoading);
        progressBar = (ProgressBar) findViewById(R.id.pd01);

        refreshButton = (FloatingActionButton) findViewById(R.id.ic_action_refresh);
        refreshButton.setOnClickListener(this);

        // Same view as alightButton (both are R.id.tvAlight), cast to Button here so a timer icon
        // can be set on its left edge.
        Button btnAlight = (Button) findViewById(R.id.tvAlight);



        btnAlight.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_timer_white_18dp), null, null, null);

        CommonUtil.checkPackageSetting(this);

        AppPreferences pref = new AppPreferences(this);

        // Shows the notice on each visit until the user taps its close action, which stores false
        // under "StationReal_SnackBar".
        if (pref.getBoolean("StationReal_SnackBar", true)){
            Snackbar snackbarList = Snackbar.make(findViewById(android.R.id.content), R.string.msg_stationreal_notice, Snackbar.LENGTH_LONG);
            View layout = snackbarList.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
            // Moves the snackbar up 50 dp and makes it full width; the cast assumes its layout
            // params are FrameLayout.LayoutParams.
            params.bottomMargin = CommonUtil.getDpToPixel(this, 50);

            params.width = FrameLayout.LayoutParams.MATCH_PARENT;

            layout.setLayoutParams(params);

            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background_color));
            TextView textList = (TextView) layout.findViewById(R.id.snackbar_text);
            textList.setTextColor(Color.WHITE);

            // 1.액션 버튼 추가
            TextView snackbarActionText =  (TextView) layout.findViewById(R.id.snackbar_action);
            snackbarActionText.setTextColor(Color.YELLOW);
            snackbarActionText.setTypeface(snackbarActionText.getTypeface(), Typeface.BOLD);

            snackbarList.setAction(getString(R.string.msg_close), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPreferences pref = new AppPreferences(StationReal.this);
                    pref.saveBoolean("StationReal_SnackBar", false);
                }
            });

            snackbarList.show(); // 3 .스낵바 보이기
        }

        // Ads are set up last, after all views exist, because setAdsContainer looks up R.id.ads in
        // this layout.
        initAds();
    }

    /**
     * Same teardown as onPause, and also covers the case where the activity is destroyed while
     * workers are still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adManager.onDestroy(this);
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer.purge();
            reloadTimer = null;
        }

        // Each error string is blanked before its interrupt, so if the interrupt ends the job the
        // failure case shows the generic no-data text rather than a stale message.
        if (stationRealThread != null && stationRealThread.isAlive()) {
            stationRealError = "";
            stationRealThread.interrupt();
        }

        if (stationLocationThread != null && stationLocationThread.isAlive()) {
            locationError = "";
            stationLocationThread.interrupt();
        }

        if (alightLocationThread != null && alightLocationThread.isAlive()) {
            alightError = "";
            alightLocationThread.interrupt();
        }

        if (bookmarkCheckThread != null && bookmarkCheckThread.isAlive()) {
            bookmarkError = "";
            bookmarkCheckThread.interrupt();
        }
        // cancel(true) also interrupts the countdown's sleep, and countDown sees isCancelled and
        // returns false.
        if(countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING){
            countTask.cancel(true);
        }
    }

    /**
     * Stops the reload timer and interrupts every live worker so nothing reloads or posts updates
     * while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adManager.onPause(this);

        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer.purge();
            reloadTimer = null;
        }

        if (stationRealThread != null && stationRealThread.isAlive()) {
            stationRealError = "";
            stationRealThread.interrupt();
        }

        if (stationLocationThread != null && stationLocationThread.isAlive()) {
            locationError = "";
            stationLocationThread.interrupt();
        }

        if (alightLocationThread != null && alightLocationThread.isAlive()) {
            alightError = "";
            alightLocationThread.interrupt();
        }

        if (bookmarkCheckThread != null && bookmarkCheckThread.isAlive()) {
            bookmarkError = "";
            bookmarkCheckThread.interrupt();
        }
        if(countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING){
            countTask.cancel(true);
        }
    }

    /**
     * Discards any leftover timer and starts a fresh schedule, so each return to the screen loads
     * data about 100 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adManager.onResume(this);

        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer.purge();
            reloadTimer = null;
        }

        scheduleReload();
    }

    /**
     * Only one countdown runs at a time; a running one is cancelled before the new one starts,
     * which resets the bar and the seconds label.
     */
    public void callCountTask(){ // 카운트다운 태스크
        if(countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING){
            countTask.cancel(true);
        }
        countTask = new CallCountTask();
        countTask.execute();
    }
    /**
     * Replaces any previous task and timer with a new pair, so pull-to-refresh, the refresh button
     * and onResume all restart the interval from zero.
     */
    private void scheduleReload() {
        if (reloadTask != null) {
            reloadTask.cancel();
            reloadTask = null;
        }
        // Runs on the Timer's own thread; each tick restarts the countdown and the arrivals fetch
        // together, so the countdown ends just as the next fetch begins.
        reloadTask = new TimerTask() {
            @Override
            public void run() {
                // call API
                callCountTask();
                startStationRealThread();
            }
        };
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer.purge();
        }
        reloadTimer = new Timer();

        // First run after 100 ms, then every AUTO_RELOAD seconds; for example AUTO_RELOAD 15
        // reloads at 0.1 s, 15.1 s, 30.1 s and so on.
        reloadTimer.schedule(reloadTask, 100, MainActivity.AUTO_RELOAD * 1000);

    }

    /**
     * Logs a SELECT_CONTENT analytics event tagged with region and stationId, then replaces any
     * running arrivals thread with a new daemon thread.
     */
    private void startStationRealThread() {
        try {
            // An analytics failure is only printed, so it never blocks the data load below.
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            Bundle selectedItemMetadata = new Bundle();
            selectedItemMetadata.putString(FirebaseAnalytics.Param.ITEM_ID, region);
            selectedItemMetadata.putString(FirebaseAnalytics.Param.ITEM_NAME, stationId);
            selectedItemMetadata.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "StationReal");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectedItemMetadata);

            mFirebaseAnalytics.setUserProperty("region", region);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stationRealThread != null && stationRealThread.isAlive()) {
            stationRealThread.interrupt();
        }
        try {
            stationRealThread = new StationRealThread();
            // A thread created on the line above is always NEW, so start runs on each call; the
            // check only guards against starting a thread twice.
            if (stationRealThread.getState() == Thread.State.NEW) {
                stationRealThread.setDaemon(true);
                stationRealThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log("StationReal에서 callStationRealThread start시 오류 발생. = "+e.toString());
        }
    }

    /**
     * Starts a fresh location lookup for the map, interrupting an earlier one still running.
     */
    public void callGetLocationThread() {
        if (stationLocationThread != null && stationLocationThread.isAlive()) {
            stationLocationThread.interrupt();
        }
        stationLocationThread = new StationLocationThread();
        stationLocationThread.setDaemon(true);
        stationLocationThread.start();
    }

    /**
     * Fetches arrivals for this station and reports through messageHandler: 10 on success, 100 for
     * handled failures with stationRealError set, 1000 for anything else.
     */
    private class StationRealThread extends Thread {
        public StationRealThread() {

        }

        public void run() {
            stationRealError = "";


            // View changes go through the handler because this code runs off the UI thread.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                    loadingProgress.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }
            });

            try {
                String strReq = "";
                // Regions 001 and the default pass stationQr, while 002 and 003 pass stationId
                // plus stationIdSub. A null region makes the switch throw NullPointerException,
                // which reaches the generic catch and posts 1000.
                switch (region) {
                    case "001":
                        strReq = stationQr;
                        routeList = BusRouteParser.seoulStationRealApi(strReq);
                        break;
                    case "002":
                        strReq = stationId;
                        routeList = BusRouteParser.gyeonggiStationRealMobile(strReq, stationIdSub);
                        break;
                    case "003":
                        strReq = stationId;
                        routeList = BusRouteParser.incheonStationRealHomepage(strReq, stationIdSub);
                        break;
                    default:
                        strReq = stationQr;
                        routeList = JinjuBusHtmlParser.jinjuStationRealHomepage(strReq);
                        break;
                }

                // Only sent once the parser returns; routeList already holds the new rows when
                // case 10 reads them.
                messageHandler.sendEmptyMessage(10);
            } catch (InterruptedException e) {
                // Each handled failure clears any pending 10000 timeout so it cannot fire after
                // the job has already reported.
                Logger.info(TAG, "InterruptedException");
                messageHandler.sendEmptyMessage(100);
                messageHandler.removeMessages(10000);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.info(TAG, "UnknownHostException");
                stationRealError = getString(R.string.msg_network_check);
                messageHandler.sendEmptyMessage(100);
                messageHandler.removeMessages(10000);
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                Logger.info(TAG, "SocketTimeoutException");
                stationRealError = getString(R.string.msg_data_response_no);
                messageHandler.sendEmptyMessage(100);
                messageHandler.removeMessages(10000);
                e.printStackTrace();
            } catch (ErrorException e) {
                Logger.info(TAG, "AAA " + ErrorMessages.getErrorMessage(e.getMessage()));
                stationRealError = ErrorMessages.getErrorMessage(e.getMessage());
                messageHandler.sendEmptyMessage(100);
                messageHandler.removeMessages(10000);
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                messageHandler.sendEmptyMessage(1000);
                messageHandler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the station's coordinates from the info database for the map; codes are 20 success,
     * 200 handled failure, 2000 other failure, 20000 timeout.
     */
    private class StationLocationThread extends Thread {
        public StationLocationThread() {

        }

        public void run() {
            locationError = "";
            // Arms a 5-second timeout whose obj is this thread; if it fires first, case 20000 sets
            // the timeout message and interrupts the thread.
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(20000, this), 5 * 1000);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            });
            try {
                // If the info database is not open, locationList keeps whatever it held before and
                // message 20 still goes out.
                if (MainActivity.isInfoOpen) {
                    locationList = MainActivity.dbInfoHelper.getStationLocationStationId(region,stationId, stationIdSub);
                }
                messageHandler.sendEmptyMessage(20);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                messageHandler.sendEmptyMessage(200);
                // Passing this removes only the timeout this thread armed; the other catches
                // remove every pending 20000 message.
                messageHandler.removeMessages(20000, this);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.info(TAG, "UnknownHostException");
                locationError = getString(R.string.msg_network_check);
                messageHandler.sendEmptyMessage(200);
                messageHandler.removeMessages(20000);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                // The message carries this thread so case 2000 interrupts it only if it is still
                // the current stationLocationThread.
                messageHandler.obtainMessage(2000, this).sendToTarget();
                messageHandler.removeMessages(20000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping a row opens StationRealOnlyMain with this station plus the tapped route; null route
     * fields are sent as empty strings.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusInfo info = (BusInfo) parent.getItemAtPosition(position);

        String _routeType = TextUtils.isEmpty(info.getRouteType()) ? "" : info.getRouteType();
        String _routeId = TextUtils.isEmpty(info.getRouteId()) ? "" : info.getRouteId();
        String _routeIdSub = TextUtils.isEmpty(info.getRouteIdSub()) ? "" : info.getRouteIdSub();
        String _routeNumber = TextUtils.isEmpty(info.getRouteNumber()) ? "" : info.getRouteNumber();
        String _routeNumberSub = TextUtils.isEmpty(info.getRouteNumberSub()) ? "" : info.getRouteNumberSub();
        String _routeClass = TextUtils.isEmpty(info.getRouteClass()) ? "" : info.getRouteClass();
        String _routeDirection = TextUtils.isEmpty(info.getRouteDirection()) ? "" : info.getRouteDirection();
        String _routeArea = TextUtils.isEmpty(info.getRouteArea()) ? "" : info.getRouteArea();
        String _routeTemp = TextUtils.isEmpty(info.getRouteTemp()) ? "" : info.getRouteTemp();
        String _stationOrd = TextUtils.isEmpty(info.getStationOrder()) ? "" : info.getStationOrder();

        Logger.info(TAG, _stationOrd + " llll " + region + " : " + _routeNumber + " : " + stationId + " : " + stationName + " : " + stationQr + " : ");

        Intent i = new Intent(this, StationRealOnlyMain.class);

        i.putExtra("REGION", region);

        i.putExtra("STATION_ID", stationId);
        i.putExtra("STATION_ID_SUB", stationIdSub);
        i.putExtra("STATION_QR", stationQr);
        i.putExtra("STATION_NAME", stationName);
        i.putExtra("STATION_AREA", stationArea);
        i.putExtra("STATION_TYPE", stationType);
        i.putExtra("STATION_TEMP", stationTemp);

        // Station order comes from the tapped row, not from this screen's own extras.
        i.putExtra("STATION_ORD", _stationOrd);

        i.putExtra("ROUTE_TYPE", _routeType);
        i.putExtra("ROUTE_ID", _routeId);
        i.putExtra("ROUTE_ID_SUB", _routeIdSub);
        i.putExtra("ROUTE_NUMBER", _routeNumber);
        i.putExtra("ROUTE_NUMBER_SUB", _routeNumberSub);
        i.putExtra("ROUTE_CLASS", _routeClass);
        i.putExtra("ROUTE_DIRECTION", _routeDirection);

        i.putExtra("ROUTE_AREA", _routeArea);
        i.putExtra("ROUTE_TEMP", _routeTemp);

        startActivity(i);
        //오른쪽에서 왼쪽으로 열리는 애니메이션
        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
    }


    /**
     * A long press opens the route's live map, RouteRealMain, with the route, the first vehicle of
     * the row and this station's IDs.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BusInfo info = (BusInfo) parent.getItemAtPosition(position);
        String _routeType = TextUtils.isEmpty(info.getRouteType()) ? "" : info.getRouteType();
        String _routeId = TextUtils.isEmpty(info.getRouteId()) ? "" : info.getRouteId();
        String _routeIdSub = TextUtils.isEmpty(info.getRouteIdSub()) ? "" : info.getRouteIdSub();
        String _routeNumber = TextUtils.isEmpty(info.getRouteNumber()) ? "" : info.getRouteNumber();
        String _routeNumberSub = TextUtils.isEmpty(info.getRouteNumberSub()) ? "" : info.getRouteNumberSub();
        String _routeClass = TextUtils.isEmpty(info.getRouteClass()) ? "" : info.getRouteClass();
        String _routeDirection = TextUtils.isEmpty(info.getRouteDirection()) ? "" : info.getRouteDirection();
        String _routeArea = TextUtils.isEmpty(info.getRouteArea()) ? "" : info.getRouteArea();
        String _routeTemp =  TextUtils.isEmpty(info.getRouteTemp()) ? "" : info.getRouteTemp();
        // Only the first vehicle slot (VehicleId1 / VehicleNumber1) is passed on.
        String _vehicleId = TextUtils.isEmpty(info.getVehicleId1()) ? "" : info.getVehicleId1();
        String _vehicleNumber = TextUtils.isEmpty(info.getVehicleNumber1()) ? "" : info.getVehicleNumber1();
        String _routeInfo = TextUtils.isEmpty(info.getRouteInfo()) ? "" : info.getRouteInfo();

        String _stationOrd = TextUtils.isEmpty(info.getStationOrder()) ? "" : info.getStationOrder();


        Intent i = new Intent(this, RouteRealMain.class);
        i.putExtra("REGION", region);

        i.putExtra("ROUTE_TYPE", _routeType);
        i.putExtra("ROUTE_ID", _routeId);
        i.putExtra("ROUTE_ID_SUB", _routeIdSub);
        i.putExtra("ROUTE_NUMBER", _routeNumber);
        i.putExtra("ROUTE_NUMBER_SUB", _routeNumberSub);
        i.putExtra("ROUTE_CLASS", _routeClass);
        i.putExtra("ROUTE_DIRECTION", _routeDirection);
        i.putExtra("ROUTE_AREA", _routeArea);
        i.putExtra("ROUTE_TEMP", _routeTemp);

        i.putExtra("VEHICLE_ID", _vehicleId);
        i.putExtra("VEHICLE_NUMBER", _vehicleNumber);
        i.putExtra("ROUTE_INFO", _routeInfo);


        i.putExtra("STATION_ID",stationId);
        i.putExtra("STATION_ID_SUB",stationIdSub);
        i.putExtra("STATION_QR",stationQr);

        startActivity(i);
        //오른쪽에서 왼쪽으로 열리는 애니메이션
        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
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
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    /**
     * After inflating the menu, starts the bookmark lookup; its result in case 50 needs
     * optionsMenu, which is why it starts here and not in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.station_real, menu);
        startBookmarkCheck();
        return true;
    }

    /**
     * bookmarkName is built before the switch for every item, though only the shortcut and
     * add-bookmark dialogs use it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String bookmarkName = "";
        String _region = "";
        String _stationName = "";


        _region = CommonUtil.getRegionName(region);
        // Format is "[" + region name + qr + "]" + " name" + " / area" + " / type name"; for
        // example "[A123] Hall / East / Stop", with each missing part dropped along with its
        // separator.
        bookmarkName =  "["+_region + (TextUtils.isEmpty(stationQr) ? "" : stationQr)+"]";


        _stationName = TextUtils.isEmpty(stationName) ? "" : " " + stationName;
        bookmarkName += _stationName;

        bookmarkName += TextUtils.isEmpty(stationArea) ? "" : " / " + stationArea;
        bookmarkName += TextUtils.isEmpty(stationType) ? "" : " / " + CommonUtil.getStationTypeName(stationType);

        switch (item.getItemId()) {
            // Returns to the existing MainActivity instance, clearing activities above it instead
            // of stacking a new one.
            case android.R.id.home: {
                Logger.info(TAG, "home");
                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
            }
            // Asks for a label, then pins a home-screen shortcut that reopens this station screen.
            case R.id.ic_action_make_available_offline: {
                Logger.info(TAG, "ic_action_make_available_offline");
                AlertDialog.Builder builder;
                try {
                    // Uses the plain builder if the styled one cannot be created.
                    builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle(getString(R.string.msg_shortcut_insert));

                final EditText editText = new EditText(this);
                if ("1".equals(region)) {
                    editText.setText(bookmarkName);
                    editText.setHint(bookmarkName);
                } else {
                    editText.setText(bookmarkName);
                    editText.setHint(bookmarkName);
                }
                editText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                editText.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
                builder.setView(editText);

                builder.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An emptied text field falls back to the hint, which holds the default
                        // name.
                        String value = editText.getText().toString();
                        if(TextUtils.isEmpty(value)){
                            value = editText.getHint().toString();
                        }

                        // The shortcut Intent carries the same station extras onCreate reads, so
                        // launching it rebuilds this screen.
                        Intent shortcutIntent = new Intent(getApplicationContext(), StationReal.class);
                        shortcutIntent.setAction(Intent.ACTION_MAIN);
                        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        shortcutIntent.putExtra("REGION", region);

                        shortcutIntent.putExtra("STATION_ID", stationId);
                        shortcutIntent.putExtra("STATION_ID_SUB", stationIdSub);
                        shortcutIntent.putExtra("STATION_QR", stationQr);
                        shortcutIntent.putExtra("STATION_NAME", stationName);
                        shortcutIntent.putExtra("STATION_AREA", stationArea);
                        shortcutIntent.putExtra("STATION_TYPE", stationType);
                        shortcutIntent.putExtra("STATION_TEMP", stationTemp);

                        // Route extras are blank, so a shortcut launch opens the station without
                        // scrolling to any route.
                        shortcutIntent.putExtra("ROUTE_TYPE", "");
                        shortcutIntent.putExtra("ROUTE_ID", "");
                        shortcutIntent.putExtra("ROUTE_ID_SUB", "");
                        shortcutIntent.putExtra("ROUTE_NUMBER", "");
                        shortcutIntent.putExtra("ROUTE_NUMBER_SUB", "");
                        shortcutIntent.putExtra("ROUTE_CLASS", "");
                        shortcutIntent.putExtra("ROUTE_DIRECTION", "");
                        // From Android O, shortcuts are pinned through ShortcutManager; older
                        // systems get the launcher broadcast below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The shortcut ID is the station's identifiers joined, so pinning the
                            // same station again reuses one ID.
                            String id = region+stationId+stationIdSub+stationQr;

                            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(StationReal.this, id);
                            builder.setShortLabel(value)
                                    .setLongLabel(value)
                                    .setIcon(Icon.createWithResource(StationReal.this, R.drawable.ic_custom_widget_shortcut ));

                            shortcutIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
                            builder.setIntent(shortcutIntent);

                            ShortcutInfo info = builder.build();
                            getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
                        } else {
                            Intent addShortcutIntent = new Intent();
                            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, value);
                            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_custom_widget_shortcut));
                            // The "duplicate" extra set to true lets launchers that honour it add
                            // another icon even if one already exists.
                            addShortcutIntent.putExtra("duplicate", true);
                            addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                            sendBroadcast(addShortcutIntent);
                        }
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                break;
            }
            // Looks up the station's stored coordinates and, in case 20, opens the map.
            case R.id.ic_action_place:
                Logger.info(TAG, "action_map");
                callGetLocationThread();
                break;
            // This item is visible only while the station is bookmarked; confirming deletes the
            // bookmark and swaps the two icons.
            case R.id.ic_action_important: {
                Logger.info(TAG, "ic_action_important");
                AlertDialog.Builder builder;
                try {
                    builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setMessage(getString(R.string.msg_bookmark_remove));

                builder.setPositiveButton(getString(R.string.msg_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if(MainActivity.isUserOpen) {
                                // The bookmark key is stationId followed by stationIdSub, the same
                                // key BookmarkCheckThread looks up.
                                MainActivity.dbUserHelper.deleteBookMarkKey(region, stationId+stationIdSub);
                                if (mToast == null) {
                                    mToast = Toast.makeText(StationReal.this, R.string.msg_bookmark_remove_ok, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.msg_bookmark_remove_ok);
                                }
                                mToast.show();
                                // Shows the "add bookmark" icon now that the station is no longer
                                // bookmarked.
                                optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                                optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);
                            }
                        } catch (Exception e) {
                            if (mToast == null) {
                                mToast = Toast.makeText(StationReal.this, R.string.msg_error, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_error);
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                break;
            }
            // This item is visible only while the station is not bookmarked; confirming stores it
            // under the chosen name.
            case R.id.ic_action_not_important: {
                Logger.info(TAG, "ic_action_not_important");
                AlertDialog.Builder builder;
                try {
                    builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle(getString(R.string.msg_bookmark_insert));

                final EditText editText = new EditText(this);
                if ("1".equals(region)) {
                    editText.setText(bookmarkName);
                    editText.setHint(bookmarkName);
                } else {
                    editText.setText(bookmarkName);
                    editText.setHint(bookmarkName);
                }
                editText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                editText.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
                builder.setView(editText);

                builder.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = editText.getText().toString();
                        if(TextUtils.isEmpty(value)){
                            value = editText.getHint().toString();
                        }
                        try {
                            if(MainActivity.isUserOpen) {
                                // Stored with type "stationId", the same region and
                                // stationId+stationIdSub key used for the lookup and delete, plus
                                // every station field so the bookmark can reopen this screen.
                                MainActivity.dbUserHelper.insertBookMarkStation("stationId"
                                        , stationId+stationIdSub, value, region, stationId, stationIdSub, stationQr,stationName,stationArea,stationType,stationTemp);
                                if (mToast == null) {
                                    mToast = Toast.makeText(StationReal.this, R.string.msg_bookmark_insert_ok, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.msg_bookmark_insert_ok);
                                }
                                mToast.show();
                                optionsMenu.findItem(R.id.ic_action_important).setVisible(true);
                                optionsMenu.findItem(R.id.ic_action_not_important).setVisible(false);
                            }
                        } catch (Exception e) {
                            if (mToast == null) {
                                mToast = Toast.makeText(StationReal.this, R.string.msg_error, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_error);
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
            }
            // Shows the spinner right away; the restarted timer fetches after 100 ms.
            case R.id.ic_action_refresh:
                refreshLayout.setRefreshing(true);

                scheduleReload();

                break;
            default:
                break;
        }
        // Every branch breaks and falls through to the superclass result, including the home item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces any running bookmark lookup with a new daemon thread.
     */
    private void startBookmarkCheck() {
        if (bookmarkCheckThread != null && bookmarkCheckThread.isAlive()) {
            bookmarkCheckThread.interrupt();
        }
        bookmarkCheckThread = new BookmarkCheckThread();
        bookmarkCheckThread.setDaemon(true);
        bookmarkCheckThread.start();
    }

    /**
     * Hides the pull spinner at once and restarts the reload; StationRealThread turns the spinner
     * back on when it starts loading.
     */
    @Override
    public void onRefresh() {

        refreshLayout.setRefreshing(false);
        scheduleReload();
    }

    /**
     * Handles the floating refresh button and the alight-alarm button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_action_refresh:

                refreshLayout.setRefreshing(true);

                scheduleReload();

                break;

            // The alight alarm runs only when the "pref" preferences hold "1" under "GPS_USE"; any
            // other value, including the default "-1", shows the no-consent toast.
            case R.id.tvAlight:
                SharedPreferences pref2 = getSharedPreferences("pref", Activity.MODE_PRIVATE);

                //위치 사용 동의 여부 체크
                String data = pref2.getString("GPS_USE", "-1");

                if (!"1".equals(data)) {
                    Toast.makeText(this, R.string.msg_location_no_agree,Toast.LENGTH_LONG).show();
                } else {
                    callGetLocationAlightThread();
                }



                break;
            default:
                break;
        }
    }

    /**
     * Starts a fresh lookup of this station's coordinates for the alight dialog, interrupting an
     * earlier one.
     */
    public void callGetLocationAlightThread() {
        if (alightLocationThread != null && alightLocationThread.isAlive()) {
            alightLocationThread.interrupt();
        }
        alightLocationThread = new AlightLocationThread();
        alightLocationThread.setDaemon(true);
        alightLocationThread.start();
    }

    /**
     * Same database query as StationLocationThread, but reports with codes 30, 300, 3000 and 30000
     * so the handler opens the alight dialog instead of the map.
     */
    private class AlightLocationThread extends Thread {
        public AlightLocationThread() {

        }

        public void run() {
            alightError = "";
            // 5-second timeout tagged with this thread, cleared by case 30 or by the catches
            // below.
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(30000, this), 5 * 1000);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            });
            try {
                if (MainActivity.isInfoOpen) {
                    locationList = MainActivity.dbInfoHelper.getStationLocationStationId(region,stationId, stationIdSub);
                }

                messageHandler.sendEmptyMessage(30);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                messageHandler.sendEmptyMessage(300);
                messageHandler.removeMessages(30000, this);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.info(TAG, "UnknownHostException");
                alightError = getString(R.string.msg_network_check);
                messageHandler.sendEmptyMessage(300);
                messageHandler.removeMessages(30000);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                messageHandler.obtainMessage(3000, this).sendToTarget();
                messageHandler.removeMessages(30000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether this station is bookmarked in the user database; codes are 50, 500, 5000 and
     * 50000.
     */
    private class BookmarkCheckThread extends Thread {

        public BookmarkCheckThread() {
        }

        public void run() {
            bookmarkError = "";
            // The timeout is AUTO_RELOAD seconds minus 10 s; for example AUTO_RELOAD 15 gives
            // 15000 - 10000 = 5000 ms.
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(50000, this), MainActivity.AUTO_RELOAD * 1000 - 10000);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            try {
                if(MainActivity.isUserOpen) {
                    // If the user database is not open, bookmarked keeps its earlier value and
                    // case 50 still runs.
                    bookmarked = MainActivity.dbUserHelper.selectBookMarkKey(region, stationId+stationIdSub);
                }
                messageHandler.sendEmptyMessage(50);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                messageHandler.sendEmptyMessage(500);
                messageHandler.removeMessages(50000, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                messageHandler.obtainMessage(5000, this).sendToTarget();
                messageHandler.removeMessages(50000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread and turns each worker's what-code into view changes; returning true
     * marks the message as handled.
     */
    class MessageHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Ignores every message once the activity is finishing, so no late update touches
            // views or starts activities.
            if (isFinishing()) {
                Logger.info(TAG,  "IncomingHandlerCallback.java | handleMessage (line 513) | = ");
                return true;
            }
            switch (msg.what) {
                // Arrivals loaded: hides the busy views, cancels the arrivals timeout and shows
                // the new list.
                case 10:
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                    messageHandler.removeMessages(10000);
                    stationAdapter.updateArrayList(routeList);
                    if (routeList.size() > 0) {
                        // Scrolls to the first row whose route ID matches the one from the Intent;
                        // for example if it matches row 3, that row goes to the top, and the route
                        // fields are blanked so the next reload does not jump again.
                        if (!TextUtils.isEmpty(routeId)) {
                            for (int i = 0; i < routeList.size(); i++) {
                                if (routeId.equals(routeList.get(i).getRouteId())) {
                                    stationRealList.setSelectionFromTop(i, 0);
                                    routeType = "";
                                    routeId = "";
                                    routeIdSub = "";
                                    routeNumber = "";
                                    routeNumberSub = "";
                                    routeClass = "";
                                    routeDirection = "";
                                    break;
                                }
                            }
                        }
                    } else {
                        // Only an empty result changes the empty-view text, which otherwise still
                        // reads the loading message from StationRealThread.
                        emptyView.setText(R.string.msg_station_route_no_arrval);
                    }

                    break;
                // Location loaded: opens the map if the lookup found coordinates, otherwise shows
                // the no-info toast.
                case 20:
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    messageHandler.removeMessages(20000);

                    // Locals that shadow the station fields so the values read from the database
                    // do not overwrite this screen's own station.
                    String stationName = "";
                    String stationQr = "";
                    String stationTemp = "";
                    String stationArea = "";
                    String stationType = "";
                    String stationId = "";
                    String stationIdSub = "";
                    double latX = 0.0d;
                    double longY = 0.0d;

                    // Each pass overwrites the locals, so only the last row counts; an empty list
                    // leaves the coordinates at 0.
                    for (int i = 0; i < locationList.size(); i++) {
                        BusInfo info = locationList.get(i);
                        stationId = info.getStationId();
                        stationIdSub = info.getStationIdSub();
                        stationQr = info.getStationQr();
                        stationName = info.getStationName();
                        stationArea = info.getStationArea();
                        stationType = info.getStationType();
                        latX = info.getLatX();
                        longY = info.getLongY();
                        stationTemp = info.getStationTemp();
                    }
                    // Either coordinate being exactly 0 counts as no location.
                    if (latX != 0 && longY != 0) {
                        Intent i = new Intent(StationReal.this, GoogleMapView.class);
                        i.putExtra("REGION", region);

                        i.putExtra("STATION_ID", stationId);
                        i.putExtra("STATION_ID_SUB", stationIdSub);
                        i.putExtra("STATION_QR", stationQr);
                        i.putExtra("STATION_NAME", stationName);
                        i.putExtra("STATION_AREA", stationArea);
                        i.putExtra("STATION_TYPE", stationType);
                        i.putExtra("STATION_TEMP", stationTemp);


                        i.putExtra("LAT_X", latX);
                        i.putExtra("LONG_Y", longY);
                        startActivity(i);
                        //오른쪽에서 왼쪽으로 열리는 애니메이션
                        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                    } else {

                        if (mToast == null) {
                            mToast = Toast.makeText(StationReal.this, getString(R.string.msg_station_no_info), Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(getString(R.string.msg_station_no_info));
                        }
                        mToast.show();
                        // Returning false passes the message on to the Handler's own
                        // handleMessage, which by default does nothing.
                        return false;
                    }
                    break;
                // Alight location loaded: opens StationAlightDialog aimed at this station, or
                // shows the no-info toast.
                case 30:
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    messageHandler.removeMessages(30000);
                    Logger.info(TAG, "_locationList " + locationList.size());

                    String stationName2 = "";
                    String stationQr2 = "";
                    String stationTemp2 = "";
                    String stationArea2 = "";
                    String stationType2 = "";
                    String stationId2 = "";
                    String stationIdSub2 = "";
                    double latX2 = 0.0d;
                    double longY2 = 0.0d;

                    // As in case 20, only the last row's values are kept.
                    for (int i = 0; i < locationList.size(); i++) {
                        BusInfo info = locationList.get(i);
                        stationId2 = info.getStationId();
                        stationIdSub2 = info.getStationIdSub();
                        stationQr2 = info.getStationQr();
                        stationName2 = info.getStationName();
                        stationArea2 = info.getStationArea();
                        stationType2 = info.getStationType();
                        latX2 = info.getLatX();
                        longY2 = info.getLongY();
                        stationTemp2 = info.getStationTemp();
                    }
                    if (latX2 != 0 && longY2 != 0) {
                        //출발지 목적지 거리계산 하단 다이얼로그...
                        Intent i = new  Intent(StationReal.this, StationAlightDialog.class);
                        i.putExtra("CALL_CLASS", "ACTIVITY");

                        i.putExtra("ALIGHT_TYPE", "");
                        i.putExtra("REGION", region);
                        i.putExtra("STATION_ID", stationId2);
                        i.putExtra("STATION_ID_SUB", stationIdSub2);
                        i.putExtra("STATION_QR", stationQr2);
                        i.putExtra("STATION_NAME", stationName2);
                        i.putExtra("STATION_AREA", stationArea2);
                        i.putExtra("STATION_TYPE", stationType2);
                        i.putExtra("STATION_TEMP", stationTemp2);

                        // Start coordinates, distances and speed are sent as zero or empty; only
                        // the target station's coordinates are filled in here.
                        i.putExtra("START_LAT_X", 0.0d);
                        i.putExtra("START_LONG_Y", 0.0d);
                        i.putExtra("TARGET_LAT_X", latX2);
                        i.putExtra("TARGET_LONG_Y", longY2);

                        i.putExtra("ALL_DISTANCE", "");
                        i.putExtra("ALIGHT_DISTANCE", "");
                        i.putExtra("SPEED", 0.0d);

                        startActivity(i);
                        //오른쪽에서 왼쪽으로 열리는 애니메이션
                        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                    } else {
                        if (mToast == null) {
                            mToast = Toast.makeText(StationReal.this, getString(R.string.msg_station_no_info), Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(getString(R.string.msg_station_no_info));
                        }
                        mToast.show();
                        return false;
                    }

                    break;
                // Shows "remove bookmark" when the station is bookmarked and "add bookmark" when
                // it is not.
                case 50:
                    Logger.info(TAG, "sBookMarkKey " + bookmarked);
                    messageHandler.removeMessages(50000);
                    if (bookmarked) {
                        optionsMenu.findItem(R.id.ic_action_important).setVisible(true);
                        optionsMenu.findItem(R.id.ic_action_not_important).setVisible(false);
                    } else {
                        optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                        optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);
                    }
                    break;
                // Arrivals failed with a handled cause: clears the list and shows stationRealError
                // as a toast and empty text, or the no-data text when it is empty.
                case 100:
                    Logger.info(TAG, "InterruptedException cancel timeout "+stationRealError+" : ");
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);

                    // Clearing routeList and pushing it to the adapter leaves the list empty, so
                    // the empty view with the message is what shows.
                    routeList.clear();
                    stationAdapter.updateArrayList(routeList);

                    if (TextUtils.isEmpty(stationRealError)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if (mToast == null) {
                            mToast = Toast.makeText(StationReal.this, stationRealError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(stationRealError);
                        }
                        mToast.show();
                        emptyView.setText(stationRealError);
                    }
                    break;
                // Location failure: shows locationError or no-data; the map is not opened.
                case 200:
                    Logger.info(TAG, "InterruptedException cancel timeout "+stationRealError);
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(locationError)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if (mToast == null) {
                            mToast = Toast.makeText(StationReal.this, locationError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(locationError);
                        }
                        mToast.show();
                        emptyView.setText(locationError);
                    }
                    break;
                // Alight failure: shows alightError or no-data; the dialog is not opened.
                case 300:
                    Logger.info(TAG, "InterruptedException cancel timeout "+alightError);
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(alightError)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if (mToast == null) {
                            mToast = Toast.makeText(StationReal.this, alightError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(alightError);
                        }
                        mToast.show();
                        emptyView.setText(alightError);
                    }
                    break;
                // Bookmark lookup failed: the menu falls back to the "add bookmark" icon, with a
                // toast only when bookmarkError holds a reason.
                case 500:
                    Logger.info(TAG, "InterruptedException cancel timeout "+bookmarkError);
                    optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                    optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);
                    if (!TextUtils.isEmpty(bookmarkError)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(StationReal.this, bookmarkError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(bookmarkError);
                        }
                        mToast.show();
                    }

                    break;
                // Unexpected arrivals failure: interrupts the thread if still alive, clears the
                // list and shows the network-error text as toast and empty text.
                case 1000:
                    Logger.info(TAG, "Exception error ");
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }

                    refreshLayout.setRefreshing(false);
                    if (stationRealThread != null && stationRealThread.isAlive()) {
                        stationRealThread.interrupt();
                    }

                    routeList.clear();
                    stationAdapter.updateArrayList(routeList);

                    if (mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    emptyView.setText(R.string.msg_network_error_check_need);
                    break;
                case 2000:
                    Logger.info(TAG, "Exception error ");
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }

                    // Interrupts only when the message came from the thread that is still current,
                    // so a failure from an older lookup cannot stop a newer one.
                    if (stationLocationThread != null && msg.obj == stationLocationThread && stationLocationThread.isAlive()) {
                        stationLocationThread.interrupt();
                    }

                    if (mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    break;
                // Same as case 2000 for the alight lookup.
                case 3000:
                    Logger.info(TAG, "Exception error ");
                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                        loadingProgress.setVisibility(View.GONE);
                    }

                    if (alightLocationThread != null && msg.obj == alightLocationThread && alightLocationThread.isAlive()) {
                        alightLocationThread.interrupt();
                    }

                    if (mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    break;
                // Unexpected bookmark failure: interrupts the sender if it is still current and
                // falls back to the "add bookmark" icon.
                case 5000:
                    Logger.info(TAG, "Exception error ");
                    if (bookmarkCheckThread != null && msg.obj == bookmarkCheckThread && bookmarkCheckThread.isAlive()) {
                        bookmarkCheckThread.interrupt();
                    }
                    optionsMenu.findItem(R.id.ic_action_important).setVisible(false);
                    optionsMenu.findItem(R.id.ic_action_not_important).setVisible(true);


                    if (mToast == null) {
                        mToast = Toast.makeText(StationReal.this, R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    break;
                // Arrivals timeout: sets the timeout message and interrupts the thread; if the
                // thread has already finished, nothing changes.
                case 10000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    if (stationRealThread != null && stationRealThread.isAlive()) {
                        stationRealError = getString(R.string.msg_timeout);
                        stationRealThread.interrupt();
                    }
                    break;
                // Location timeout; the thread that is interrupted then reports through its own
                // catch, normally code 200 with this message.
                case 20000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    if (stationLocationThread != null && stationLocationThread.isAlive()) {
                        locationError = getString(R.string.msg_timeout);
                        stationLocationThread.interrupt();
                    }

                    break;
                // Alight timeout, handled the same way as 20000 for AlightLocationThread.
                case 30000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    if (alightLocationThread != null && alightLocationThread.isAlive()) {
                        alightError = getString(R.string.msg_timeout);
                        alightLocationThread.interrupt();
                    }
                    break;
                // Bookmark lookup timeout, handled the same way for BookmarkCheckThread.
                case 50000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    if (bookmarkCheckThread != null && bookmarkCheckThread.isAlive()) {
                        bookmarkError = getString(R.string.msg_timeout);
                        bookmarkCheckThread.interrupt();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }


    /**
     * Set by initAds, which onCreate calls; onPause, onResume and onDestroy call it.
     */
    private AdlibManager adManager;

    /**
     * Creates the ad manager with the app's key, attaches it to the R.id.ads container and
     * installs AdHandler for ad events.
     */
    protected void initAds() {
        adManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adManager.onCreate(this);

        setAdsContainer(R.id.ads);

        // B_AD_CHECK is static and reset to false after binding, so the two ad platforms are bound
        // only once per process however many screens call this.
        if (CommonUtil.B_AD_CHECK) {
            Logger.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);
            AdlibConfig.getInstance().bindPlatform("ADAM", "com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdam");
            AdlibConfig.getInstance().bindPlatform("ADMOB", "com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdmob");

            CommonUtil.B_AD_CHECK = false;
        } else {
            Logger.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
        }

        adManager.setAdsHandler(new AdHandler(this));
    }

    public void setAdsContainer(int rid) {
        adManager.setAdsContainer(rid);
    }

    /**
     * Static with a WeakReference so pending ad messages do not keep the activity alive; it only
     * logs results.
     */
    static class AdHandler extends Handler {

        private final WeakReference<StationReal> activityRef;

        AdHandler(StationReal activity) {
            activityRef = new WeakReference<StationReal>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    // -1 means an ad failed and 1 means an ad was received; both log msg.obj as a
                    // String, and any error while logging is ignored.
                    case -1:
                        Logger.info(TAG, "StationReal.java adadad onFailedAd:" + (String) msg.obj);
                        break;
                    case 1:
                        Logger.info(TAG, "StationReal.java adadad onReceivedAd:" + (String) msg.obj);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /*프로그레스바*/
    class CallCountTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Runs the countdown on the AsyncTask background thread; returns true if it ran to the
         * end, false if cancelled.
         */
        @Override
        protected Boolean doInBackground(Integer... params) {
            return countDown(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            logResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * Publishing 0 before the background work resets the bar to 0 and the label to the full
         * AUTO_RELOAD seconds.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            publishProgress(0);
        }

        /**
         * Publishes 0 through AUTO_RELOAD - 1, one value per second; for example AUTO_RELOAD 15
         * gives 15 values over about 15 seconds, matching the reload interval.
         */
        protected Boolean countDown(Integer... params) {
            int myCount = MainActivity.AUTO_RELOAD;
            int i =0;
            while(i<myCount) {
                // Checked once per second before each publish, so a cancel takes effect within one
                // sleep; cancel(true) can also interrupt the sleep.
                if (isCancelled()) {
                    return false;
                }
                publishProgress(i);

                SystemClock.sleep(1000);
                i++;
            }

            return true;
        }

        /**
         * Turns a tick into a percentage for progressBar and a seconds-left label for countView,
         * skipping both once the activity is finishing.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            int a, b, c;
            a = values[0];
            b = ((MainActivity.AUTO_RELOAD)-1);
            // Integer math with b = AUTO_RELOAD - 1, so AUTO_RELOAD must be above 1; for
            // AUTO_RELOAD 15, tick 7 gives 700/14 = 50, times 100 and divided by 100, so 50%; tick
            // 14 gives 100%, and tick 1 gives 100/14 = 7, so 7%.
            c = ((a*100)/b*100)/100;

            int ii = (int)c;
            Logger.info(TAG, "2018-07-06_오전 8:33_418="+values[0]+" / "+((MainActivity.AUTO_RELOAD)-1)+" = "+c);

            if (!isFinishing() && progressBar != null) {
                progressBar.setProgress(ii);
            }

            // Label is seconds left: AUTO_RELOAD 15 shows "15" at tick 0 and "1" at the last tick.
            String strTest = (String.valueOf(MainActivity.AUTO_RELOAD - values[0]));

            if (!isFinishing() && countView != null) {
                countView.setText(strTest);
            }
        }

        /**
         * Only logs whether the countdown completed or was cancelled.
         */
        protected void logResult(Boolean result) {
            super.onPostExecute(result);
            Logger.info(TAG, "2018-07-06_오전 7:44_413="+((result) ? "완료" : "취소"));
        }

        /**
         * Called instead of onPostExecute when the task was cancelled; it only logs.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Logger.info(TAG, "2018-07-06_오전 7:37_422=카운터 캔슬됨 callCountTask onCancelled");
        }
    }
}
