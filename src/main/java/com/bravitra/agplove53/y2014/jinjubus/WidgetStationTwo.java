/*
 * Home-screen widget provider that shows, for each widget instance, the next bus arrival for one
 * saved stop and route. Each instance's settings live in the "widget_pref" SharedPreferences under
 * keys ending in its widget id. onReceive routes broadcasts: an update draws placeholder text and
 * wires three tap targets, a reload or options change starts a fetch, the alarm action fetches and
 * then opens the alarm dialog, the start action opens the station screen, and a delete drops the
 * keys. FetchThread loads the settings into fields, calls a parser picked by region and reports
 * through numbered messages that MessageHandler, on the handler's thread, turns into RemoteViews
 * updates.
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
import android.view.View;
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
 * One instance stores the context, views and widget id from its latest onReceive, and both
 * FetchThread and MessageHandler read them, so a fetch and its display use the widget id and views
 * that onReceive last stored.
 */
public class WidgetStationTwo extends AppWidgetProvider {
    public static final String TAG = "WidgetStationTwo";

    /**
     * Set on every onReceive; FetchThread and MessageHandler use it to read resources and to start
     * activities after onReceive has returned.
     */
    public Context mContext;
    /**
     * Per-widget settings store, opened in onReceive as "widget_pref"; keys are a fixed prefix
     * plus the widget id, so widget 42's route number sits under "WIDGET_ROUTE_NUMBER_42".
     */
    SharedPreferences prefs;
    FetchThread fetchThread;
    AppWidgetManager appWidgetManager;
    RemoteViews views;

    /**
     * Copies of one widget's stored settings, written by FetchThread before it sends a result
     * message and read by MessageHandler to build the labels; they stay null until the first fetch
     * of this instance.
     */
    String callType;
    String region;
    String stationId;
    String stationIdSub;
    String stationQr;
    String stationName;
    String stationArea;
    String stationType;
    String stationTemp;
    String stationOrd;
    String routeType;
    String routeId;
    String routeIdSub;
    String routeNumber;
    String routeNumberSub;
    String routeClass;
    String routeDirection;
    String routeArea;
    String routeTemp;
    /**
     * Arrivals from the last successful fetch; only element 0 is shown or checked for the alarm.
     * It starts empty, so a handler run before any fetch sees size 0.
     */
    ArrayList<BusInfo> arrivals = new ArrayList<BusInfo>();
    /**
     * Widget the current broadcast targets: -1 until an intent with extras arrives,
     * AppWidgetManager.INVALID_APPWIDGET_ID when the extras lack the id. Used as the suffix of
     * every settings key and as the target of updateAppWidget in the fetch path.
     */
    int appWidgetId = -1;
    /**
     * Message shown by case 100. It is reset to empty at the start of each fetch, so an empty
     * value there means no catch block and no timeout stored a cause, and the generic network
     * texts are used.
     */
    String lastError = "";

    /**
     * Static, so one toast object is shared by every instance; onReceive replaces it each time and
     * later code reuses it through setText and show.
     */
    public static Toast mToast;

    ProgressBar progressBar;

    /**
     * Created with no explicit Looper, so it binds to the looper of the thread that constructs the
     * provider; FetchThread posts to it so that all RemoteViews work and toasts run there, not on
     * the worker.
     */
    Handler handler = new Handler(new MessageHandler());

    /**
     * Set by refreshForAlarm before a fetch and cleared by whichever result message comes next;
     * only case 10 acts on it, opening the alarm dialog when the first arrival qualifies.
     */
    boolean alarmRequested = false;
    /**
     * Raw color strings from settings, parsed with Color.parseColor in MessageHandler; a value
     * that cannot be parsed falls back to transparent.
     */
    String titleColor;
    String contentColor;

    /**
     * The four lifecycle callbacks only log and call super; super.onReceive reaches them for the
     * standard widget actions, while the actual work happens in the branches of onReceive.
     */
    @Override
    public void onEnabled(Context context) {
        Logger.i(TAG, "======================= onEnabled() =======================");
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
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
        // Runs first so the standard actions still reach the lifecycle callbacks before this
        // method's own dispatch.
        super.onReceive(context, intent);

        mContext = context;
        // Rebuilt with empty text on every broadcast so the shared toast uses the newest context;
        // callers set the real text before showing it.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        appWidgetManager = AppWidgetManager.getInstance(context);
        // A new RemoteViews carries no earlier actions, and updateAppWidget replaces the whole
        // widget view with it, so every path that pushes these views sets the click intents and
        // colors again.
        views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_two);

        prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

        String action = intent.getAction();
        Logger.i(TAG, "WidgetStationTwo.java onReceive() action = " + action);

        Bundle extras = intent.getExtras();
        // With no extras the id keeps its previous value, -1 on a new instance; with extras but no
        // id it becomes INVALID_APPWIDGET_ID.
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        Logger.i(TAG, "WidgetStationTwo.java | onReceive (line 127) | " + appWidgetId);

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            // nothing to do

        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Redraws every instance of this provider found through its ComponentName, not only
            // the ids carried by the update intent.
            initUI(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));

        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Drops every per-widget key for appWidgetId, the same set that FetchThread reads;
            // commit writes synchronously before the branch ends. A key added elsewhere for this
            // widget must be removed here too, or it outlives the widget.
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
            // nothing to do

        } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            // Options changes, such as a resize, reload the arrival data for appWidgetId.
            refreshData();

        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD2".equals(action)) {
            // Sent by a tap on the widget body, which is wired to R.id.LLMain.
            refreshData();

        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM2".equals(action)) {
            // Sent by the alarm button; the data is fetched first and MessageHandler decides
            // whether to open the alarm dialog.
            refreshForAlarm(context);

        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START2".equals(action)) {
            // Sent by a tap on the station name.
            openStationRealActivity(context);
        }
    }

    // init widget
    public void initUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Draws the configured labels with a touch prompt instead of arrival data and wires the
        // reload, alarm and station taps for each id in appWidgetIds; no network call happens
        // here. The views field is reused across the loop, so each id's texts and intents
        // overwrite the previous id's before its updateAppWidget call.
        Logger.i(TAG, "======================= initUI() =======================");
        // Guards calls made without a preceding onReceive, which otherwise creates views first.
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_two);
        }

        for (int widgetId : appWidgetIds) {

            // Refresh
            Intent reloadIntent = new Intent(context, WidgetStationTwo.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD2");
            reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Embedding the intent's own URI as its data, extras included, makes each intent
            // differ per widget and per action in Intent.filterEquals, which ignores extras;
            // without it FLAG_UPDATE_CURRENT could overwrite another widget's PendingIntent and
            // its widget id extra.
            reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The request code is the widget id; the three PendingIntents of one widget still stay
            // apart because their actions differ.
            PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, widgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.LLMain, reloadPendingIntent);

            // Alarm
            Intent alarmIntent = new Intent(context, WidgetStationTwo.class);
            alarmIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM2");
            alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            alarmIntent.setData(Uri.parse(alarmIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, widgetId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ibAlarm, alarmPendingIntent);

            // Open StationReal Activity
            Intent startIntent = new Intent(context, WidgetStationTwo.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START2");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            startIntent.setData(Uri.parse(startIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, widgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.tvStationName, startPendingIntent);

            // Missing settings read as empty strings, so an unconfigured widget still renders,
            // with a blank name and route.
            String tRegion = prefs.getString("WIDGET_REGION_" + widgetId, "");
            String tStationName = prefs.getString("WIDGET_STATION_NAME_" + widgetId, "");
            String tStationQr = prefs.getString("WIDGET_STATION_QR_" + widgetId, "");
            String tRouteType = prefs.getString("WIDGET_ROUTE_TYPE_" + widgetId, "");
            String tRouteNumber = prefs.getString("WIDGET_ROUTE_NUMBER_" + widgetId, "");
            String tTitleColor = prefs.getString("WIDGET_TITLE_COLOR_" + widgetId, "");
            String tContentColor = prefs.getString("WIDGET_CONTENT_COLOR_" + widgetId, "");

            int intTitleColor;
            int intContentColor;
            // Color.parseColor throws on an empty or unknown string, so an unset color becomes
            // "#00ffffff", whose zero alpha leaves the background transparent.
            try {
                intTitleColor = Color.parseColor(tTitleColor);
            } catch (Exception e) {
                intTitleColor = Color.parseColor("#00ffffff");
            }

            try {
                intContentColor = Color.parseColor(tContentColor);
            } catch (Exception e) {
                intContentColor = Color.parseColor("#00ffffff");
            }

            // The title color paints the station name; the content color paints the three data
            // lines.
            views.setInt(R.id.tvStationName, "setBackgroundColor", intTitleColor);
            views.setInt(R.id.tvRouteNumber, "setBackgroundColor", intContentColor);
            views.setInt(R.id.tvRoutePlace, "setBackgroundColor", intContentColor);
            views.setInt(R.id.tvRouteTime, "setBackgroundColor", intContentColor);
            // The alarm button's background also has a zero alpha, so it stays transparent
            // whatever the configured colors.
            views.setInt(R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));

            String sRegionName = CommonUtil.getRegionName(tRegion);

            String sStationQR = "";
            if (TextUtils.isEmpty(tStationQr) == false) {
                sStationQR += tStationQr;
            }

            String sRouteType = "";
            if (TextUtils.isEmpty(tRouteType) == false) {
                sRouteType += CommonUtil.getRouteTypeName(tRouteType);
            }

            // Station label is the name followed by the region name and QR value in brackets; for
            // example name "X", region name "R" and QR "12" give "X[R12]", and an empty QR gives
            // "X[R]".
            views.setTextViewText(R.id.tvStationName, tStationName + "[" + sRegionName + sStationQR + "]");
            // Route label is the number, a space, then the region name and route type name in
            // brackets; an empty route type leaves only the region name.
            views.setTextViewText(R.id.tvRouteNumber, tRouteNumber + " [" + sRegionName + sRouteType + "]");

            // Placeholder until a tap runs a fetch; the place line is cleared.
            views.setTextViewText(R.id.tvRouteTime, context.getString(R.string.msg_touch));
            views.setTextViewText(R.id.tvRoutePlace, "");
            // Pushed per id inside the loop, because the shared views object changes for the next
            // id.
            appWidgetManager.updateAppWidget(widgetId, views);

        }
    }

    /**
     * Starts a background fetch for appWidgetId unless CommonUtil reports data saving mode. In
     * that case it opens the system screen for this app's background data restriction setting and
     * shows a long toast, and no fetch or result message follows.
     */
    private void refreshData() {
        if (CommonUtil.getDataSavingMode(mContext)) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

            if(mToast == null){
                mToast = Toast.makeText(mContext, R.string.msg_data_saving_mode, Toast.LENGTH_LONG);
            } else {
                mToast.setText(R.string.msg_data_saving_mode);
            }
            mToast.show();
            return;
        }

        // A fetch still running from an earlier call on this instance is interrupted before the
        // new one starts; that thread still sends its own result message when it ends with a
        // result or an Exception.
        if (fetchThread != null && fetchThread.isAlive()) {
            fetchThread.interrupt();
        }
        fetchThread = new FetchThread();
        // A daemon thread does not keep the JVM running when only daemon threads remain.
        fetchThread.setDaemon(true);
        fetchThread.start();
    }

    /**
     * Alarm path: refuses with a toast when this widget has no stored station id, otherwise marks
     * alarmRequested so that the result message of the coming fetch can open the alarm dialog.
     */
    private void refreshForAlarm(Context context) {
        Logger.i(TAG, "callScheduleActivity()");

        String tStationId = prefs.getString("WIDGET_STATION_ID_" + appWidgetId, "");
        if (TextUtils.isEmpty(tStationId) == true) {
            if(mToast == null){
                mToast = Toast.makeText(context, R.string.msg_widget_insert_message, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(R.string.msg_widget_insert_message);
            }
            mToast.show();
            return;
        }

        alarmRequested = true;
        refreshData();
    }

    /**
     * Opens StationReal for the station and route stored under appWidgetId, passing each stored
     * value under an extra named like its key without the WIDGET_ prefix and id suffix;
     * STATION_ORD, ROUTE_AREA and ROUTE_TEMP are not passed here, unlike in the alarm dialog
     * intent.
     */
    private void openStationRealActivity(Context context) {
        Logger.i(TAG, "callStartActivity()");

        // 버스 도착 예정 화면 실행
        if (prefs == null) {
            // Opens the settings store if it has not been loaded yet.
            prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        }

        String tRegion = prefs.getString("WIDGET_REGION_" + appWidgetId, "");
        String tStationId = prefs.getString("WIDGET_STATION_ID_" + appWidgetId, "");
        String tStationIdSub = prefs.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, "");
        String tStationQr = prefs.getString("WIDGET_STATION_QR_" + appWidgetId, "");
        String tStationName = prefs.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
        String tStationArea = prefs.getString("WIDGET_STATION_AREA_" + appWidgetId, "");
        String tStationType = prefs.getString("WIDGET_STATION_TYPE_" + appWidgetId, "");
        String tStationTemp = prefs.getString("WIDGET_STATION_TEMP_" + appWidgetId, "");
        String tRouteType = prefs.getString("WIDGET_ROUTE_TYPE_" + appWidgetId, "");
        String tRouteId = prefs.getString("WIDGET_ROUTE_ID_" + appWidgetId, "");
        String tRouteIdSub = prefs.getString("WIDGET_ROUTE_ID_SUB_" + appWidgetId, "");
        String tRouteNumber = prefs.getString("WIDGET_ROUTE_NUMBER_" + appWidgetId, "");
        String tRouteNumberSub = prefs.getString("WIDGET_ROUTE_NUMBER_SUB_" + appWidgetId, "");
        String tRouteClass = prefs.getString("WIDGET_ROUTE_CLASS_" + appWidgetId, "");
        String tRouteDirection = prefs.getString("WIDGET_ROUTE_DIRECTION_" + appWidgetId, "");

        Intent intent;
        intent = new Intent(mContext, StationReal.class);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP closes the
        // activities above an existing StationReal in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("REGION", tRegion);
        intent.putExtra("STATION_ID", tStationId);
        intent.putExtra("STATION_ID_SUB", tStationIdSub);
        intent.putExtra("STATION_QR", tStationQr);
        intent.putExtra("STATION_NAME", tStationName);
        intent.putExtra("STATION_AREA", tStationArea);
        intent.putExtra("STATION_TYPE", tStationType);
        intent.putExtra("STATION_TEMP", tStationTemp);
        intent.putExtra("ROUTE_TYPE", tRouteType);
        intent.putExtra("ROUTE_ID", tRouteId);
        intent.putExtra("ROUTE_ID_SUB", tRouteIdSub);
        intent.putExtra("ROUTE_NUMBER", tRouteNumber);
        intent.putExtra("ROUTE_NUMBER_SUB", tRouteNumberSub);
        intent.putExtra("ROUTE_CLASS", tRouteClass);
        intent.putExtra("ROUTE_DIRECTION", tRouteDirection);
        mContext.startActivity(intent);
    }

    /**
     * Worker that performs one fetch for appWidgetId and ends by sending one result message: 10 on
     * success, 100 for an interrupt, an unknown host, a socket timeout or an ErrorException, and
     * 1000 with itself as the object for any other Exception.
     */
    private class FetchThread extends Thread {
        @Override
        public void run() {
            // Cleared first so an error from an earlier fetch does not show on this one's result.
            lastError = "";

            // Posted instead of applied directly because RemoteViews work runs on the handler's
            // thread; the queue is ordered, so the spinner appears before this fetch's result
            // message hides it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    views.setViewVisibility(R.id.pbWidget, View.VISIBLE);

                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });

            try {
                // All settings are re-read on every fetch, so changes to the stored values take
                // effect at the next refresh; the fields keep these values for MessageHandler.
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
                titleColor = prefs.getString("WIDGET_TITLE_COLOR_" + appWidgetId, "");
                contentColor = prefs.getString("WIDGET_CONTENT_COLOR_" + appWidgetId, "");

                // Region code picks the parser: "001", "002" and "003" use the BusRouteParser
                // methods below, and any other value, empty included, uses JinjuBusHtmlParser with
                // the stop's QR value and route id. Each returns the list that replaces arrivals.
                switch (region) {
                    case "001":
                        // Only the "001" call also takes stationOrd, and only the "003" call also
                        // takes the route number.
                        arrivals = BusRouteParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrd);
                        break;

                    case "002":
                        arrivals = BusRouteParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
                        break;

                    case "003":
                        arrivals = BusRouteParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
                        break;

                    default:
                        arrivals = JinjuBusHtmlParser.jinjuStationRealOnlyHomepage(stationQr, routeId);
                        break;
                }

                // Sent only after arrivals and every field above are assigned, so the handler sees
                // this fetch's values.
                handler.sendEmptyMessage(10);

            } catch (InterruptedException e) {
                // An interrupt leaves lastError as it is: empty shows the generic network texts,
                // while a timeout from case 10000 has already stored its own message.
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(100);
                // Each failure path also drops any queued 10000 message so a pending timeout
                // cannot act after the result.
                handler.removeMessages(10000);
                e.printStackTrace();

            } catch (UnknownHostException e) {
                Logger.i(TAG, "UnknownHostException 123 4 ");
                // An unresolvable host, for example with no network, is reported with the network
                // check message.
                lastError = mContext.getResources().getString(R.string.msg_network_check);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();

            } catch (SocketTimeoutException e) {
                Logger.i(TAG, "SocketTimeoutException");
                lastError = mContext.getResources().getString(R.string.msg_data_response_no);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();

            } catch (ErrorException e) {
                Logger.i(TAG, "AAA " + ErrorMessages.getErrorMessage(e.getMessage()));
                // The exception's message is mapped to display text by
                // ErrorMessages.getErrorMessage; this path prints no stack trace.
                lastError = ErrorMessages.getErrorMessage(e.getMessage());
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);

            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // Passes this thread as the message object so case 1000 can tell whether it is
                // still the current fetchThread before interrupting it.
                handler.obtainMessage(1000, this).sendToTarget();
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Length of text in UTF-8 bytes, or -1 if the encoding lookup fails. ASCII characters count
     * one byte and Hangul syllables three, so "Main St" gives 7 and a seven-syllable Korean name
     * gives 21. A null text throws NullPointerException.
     */
    public int getRealSize(String text) {
        int size = -1;

        try {
            size = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
        }

        return size;
    }

    /**
     * Runs every result message on the handler's thread. Each run first rebuilds what a full
     * update would lose, namely the title sizing, the three tap targets and the background colors,
     * then branches on msg.what: 10 fills in arrival data, 100 and 1000 show an error, 10000
     * interrupts a fetch that is still running.
     */
    class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            // Station name length is measured in UTF-8 bytes rather than characters, so multibyte
            // names switch sooner: more than 20 bytes sets size 11 in setTextSize's default unit,
            // anything else keeps the name on one line.
            String tStationName = prefs.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
            int temp = getRealSize(tStationName);
            Logger.i(TAG, "temp " + temp);

            if (temp > 20) {
                views.setFloat(R.id.tvStationName, "setTextSize", (float) 11);
            } else {
                views.setBoolean(R.id.tvStationName, "setSingleLine", true);
            }

            // Refresh
            Intent reloadIntent = new Intent(mContext, WidgetStationTwo.class);
            // Same tap wiring as initUI, but only for appWidgetId; it is repeated because the
            // views object built in onReceive holds no click intents and updateAppWidget replaces
            // the whole view.
            reloadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD2");
            reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.LLMain, reloadPendingIntent);

            // Alarm
            Intent alarmIntent = new Intent(mContext, WidgetStationTwo.class);
            alarmIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_ALARM2");
            alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            alarmIntent.setData(Uri.parse(alarmIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ibAlarm, alarmPendingIntent);

            // Open StationReal Activity
            Intent startIntent = new Intent(mContext, WidgetStationTwo.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START2");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startIntent.setData(Uri.parse(startIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.tvStationName, startPendingIntent);

            Logger.i(TAG, "sTitleColor " + titleColor + contentColor);
            int intTitleColor;
            int intContentColor;
            // Colors come from the fields FetchThread filled; a null, empty or malformed value
            // throws and falls back to transparent.
            try {
                intTitleColor = Color.parseColor(titleColor);

            } catch (Exception e) {
                e.printStackTrace();
                intTitleColor = Color.parseColor("#00ffffff");
            }

            try {
                intContentColor = Color.parseColor(contentColor);

            } catch (Exception e) {
                intContentColor = Color.parseColor("#00ffffff");
            }
            views.setInt(R.id.tvStationName, "setBackgroundColor", intTitleColor);
            views.setInt(R.id.tvRouteNumber, "setBackgroundColor", intContentColor);
            views.setInt(R.id.tvRoutePlace, "setBackgroundColor", intContentColor);
            views.setInt(R.id.tvRouteTime, "setBackgroundColor", intContentColor);
            views.setInt(R.id.ibAlarm, "setBackgroundColor", Color.parseColor("#00222222"));

            String sRegionName;
            String sStationQR;
            String sRouteType;

            switch (msg.what) {
                case 10:
                    // A result arrived, so any pending timeout is dropped before rendering.
                    handler.removeMessages(10000);

                    String sArrivalTime = "";
                    String sCurrentPlace = "";
                    String sInMessage = "";
                    String sPaper = "";

                    try {
                        // Only the first arrival is used. Every region's text is built only when
                        // callType is "ONE"; for any other call type the place and time stay empty
                        // and the no-info texts appear below.
                        if (arrivals.size() > 0) {
                            BusInfo bus = arrivals.get(0);
                            Logger.i(TAG, bus.toString());
                            switch (region) {

                                case "001":
                                    if ("ONE".equals(callType)) {
                                        // "-1" and "-2" in isLast1 select the standby and
                                        // route-end messages and leave the time empty; other
                                        // values show the position followed by msg_place_before
                                        // and a time from CommonUtil.parserSecondtoTime.
                                        if ("-1".equals(bus.getIsLast1())) {

                                            sCurrentPlace += mContext.getResources().getString(R.string.msg_route_start_stand_by);
                                            sCurrentPlace += "";

                                        } else if ("-2".equals(bus.getIsLast1())) {
                                            sCurrentPlace += mContext.getResources().getString(R.string.msg_route_end);
                                            sCurrentPlace += "";

                                        } else {
                                            sCurrentPlace += bus.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                            sArrivalTime += CommonUtil.parserSecondtoTime(bus.getArrivalTime1());
                                        }
                                    }
                                    break;

                                case "002":
                                    Logger.i(TAG, bus.toString());
                                    if ("ONE".equals(callType)) {
                                        sCurrentPlace += bus.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                        // This branch appends msg_minute to the raw arrival value
                                        // instead of converting it with parserSecondtoTime.
                                        sArrivalTime += bus.getArrivalTime1() + mContext.getResources().getString(R.string.msg_minute);
                                    }
                                    break;

                                case "003":
                                    Logger.i(TAG, bus.toString());
                                    if ("ONE".equals(callType)) {

                                        // Text is built only with a non-empty arrival time and a
                                        // position other than "-1"; an empty position then shows
                                        // msg_unknown in place of the position.
                                        if (TextUtils.isEmpty(bus.getArrivalTime1()) == false
                                                && "-1".equals(bus.getCurrentPosition1()) == false) {

                                            if (TextUtils.isEmpty(bus.getCurrentPosition1()) == false) {
                                                sCurrentPlace += bus.getCurrentPosition1()
                                                        + mContext.getResources().getString(R.string.msg_place_before);
                                            } else {
                                                sCurrentPlace += mContext.getResources().getString(R.string.msg_unknown);
                                            }

                                            sArrivalTime += bus.getArrivalTime1();
                                        }
                                    }
                                    break;

                                default:
                                    if ("ONE".equals(callType)) {
                                        // Assigns rather than appends, unlike the other regions;
                                        // both strings start empty, so the result is the same.
                                        sCurrentPlace = bus.getCurrentPosition1() + mContext.getResources().getString(R.string.msg_place_before);
                                        sArrivalTime = CommonUtil.parserSecondtoTime(bus.getArrivalTime1());
                                    }
                                    break;

                            }

                            // 메시지 정리
                            // 잔여석 정보
                            if (TextUtils.isEmpty(bus.getRemainSeatCnt1()) == false) {
                                // A seat count of "0" or "-1" is hidden; any other value, for
                                // example "12", becomes the prefix "[12] " on the route number
                                // line.
                                switch (bus.getRemainSeatCnt1()) {
                                    case "0":
                                    case "-1":
                                        break;
                                    default:
                                        sPaper += "[" + bus.getRemainSeatCnt1() + "] ";
                                }
                            }
                            // 막차
                            if ("1".equals(bus.getIsLast1())) {
                                // isLast1 "1" adds the last-route marker and routeCategory1 "1"
                                // the low-floor marker to sInMessage.
                                sInMessage += "[" + mContext.getResources().getString(R.string.msg_last_route) + "] ";
                            }
                            // 저상버스
                            if ("1".equals(bus.getRouteCategory1())) {
                                sInMessage += "[" + mContext.getResources().getString(R.string.msg_low_floor) + "] ";
                            }

                        } else {
                            // With no arrivals all parts stay empty, which leads to the no-info
                            // texts below.
                            sCurrentPlace = "";
                            sArrivalTime = "";
                            sPaper = "";
                        }
                        sRegionName = CommonUtil.getRegionName(region);

                        sStationQR = "";
                        if (TextUtils.isEmpty(stationQr) == false) {
                            sStationQR += stationQr;
                        }

                        sRouteType = "";
                        if (TextUtils.isEmpty(routeType) == false) {
                            sRouteType += CommonUtil.getRouteTypeName(routeType);
                        }

                        views.setTextViewText(R.id.tvStationName, stationName + "[" + sRegionName + sStationQR + "]");
                        // Unlike initUI and the error cases, the route line here shows the seat
                        // prefix, the number and msg_route_number instead of the bracketed region
                        // and type.
                        views.setTextViewText(R.id.tvRouteNumber, sPaper + routeNumber + " "
                                + mContext.getResources().getString(R.string.msg_route_number));
                        views.setTextViewText(R.id.tvRoutePlace, sCurrentPlace);

                        // An empty time replaces both lines with the no-info texts, which also
                        // overrides the place set by the "001" standby and route-end cases.
                        if (TextUtils.isEmpty(sArrivalTime) == true) {
                            views.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
                            views.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
                        } else {
                            views.setTextViewText(R.id.tvRouteTime, sArrivalTime);
                        }

                    } catch (Exception e) {
                        // Any failure while formatting falls back to the same no-info texts, and
                        // the widget is still pushed below.
                        e.printStackTrace();

                        views.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_arrive_info));
                        views.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_no_title));
                    }

                    Logger.i(TAG, ">>>>>>>>>>>>>>> " + appWidgetId);
                    // Hides the spinner shown by FetchThread and pushes the whole rebuilt view to
                    // appWidgetId.
                    views.setViewVisibility(R.id.pbWidget, View.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, views);

                    // Alarm follow-up, run after the widget is already updated. The flag is
                    // cleared first so a later refresh does not reopen the dialog, and each
                    // refusal shows msg_station_route_no_alarm and returns early; the return value
                    // makes no difference because the plain Handler's own handleMessage does
                    // nothing.
                    if (alarmRequested) {
                        alarmRequested = false;
                        if (arrivals.size() <= 0) {
                            if(mToast == null){
                                mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_station_route_no_alarm);
                            }
                            mToast.show();
                            return false;
                        }

                        // Region checks mirror the display rules: "001" needs an isLast1 that is
                        // set and neither "-1" nor "-2", "002" needs a vehicle id, "003" needs an
                        // arrival time and a position other than "-1"; other regions have no extra
                        // check here.
                        switch (region) {
                            case "001":
                                if (TextUtils.isEmpty(arrivals.get(0).getIsLast1())
                                        || "-1".equals(arrivals.get(0).getIsLast1())
                                        || "-2".equals(arrivals.get(0).getIsLast1())) {
                                    if(mToast == null){
                                        mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(R.string.msg_station_route_no_alarm);
                                    }
                                    mToast.show();
                                    return false;
                                }
                                break;

                            case "002":
                                if (TextUtils.isEmpty(arrivals.get(0).getVehicleId1())) {
                                    if(mToast == null){
                                        mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(R.string.msg_station_route_no_alarm);
                                    }
                                    mToast.show();
                                    return false;
                                }
                                break;

                            case "003":

                                if (TextUtils.isEmpty(arrivals.get(0).getArrivalTime1())
                                        || "-1".equals(arrivals.get(0).getCurrentPosition1())) {
                                    if(mToast == null){
                                        mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(R.string.msg_station_route_no_alarm);
                                    }
                                    mToast.show();
                                    return false;
                                }

                                break;

                            default:
                                break;
                        }

                        // Every region also needs a non-empty position before the dialog opens.
                        if (TextUtils.isEmpty(arrivals.get(0).getCurrentPosition1())) {
                            if(mToast == null){
                                mToast = Toast.makeText(mContext, R.string.msg_station_route_no_alarm, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_station_route_no_alarm);
                            }
                            mToast.show();
                            return false;
                        }

                        // 알람 화면 실행
                        Intent intent;
                        // Opens StationRealDialog with CALL_TYPE "ONE" and every stored setting of
                        // appWidgetId read fresh from prefs rather than from the fields;
                        // ALARM_TYPE_YN and ARRIVAL_YN are passed empty.
                        intent = new Intent(mContext, StationRealDialog.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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

                case 100:
                    // Known failure: the labels fall back to the bracketed station and route form
                    // used by initUI.
                    Logger.i(TAG, "InterruptedException cancel timeout " + lastError);

                    sRegionName = CommonUtil.getRegionName(region);

                    sStationQR = "";
                    if (TextUtils.isEmpty(stationQr) == false) {
                        sStationQR += stationQr;
                    }

                    sRouteType = "";
                    if (TextUtils.isEmpty(routeType) == false) {
                        sRouteType += CommonUtil.getRouteTypeName(routeType);
                    }

                    views.setTextViewText(R.id.tvStationName, stationName + "[" + sRegionName + sStationQR + "]");
                    views.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + sRegionName + sRouteType + "]");

                    // An empty lastError, for example after a plain interrupt, shows the generic
                    // network texts; otherwise the cause is toasted and also written to the time
                    // line with the place line cleared.
                    if (TextUtils.isEmpty(lastError)) {
                        views.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
                        views.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));
                    } else {
                        if(mToast == null){
                            mToast = Toast.makeText(mContext, lastError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(lastError);
                        }
                        mToast.show();
                        views.setTextViewText(R.id.tvRouteTime, lastError);
                        views.setTextViewText(R.id.tvRoutePlace, "");
                    }

                    views.setViewVisibility(R.id.pbWidget, View.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, views);

                    // After a failed fetch the alarm dialog stays closed, and a later fetch opens
                    // it only if the alarm button sets the flag again.
                    if (alarmRequested) {
                        alarmRequested = false;
                    }
                    break;

                case 1000:
                    Logger.i(TAG, "Exception error ");
                    // Interrupts only when the message came from the thread that is still the
                    // current fetchThread and that thread is alive, so a message from a replaced
                    // thread cannot stop the newer fetch.
                    if (fetchThread != null && msg.obj == fetchThread && fetchThread.isAlive()) {
                        fetchThread.interrupt();
                    }

                    sRegionName = CommonUtil.getRegionName(region);

                    sStationQR = "";
                    if (TextUtils.isEmpty(stationQr) == false) {
                        sStationQR += stationQr;
                    }

                    sRouteType = "";
                    if (TextUtils.isEmpty(routeType) == false) {
                        sRouteType += CommonUtil.getRouteTypeName(routeType);
                    }

                    views.setTextViewText(R.id.tvStationName, stationName + "[" + sRegionName + sStationQR + "]");
                    views.setTextViewText(R.id.tvRouteNumber, routeNumber + " [" + sRegionName + sRouteType + "]");
                    // Unexpected failures show the generic network and error texts, with no toast.
                    views.setTextViewText(R.id.tvRouteTime, mContext.getResources().getString(R.string.msg_network));
                    views.setTextViewText(R.id.tvRoutePlace, mContext.getResources().getString(R.string.msg_error_widget));

                    views.setViewVisibility(R.id.pbWidget, View.GONE);
                    appWidgetManager.updateAppWidget(appWidgetId, views);

                    if (alarmRequested) {
                        alarmRequested = false;
                    }
                    break;

                case 10000:
                    Logger.i(TAG, "timeout " + "timeout" + "timeout" + "timeout");
                    // Timeout: only a live fetch is affected. lastError is set before the
                    // interrupt so that, if the fetch ends through its InterruptedException path,
                    // case 100 shows the timeout text. Nothing is pushed to the widget here.
                    if (fetchThread != null && fetchThread.isAlive()) {
                        lastError = mContext.getResources().getString(R.string.msg_timeout);
                        fetchThread.interrupt();
                    }

                    // Clearing the flag here means that a fetch which still succeeds after the
                    // timeout will not open the alarm dialog.
                    if (alarmRequested) {
                        alarmRequested = false;
                    }
                    break;
            }
            return true;
        }
    }
}
