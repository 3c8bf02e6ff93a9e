/*
 * Feeds rows to a bus-station list widget: it loads arrival data for the station saved for one
 * widget on a background thread, then turns each entry into a list row. A data-set change clears
 * routeList and queues mReloadTask; the task fills routeList from the parser and messages
 * uiHandler with 10 on success or 1000 on an exception. The handler rebuilds the whole widget
 * layout and pushes it. On success it also sets doNotReload and calls
 * notifyAppWidgetViewDataChanged, which brings the next onDataSetChanged back here; that call only
 * clears the flag, so the list just loaded is shown instead of starting another fetch.
 */
package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.WidgetStationThree;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * routeList is written on the executor thread and read by whichever thread calls getCount and
 * getViewAt, so every reader copies the field into a local once.
 */
class WidgetStationThreeFactory implements RemoteViewsService.RemoteViewsFactory {

    public static String TAG = "WidgetStationThreeFactory";
    /**
     * A single-thread executor runs reloads one at a time, in the order they were queued.
     */
    private final Executor mBackgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Overwritten in the constructor; it becomes AppWidgetManager.INVALID_APPWIDGET_ID when the
     * intent carries no widget id.
     */
    private int widgetId = 0;

    /**
     * Null means not loaded yet or a reload is running, and getCount then reports 0. Volatile
     * makes the list assigned by the background task visible to the reading threads.
     */
    private volatile ArrayList<BusInfo> routeList = null;
    /**
     * Set only by the success branch of the handler, so the single onDataSetChanged that its own
     * notify triggers skips the fetch; each failure branch resets it to false.
     */
    private boolean doNotReload;
    private Context context;

    /**
     * Names longer than maxNameLength are cut to truncateLength characters plus "..". For example,
     * a 12-character name becomes its first 9 characters followed by "..", 11 characters in all.
     */
    int maxNameLength = 10;
    int truncateLength = maxNameLength - 1;
    String statusMessage = "";
    String label;

