/*
 * Runs a home-screen widget that shows the next bus arrival for one station and route, with its
 * settings kept in the "widget_pref" SharedPreferences under keys ending in the widget id.
 * onReceive rebuilds the shared objects on each broadcast and dispatches on the action. An update
 * draws the stored labels and click targets; a reload, an options change or an alarm click starts
 * FetchThread; a tap on the station name opens the StationReal screen. FetchThread loads the
 * stored keys into fields, fetches an arrival list through a region-specific parser and reports to
 * the handler with a message code. UpdateCallback then redraws the widget on the handler's thread
 * and may open StationRealDialog when an alarm click started the fetch.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Every click target built here sends a broadcast back to this same class, so all work enters
 * through onReceive; the instance fields carry state from onReceive to FetchThread and on to
 * UpdateCallback.
 */
public class WidgetStationOne extends AppWidgetProvider {

    public static final String TAG = "WidgetStationOne";

    /**
     * Read from WIDGET_CALL_TYPE_<id> by FetchThread; UpdateCallback fills the place and time rows
     * only when it equals "ONE", in every region branch.
     */
    String callType;
    /**
     * Copies of the stored widget settings, written by FetchThread before parsing and read
     * afterwards by UpdateCallback to build labels and pick the region branch; they stay null
     * until a fetch in this instance has loaded them.
     */
    String region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationTemp, stationOrd, routeType, routeId, routeIdSub, routeNumber,
            routeNumberSub, routeClass, routeDirection, routeArea, routeTemp, titleColor, contentColor;

    RemoteViews remoteViews;
    /**
     * Replaced by the parser result on each successful fetch; UpdateCallback reads only its first
     * element and treats an empty list as no arrival.
     */
    ArrayList<BusInfo> arrivalList = new ArrayList<BusInfo>();

    /**
     * The most recent worker; startRefresh interrupts it if it is still alive before starting
     * another, and the error codes compare against it.
     */
    FetchThread fetchThread;
    AppWidgetManager appWidgetManager;
    /**
     * Widget whose settings are read and whose view is updated; stays -1 when a broadcast has no
     * extras, and becomes AppWidgetManager.INVALID_APPWIDGET_ID when the extras lack
     * EXTRA_APPWIDGET_ID.
     */
    int appWidgetId = -1;
    /**
     * Text for the error branch of UpdateCallback; FetchThread clears it at the start of each run,
     * so an empty value selects the generic network texts.
     */
    String errorMessage = "";

    public Context mContext;

    /**
     * Static, so one Toast object is shared by all instances of this provider; onReceive replaces
     * it on each broadcast, and later code mostly reuses it through setText.
     */
    public static Toast mToast;
    SharedPreferences prefs;
    /**
     * Created while this provider is constructed, so it delivers to the looper of the constructing
     * thread; FetchThread uses it to move every RemoteViews change and the result handling off the
     * worker thread.
     */
    Handler handler = new Handler(new UpdateCallback());
    /**
     * Set by requestAlarm just before a fetch; UpdateCallback clears it in each of its four codes,
     * and only the success code with a usable first arrival goes on to open StationRealDialog.
     */
    boolean alarmRequested = false;

    ProgressBar progressBar;

