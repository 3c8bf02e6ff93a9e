/*
 * Drives a home-screen app widget that shows one saved station's title and a list whose remote
 * adapter is WidgetStationThreeService. Per-widget settings are read from the "widget_pref"
 * preferences, under keys made of a name plus the widget id. Every broadcast passes through
 * onReceive, which records the widget id and lazily caches the preferences, the manager and one
 * RemoteViews. It then rebuilds colors, title, list adapter and three click targets and handles
 * its own actions, before super.onReceive dispatches standard callbacks such as onUpdate and
 * onDeleted. Clicking the title opens the station screen, clicking a list row opens the route
 * screen, and the reload button refreshes the list.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.parser.WidgetStationThreeService;

public class WidgetStationThree extends AppWidgetProvider {

    public static final String TAG = "WidgetStationThree";
    /**
     * Set on each onReceive call; both start methods launch their activities through it, so they
     * only work after onReceive has stored it.
     */
    public Context mContext;
    public static Toast mToast;

    SharedPreferences sharedPreferences;
    /**
     * Holds the id carried by the latest broadcast and stays INVALID_APPWIDGET_ID until one
     * arrives with EXTRA_APPWIDGET_ID. onDeleted, startStationActivity and startRouteActivity all
     * build their preference keys from it.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * One RemoteViews for the activity_widget_station_three layout, reused by onReceive and
     * onUpdate for every update this instance sends.
     */
    RemoteViews remoteViews;
    AppWidgetManager appWidgetManager;

    @Override
    public void onEnabled(Context context) {
        // Only logs; the platform sends this when the first instance of this widget is placed.
        Logger.info(TAG, "======================= WidgetStationThree onEnabled() =======================");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Only logs; the platform sends this when the last instance of this widget is removed.
        Logger.info(TAG, "======================= WidgetStationThree onDisabled() =======================");
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Keys are built from the widgetId field, not from appWidgetIds, and sharedPreferences is
        // dereferenced directly; both were filled in by onReceive for this same broadcast before
        // it called super.onReceive.
        Logger.info(TAG, "======================= WidgetStationThree onDeleted() ======================= " + widgetId);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Each setting is stored under its name plus the widget id, so for widget 42 this removes
        // WIDGET_CALL_TYPE_42, WIDGET_REGION_42 and so on, leaving other widgets' keys untouched.
        editor.remove("WIDGET_CALL_TYPE_" + widgetId);

        editor.remove("WIDGET_REGION_" + widgetId);
        editor.remove("WIDGET_STATION_ID_" + widgetId);
        editor.remove("WIDGET_STATION_ID_SUB_" + widgetId);
        editor.remove("WIDGET_STATION_QR_" + widgetId);
        editor.remove("WIDGET_STATION_NAME_" + widgetId);
        editor.remove("WIDGET_STATION_AREA_" + widgetId);
        editor.remove("WIDGET_STATION_TYPE_" + widgetId);
        editor.remove("WIDGET_STATION_TEMP_" + widgetId);
        editor.remove("WIDGET_STATION_ORD_" + widgetId);

        editor.remove("WIDGET_ROUTE_TYPE_" + widgetId);
        editor.remove("WIDGET_ROUTE_ID_" + widgetId);
        editor.remove("WIDGET_ROUTE_ID_SUB_" + widgetId);
        editor.remove("WIDGET_ROUTE_NUMBER_" + widgetId);
        editor.remove("WIDGET_ROUTE_NUMBER_SUB_" + widgetId);
        editor.remove("WIDGET_ROUTE_CLASS_" + widgetId);
        editor.remove("WIDGET_ROUTE_DIRECTION_" + widgetId);
        editor.remove("WIDGET_ROUTE_AREA_" + widgetId);
        editor.remove("WIDGET_ROUTE_TEMP_" + widgetId);

        editor.remove("WIDGET_VEHICLE_ID_" + widgetId);
        editor.remove("WIDGET_VEHICLE_NUMBER_" + widgetId);

        editor.remove("WIDGET_ROUTE_INFO_" + widgetId);

        editor.remove("WIDGET_TITLE_COLOR_" + widgetId);
        editor.remove("WIDGET_CONTENT_COLOR_" + widgetId);

        // commit writes all the removals synchronously before returning.
        editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        Bundle appWidgetExtras = intent.getExtras();
        // Without extras the field keeps its previous value. With extras that lack
        // EXTRA_APPWIDGET_ID, it resets to INVALID_APPWIDGET_ID.
        if (appWidgetExtras != null) {
            widgetId = appWidgetExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Logger.info(TAG, "===== WidgetStationThree onReceive() widgetId = " + widgetId + " : action = " + action);

        // Stored for startStationActivity and startRouteActivity, which launch their activities
        // through mContext.
        mContext = context;

        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // The manager, the views and the preferences are each created once per instance and then
        // reused by later calls on it.
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context);
        }

        if(remoteViews == null){
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
        }

        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("widget_pref", context.MODE_PRIVATE);
        }

        // Absent keys return the empty-string default rather than null.
        String region = sharedPreferences.getString("WIDGET_REGION_" + widgetId, "");
        String stationQr = sharedPreferences.getString("WIDGET_STATION_QR_" + widgetId, "");
        String stationName = sharedPreferences.getString("WIDGET_STATION_NAME_" + widgetId, "");

        String titleColor = sharedPreferences.getString("WIDGET_TITLE_COLOR_" + widgetId, "");
        String contentColor = sharedPreferences.getString("WIDGET_CONTENT_COLOR_" + widgetId, "");

        int titleBackgroundColor;
        // An unset or malformed color string makes parseColor throw. The background then falls
        // back to #00ffffff, which is white with zero alpha and so fully transparent.
        try{
            titleBackgroundColor = Color.parseColor(titleColor);
        }catch (Exception e){
            titleBackgroundColor = Color.parseColor("#00ffffff");
        }

        int contentBackgroundColor;
        try{
            contentBackgroundColor = Color.parseColor(contentColor);
        }catch (Exception e){
            contentBackgroundColor = Color.parseColor("#00ffffff");
        }

        // The reload button and the title share the title color; the list gets the content color.
        remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", titleBackgroundColor);
        remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", titleBackgroundColor);
        remoteViews.setInt(R.id.list, "setBackgroundColor", contentBackgroundColor);

        // The value from getRegionName replaces the stored region in the title. For example, name
        // "Central", region text "R" and QR "1234" give "Central[R1234]".
        region = CommonUtil.getRegionName(region);
        // isEmpty is true for null as well as for "", so an unset QR adds nothing between the
        // brackets instead of the text "null".
        stationQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
        remoteViews.setTextViewText(R.id.tvStationTitle, stationName + "[" + region + stationQr + "]");

        // Carries the widget id as an extra to the list's RemoteViewsService.
        Intent serviceIntent = new Intent(context, WidgetStationThreeService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent.filterEquals ignores extras, so the whole intent, extras included, is encoded
        // into its data URI. This makes the intent differ per widget id; without it, intents for
        // different widgets would compare equal and the platform could reuse one widget's adapter
        // or PendingIntent for another.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(R.id.list, serviceIntent);
        // empty_view is shown in place of the list while the adapter has no items.
        remoteViews.setEmptyView(R.id.list, R.id.empty_view);

        Intent listIntent = new Intent(context, WidgetStationThree.class);
        listIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST3");
        listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // The request code is the widget id and the data URI is unique per widget.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent instead of
        // keeping the old ones.
        PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, widgetId, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A collection needs a template rather than per-row click intents. Any extras supplied by
        // a clicked row's fill-in intent are merged into this ACTION_LIST3 broadcast, and
        // startRouteActivity reads the route data from them.
        remoteViews.setPendingIntentTemplate(R.id.list, listPendingIntent);

        Intent reloadIntent = new Intent(context, WidgetStationThree.class);
        reloadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD3");
        reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, widgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the reload button sends ACTION_RELOAD3 back to this provider for the same
        // widget.
        remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);

        Intent startIntent = new Intent(context, WidgetStationThree.class);
        startIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START3");
        startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        startIntent.setData(Uri.parse(startIntent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, widgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the station title sends ACTION_START3 back to this provider for the same widget.
        remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);

        // The standard update and options-changed broadcasts are only logged here; super.onReceive
        // below routes them to onUpdate and onAppWidgetOptionsChanged.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            Logger.info(TAG, "======================= WidgetStationThree onReceive() ACTION_APPWIDGET_UPDATE===== " + widgetId);
        }else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            Logger.info(TAG, "======================= WidgetStationThree onReceive() ACTION_APPWIDGET_OPTIONS_CHANGED===== " + widgetId);
        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST3".equals(action)) {
            Logger.info(TAG, "getAction()==ACTION_LIST3");
            // A list row was clicked, so the incoming intent itself carries that row's extras.
            startRouteActivity(intent);
        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD3".equals(action)) {
            Logger.info(TAG, "======================= WidgetStationThree onReceive() getAction()==ACTION_RELOAD3== " + widgetId);
            // notifyAppWidgetViewDataChanged asks the list's factory to reload its data. Meanwhile
            // the progress bar and the R.string.msg_dataing text in the empty view are shown
            // through the updateAppWidget call below.
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list);
            remoteViews.setViewVisibility(R.id.pbWidget, View.VISIBLE);
            remoteViews.setTextViewText(R.id.empty_view, mContext.getString(R.string.msg_dataing));
        } else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START3".equals(action)) {
            Logger.info(TAG, "======================= WidgetStationThree onReceive() getAction()==ACTION_START3 =====" + widgetId);
            startStationActivity(context);
        }else{
            Logger.info(TAG, "======================= WidgetStationThree onReceive() OTHER >>>>> ===== " + widgetId + " : action = " + action);
        }

        // Runs for every action, so the colors, title and click targets rebuilt above reach the
        // widget even when no branch changed anything.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        // Called last, so onUpdate, onDeleted and the other dispatched callbacks find widgetId,
        // sharedPreferences and remoteViews already set by the code above.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.info(TAG, "======================= WidgetStationThree onUpdate() =====" + widgetId + " : appWidgetIds.length = " + appWidgetIds.length);

        // Builds the same adapter, click targets, colors and title as onReceive, but for each id
        // in appWidgetIds, with preferences and intents keyed by appWidgetIds[i].
        for (int i = 0; i < appWidgetIds.length; i++) {

            Logger.info(TAG, TAG + "   onUpdate() appWidgetIds[i] " + appWidgetIds[i]);

            Intent serviceIntent = new Intent(context, WidgetStationThreeService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Shares the cached RemoteViews with onReceive, so every id in one call is drawn
            // through a single instance.
            if(remoteViews == null){
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
            }

            remoteViews.setRemoteAdapter(R.id.list, serviceIntent);
            remoteViews.setEmptyView(R.id.list, R.id.empty_view);

            /* 리스트를 눌렀을 경우 */
            Intent listIntent = new Intent(context, WidgetStationThree.class);
            listIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST3");
            listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // PendingIntents are matched on action, data and request code. Because the data URI
            // differs per id, each widget keeps its own PendingIntent even though every iteration
            // passes the same widgetId field as request code.
            PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, widgetId, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.list, listPendingIntent);

            /* 새로고침 했을 경우 */
            Intent reloadIntent = new Intent(context, WidgetStationThree.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD3");
            reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context, widgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);

            /* 정류장 타이틀을 눌렀을 경우 */
            Intent startIntent = new Intent(context, WidgetStationThree.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START3");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            startIntent.setData(Uri.parse(startIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, widgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);

            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences("widget_pref", context.MODE_PRIVATE);
            }

            String region = sharedPreferences.getString("WIDGET_REGION_" + appWidgetIds[i], "");
            String stationQr = sharedPreferences.getString("WIDGET_STATION_QR_" + appWidgetIds[i], "");
            String stationName = sharedPreferences.getString("WIDGET_STATION_NAME_" + appWidgetIds[i], "");

            String titleColor = sharedPreferences.getString("WIDGET_TITLE_COLOR_" + appWidgetIds[i], "");
            String contentColor = sharedPreferences.getString("WIDGET_CONTENT_COLOR_" + appWidgetIds[i], "");

            int titleBackgroundColor;
            try{
                titleBackgroundColor = Color.parseColor(titleColor);
            }catch (Exception e){
                titleBackgroundColor = Color.parseColor("#00ffffff");
            }

            int contentBackgroundColor;
            try{
                contentBackgroundColor = Color.parseColor(contentColor);
            }catch (Exception e){
                contentBackgroundColor = Color.parseColor("#00ffffff");
            }

            remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", titleBackgroundColor);
            remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor", titleBackgroundColor);
            remoteViews.setInt(R.id.list, "setBackgroundColor", contentBackgroundColor);

            region = CommonUtil.getRegionName(region);
            stationQr = TextUtils.isEmpty(stationQr) ? "" : stationQr;
            remoteViews.setTextViewText(R.id.tvStationTitle, stationName + "[" + region + stationQr + "]");

            // Sends this id's views at once, before the next iteration sets the next id's values
            // on the shared RemoteViews.
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Only logs; the layout is not changed when the widget's size options change.
        Logger.info(TAG, "=================== WidgetStationThree onAppWidgetOptionsChanged ===== widgetId " + widgetId + " : appWidgetId=" + appWidgetId);
    }

    /**
     * Opens StationReal for the station saved under widgetId, passing every stored station field
     * as an extra, with "" for any unset one. It launches through mContext, so onReceive must have
     * stored it first; the context argument is only used to load the preferences.
     */
    private void startStationActivity(Context context) {
        Logger.info(TAG, "======================= WidgetStationThree callStartActivity =====" + widgetId);

        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        }

        String region = sharedPreferences.getString("WIDGET_REGION_" + widgetId, "");
        String stationId = sharedPreferences.getString("WIDGET_STATION_ID_" + widgetId, "");
        String stationIdSub = sharedPreferences.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
        String stationQr = sharedPreferences.getString("WIDGET_STATION_QR_" + widgetId, "");
        String stationName = sharedPreferences.getString("WIDGET_STATION_NAME_" + widgetId, "");
        String stationArea = sharedPreferences.getString("WIDGET_STATION_AREA_" + widgetId, "");
        String stationType = sharedPreferences.getString("WIDGET_STATION_TYPE_" + widgetId, "");
        String stationTemp = sharedPreferences.getString("WIDGET_STATION_TEMP_" + widgetId, "");

        Intent intent = new Intent(mContext, StationReal.class);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is required to start an activity from a non-activity context such as a
        // broadcast receiver. REORDER_TO_FRONT brings an existing StationReal forward instead of
        // stacking another one, and SINGLE_TOP reuses an instance already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("REGION", region);
        intent.putExtra("STATION_ID", stationId);
        intent.putExtra("STATION_ID_SUB", stationIdSub);
        intent.putExtra("STATION_QR", stationQr);
        intent.putExtra("STATION_NAME", stationName);
        intent.putExtra("STATION_AREA", stationArea);
        intent.putExtra("STATION_TYPE", stationType);
        intent.putExtra("STATION_TEMP", stationTemp);
        mContext.startActivity(intent);
    }

    /**
     * Opens RouteRealMain for the clicked list row, combining the route and vehicle extras of the
     * ACTION_LIST3 broadcast with the station saved under widgetId.
     */
    private void startRouteActivity(Intent intent) {
        Logger.info(TAG, "======================= WidgetStationThree callRouteRealMainActivity =====" + widgetId);

        // These "" defaults survive only when the intent has no extras at all; otherwise
        // getStringExtra returns null for each absent key.
        String region = "", routeType = "", routeId = "", routeIdSub = "", routeNumber = "", routeNumberSub = "", routeClass = "", routeDirection = "", routeArea = "", routeTemp = "";
        String vehicleId = "", vehicleNumber = "";
        String routeInfo = "";

        if (intent.getExtras() != null) {
            region = intent.getStringExtra("REGION");
            routeType = intent.getStringExtra("ROUTE_TYPE");
            routeId = intent.getStringExtra("ROUTE_ID");
            routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
            routeNumber = intent.getStringExtra("ROUTE_NUMBER");
            routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
            routeClass = intent.getStringExtra("ROUTE_CLASS");
            routeDirection = intent.getStringExtra("ROUTE_DIRECTION");
            routeArea = intent.getStringExtra("ROUTE_AREA");
            routeTemp = intent.getStringExtra("ROUTE_TEMP");
            vehicleId = intent.getStringExtra("VEHICLE_ID");
            vehicleNumber = intent.getStringExtra("VEHICLE_NUMBER");
            routeInfo = intent.getStringExtra("ROUTE_INFO");
        }

        if (sharedPreferences == null) {
            sharedPreferences = mContext.getSharedPreferences("widget_pref", mContext.MODE_PRIVATE);
        }

        // The station fields come from the widget's saved settings, not from the clicked row.
        String stationId = sharedPreferences.getString("WIDGET_STATION_ID_" + widgetId, "");
        String stationIdSub = sharedPreferences.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
        String stationQr = sharedPreferences.getString("WIDGET_STATION_QR_" + widgetId, "");

        // A row without a region or a route id opens nothing. For example, a broadcast with REGION
        // set but no ROUTE_ID returns here, because isEmpty also covers null.
        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(routeId)) {
            return;
        }

        Intent nextIntent = new Intent(mContext, RouteRealMain.class);
        nextIntent.setAction(Intent.ACTION_MAIN);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each field is normalised, so a null extra reaches RouteRealMain as "".
        nextIntent.putExtra("REGION", TextUtils.isEmpty(region) ? "" : region);
        nextIntent.putExtra("ROUTE_TYPE", TextUtils.isEmpty(routeType) ? "" : routeType);
        nextIntent.putExtra("ROUTE_ID", TextUtils.isEmpty(routeId) ? "" : routeId);
        nextIntent.putExtra("ROUTE_ID_SUB", TextUtils.isEmpty(routeIdSub) ? "" : routeIdSub);
        nextIntent.putExtra("ROUTE_NUMBER", TextUtils.isEmpty(routeNumber) ? "" : routeNumber);
        nextIntent.putExtra("ROUTE_NUMBER_SUB", TextUtils.isEmpty(routeNumberSub) ? "" : routeNumberSub);
        nextIntent.putExtra("ROUTE_CLASS", TextUtils.isEmpty(routeClass) ? "" : routeClass);
        nextIntent.putExtra("ROUTE_DIRECTION", TextUtils.isEmpty(routeDirection) ? "" : routeDirection);
        nextIntent.putExtra("ROUTE_AREA", TextUtils.isEmpty(routeArea) ? "" : routeArea);
        nextIntent.putExtra("ROUTE_TEMP", TextUtils.isEmpty(routeTemp) ? "" : routeTemp);
        nextIntent.putExtra("VEHICLE_ID", TextUtils.isEmpty(vehicleId) ? "" : vehicleId);
        nextIntent.putExtra("VEHICLE_NUMBER", TextUtils.isEmpty(vehicleNumber) ? "" : vehicleNumber);
        nextIntent.putExtra("ROUTE_INFO", TextUtils.isEmpty(routeInfo) ? "" : routeInfo);
        nextIntent.putExtra("STATION_ID", TextUtils.isEmpty(stationId) ? "" : stationId);
        nextIntent.putExtra("STATION_ID_SUB", TextUtils.isEmpty(stationIdSub) ? "" : stationIdSub);
        nextIntent.putExtra("STATION_QR", TextUtils.isEmpty(stationQr) ? "" : stationQr);
        // Launches with the same task flags as startStationActivity, which lets a receiver context
        // start the activity.
        mContext.startActivity(nextIntent);
    }

}