    /**
     * Only records the context and the widget id; no data is loaded until onDataSetChanged runs.
     */
    public WidgetStationThreeFactory(Context context, Intent intent) {
        Logger.i(TAG, "WidgetStationThreeFactory WidgetStationThreeFactory ");
        this.context = context;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public int getCount() {
        // The local copy keeps the null check and size() on the same list, even if the task
        // replaces the field between them.
        ArrayList<BusInfo> routeList = this.routeList;
        if (routeList == null) {
            // Reporting zero rows lets the widget's empty view show while a reload is in flight.
            return 0;
        }
        return routeList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which hasStableIds declares stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        ArrayList<BusInfo> routeList = this.routeList;
        // The list can be swapped or cleared between getCount and this call, so the position is
        // checked against the local copy.
        if (routeList == null || position < 0 || position >= routeList.size()) {
            return null;
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three_listview_item);
        rv.setTextViewText(R.id.tvRouteNumber, routeList.get(position).getRouteNumber());
        // The route number's colour comes from its route type through
        // CommonUtil.getRouteTypeColor, parsed as a colour string.
        rv.setInt(R.id.tvRouteNumber, "setTextColor", Color.parseColor(CommonUtil.getRouteTypeColor(routeList.get(position).getRouteType())));
        rv.setTextViewText(R.id.tvRouteNumberSub, routeList.get(position).getRouteNumberSub());

        String arrivalTime1 = "";
        String currentPosition1 = "";
        String stationName1 = "";
        String arrivalTime2 = "";
        String currentPosition2 = "";
        String stationName2 = "";

        // The region code picks the layout. "001" and "002" fill both bus slots. "003" and the
        // default fill only the first bus, but write its arrival into arrivalTime2. In "001", an
        // isLast value of "-1" or "-2" replaces the row with the standby or route-end message.
        switch (routeList.get(position).getRegion()) {
            case "001":
                if ("-1".equals(routeList.get(position).getIsLast1())) {
                    currentPosition1 = context.getResources().getString(R.string.msg_route_start_stand_by);
                } else if ("-2".equals(routeList.get(position).getIsLast1())) {
                    currentPosition1 = context.getResources().getString(R.string.msg_route_end);
                } else {
                    stationName1 = routeList.get(position).getStationName1();
                    // The station name and the position text share one bracket pair across two
                    // views. Name "Central" with position "3" gives "[ Central" and " | 3" plus
                    // msg_place_before plus " ]". An empty name leaves just "[ ".
                    stationName1 = TextUtils.isEmpty(stationName1) ? "[ " : "[ " + (stationName1.length() > maxNameLength ? stationName1.substring(0, truncateLength) + ".." : stationName1);
                    currentPosition1 = TextUtils.isEmpty(routeList.get(position).getCurrentPosition1()) ? " ] " : " | " + routeList.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before) + " ]";
                    // Region "001" arrival values go through CommonUtil.parserSecondtoTime,
                    // whereas "002" appends the minute suffix to the raw value.
                    arrivalTime1 = CommonUtil.parserSecondtoTime(routeList.get(position).getArrivalTime1());
                }
                if ("-1".equals(routeList.get(position).getIsLast2())) {
                    currentPosition2 = context.getResources().getString(R.string.msg_route_start_stand_by);
                } else if ("-2".equals(routeList.get(position).getIsLast2())) {
                    currentPosition2 = context.getResources().getString(R.string.msg_route_end);
                } else {
                    stationName2 = routeList.get(position).getStationName2();
                    stationName2 = TextUtils.isEmpty(stationName2) ? "[ " : "[ " + (stationName2.length() > maxNameLength ? stationName2.substring(0, truncateLength) + ".." : stationName2);
                    currentPosition2 = TextUtils.isEmpty(routeList.get(position).getCurrentPosition2()) ? " ] " : " | " + routeList.get(position).getCurrentPosition2() + context.getResources().getString(R.string.msg_place_before) + " ]";
                    arrivalTime2 = CommonUtil.parserSecondtoTime(routeList.get(position).getArrivalTime2());
                }
                break;
            case "002":
                // For "002", an empty current position means no live data, so only the no-info
                // message is shown in the position slot.
                if (TextUtils.isEmpty(routeList.get(position).getCurrentPosition1())) {
                    currentPosition1 = context.getResources().getString(R.string.msg_arrive_no_info);
                } else {
                    stationName1 = routeList.get(position).getStationName1();
                    stationName1 = TextUtils.isEmpty(stationName1) ? "[ " : "[ " + (stationName1.length() > maxNameLength ? stationName1.substring(0, truncateLength) + ".." : stationName1);
                    currentPosition1 = TextUtils.isEmpty(routeList.get(position).getCurrentPosition1()) ? " ] " : " | " + routeList.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before) + " ]";
                    arrivalTime1 = routeList.get(position).getArrivalTime1() + context.getResources().getString(R.string.msg_minute);
                }
                if (TextUtils.isEmpty(routeList.get(position).getCurrentPosition2())) {
                    currentPosition2 = context.getResources().getString(R.string.msg_arrive_no_info);
                } else {
                    stationName2 = routeList.get(position).getStationName2();
                    stationName2 = TextUtils.isEmpty(stationName2) ? "[ " : "[ " + (stationName2.length() > maxNameLength ? stationName2.substring(0, truncateLength) + ".." : stationName2);
                    currentPosition2 = TextUtils.isEmpty(routeList.get(position).getCurrentPosition2()) ? " ] " : " | " + routeList.get(position).getCurrentPosition2() + context.getResources().getString(R.string.msg_place_before) + " ]";
                    arrivalTime2 = routeList.get(position).getArrivalTime2() + context.getResources().getString(R.string.msg_minute);
                }
                break;
            case "003":
                if (TextUtils.isEmpty(routeList.get(position).getArrivalTime1())) {
                    stationName1 = context.getResources().getString(R.string.msg_arrive_no_info);
                } else {
                    stationName1 = routeList.get(position).getStationName1();
                    // Region "003" allows five more characters: names over 15 are cut to 14 plus
                    // "..". Here the brackets close in the same string, and an empty name shows
                    // nothing.
                    stationName1 = TextUtils.isEmpty(stationName1) ? "" : "[ " + (stationName1.length() > maxNameLength + 5 ? stationName1.substring(0, truncateLength + 5) + ".." : stationName1) + " ]";
                    arrivalTime2 = routeList.get(position).getArrivalTime1();
                }
                break;
            default:
                // With the default region, missing data puts the no-info message in the
                // station-name slot rather than the position slot.
                if (TextUtils.isEmpty(routeList.get(position).getCurrentPosition1())) {
                    stationName1 = context.getResources().getString(R.string.msg_arrive_no_info);
                } else {
                    stationName1 = routeList.get(position).getStationName1();
                    stationName1 = TextUtils.isEmpty(stationName1) ? "[ " : "[ " + (stationName1.length() > maxNameLength ? stationName1.substring(0, truncateLength) + ".." : stationName1);
                    currentPosition1 = TextUtils.isEmpty(routeList.get(position).getCurrentPosition1()) ? " ] " : " | " + routeList.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before) + " ]";
                    arrivalTime2 = CommonUtil.parserSecondtoTime(routeList.get(position).getArrivalTime1());
                }
        }

        // Only the exact value "1" marks the last bus of the day or the low-floor flags below; any
        // other value leaves the label empty.
        String isLast1 = "1".equals(routeList.get(position).getIsLast1()) ? "[ " + context.getResources().getString(R.string.msg_last_route) + " ] " : "";
        String isLast2 = "1".equals(routeList.get(position).getIsLast2()) ? "[ " + context.getResources().getString(R.string.msg_last_route) + " ] " : "";

        String routeCategory1 = "1".equals(routeList.get(position).getRouteCategory1()) ? "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] " : "";
        String routeCategory2 = "1".equals(routeList.get(position).getRouteCategory2()) ? "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] " : "";

        String remainSeat1 = "";
        if (!TextUtils.isEmpty(routeList.get(position).getRemainSeatCnt1())) {
            // A seat count of "0" or "-1" shows nothing. Any other non-empty value, such as "5",
            // becomes "[5" plus msg_empty_seat_short plus "] ".
            switch (routeList.get(position).getRemainSeatCnt1()) {
                case "0":
                case "-1":
                    break;
                default:
                    remainSeat1 = "[" + routeList.get(position).getRemainSeatCnt1() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
            }
        }

        String remainSeat2 = "";
        if (!TextUtils.isEmpty(routeList.get(position).getRemainSeatCnt2())) {
            switch (routeList.get(position).getRemainSeatCnt2()) {
                case "0":
                case "-1":
                    break;
                default:
                    remainSeat2 = "[" + routeList.get(position).getRemainSeatCnt2() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
            }
        }

        // Every text view is set, empty strings included, so a row never keeps text from whichever
        // entry the view showed before.
        rv.setTextViewText(R.id.tvArrivalTime1, arrivalTime1);
        rv.setTextViewText(R.id.tvCurrentPosition1, currentPosition1);
        rv.setTextViewText(R.id.tvStationName1, stationName1);
        rv.setTextViewText(R.id.tvRemainSeat1, remainSeat1);
        rv.setTextViewText(R.id.tvRouteCategory1, routeCategory1);
        rv.setTextViewText(R.id.tvIsLast1, isLast1);
        rv.setTextViewText(R.id.tvArrivalTime2, arrivalTime2);
        rv.setTextViewText(R.id.tvCurrentPosition2, currentPosition2);
        rv.setTextViewText(R.id.tvStationName2, stationName2);
        rv.setTextViewText(R.id.tvRemainSeat2, remainSeat2);
        rv.setTextViewText(R.id.tvRouteCategory2, routeCategory2);
        rv.setTextViewText(R.id.tvIsLast2, isLast2);

        String tvDes = routeList.get(position).getRouteDestName();
        // The nested ternary reads: empty gives "", longer than 10 gives the truncated name
        // without the direction word, otherwise the name plus " " plus msg_direction. So only
        // names of 10 characters or fewer get the direction suffix.
        tvDes = TextUtils.isEmpty(tvDes) ? "" : tvDes.length() > maxNameLength ? tvDes.substring(0, truncateLength) + ".." : tvDes + " " + context.getResources().getString(R.string.msg_direction);
        rv.setTextViewText(R.id.tvStationName, tvDes);

        // font color change
        switch (routeList.get(position).getRegion()) {
            // An empty arrival string means a special or no-info state, so that text is greyed;
            // otherwise it is black. "003" and the default test arrivalTime2 and colour
            // tvStationName1, because those branches put their data there.
            case "001":
                if ("".equals(arrivalTime1)) {
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                } else {
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                }
                if ("".equals(arrivalTime2)) {
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                } else {
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
                }
                break;
            case "002":
                if ("".equals(arrivalTime1)) {
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                } else {
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                }
                if ("".equals(arrivalTime2)) {
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                } else {
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
                }
                break;
            case "003":
                if ("".equals(arrivalTime2)) {
                    rv.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#ffABABAB"));
                } else {
                    rv.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#FF000000"));
                }
                break;
            default:
                if ("".equals(arrivalTime2)) {
                    rv.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#ffABABAB"));
                } else {
                    rv.setInt(R.id.tvStationName1, "setTextColor", Color.parseColor("#FF000000"));
                }
                break;
        }

        // fill in the intent to allow the activity is launched
        Bundle extras = new Bundle();
        // These extras fill in the ACTION_LIST3 broadcast template that the handler sets on the
        // list, so tapping a row sends this route to WidgetStationThree.
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // bundle entry
        BusInfo busInfo = routeList.get(position);

        String strRegion = "";
        String strRouteType = "";
        String strRouteId = "";
        String strRouteIdSub = "";
        String strRouteNumber = "";
        String strRouteNumberSub = "";
        String strRouteClass = "";
        String strRouteDirection = "";
        String strRouteArea = "";
        String strRouteTemp = "";
        String bVehicleId1 = "";
        String strVehicleNumber1 = "";
        String strRouteInfo = "";

        // Null or empty fields are normalised to "", so every key below is always present in the
        // extras.
        strRegion = TextUtils.isEmpty(busInfo.getRegion()) ? "" : busInfo.getRegion();
        strRouteType = TextUtils.isEmpty(busInfo.getRouteType()) ? "" : busInfo.getRouteType();
        strRouteId = TextUtils.isEmpty(busInfo.getRouteId()) ? "" : busInfo.getRouteId();
        strRouteIdSub = TextUtils.isEmpty(busInfo.getRouteIdSub()) ? "" : busInfo.getRouteIdSub();
        strRouteNumber = TextUtils.isEmpty(busInfo.getRouteNumber()) ? "" : busInfo.getRouteNumber();
        strRouteNumberSub = TextUtils.isEmpty(busInfo.getRouteNumberSub()) ? "" : busInfo.getRouteNumberSub();
        strRouteClass = TextUtils.isEmpty(busInfo.getRouteClass()) ? "" : busInfo.getRouteClass();
        strRouteDirection = TextUtils.isEmpty(busInfo.getRouteDirection()) ? "" : busInfo.getRouteDirection();
        strRouteArea = TextUtils.isEmpty(busInfo.getRouteArea()) ? "" : busInfo.getRouteArea();
        strRouteTemp = TextUtils.isEmpty(busInfo.getRouteTemp()) ? "" : busInfo.getRouteTemp();
        bVehicleId1 = TextUtils.isEmpty(busInfo.getVehicleId1()) ? "" : busInfo.getVehicleId1();
        strVehicleNumber1 = TextUtils.isEmpty(busInfo.getVehicleNumber1()) ? "" : busInfo.getVehicleNumber1();
        strRouteInfo = TextUtils.isEmpty(busInfo.getRouteInfo()) ? "" : busInfo.getRouteInfo();

        extras.putString("REGION", strRegion);
        extras.putString("ROUTE_TYPE", strRouteType);
        extras.putString("ROUTE_ID", strRouteId);
        extras.putString("ROUTE_ID_SUB", strRouteIdSub);
        extras.putString("ROUTE_NUMBER", strRouteNumber);
        extras.putString("ROUTE_NUMBER_SUB", strRouteNumberSub);
        extras.putString("ROUTE_CLASS", strRouteClass);
        extras.putString("ROUTE_DIRECTION", strRouteDirection);
        extras.putString("ROUTE_AREA", strRouteArea);
        extras.putString("ROUTE_TEMP", strRouteTemp);
        extras.putString("VEHICLE_ID", bVehicleId1);
        extras.putString("VEHICLE_NUMBER", strVehicleNumber1);
        extras.putString("ROUTE_INFO", strRouteInfo);

        // intent setting
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The fill-in intent is attached to the row's root view R.id.RL, so a tap anywhere on the
        // row fires it.
        rv.setOnClickFillInIntent(R.id.RL, fillInIntent);
        return rv;
    }


    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same item layout, so one view type is enough.
        return 1;
    }

    @Override
    public void onCreate() {
        Logger.i(TAG, "WidgetStationThreeFactory onCreate ");
        // Nothing is fetched here; the first onDataSetChanged starts the load.
        routeList = null;
    }

    /**
     * Shutting the executor down stops it from accepting new tasks, while a reload already queued
     * still runs to completion.
     */
    @Override
    public void onDestroy() {
        Logger.i(TAG, "WidgetStationThreeFactory onDestroy ");
        ((ExecutorService) mBackgroundExecutor).shutdown();
    }

    @Override
    public void onDataSetChanged() {
        Logger.i(TAG, widgetId + " ############################ WidgetStationThreeFactory onDataSetChanged mDoNotReload " + doNotReload);
        // The flag is consumed once: it skips exactly one reload and is then cleared.
        if (doNotReload) {
            doNotReload = false;
        } else {
            callStationRealThread();
        }
    }

    public void callStationRealThread() {
        Logger.i(TAG, "WidgetStationThreeFactory callStationRealThread ");
        // Clearing the list before queuing makes getCount return 0 until the task assigns the new
        // list.
        routeList = null;
        mBackgroundExecutor.execute(mReloadTask);
    }

    private Runnable mReloadTask = new Runnable() {
        public void run() {

            // 값 초기화
            statusMessage = "";

            // 위젯 별 설정값 SharedPreferences에서 읽기
            SharedPreferences sharedPref = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
            // Settings are stored per widget under keys suffixed with the widget id; the QR value
            // is what the parser receives.
            String stationRegion = sharedPref.getString("WIDGET_REGION_" + widgetId, "");
            String stationId = sharedPref.getString("WIDGET_STATION_ID_" + widgetId, "");
            String stationIdSub = sharedPref.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
            String stationQr = sharedPref.getString("WIDGET_STATION_QR_" + widgetId, "");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });


            try {

                // DB가 열려 있지 않으면 연다.
                if (!MainActivity.isInfoOpen) {
                    // The database helpers live in static fields of MainActivity, so the widget
                    // opens them itself only when no one has yet, and the flags record the outcome
                    // of dbOpen.
                    MainActivity.dbInfoHelper = new DbInfo(context);
                    MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
                }
                if (!MainActivity.isUserOpen) {
                    MainActivity.dbUserHelper = new UserDbHelper(context);
                    MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
                }

                // The parser's result replaces routeList directly on the executor thread.
                routeList = JinjuBusHtmlParser.jinjuStationRealHomepage(stationQr);

                // Message 10 tells the handler the load succeeded.
                uiHandler.sendEmptyMessage(10);

            } catch (Exception e) {
                Logger.i(TAG, "mReloadTasks Exception");
                // Message 1000 reports the failure, and any queued 10000 message is dropped so it
                // cannot overwrite the error text.
                uiHandler.sendEmptyMessage(1000);
                uiHandler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    };

    /**
     * Handler(Callback) binds to the looper of the thread that constructs this factory, so
     * handleMessage runs on that thread, not on the executor.
     */
    Handler uiHandler = new Handler(new WidgetHandlerCallback());

    /**
     * For every message, the full widget layout is built from scratch: list adapter, empty view,
     * row-click template, reload and title actions, colours and title. Then only the empty-view
     * text and the reload flag depend on msg.what. The result replaces the widget through
     * updateAppWidget.
     */
    class WidgetHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.i(TAG, "StackViewRemoteViewsFactory handleMessage widgetId = " + widgetId);

            Intent svcIntent = new Intent(context, WidgetStationThreeService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Intent equality ignores extras, so embedding the intent's own URI as its data keeps
            // each widget's adapter intent distinct from another widget's.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_three);
            rv.setRemoteAdapter(R.id.list, svcIntent);
            rv.setEmptyView(R.id.list, R.id.empty_view);

            Intent svcClickIntent = new Intent(context, WidgetStationThree.class);
            svcClickIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST3");
            svcClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            svcClickIntent.setData(Uri.parse(svcClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The widget id as request code, plus the unique data, gives each widget its own
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent svcPendingIntent = PendingIntent.getBroadcast(context, widgetId, svcClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.list, svcPendingIntent);

            Intent reLoadIntent = new Intent(context, WidgetStationThree.class);
            reLoadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD3");
            reLoadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            reLoadIntent.setData(Uri.parse(reLoadIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent reLoadPendingIntent = PendingIntent.getBroadcast(context, widgetId, reLoadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The reload button broadcasts ACTION_RELOAD3 to WidgetStationThree.
            rv.setOnClickPendingIntent(R.id.ibReRoad, reLoadPendingIntent);

            Intent startIntent = new Intent(context, WidgetStationThree.class);
            startIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START3");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            startIntent.setData(Uri.parse(startIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, widgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Tapping the title broadcasts ACTION_START3 to WidgetStationThree.
            rv.setOnClickPendingIntent(R.id.tvStationTitle, startPendingIntent);

            SharedPreferences sharedPref = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
            String stationRegion = sharedPref.getString("WIDGET_REGION_" + widgetId, "");
            String stationQr = sharedPref.getString("WIDGET_STATION_QR_" + widgetId, "");
            String stationName = sharedPref.getString("WIDGET_STATION_NAME_" + widgetId, "");

            String strTitleColor = sharedPref.getString("WIDGET_TITLE_COLOR_" + widgetId, "");
            String strContentColor = sharedPref.getString("WIDGET_CONTENT_COLOR_" + widgetId, "");

            int titleColor;
            int contentColor;
            // Color.parseColor throws on an empty or unknown string; the fallback "#00ffffff" has
            // zero alpha, so the background becomes fully transparent.
            try {
                titleColor = Color.parseColor(strTitleColor);
            } catch (Exception e) {
                titleColor = Color.parseColor("#00ffffff");
            }
            try {
                contentColor = Color.parseColor(strContentColor);
            } catch (Exception e) {
                contentColor = Color.parseColor("#00ffffff");
            }
            rv.setInt(R.id.ibReRoad, "setBackgroundColor", titleColor);
            rv.setInt(R.id.tvStationTitle, "setBackgroundColor", titleColor);
            rv.setInt(R.id.list, "setBackgroundColor", contentColor);
            // The title is the station name followed by "[", the region name from
            // CommonUtil.getRegionName, the QR value (or nothing), and "]".
            rv.setTextViewText(R.id.tvStationTitle, stationName + "[" + CommonUtil.getRegionName(stationRegion) + (TextUtils.isEmpty(stationQr) ? "" : stationQr) + "]");
            // The progress bar is hidden whatever the outcome.
            rv.setViewVisibility(R.id.pbWidget, View.GONE);

            switch (msg.what) {
                case 10:
                    Logger.i(TAG, "StackViewRemoteViewsFactory okok   >>>>>    widgetId : " + widgetId);
                    uiHandler.removeMessages(10000);
                    // The flag must be set before the notify below, because the notify makes the
                    // host call onDataSetChanged, and that call would otherwise queue another
                    // fetch.
                    doNotReload = true;
                    if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.list);
                        // The no-info text shows only when the loaded list has no rows, since it
                        // goes to the empty view.
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_arrive_no_info_widget));
                    }
                    break;
                case 1000:
                    Logger.i(TAG, "1000 StackViewRemoteViewsFactory Exception >>>>>>>>>>>>>>>>>>> " + widgetId);
                    // Clearing the flag makes the next data-set change fetch again.
                    doNotReload = false;
                    if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_error));
                    }
                    break;
                case 10000:
                    Logger.i(TAG, "10000 StackViewRemoteViewsFactory Timeout Exception >>>>>>>>>>>>>>>>>>> " + widgetId);
                    doNotReload = false;
                    if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_timeout));
                    }
                    break;
            }
            // The layout built above, with its status text, replaces the widget's current views.
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, rv);
            return true;
        }
    }

}