    /**
     * The lifecycle callbacks below only log and defer to the base class; setup and per-widget
     * work happen in onReceive.
     */
    @Override
    public void onEnabled(Context context) {
        Logger.i(TAG, "======================= onEnabled() =======================");
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.i(TAG, "======================= onUpdate() =======================");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.i(TAG, "======================= onDeleted() =======================");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.i(TAG, "======================= onDisabled() =======================");
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onDeleted and the
        // others, which here only log, so the real handling is the action chain further down.
        super.onReceive(context, intent);

        // Rebuilt on every broadcast; remoteViews starts from a fresh layout, which is why each
        // later update sets labels, colors and click targets again instead of relying on an
        // earlier state.
        mContext = context;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        appWidgetManager = AppWidgetManager.getInstance(mContext);
        remoteViews = new RemoteViews(mContext.getPackageName(), com.bravitra.agplove53.y2014.jinjubus.R.layout.activity_widget_station_one);
        prefs = mContext.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

        String action = intent.getAction();
        Logger.i(TAG, "WidgetStationOne.java onReceive() action = " + action);

        Bundle extras = intent.getExtras();

        // Click intents built in initUI and UpdateCallback put the widget id here, so reload,
        // alarm and start broadcasts know which stored settings to use.
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        Logger.i(TAG, "WidgetStationOne.java | onReceive (line 127) | " + appWidgetId);

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {

        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Ignores the single id and redraws every instance of this provider, found by
            // component, so all of them get fresh labels and click targets.
            initUI(mContext, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(mContext, getClass())));
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Removes the 21 per-widget keys that FetchThread reads, using the appWidgetId read
            // above; commit writes synchronously before onReceive returns.
            SharedPreferences.Editor editor = prefs.edit();

            editor.remove("WIDGET_CALL_TYPE_" + appWidgetId);
            editor.remove("WIDGET_REGION_" + appWidgetId);
            editor.remove("WIDGET_STATION_ID_" + appWidgetId);
            editor.remove("WIDGET_STATION_ID_SUB_" + appWidgetId);
            editor.remove("WIDGET_STATION_QR_" + appWidgetId);
            editor.remove("WIDGET_STATION_NAME_" + appWidgetId);
            editor.remove("WIDGET_STATION_AREA_" + appWidgetId);
            editor.remove("WIDGET_STATION_TYPE_" + appWidgetId);
            editor.remove("WIDGET_STATION_TEMP_" + appWidgetId);
            editor.remove("WIDGET_STATION_ORD_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_TYPE_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_ID_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_ID_SUB_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_NUMBER_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_CLASS_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_DIRECTION_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_AREA_" + appWidgetId);
            editor.remove("WIDGET_ROUTE_TEMP_" + appWidgetId);
            editor.remove("WIDGET_TITLE_COLOR_" + appWidgetId);
            editor.remove("WIDGET_CONTENT_COLOR_" + appWidgetId);

            editor.commit();

        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {

        } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            // Resizing or other option changes start a fresh fetch, which redraws the widget from
            // the new layout.
            startRefresh();
        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD1".equals(action)) {
            startRefresh();
        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM1".equals(action)) {
            // An alarm click fetches first; the dialog opens only from UpdateCallback once the
            // arrival data passes its checks.
            requestAlarm(mContext);
        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START1".equals(action)) {
            // A tap on the station name opens the station screen directly, without a fetch.
            openStationRoute(mContext);
        }

    }

    /**
     * Draws the stored labels without fetching: for each id it binds the three click targets,
     * applies the stored colors and puts the touch prompt in the time row so a tap loads arrivals.
     * It reads prefs, which onReceive sets before calling it.
     */
    public void initUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.i(TAG, "======================= initUI() =======================");

        // The same RemoteViews object is reused for every id in the loop, and each pass sets all
        // the views it touches again, so no value leaks from one widget to the next.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), com.bravitra.agplove53.y2014.jinjubus.R.layout.activity_widget_station_one);
        }

        for (int appWidgetId : appWidgetIds) {

            // 새로고침 연결
            Intent i = new Intent(context, WidgetStationOne.class);
            i.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD1");
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Turning the intent into its own data URI puts the action and the widget id extra
            // into the intent's identity, so PendingIntent.getBroadcast keeps a separate
            // PendingIntent per widget and per button even though the request code is only the
            // widget id; FLAG_UPDATE_CURRENT refreshes the extras of a match.
            i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // LLMain gets the reload target, ibAlarm the alarm target and tvStationName the start
            // target.
            remoteViews.setOnClickPendingIntent(com.bravitra.agplove53.y2014.jinjubus.R.id.LLMain, pendingIntent);

            Intent i1 = new Intent(context, WidgetStationOne.class);
            i1.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM1");
            i1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            i1.setData(Uri.parse(i1.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, appWidgetId, i1, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(com.bravitra.agplove53.y2014.jinjubus.R.id.ibAlarm, pendingIntent1);

            Intent i2 = new Intent(context, WidgetStationOne.class);
            i2.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START1");
            i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            i2.setData(Uri.parse(i2.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, i2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(com.bravitra.agplove53.y2014.jinjubus.R.id.tvStationName, pendingIntent2);

            // Missing keys read as empty strings, so an unconfigured widget shows only the
            // brackets and whatever getRegionName returns for an empty code.
            String sRegion = prefs.getString("WIDGET_REGION_" + appWidgetId, "");
            String sStationName = prefs.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
            String sStationQr = prefs.getString("WIDGET_STATION_QR_" + appWidgetId, "");
            String sRouteType = prefs.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, "");
            String sRouteNumber = prefs.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, "");
            String sTitleColor = prefs.getString("WIDGET_TITLE_COLOR_" + appWidgetId, "");
            String sContentColor = prefs.getString("WIDGET_CONTENT_COLOR_" + appWidgetId, "");

            int titleColor;
            int rowColor;

            // Color.parseColor throws IllegalArgumentException on an empty or malformed string, so
            // an unset color falls back to #00ffffff, white with zero alpha, which draws as
            // transparent.
            try {
                titleColor = Color.parseColor(sTitleColor);
            } catch (Exception e) {
                titleColor = Color.parseColor("#00ffffff");
            }
            try {
                rowColor = Color.parseColor(sContentColor);
            } catch (Exception e) {
                rowColor = Color.parseColor("#00ffffff");
            }

            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvStationName, "setBackgroundColor", titleColor);
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRouteNumber, "setBackgroundColor", rowColor);
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRoutePlace, "setBackgroundColor", rowColor);
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRouteTime, "setBackgroundColor", rowColor);
            // The alarm button gets a fixed background with zero alpha, whatever the stored colors
            // are.
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));

            String assignmentRegion = CommonUtil.getRegionName(sRegion);
            // TextUtils.isEmpty also treats null as empty, so a null stored value becomes ""
            // instead of the text "null", and getRouteTypeName is only called for a non-empty
            // type.
            String assignmentStationQr = TextUtils.isEmpty(sStationQr) ? "" : sStationQr;
            String assignmentRouteType = TextUtils.isEmpty(sRouteType) ? "" : CommonUtil.getRouteTypeName(sRouteType);

            // If the name is "Central", getRegionName returns "X" and the QR is "123", the title
            // reads "Central[X123]"; the route row is the route number, a space, then the region
            // name and route type name in brackets.
            remoteViews.setTextViewText(com.bravitra.agplove53.y2014.jinjubus.R.id.tvStationName, sStationName + "[" + assignmentRegion + assignmentStationQr + "]");
            remoteViews.setTextViewText(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRouteNumber, sRouteNumber + " [" + assignmentRegion + assignmentRouteType + "]");
            // The time row shows a touch prompt and the place row stays blank until a fetch fills
            // them.
            remoteViews.setTextViewText(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRouteTime, context.getString(R.string.msg_touch));
            remoteViews.setTextViewText(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRoutePlace, "");

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * 서버에서 정보를 가져오기 위해 스레드 호출
     */
    private void startRefresh() {
        // In data saving mode no fetch runs: the system screen for exempting this package from
        // background data limits opens, with FLAG_ACTIVITY_NEW_TASK because a receiver context is
        // not an Activity, and a long toast shows msg_data_saving_mode.
        if (CommonUtil.getDataSavingMode(mContext)) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            if (mToast == null) {
                mToast = Toast.makeText(mContext, R.string.msg_data_saving_mode, Toast.LENGTH_LONG);
            } else {
                mToast.setText(R.string.msg_data_saving_mode);
            }
            mToast.show();
            return;
        }
        // interrupt only asks the earlier worker to stop; if the parser reacts with
        // InterruptedException, that worker reports code 100 with an empty errorMessage.
        if (fetchThread != null && fetchThread.isAlive()) {
            fetchThread.interrupt();
        }
        fetchThread = new FetchThread();
        // Daemon, so a fetch in progress does not keep the JVM from exiting.
        fetchThread.setDaemon(true);
        fetchThread.start();
    }

    /**
     * Worker that loads the settings and arrival data off the handler thread; results travel
     * through the shared fields and a message code, and only code 1000 carries a payload, the
     * thread itself.
     */
    private class FetchThread extends Thread {

        @Override
        public void run() {
            // Cleared first so an error text from an earlier run is not shown after an interrupt,
            // which sets none.
            errorMessage = "";
            // The progress bar is shown through the handler, not from this thread, and stays
            // visible until UpdateCallback hides it in codes 10, 100 and 1000.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    remoteViews.setViewVisibility(R.id.pbWidget, ProgressBar.VISIBLE);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            });
            try {
                // Every stored setting is reloaded on each fetch, so values saved since the last
                // draw are used and UpdateCallback finds them in the fields.
                callType = prefs.getString("WIDGET_CALL_TYPE_" + appWidgetId, "");

                region = prefs.getString("WIDGET_REGION_" + appWidgetId, "");
                stationId = prefs.getString("WIDGET_STATION_ID_" + appWidgetId, "");
                stationIdSub = prefs.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, "");
                stationQr = prefs.getString("WIDGET_STATION_QR_" + appWidgetId, "");
                stationName = prefs.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
                stationArea = prefs.getString("WIDGET_STATION_AREA_" + appWidgetId, "");
                stationType = prefs.getString("WIDGET_STATION_TYPE_" + appWidgetId, "");
                stationTemp = prefs.getString("WIDGET_STATION_TEMP_" + appWidgetId, "");
                stationOrd = prefs.getString("WIDGET_STATION_ORD_" + appWidgetId, "");
                routeType = prefs.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, "");
                routeId = prefs.getString("WIDGET_ROUTE_ID_" + appWidgetId, "");
                routeIdSub = prefs.getString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, "");
                routeNumber = prefs.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, "");
                routeNumberSub = prefs.getString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, "");
                routeClass = prefs.getString("WIDGET_ROUTE_CLASS_" + appWidgetId, "");
                routeDirection = prefs.getString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, "");
                routeArea = prefs.getString("WIDGET_ROUTE_AREA_" + appWidgetId, "");
                routeTemp = prefs.getString("WIDGET_ROUTE_TEMP_" + appWidgetId, "");

                // Kept as strings here; UpdateCallback parses them and falls back to transparent.
                titleColor = prefs.getString("WIDGET_TITLE_COLOR_" + appWidgetId, "");
                contentColor = prefs.getString("WIDGET_CONTENT_COLOR_" + appWidgetId, "");

                // Region codes "001", "002" and "003" each pick their own parser. Any other code,
                // including an empty one, uses the Jinju parser.
                switch (region) {
                    case "001":
                        arrivalList = BusRouteParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrd);
                        break;
                    case "002":
                        arrivalList = BusRouteParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
                        break;
                    case "003":
                        arrivalList = BusRouteParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
                        break;
                    default:
                        arrivalList = JinjuBusHtmlParser.jinjuStationRealOnlyHomepage(stationQr, routeId);
                        break;
                }
                // Sent only after arrivalList has been replaced, so UpdateCallback reads the new
                // list.
                handler.sendEmptyMessage(10);
            } catch (InterruptedException e) {
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.i(TAG, "UnknownHostException 123 4 ");
                errorMessage = mContext.getResources().getString(R.string.msg_network_check);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                Logger.i(TAG, "SocketTimeoutException");
                errorMessage = mContext.getResources().getString(R.string.msg_data_response_no);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch (ErrorException e) {
                Logger.i(TAG, "AAA " + ErrorMessages.getErrorMessage(e.getMessage()));
                errorMessage = ErrorMessages.getErrorMessage(e.getMessage());
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                handler.obtainMessage(1000, this).sendToTarget();
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the handler's thread for every message code. Before switching on the code it sizes
     * the title, rebuilds the three click targets and reapplies the colors, because onReceive
     * started remoteViews from a fresh layout and updateAppWidget replaces the widget's whole view
     * with it.
     */
    class UpdateCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            // Title size goes by UTF-8 byte count, not characters: a four-syllable Hangul name
            // takes 12 bytes and gets 10 sp text, while "Main St" takes 7 bytes and is kept on one
            // line.
            int realSize = getRealSize(prefs.getString("WIDGET_STATION_NAME_" + appWidgetId, ""));
            Logger.i(TAG, "temp " + realSize);
            if(realSize > 10) {
                remoteViews.setFloat(R.id.tvStationName, "setTextSize", 10);
            } else {
                remoteViews.setBoolean(R.id.tvStationName, "setSingleLine", true);
            }

            // 새로고침 연결
            Intent i2 = new Intent(mContext, WidgetStationOne.class);
            i2.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD1");
            i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            i2.setData(Uri.parse(i2.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(mContext, appWidgetId, i2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(com.bravitra.agplove53.y2014.jinjubus.R.id.LLMain, pendingIntent2);

            Intent i1 = new Intent(mContext, WidgetStationOne.class);
            i1.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM1");
            i1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            i1.setData(Uri.parse(i1.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, appWidgetId, i1, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(com.bravitra.agplove53.y2014.jinjubus.R.id.ibAlarm, pendingIntent1);

            Intent i = new Intent(mContext, WidgetStationOne.class);
            i.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START1");
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(com.bravitra.agplove53.y2014.jinjubus.R.id.tvStationName, pendingIntent);

            Logger.i(TAG, "sTitleColor " + titleColor + contentColor);

            int sTitleColor;
            int sContentColor;

            // Same fallback as initUI: an empty or unparseable stored color becomes transparent
            // white.
            try {
                sTitleColor = Color.parseColor(titleColor);
            } catch (Exception e) {
                e.printStackTrace();
                sTitleColor = Color.parseColor("#00ffffff");
            }
            try {
                sContentColor = Color.parseColor(contentColor);
            } catch (Exception e) {
                sContentColor = Color.parseColor("#00ffffff");
            }

            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvStationName, "setBackgroundColor", sTitleColor);
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRouteNumber, "setBackgroundColor", sContentColor);
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRoutePlace, "setBackgroundColor", sContentColor);
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.tvRouteTime, "setBackgroundColor", sContentColor);
            remoteViews.setInt(com.bravitra.agplove53.y2014.jinjubus.R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));

            // 10: success, 100: interrupted or known error, 1000: other error, 10000: timeout
            switch (msg.what) {
                // Success path: turns the first arrival into a place line and a time line using
                // region-specific rules, redraws the widget, then handles a pending alarm.
                case 10:
                    handler.removeMessages(10000);
                    try {
                        String busPlace1 = "";
                        String remainTime1 = "";
                        String remainSeat = "";
                        String congestion = "";
                        String lowFloorBus = "";

                        // With an empty list every part stays empty, so the rows fall through to
                        // the no-arrival texts below.
                        if (arrivalList.size() > 0) {
                            BusInfo busArrivalInfo = arrivalList.get(0);

                            Logger.i(TAG, busArrivalInfo.toString());

                            switch (region) {
                                case "001":
                                    // For region "001", isLast1 values "-1" and "-2" set a status
                                    // text as the place and leave the time empty; any other value
                                    // shows the position followed by msg_place_before and the
                                    // arrival time converted by parserSecondtoTime.
                                    if ("ONE".equals(callType)) {
                                        if ("-1".equals(busArrivalInfo.getIsLast1())) {
                                            busPlace1 = mContext.getResources().getString(R.string.msg_route_start_stand_by);
                                            remainTime1 = "";
                                        } else if ("-2".equals(busArrivalInfo.getIsLast1())) {
                                            busPlace1 = mContext.getResources().getString(R.string.msg_route_end);
                                            remainTime1 = "";
                                        } else {
                                            busPlace1 = busArrivalInfo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                            remainTime1 = CommonUtil.parserSecondtoTime(busArrivalInfo.getArrivalTime1());
                                        }
                                    }
                                    break;

                                case "002":
                                    Logger.i(TAG, busArrivalInfo.toString());

                                    if ("ONE".equals(callType)) {
                                        // Region "002" shows the arrival value unconverted with
                                        // msg_minute appended, so "7" becomes "7" followed by that
                                        // suffix.
                                        busPlace1 = busArrivalInfo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                        remainTime1 = busArrivalInfo.getArrivalTime1() + mContext.getResources().getString(R.string.msg_minute);
                                    }
                                    break;

                                case "003":
                                    Logger.i(TAG, busArrivalInfo.toString());
                                    if ("ONE".equals(callType)) {
                                        // Region "003" treats an empty arrival time or a position
                                        // of "-1" as no bus; with a time but an empty position the
                                        // place shows msg_unknown, and the time is shown as
                                        // returned.
                                        if (TextUtils.isEmpty(busArrivalInfo.getArrivalTime1())
                                                || "-1".equals(busArrivalInfo.getCurrentPosition1())) {
                                            busPlace1 = "";
                                            remainTime1 = "";
                                        } else {
                                            busPlace1 = TextUtils.isEmpty(busArrivalInfo.getCurrentPosition1()) ? mContext.getResources().getString(R.string.msg_unknown) : busArrivalInfo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                            remainTime1 = busArrivalInfo.getArrivalTime1();
                                        }
                                    }
                                    break;
                            }

                            // For callType "ONE" with any region other than "001", "002" and
                            // "003", these two values are set here. The arrival time is converted by
                            // CommonUtil.parserSecondtoTime.
                            if ("ONE".equals(callType) && !"001".equals(region) && !"002".equals(region) && !"003".equals(region)) {
                                busPlace1 = busArrivalInfo.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                remainTime1 = CommonUtil.parserSecondtoTime(busArrivalInfo.getArrivalTime1());
                            }


                            // Seat counts "0" and "-1" add nothing; any other non-empty count is
                            // prefixed to the route row, so "12" gives "[12] " before the route
                            // number.
                            if (!TextUtils.isEmpty(busArrivalInfo.getRemainSeatCnt1())) {
                                switch (busArrivalInfo.getRemainSeatCnt1()) {
                                    case "0":
                                    case "-1":
                                        break;
                                    default:
                                        remainSeat = "[" + busArrivalInfo.getRemainSeatCnt1() + "] ";
                                        break;
                                }

                            }
                            if ("1".equals(busArrivalInfo.getIsLast1())) {
                                congestion = "[" + mContext.getResources().getString(R.string.msg_last_route) + "] ";
                            }
                            if ("1".equals(busArrivalInfo.getRouteCategory1())) {
                                lowFloorBus = "[" + mContext.getResources().getString(R.string.msg_low_floor) + "] ";
                            }
                        }

                        String assignmentRegion = CommonUtil.getRegionName(region);
                        String assignmentStationQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
                        String assignmentRouteType = TextUtils.isEmpty(routeType) ? "" : CommonUtil.getRouteTypeName(routeType);


                        // Unlike initUI and the error codes, the success route row shows the route
                        // number followed by msg_route_number instead of the bracketed region and
                        // route type.
                        remoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + assignmentRegion + assignmentStationQr + "]");
                        remoteViews.setTextViewText(R.id.tvRouteNumber, remainSeat + routeNumber + " " + mContext.getResources().getString(R.string.msg_route_number));
                        remoteViews.setTextViewText(R.id.tvRoutePlace, busPlace1);
                        // An empty time replaces both rows, including any place text set above,
                        // with msg_arrive_info and msg_no_title.
                        if (TextUtils.isEmpty(remainTime1)) {
                            remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
                            remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
                        } else {
                            remoteViews.setTextViewText(R.id.tvRouteTime, remainTime1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
                        remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
                    }

                    Logger.i(TAG, ">>>>>>>>>>>>>>> " + appWidgetId);
                    remoteViews.setViewVisibility(R.id.pbWidget, ProgressBar.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                    // Alarm handling comes after the redraw, so the widget shows the fetched
                    // arrival whether or not the dialog opens; the flag is cleared first so one
                    // click opens at most one dialog.
                    if (alarmRequested) {
                        alarmRequested = false;

                        // Each refusal shows msg_station_route_no_alarm and returns false, which
                        // lets Handler call its own handleMessage, empty for a plain Handler.
                        if (arrivalList.size() <= 0) {

                            if (mToast == null) {
                                mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_station_route_no_alarm);
                            }
                            mToast.show();

                            return false;
                        } else {
                            // Region checks: "001" needs a non-empty isLast1 other than "-1" and
                            // "-2", "002" needs a vehicle id, and "003" needs an arrival time and
                            // a position other than "-1"; other regions have no check here.
                            switch (region) {
                                case "001":
                                    if (!TextUtils.isEmpty(arrivalList.get(0).getIsLast1())
                                            && !"-1".equals(arrivalList.get(0).getIsLast1())
                                            && !"-2".equals(arrivalList.get(0).getIsLast1())) {

                                    } else {

                                        if (mToast == null) {
                                            mToast = Toast.makeText(
                                                    mContext,
                                                    R.string.msg_station_route_no_alarm,
                                                    Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_station_route_no_alarm);
                                        }
                                        mToast.show();

                                        return false;
                                    }

                                    break;

                                case "002":
                                    if (TextUtils.isEmpty(arrivalList.get(0).getVehicleId1())) {
                                        if (mToast == null) {
                                            mToast = Toast.makeText(
                                                    mContext,
                                                    R.string.msg_station_route_no_alarm,
                                                    Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_station_route_no_alarm);
                                        }
                                        mToast.show();

                                        return false;
                                    }

                                    break;

                                case "003":
                                    if (TextUtils
                                            .isEmpty(arrivalList.get(0).getArrivalTime1())
                                            || "-1".equals(arrivalList.get(0).getCurrentPosition1())) {
                                        if (mToast == null) {
                                            mToast = Toast.makeText(
                                                    mContext,
                                                    R.string.msg_station_route_no_alarm,
                                                    Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_station_route_no_alarm);
                                        }
                                        mToast.show();

                                        return false;
                                    }

                                    break;
                            }

                            // After its region check, every region must also have a non-empty
                            // current position.
                            if (TextUtils.isEmpty(arrivalList.get(0).getCurrentPosition1())) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(mContext,
                                            R.string.msg_station_route_no_alarm,
                                            Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.msg_station_route_no_alarm);
                                }
                                mToast.show();

                                return false;
                            }
                        }

                        // Opens the arrival dialog with every setting read again from prefs
                        // instead of from the fields; CLEAR_TOP closes activities above an
                        // existing instance in its task.
                        Intent intent = new Intent(mContext, StationRealDialog.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // CALL_CLASS "ACTIVITY" and CALL_TYPE "ONE" are fixed values, not the
                        // stored call type.
                        intent.putExtra("CALL_CLASS", "ACTIVITY");
                        intent.putExtra("CALL_TYPE", "ONE");

                        intent.putExtra("REGION", prefs.getString("WIDGET_REGION_" + appWidgetId, ""));
                        intent.putExtra("STATION_ID", prefs.getString("WIDGET_STATION_ID_" + appWidgetId, ""));
                        intent.putExtra("STATION_ID_SUB", prefs.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, ""));
                        intent.putExtra("STATION_QR", prefs.getString("WIDGET_STATION_QR_" + appWidgetId, ""));
                        intent.putExtra("STATION_NAME", prefs.getString("WIDGET_STATION_NAME_" + appWidgetId, ""));
                        intent.putExtra("STATION_AREA", prefs.getString("WIDGET_STATION_AREA_" + appWidgetId, ""));
                        intent.putExtra("STATION_TYPE", prefs.getString("WIDGET_STATION_TYPE_" + appWidgetId, ""));
                        intent.putExtra("STATION_TEMP", prefs.getString("WIDGET_STATION_TEMP_" + appWidgetId, ""));
                        intent.putExtra("STATION_ORD", prefs.getString("WIDGET_STATION_ORD_" + appWidgetId, ""));

                        intent.putExtra("ROUTE_TYPE", prefs.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_ID", prefs.getString("WIDGET_ROUTE_ID_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_ID_SUB", prefs.getString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_NUMBER", prefs.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_NUMBER_SUB", prefs.getString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_CLASS", prefs.getString("WIDGET_ROUTE_CLASS_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_DIRECTION", prefs.getString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_AREA", prefs.getString("WIDGET_ROUTE_AREA_" + appWidgetId, ""));
                        intent.putExtra("ROUTE_TEMP", prefs.getString("WIDGET_ROUTE_TEMP_" + appWidgetId, ""));

                        intent.putExtra("ALARM_TYPE_YN", "");
                        intent.putExtra("ARRIVAL_YN", "");

                        mContext.startActivity(intent);
                    }
                    break;
                // If the fetch is still running, records msg_timeout and interrupts it; if the
                // interrupt surfaces as InterruptedException, the resulting code 100 shows that
                // text.
                case 10000:
                    Logger.i(TAG, "timeout timeouttimeouttimeout");

                    if (fetchThread != null && fetchThread.isAlive()) {
                        errorMessage = mContext.getResources().getString(R.string.msg_timeout);
                        fetchThread.interrupt();
                    }
                    if (alarmRequested) {
                        alarmRequested = false;
                    }
                    break;

                // Redraws the stored labels, then either shows the generic network texts when
                // errorMessage is empty, or shows errorMessage in a toast and in the time row with
                // the place row blank.
                case 100:
                    Logger.i(TAG, "InterruptedException cancel timeout " + errorMessage);

                    String assignmentRegion = CommonUtil.getRegionName(region);
                    String assignmentStationQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
                    String assignmentRouteType = TextUtils.isEmpty(routeType) ? "" : CommonUtil.getRouteTypeName(routeType);

                    remoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + assignmentRegion + assignmentStationQr + "]");
                    remoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + assignmentRegion + assignmentRouteType + "]");

                    if (TextUtils.isEmpty(errorMessage)) {
                        remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
                        remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));
                    } else {

                        if (mToast == null) {
                            mToast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(errorMessage);
                        }
                        mToast.show();

                        remoteViews.setTextViewText(R.id.tvRouteTime, errorMessage);
                        remoteViews.setTextViewText(R.id.tvRoutePlace, "");
                    }
                    remoteViews.setViewVisibility(R.id.pbWidget, ProgressBar.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                    if (alarmRequested) {
                        alarmRequested = false;
                    }
                    break;

                // Interrupts only when the message came from the current fetchThread and it is
                // still alive, so a report from a replaced thread does not stop a newer fetch; the
                // error texts are drawn either way.
                case 1000:
                    Logger.i(TAG, "Exception error ");

                    if (fetchThread != null && msg.obj == fetchThread && fetchThread.isAlive()) {
                        fetchThread.interrupt();
                    }

                    String assignmentRegion1 = CommonUtil.getRegionName(region);
                    String assignmentStationQr2 = TextUtils.isEmpty(stationQr) ? "" : stationQr;
                    String assignmentRouteType3 = TextUtils.isEmpty(routeType) ? "" : CommonUtil.getRouteTypeName(routeType);

                    remoteViews.setTextViewText(R.id.tvStationName, stationName + "[" + assignmentRegion1 + assignmentStationQr2 + "]");
                    remoteViews.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + assignmentRegion1 + assignmentRouteType3 + "]");
                    remoteViews.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
                    remoteViews.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));
                    remoteViews.setViewVisibility(R.id.pbWidget, ProgressBar.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                    if (alarmRequested) {
                        alarmRequested = false;
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Needs a stored station id; without one it shows msg_widget_insert_message and starts no
     * fetch. Otherwise the flag is set before startRefresh so the callback for this fetch sees it.
     */
    private void requestAlarm(Context context) {
        Logger.i(TAG, "callScheduleActivity()");

        if (TextUtils.isEmpty(prefs.getString("WIDGET_STATION_ID_" + appWidgetId, ""))) {
            if (mToast == null) {
                mToast = Toast.makeText(context, R.string.msg_widget_insert_message, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(R.string.msg_widget_insert_message);
            }
            mToast.show();
            return;
        }

        alarmRequested = true;
        startRefresh();
    }

    /**
     * Opens StationReal for the stored station and route in a new task, passing 15 stored
     * settings; the station order, route area, route temp, call type and colors are not passed.
     */
    private void openStationRoute(Context context) {
        Logger.i(TAG, "callStartActivity()");

        // onReceive normally sets prefs first; otherwise this opens the same widget_pref file.
        if (prefs == null) {
            prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        }

        String sRegion = prefs.getString("WIDGET_REGION_" + appWidgetId, "");
        String sStationId = prefs.getString("WIDGET_STATION_ID_" + appWidgetId, "");
        String sStationIdSub = prefs.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, "");
        String sStationQr = prefs.getString("WIDGET_STATION_QR_" + appWidgetId, "");
        String sStationName = prefs.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
        String sStationArea = prefs.getString("WIDGET_STATION_AREA_" + appWidgetId, "");
        String sStationType = prefs.getString("WIDGET_STATION_TYPE_" + appWidgetId, "");
        String sStationTemp = prefs.getString("WIDGET_STATION_TEMP_" + appWidgetId, "");
        String sRouteType = prefs.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, "");
        String sRouteId = prefs.getString("WIDGET_ROUTE_ID_" + appWidgetId, "");
        String sRouteIdSub = prefs.getString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, "");
        String sRouteNumber = prefs.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, "");
        String sRouteNumberSub = prefs.getString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, "");
        String sRouteClass = prefs.getString("WIDGET_ROUTE_CLASS_" + appWidgetId, "");
        String sRouteDirection = prefs.getString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, "");

        Intent intent = new Intent(mContext, StationReal.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("REGION", sRegion);
        intent.putExtra("STATION_ID", sStationId);
        intent.putExtra("STATION_ID_SUB", sStationIdSub);
        intent.putExtra("STATION_QR", sStationQr);
        intent.putExtra("STATION_NAME", sStationName);
        intent.putExtra("STATION_AREA", sStationArea);
        intent.putExtra("STATION_TYPE", sStationType);
        intent.putExtra("STATION_TEMP", sStationTemp);
        intent.putExtra("ROUTE_TYPE", sRouteType);
        intent.putExtra("ROUTE_ID", sRouteId);
        intent.putExtra("ROUTE_ID_SUB", sRouteIdSub);
        intent.putExtra("ROUTE_NUMBER", sRouteNumber);
        intent.putExtra("ROUTE_NUMBER_SUB", sRouteNumberSub);
        intent.putExtra("ROUTE_CLASS", sRouteClass);
        intent.putExtra("ROUTE_DIRECTION", sRouteDirection);
        mContext.startActivity(intent);
    }

    /**
     * Returns the UTF-8 byte length, or -1 if the encoding were unsupported; -1 is not above 10,
     * so the title would stay on one line.
     */
    public int getRealSize(String data) {
        try {
            byte[] bjson = data.getBytes("UTF-8");
            return bjson.length;
        } catch (UnsupportedEncodingException e) {
        }
        return -1;
    }
}
