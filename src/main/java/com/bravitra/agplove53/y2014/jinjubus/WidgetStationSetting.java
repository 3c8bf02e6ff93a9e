/*
 * Lets the user pick a bus stop, then one route at that stop, and binds that choice to a
 * home-screen widget. Typing in the search view starts a background thread that queries the local
 * station database. Tapping a station starts a second thread that fetches live arrivals for it.
 * Tapping an arrival builds the widget's RemoteViews, stores the choice in shared preferences
 * under keys ending in the widget id, returns RESULT_OK and opens the color setup screen. Workers
 * never touch views themselves: they replace the shared list fields and post numbered messages to
 * one Handler, whose callback updates adapters and status text, and each worker schedules a
 * ten-second timeout message that interrupts it if it is still running.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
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
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.adapter.StationAdapter;
import com.bravitra.agplove53.y2014.jinjubus.adapter.StationRealAdapter;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.WidgetStationStackViewService;
import com.bravitra.agplove53.y2014.jinjubus.parser.WidgetStationThreeService;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WidgetStationSetting extends AppCompatActivity {

    public static String TAG = "WidgetStationSetting";

    private AdlibManager adlibManager;

    private SearchView searchView;

    /**
     * The upper list shows station search results from stationArrayList. The lower list shows live
     * arrivals from realArrayList for the station last tapped.
     */
    StickyListHeadersListView stationListView;
    StickyListHeadersListView realListView;
    StationAdapter stationAdapter;
    StationRealAdapter realAdapter;

    AppWidgetManager appWidgetManager;

    /**
     * Fields of the station last tapped in the upper list. The arrival click handler reads them to
     * label the widget and fill the preferences. The arrival list is only filled by the thread
     * that a station tap starts, so these are set before any arrival can be tapped.
     */
    String region;
    String stationId;
    String stationIdSub;
    String stationQr;
    String stationName;
    String stationArea;
    String stationType;
    String stationTemp;
    String stationOrd;

    /**
     * Each list's empty view also serves as its status line, showing loading, no-data, error,
     * timeout, network or cancel text.
     */
    TextView emptyStationView;
    TextView emptyRouteView;
    /**
     * Each field holds the most recent thread of its kind. The call and start methods interrupt a
     * live one before replacing it, and the handler's timeout and error cases act on whatever
     * thread the field holds.
     */
    StationListThread _stationListThread;
    StationNameThread _stationNameThread;
    StationQrThread _searchStationIdThread;
    StationRealThread _stationRealThread;

    /**
     * Created by StationRealThread through handler.post, so it is built and shown on the UI
     * thread; the handler dismisses it on codes 10, 100 and 1000.
     */
    ProgressDialog progressDialog;

    /**
     * Workers reassign these fields to new lists returned by the database or the parsers instead
     * of filling them. The handler then passes whatever list the field holds, at the moment it
     * handles the success message, to the adapter.
     */
    ArrayList<BusInfo> stationArrayList = new ArrayList<>();
    ArrayList<BusInfo> realArrayList = new ArrayList<>();

    /**
     * Stays -1 when the launching intent has no extras; if extras exist without a widget id,
     * getInt's default makes it 0. It is used as the preference key suffix and as every
     * PendingIntent request code.
     */
    int widgetId = -1;
    /**
     * Compared with the canonical names of the four widget providers to choose which layout the
     * arrival click builds; when it stays empty, none of the four branches is taken.
     */
    String widgetClassName = "";

    /**
     * A single static toast is reused, so a new message replaces the text of the one already
     * showing instead of queuing another toast.
     */
    public static Toast mToast;

    private SearchView.OnQueryTextListener queryListener =
        new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.info(TAG, "query " + query);
                String query2 = query;

                // An empty submit only shows the input hint. Returning false on either path lets
                // the SearchView carry out its default submit handling.
                if (TextUtils.isEmpty(query2)) {
                    if (mToast == null) {
                        mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_search_input, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_search_input);
                    }
                    mToast.show();
                    return false;
                } else {
                    Logger.info(TAG, "I_SEARCH_TYPEI_SEARCH_TYPE " + _searchType);
                    // Arrivals belong to the previously chosen station, so they are cleared before
                    // the new station search starts.
                    realArrayList.clear();
                    realAdapter.updateArrayList(realArrayList);
                    callStationThread(query2);
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.info(TAG, "newText " + newText);
                // Clearing the field wipes both lists and shows the no-data text rather than
                // querying with an empty string.
                if (TextUtils.isEmpty(newText)) {
                    stationArrayList.clear();
                    stationAdapter.updateArrayList(stationArrayList);
                    emptyStationView.setText(R.string.msg_no_data);

                    realArrayList.clear();
                    realAdapter.updateArrayListUp(realArrayList);
                    emptyRouteView.setText(R.string.msg_no_data);
                } else {
                    // Each keystroke discards the shown arrivals and starts a fresh station
                    // search. callStationThread interrupts a search still running for earlier
                    // text.
                    realArrayList.clear();
                    realAdapter.updateArrayList(realArrayList);
                    emptyRouteView.setText(R.string.msg_no_data);

                    callStationThread(newText);
                }
                return false;
            }
        };

    /**
     * Status text for each worker kind. It is reset to empty when a worker starts, set to timeout,
     * network, cancel or error text before a worker is interrupted or fails, and shown by the
     * handler's 100/200/300/500 cases; an empty value falls back to the no-data text.
     */
    String stationMessage = "";
    String stationNameMessage = "";
    String stationQrMessage = "";
    String realMessage = "";

    /**
     * Built on the UI thread, so every message and Runnable posted to it runs there; this is the
     * only route by which workers change views.
     */
    Handler handler = new Handler(new StationMessageHandler());

    int _searchType = 0;

    /**
     * Receives ad load results from AdlibManager. Being static and holding the activity only
     * through a WeakReference, it does not keep the activity reachable while an ad message is
     * pending.
     */
    private static class AdHandler extends Handler {
        private final WeakReference<WidgetStationSetting> activityRef;

        AdHandler(WidgetStationSetting activity) {
            this.activityRef = new WeakReference<WidgetStationSetting>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // -1 reports a failed ad and 1 a received ad, and both are only logged. Other
                // codes are ignored, and any exception, such as a failed String cast of obj, is
                // swallowed.
                int what = msg.what;
                switch (what) {
                    case -1:
                        Logger.info(TAG, "WidgetStationSetting.java adadad onFailedAd:" + (String) msg.obj);
                        break;

                    case 1:
                        Logger.info(TAG, "WidgetStationSetting.java adadad onReceivedAd:" + (String) msg.obj);
                        break;

                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_main);

        // Made with the application context and empty text. Later uses only swap its text, so the
        // null branches elsewhere apply only before onCreate has run.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle(getString(R.string.msg_widget_info_insert));
        setSupportActionBar(toolbar);

        // The database helpers are static fields on MainActivity shared across screens. They are
        // opened here only when not already open. Every station query below checks isInfoOpen
        // before using dbInfoHelper.
        if (!MainActivity.isInfoOpen) {
            MainActivity.dbInfoHelper = new DbInfo(this);
            MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        }

        if (!MainActivity.isUserOpen) {
            MainActivity.dbUserHelper = new UserDbHelper(this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        Intent intent = getIntent();

        appWidgetManager = AppWidgetManager.getInstance(this);

        // The widget host passes the widget id in the extras. The provider class registered for
        // that id decides which widget layout is built later.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            String className = appWidgetInfo.provider.getClassName();

            widgetClassName = className;
        }

        Logger.info(TAG, "callClassName : " + widgetClassName + " widgetId : " + widgetId);

        stationListView = (StickyListHeadersListView) findViewById(R.id.stStationListView);
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The tapped station's fields are copied so the later arrival tap can write them
                // to the widget and preferences. The live arrival fetch for this station starts
                // next.
                region = ((BusInfo)a.getItemAtPosition(position)).getRegion();
                stationId = ((BusInfo)a.getItemAtPosition(position)).getStationId();
                stationIdSub = ((BusInfo)a.getItemAtPosition(position)).getStationIdSub();
                stationQr = ((BusInfo)a.getItemAtPosition(position)).getStationQr();
                stationName = ((BusInfo)a.getItemAtPosition(position)).getStationName();
                stationArea = ((BusInfo)a.getItemAtPosition(position)).getStationArea();
                stationType = ((BusInfo)a.getItemAtPosition(position)).getStationType();
                stationTemp = ((BusInfo)a.getItemAtPosition(position)).getStationTemp();

                startStationRealThread();
            }
        });

        stationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the station list. Returning false leaves the
                // event to the list, so scrolling and item clicks still work.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        emptyStationView = (TextView) findViewById(R.id.empty);
        stationListView.setEmptyView(emptyStationView);
        stationListView.setDrawingListUnderStickyHeader(true);
        stationListView.setAreHeadersSticky(true);

        // The adapters start with the initial list objects. Later results arrive through
        // updateArrayList or updateArrayListUp with whatever list the field holds.
        stationAdapter = new StationAdapter(this, stationArrayList);
        stationListView.setAdapter(stationAdapter);

        realListView = (StickyListHeadersListView) findViewById(R.id.routeListView);
        realListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The tapped arrival row; it supplies the route fields for the widget label and
                // preferences, while the station fields come from the earlier station tap.
                BusInfo busInfo = (BusInfo)a.getItemAtPosition(position);
                RemoteViews views = null;
                Intent intentUpdate = null;
                PendingIntent pendingIntent = null;

                // The One and Two widgets show a single route in fixed text views: station label,
                // route label, a touch prompt and an empty place. Three click targets each
                // broadcast their own action, with the widget id, to the provider.
                if(WidgetStationOne.class.getCanonicalName().equals(widgetClassName)){

                    views = new RemoteViews(getPackageName(), R.layout.activity_widget_station_one);

                    // Worked example: station name "A", region name "R" and QR "12" give "A[R12]";
                    // route number "7" with route type name "T" gives "7 [RT]". An empty QR or
                    // route type adds nothing between the brackets.
                    String region = CommonUtil.getRegionName(WidgetStationSetting.this.region);
                    String stationQrs = TextUtils.isEmpty(WidgetStationSetting.this.stationQr)? "" : WidgetStationSetting.this.stationQr;
                    String routeType = TextUtils.isEmpty(busInfo.getRouteType())? "" : CommonUtil.getRouteTypeName(busInfo.getRouteType());

                    views.setTextViewText(R.id.tvStationName, WidgetStationSetting.this.stationName+"["+region+stationQrs+"]");
                    views.setTextViewText(R.id.tvRouteNumber, busInfo.getRouteNumber()+" ["+region+routeType+"]");
                    views.setTextViewText(R.id.tvRouteTime, getString(R.string.msg_touch));
                    views.setTextViewText(R.id.tvRoutePlace, "");

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationOne.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD1");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    // Setting the data to the intent's own URI form puts the action and the widget
                    // id extra into the data. Intent.filterEquals then treats intents for
                    // different widgets as different, so FLAG_UPDATE_CURRENT does not overwrite
                    // one widget's PendingIntent extras with another's.
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.LLMain, pendingIntent);

                    // The same construction is repeated for the alarm button and for the station
                    // name, each with its own action so the provider can tell the three taps
                    // apart.
                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationOne.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM1");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.ibAlarm, pendingIntent);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationOne.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START1");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.tvStationName, pendingIntent);
                }else if(WidgetStationTwo.class.getCanonicalName().equals(widgetClassName)){

                    // Same layout contents and click targets as the One widget, but with the Two
                    // layout, the WidgetStationTwo provider and actions ending in 2.
                    views = new RemoteViews(getPackageName(), R.layout.activity_widget_station_two);

                    String region = CommonUtil.getRegionName(WidgetStationSetting.this.region);
                    String stationQrs = TextUtils.isEmpty(WidgetStationSetting.this.stationQr)? "" : WidgetStationSetting.this.stationQr;
                    String routeType = TextUtils.isEmpty(busInfo.getRouteType())? "" : CommonUtil.getRouteTypeName(busInfo.getRouteType());

                    views.setTextViewText(R.id.tvStationName, WidgetStationSetting.this.stationName+"["+region+stationQrs+"]");
                    views.setTextViewText(R.id.tvRouteNumber, busInfo.getRouteNumber()+" ["+region+routeType+"]");
                    views.setTextViewText(R.id.tvRouteTime, getString(R.string.msg_touch));
                    views.setTextViewText(R.id.tvRoutePlace, "");

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationTwo.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD2");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.LLMain, pendingIntent);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationTwo.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM2");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.ibAlarm, pendingIntent);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationTwo.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START2");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.tvStationName, pendingIntent);

                }else if(WidgetStationThree.class.getCanonicalName().equals(widgetClassName)){

                    // The Three widget is a list filled by a RemoteViewsService instead of fixed
                    // text views, so no text is set here; the service reads the stored preferences
                    // to fill it.
                    views = new RemoteViews(getPackageName(), R.layout.activity_widget_station_three);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationThreeService.class);
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    // The URI data makes the service intent differ per widget id, so intents for
                    // different widgets do not compare equal when the list is bound.
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(R.id.list, intentUpdate );
                    views.setEmptyView(R.id.list, R.id.empty_view);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationThree.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST3");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Template for clicks on list rows: each row supplies its own fill-in intent,
                    // which is merged into this LIST3 broadcast.
                    views.setPendingIntentTemplate(R.id.list, pendingIntent);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationThree.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD3");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Reload button and station title get their own broadcasts, with actions
                    // ending in 3.
                    views.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationThree.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START3");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.tvStationTitle, pendingIntent);

                }else if(WidgetStationStackView.class.getCanonicalName().equals(widgetClassName)){

                    // The StackView widget has the same structure as the Three widget, with its
                    // own service, provider and actions ending in 4.
                    views = new RemoteViews(getPackageName(), R.layout.activity_widget_station_stackview);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationStackViewService.class);
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(R.id.list, intentUpdate );
                    views.setEmptyView(R.id.list, R.id.empty_view);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationStackView.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST4");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setPendingIntentTemplate(R.id.list, pendingIntent);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationStackView.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD4");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent);

                    intentUpdate = new Intent(WidgetStationSetting.this, WidgetStationStackView.class);
                    intentUpdate.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START4");
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId );
                    intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
                    pendingIntent = PendingIntent.getBroadcast(WidgetStationSetting.this, widgetId,
                            intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.tvStationTitle, pendingIntent);

                }

                // Pushes the built views to the widget now, before the preferences are written.
                appWidgetManager.updateAppWidget(widgetId, views);

                SharedPreferences prefWc = getSharedPreferences("widget_pref", MODE_PRIVATE);
                SharedPreferences.Editor editorWc = prefWc.edit();

                // The call type is stored as "ONE" for every widget kind. Keys end in the widget
                // id; for widget 12 the station id is stored under "WIDGET_STATION_ID_12".
                editorWc.putString("WIDGET_CALL_TYPE_" + widgetId, "ONE");
                editorWc.putString("WIDGET_REGION_" + widgetId, region);
                editorWc.putString("WIDGET_STATION_ID_" + widgetId, stationId);
                editorWc.putString("WIDGET_STATION_ID_SUB_" + widgetId, stationIdSub);
                editorWc.putString("WIDGET_STATION_QR_" + widgetId, stationQr);
                editorWc.putString("WIDGET_STATION_NAME_" + widgetId, stationName);
                editorWc.putString("WIDGET_STATION_AREA_" + widgetId, stationArea);
                editorWc.putString("WIDGET_STATION_TYPE_" + widgetId, stationType);
                editorWc.putString("WIDGET_STATION_TEMP_" + widgetId, stationTemp);
                // Null or empty route fields and station order are stored as "". The station
                // fields copied at the station tap are stored exactly as held.
                editorWc.putString("WIDGET_STATION_ORD_" + widgetId, TextUtils.isEmpty(busInfo.getStationOrder()) ? "" : busInfo.getStationOrder());

                editorWc.putString("WIDGET_ROUTE_TYPE_" + widgetId, TextUtils.isEmpty(busInfo.getRouteType()) ? "" : busInfo.getRouteType());
                editorWc.putString("WIDGET_ROUTE_ID_" + widgetId, TextUtils.isEmpty(busInfo.getRouteId()) ? "" : busInfo.getRouteId());
                editorWc.putString("WIDGET_ROUTE_ID_SUB_" + widgetId, TextUtils.isEmpty(busInfo.getRouteIdSub()) ? "" : busInfo.getRouteIdSub());
                editorWc.putString("WIDGET_ROUTE_NUMBER_" + widgetId, TextUtils.isEmpty(busInfo.getRouteNumber()) ? "" : busInfo.getRouteNumber());
                editorWc.putString("WIDGET_ROUTE_NUMBER_SUB_" + widgetId, TextUtils.isEmpty(busInfo.getRouteNumberSub()) ? "" : busInfo.getRouteNumberSub());
                editorWc.putString("WIDGET_ROUTE_CLASS_" + widgetId, TextUtils.isEmpty(busInfo.getRouteClass()) ? "" : busInfo.getRouteClass());
                editorWc.putString("WIDGET_ROUTE_DIRECTION_" + widgetId, TextUtils.isEmpty(busInfo.getRouteDirection()) ? "" : busInfo.getRouteDirection());
                editorWc.putString("WIDGET_ROUTE_AREA_" + widgetId, TextUtils.isEmpty(busInfo.getRouteArea()) ? "" : busInfo.getRouteArea());
                editorWc.putString("WIDGET_ROUTE_TEMP_" + widgetId, TextUtils.isEmpty(busInfo.getRouteTemp()) ? "" : busInfo.getRouteTemp());

                // commit writes synchronously, so the values are on disk before this screen
                // finishes and the color screen starts.
                editorWc.commit();

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // RESULT_OK with the widget id tells the widget host that configuration succeeded;
                // a configure activity that ends without it makes the host drop the new widget.
                setResult(RESULT_OK, resultValue);

                // Configuration continues on the color screen for the same widget id.
                Intent intentSC = new Intent(WidgetStationSetting.this, WidgetStationSettingColor.class);
                intentSC.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                startActivity(intentSC);
                finish();

                // Applies the exit animation after finish, the same pair used for Home and Back.
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
            }
        });

        emptyRouteView = (TextView) findViewById(R.id.emptyRoute);
        realListView.setEmptyView(emptyRouteView);
        realListView.setDrawingListUnderStickyHeader(true);
        realListView.setAreHeadersSticky(true);
        // Scrolling the arrival list hides the keyboard so more rows are visible; onScroll needs
        // no work.
        realListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        realAdapter = new StationRealAdapter(this, realArrayList);
        realListView.setAdapter(realAdapter);

        // Ad setup; AdHandler only logs the results it receives.
        adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adlibManager.onCreate(this);
        setAdsContainer(R.id.ads);
        adlibManager.setAdsHandler(new AdHandler(this));

    }

    @Override
    protected void onDestroy() {
        // Stops every running worker. Each status field is emptied first, so a worker that reacts
        // with InterruptedException makes the handler show no-data instead of an old timeout or
        // network text.
        super.onDestroy();

        adlibManager.onDestroy(this);

        Logger.info(TAG, "onDestroy");
        if (_stationListThread != null && _stationListThread.isAlive()) {
            Logger.info(TAG, "_stationThread not null");
            stationMessage = "";
            _stationListThread.interrupt();
        }
        if (_stationNameThread != null && _stationNameThread.isAlive()) {
            Logger.info(TAG, "_stationNameThread not null");
            stationNameMessage = "";
            _stationNameThread.interrupt();
        }
        if (_searchStationIdThread != null && _searchStationIdThread.isAlive()) {
            Logger.info(TAG, "_searchStationIdThread not null");
            stationQrMessage = "";
            _searchStationIdThread.interrupt();
        }
        if (_stationRealThread != null && _stationRealThread.isAlive()) {
            Logger.info(TAG, " _stationRealThread not null");
            realMessage = "";
            _stationRealThread.interrupt();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.info(TAG, "onPause");

        // Leaving the screen abandons searches and arrival fetches in the same way as onDestroy.
        // onResume does not restart them, so the user has to search or tap again.
        adlibManager.onPause(this);

        if (_stationListThread != null && _stationListThread.isAlive()) {
            Logger.info(TAG, "_stationThread not null");
            stationMessage = "";
            _stationListThread.interrupt();
        }
        if (_stationNameThread != null && _stationNameThread.isAlive()) {
            Logger.info(TAG, "_stationNameThread not null");
            stationNameMessage = "";
            _stationNameThread.interrupt();
        }
        if (_searchStationIdThread != null && _searchStationIdThread.isAlive()) {
            Logger.info(TAG, "_searchStationIdThread not null");
            stationQrMessage = "";
            _searchStationIdThread.interrupt();
        }
        if (_stationRealThread != null && _stationRealThread.isAlive()) {
            Logger.info(TAG, " _stationRealThread not null");
            realMessage = "";
            _stationRealThread.interrupt();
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

        // Expanding the action view and turning off iconify opens the search field as soon as the
        // menu is built, so the user can type without first tapping the search icon.
        menu.findItem(R.id.ic_action_search).expandActionView();

        searchView = (SearchView) menu.findItem(R.id.ic_action_search).getActionView();
        searchView.setQueryHint(getString(R.string.msg_station_check));
        searchView.setOnQueryTextListener(queryListener);
        searchView.setIconified(false);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.abc_textfield_search_default_mtrl_alpha);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Station search against dbInfoHelper.selectStationListNotMetro. The old thread is only
     * signalled; it ends early only if its query responds to the interrupt.
     */
    public void callStationThread(String query) {
        if (_stationListThread != null && _stationListThread.isAlive()) {
            _stationListThread.interrupt();
        }

        _stationListThread = new StationListThread(query);
        _stationListThread.setDaemon(true);
        _stationListThread.start();
        // The result reaches the screen when handler processes the 50, 500 or 5000 message the
        // worker posts.
    }

    /**
     * Name search using selectStationNameList. It reports through codes 20, 200, 2000 and 20000.
     */
    public void callStationNameThread(String query) {
        if (_stationNameThread != null && _stationNameThread.isAlive()) {
            _stationNameThread.interrupt();
        }

        _stationNameThread = new StationNameThread(query);
        _stationNameThread.setDaemon(true);
        _stationNameThread.start();
    }

    /**
     * Station QR search using selectStationQrList. It reports through codes 30, 300, 3000 and
     * 30000.
     */
    public void callStationQrThread(String query) {
        if (_searchStationIdThread != null && _searchStationIdThread.isAlive()) {
            _searchStationIdThread.interrupt();
        }

        _searchStationIdThread = new StationQrThread(query);
        _searchStationIdThread.setDaemon(true);
        _searchStationIdThread.start();
    }


    /**
     * Fetches live arrivals for the station fields set by the last station tap. It reports through
     * codes 10, 100, 1000 and 10000 and shows a progress dialog while it runs.
     */
    private void startStationRealThread() {
        if (_stationRealThread != null && _stationRealThread.isAlive()) {
            _stationRealThread.interrupt();
        }

        _stationRealThread = new StationRealThread();
        _stationRealThread.setDaemon(true);
        _stationRealThread.start();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is only logged. Home closes the screen without setting a result, using
        // the same exit animation as Back.
        int id = item.getItemId();
        switch (id) {
            case R.id.ic_action_search:

                Logger.info(TAG, "action_map");
                break;
            case android.R.id.home:

                Logger.info(TAG, "home");

                finish();
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        Logger.info(TAG, "onConfigurationChanged");
        // Only logs the new orientation; both branches are empty.
        Logger.info(TAG, "newConfig.orientation " + newConfig.orientation);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                break;
            case Configuration.ORIENTATION_PORTRAIT:

                break;
            default:
                break;
        }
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
        // Back finishes through the superclass, then applies the same exit animation used
        // elsewhere.
        super.onBackPressed();

        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    /**
     * Takes focus off the search view and hides the keyboard. getCurrentFocus can return null,
     * which makes this throw, so the caller wraps it in try.
     */
    private void clearSearchFocus() {
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Message codes: 10/20/30/50 report success from the arrival, name, QR and list workers;
     * 100/200/300/500 report an interruption or a known failure and show the matching status text;
     * 1000/2000/3000/5000 report an unexpected exception; 10000/20000/30000/50000 are the
     * ten-second timeouts. Returning true marks each message as handled.
     */
    class StationMessageHandler implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");

                    // The dialog is dismissed only while the activity is not finishing.
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    // Removes every pending 10000, whichever thread scheduled it, so the timeout
                    // cannot fire after the results are shown.
                    handler.removeMessages(10000);

                    realAdapter.updateArrayListUp(realArrayList);

                    // With results, focus and keyboard are dropped so the list is visible; any
                    // failure in that step is ignored. Without results, the no-data text is shown.
                    if (realArrayList.size() > 0) {

                        try {
                            clearSearchFocus();

                        } catch (Exception e) {
                        }

                    } else {
                        emptyRouteView.setText(R.string.msg_no_data);
                    }

                    break;
                }

                // The name search succeeded: same handling as 50, but it cancels the 20000
                // timeout.
                case 20: {
                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");

                    handler.removeMessages(20000);

                    stationAdapter.updateArrayList(stationArrayList);

                    if (stationArrayList.size() > 0) {

                    } else {
                        emptyStationView.setText(R.string.msg_no_data);
                    }

                    break;
                }

                // The QR search succeeded: it cancels the 30000 timeout.
                case 30: {
                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");

                    handler.removeMessages(30000);

                    stationAdapter.updateArrayList(stationArrayList);

                    if (stationArrayList.size() > 0) {

                    } else {
                        emptyStationView.setText(R.string.msg_no_data);
                    }

                    break;

                }

                // The station list search succeeded; its results are shown and the 50000 timeout
                // is cancelled.
                case 50: {
                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");

                    handler.removeMessages(50000);

                    stationAdapter.updateArrayList(stationArrayList);

                    if (stationArrayList.size() > 0) {

                    } else {
                        emptyStationView.setText(R.string.msg_no_data);
                    }

                    break;

                }

                case 100: {
                    Logger.info(TAG, "InterruptedException cancel timeout");

                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    realArrayList.clear();
                    realAdapter.updateArrayListUp(realArrayList);

                    // Example: after the 10000 timeout fires, realMessage holds the timeout text
                    // and the empty view shows it; after onPause it was emptied, so the no-data
                    // text appears.
                    if (TextUtils.isEmpty(realMessage)) {
                        emptyRouteView.setText(R.string.msg_no_data);
                    } else {
                        emptyRouteView.setText(realMessage);
                    }

                    break;
                }

                // Name search ended without results; 300 and 500 below do the same for the QR and
                // list searches, each with its own status field.
                case 200: {
                    Logger.info(TAG, "InterruptedException cancel timeout");

                    stationArrayList.clear();
                    stationAdapter.updateArrayList(stationArrayList);

                    if (TextUtils.isEmpty(stationNameMessage)) {
                        emptyStationView.setText(R.string.msg_no_data);
                    } else {
                        emptyStationView.setText(stationNameMessage);
                    }

                    break;
                }

                case 300: {
                    Logger.info(TAG, "InterruptedException cancel timeout");

                    stationArrayList.clear();
                    stationAdapter.updateArrayList(stationArrayList);

                    if (TextUtils.isEmpty(stationQrMessage)) {
                        emptyStationView.setText(R.string.msg_no_data);
                    } else {
                        emptyStationView.setText(stationQrMessage);
                    }

                    break;
                }

                case 500: {
                    Logger.info(TAG, "InterruptedException cancel timeout");

                    stationArrayList.clear();
                    stationAdapter.updateArrayList(stationArrayList);

                    if (TextUtils.isEmpty(stationMessage)) {
                        emptyStationView.setText(R.string.msg_no_data);
                    } else {
                        emptyStationView.setText(stationMessage);
                    }

                    break;
                }

                case 1000: {
                    Logger.info(TAG, "Exception error ");

                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    // Code 1000 carries no thread object, so the thread held in the field is
                    // interrupted if it is still alive.
                    if (_stationRealThread != null && _stationRealThread.isAlive()) {
                        _stationRealThread.interrupt();
                    }

                    realArrayList.clear();
                    realAdapter.updateArrayListUp(realArrayList);

                    if (mToast == null) {
                        mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();

                    emptyRouteView.setText(R.string.msg_error);

                    break;

                }

                case 2000: {
                    Logger.info(TAG, "Exception error ");

                    // The interrupt applies only when the failing thread is still the one held in
                    // the field, so an error from a replaced search does not stop a newer one.
                    if (_stationNameThread != null && msg.obj == _stationNameThread && _stationNameThread.isAlive()) {
                        _stationNameThread.interrupt();
                    }

                    stationArrayList.clear();
                    stationAdapter.updateArrayList(stationArrayList);

                    if (mToast == null) {
                        mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();

                    emptyStationView.setText(R.string.msg_error);
                    break;

                }

                case 3000: {
                    Logger.info(TAG, "Exception error ");

                    // Same sender check as in 2000, for the QR search thread.
                    if (_searchStationIdThread != null & msg.obj == _searchStationIdThread && _searchStationIdThread.isAlive()) {
                        _searchStationIdThread.interrupt();
                    }

                    stationArrayList.clear();
                    stationAdapter.updateArrayList(stationArrayList);

                    if (mToast == null) {
                        mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();

                    emptyStationView.setText(R.string.msg_error);
                    break;

                }

                case 5000: {
                    Logger.info(TAG, "Exception error ");

                    // Same sender check as in 2000, for the station list thread.
                    if (_stationListThread != null && msg.obj == _stationListThread && _stationListThread.isAlive()) {
                        _stationListThread.interrupt();
                    }

                    stationArrayList.clear();
                    stationAdapter.updateArrayList(stationArrayList);

                    if (mToast == null) {
                        mToast = Toast.makeText(WidgetStationSetting.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();

                    emptyStationView.setText(R.string.msg_error);
                    break;

                }

                case 10000: {
                    Logger.info(TAG, "timeout timeouttimeouttimeout");

                    // Sets the timeout text and then interrupts; if the worker reacts with
                    // InterruptedException, its 100 message shows that text and dismisses the
                    // dialog. If it has already finished, nothing happens.
                    if (_stationRealThread != null && _stationRealThread.isAlive()) {
                        realMessage = getString(R.string.msg_timeout);

                        _stationRealThread.interrupt();
                    }
                    break;

                }

                case 20000: {
                    Logger.info(TAG, "timeout timeouttimeouttimeout");

                    if (_stationNameThread != null && _stationNameThread.isAlive()) {
                        stationNameMessage = getString(R.string.msg_timeout);

                        _stationNameThread.interrupt();
                    }
                    break;

                }

                case 30000: {
                    Logger.info(TAG, "timeout timeouttimeouttimeout");

                    // Acts on whichever thread the field holds now, not on msg.obj.
                    if (_searchStationIdThread != null & _searchStationIdThread.isAlive()) {
                        stationQrMessage = getString(R.string.msg_timeout);

                        _searchStationIdThread.interrupt();
                    }
                    break;

                }

                case 50000: {
                    Logger.info(TAG, "timeout timeouttimeouttimeout");

                    if (_stationListThread != null && _stationListThread.isAlive()) {
                        stationMessage = getString(R.string.msg_timeout);

                        _stationListThread.interrupt();
                    }
                    break;

                }
            }
            return true;
        }
    }

    /**
     * Runs one station list query off the UI thread and hands the result to the handler.
     */
    private class StationListThread extends Thread {
        String stationQuery;

        public StationListThread(String query1) {
            stationQuery = query1;
        }

        public void run() {
            // Reset so a timeout or network text from an earlier run is not shown for this one.
            stationMessage = "";
            // Timeout after 10 000 ms. The message carries this thread as obj, so the interrupted
            // path can remove only its own timeout with removeMessages(what, object).
            handler.sendMessageDelayed(handler.obtainMessage(50000, this), 10000L);

            // Posted before the query, so on the shared queue the loading text always comes before
            // the 50 or 500 that replaces it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyStationView.setText(R.string.msg_dataing);
                }
            });

            try {
                Logger.info(TAG, "MainActivity.isInfoOpen222 " + MainActivity.isInfoOpen);
                // When the database is not open, the field keeps its previous list and success is
                // still reported.
                if (MainActivity.isInfoOpen) {
                    stationArrayList = MainActivity.dbInfoHelper.selectStationListNotMetro(stationQuery);
                }
                handler.sendEmptyMessage(50);

            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");

                // Shows stationMessage: the timeout text if the timeout fired, or the no-data text
                // if onPause or onDestroy emptied it.
                handler.sendEmptyMessage(500);
                handler.removeMessages(50000, this);

                e.printStackTrace();

            } catch (UnknownHostException e) {
                Logger.info(TAG, "UnknownHostException");

                // The network hint is set before 500 is sent, so the handler shows it.
                stationMessage = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(500);
                handler.removeMessages(50000);

                e.printStackTrace();

            } catch (Exception e) {
                Logger.info(TAG, "Exception");

                // Sends this thread as obj so the 5000 case can check that it is still the current
                // one before interrupting.
                handler.obtainMessage(5000, this).sendToTarget();
                handler.removeMessages(50000);

                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as StationListThread, but it searches by station name and uses the 20-series
     * codes.
     */
    private class StationNameThread extends Thread {
        String stationQuery;

        public StationNameThread(String query1) {
            stationQuery = query1;
        }

        public void run() {
            stationNameMessage = "";
            handler.sendMessageDelayed(handler.obtainMessage(20000, this), 10000L);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyStationView.setText(R.string.msg_dataing);
                }
            });

            try {
                Logger.info(TAG, "MainActivity.isInfoOpen222 " + MainActivity.isInfoOpen);
                if (MainActivity.isInfoOpen) {
                    stationArrayList = MainActivity.dbInfoHelper.selectStationNameList(stationQuery);
                }
                handler.sendEmptyMessage(20);

            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");


                handler.sendEmptyMessage(200);
                handler.removeMessages(20000, this);

                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.info(TAG, "UnknownHostException");

                stationNameMessage = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(200);
                handler.removeMessages(20000);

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
     * Same flow again, searching by QR with the 30-series codes. It has no separate network catch,
     * so an UnknownHostException falls into the generic 3000 path.
     */
    private class StationQrThread extends Thread {
        String stationQuery;

        public StationQrThread(String query1) {
            stationQuery = query1;
        }

        public void run() {
            stationQrMessage = "";
            handler.sendMessageDelayed(handler.obtainMessage(30000, this), 10000L);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyStationView.setText(R.string.msg_dataing);
                }
            });

            try {
                if (MainActivity.isInfoOpen) {
                    stationArrayList = MainActivity.dbInfoHelper.selectStationQrList(stationQuery);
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
     * Fetches live arrivals for the station chosen last, reading the activity's station fields.
     */
    private class StationRealThread extends Thread {
        public void run() {
            realMessage = "";
            handler.sendMessageDelayed(handler.obtainMessage(10000, this), 10000L);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Built inside the posted Runnable so it is created on the UI thread. It
                    // cannot be dismissed by Back, which leaves the Cancel button or the handler
                    // as the ways to close it.
                    progressDialog = new ProgressDialog(WidgetStationSetting.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.msg_searching));
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The cancel text is set before interrupting, so the 100 message that
                            // follows shows "cancel" instead of no-data.
                            realMessage = getString(R.string.msg_cancel);

                            if (_stationRealThread != null && _stationRealThread.isAlive()) {
                                _stationRealThread.interrupt();
                            }
                        }
                    });
                    progressDialog.show();
                }
            });

            try {
                // The region code picks the source: "001" uses the QR, "002" and "003" use both
                // station ids, and any other code uses JinjuBusHtmlParser with the QR. A null
                // region makes the String switch throw NullPointerException, which ends in the
                // generic 1000 path.
                switch (region){
                    case "001":
                        realArrayList = BusRouteParser.seoulStationRealApi(stationQr);
                        break;
                    case "002":
                        realArrayList = BusRouteParser.gyeonggiStationRealMobile(stationId, stationIdSub);
                        break;
                    case "003":
                        realArrayList = BusRouteParser.incheonStationRealHomepage(stationId, stationIdSub);
                        break;
                    default:
                        realArrayList = JinjuBusHtmlParser.jinjuStationRealHomepage(stationQr);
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

                realMessage = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);

                e.printStackTrace();

            } catch (ErrorException e) {
                // A parser ErrorException is turned into readable text and reported through 100,
                // the same way as a cancel or timeout.
                Logger.info(TAG, "AAA " + ErrorMessages.getErrorMessage(e.getMessage()));
                realMessage = ErrorMessages.getErrorMessage(e.getMessage());

                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);

            } catch (Exception e) {
                Logger.info(TAG, "Exception");

                // An unexpected failure shows the generic error toast and error text instead of a
                // status message.
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);

                e.printStackTrace();
            }
        }
    }

	/**
	 * Tells AdlibManager which layout container holds the ads; onCreate calls it with R.id.ads.
	 */
	public void setAdsContainer(int containerId){
		adlibManager.setAdsContainer(containerId);
	}


}
