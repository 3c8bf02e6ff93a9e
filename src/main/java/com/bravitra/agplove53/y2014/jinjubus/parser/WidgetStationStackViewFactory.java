/*
 * Supplies the rows of a per-widget stack list of bus arrivals for one stop, and rebuilds the
 * widget's outer frame when a background load ends. A data-change request with the reload flag
 * cleared runs callStationRealThread, which clears routeList and queues reloadTask on a
 * single-thread executor. The task reads per-widget settings, fills routeList through the parser
 * and posts message 10 on success or 1000 on an exception. The handler callback redraws the frame
 * and, on success, sets doNotReload before asking the host to refresh the list. That refresh then
 * serves the loaded list through getCount and getViewAt without fetching again.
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
import com.bravitra.agplove53.y2014.jinjubus.WidgetStationStackView;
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
 * Each instance serves one widget id; the fields below are shared between the binder calls, the
 * executor thread and the handler's thread.
 */
class WidgetStationStackViewFactory implements
        RemoteViewsService.RemoteViewsFactory {
    
    /**
     * Tag passed to Logger in every log line here.
     */
    public static String TAG = "StackViewRemoteViewsFactory";
    
    /**
     * Read from the creating intent; stays INVALID_APPWIDGET_ID when the extra is missing, and the
     * handler then skips the refresh request and the empty-view text.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Used for resources, preferences, database helpers and building intents, from the binder,
     * executor and handler threads alike.
     */
    private Context context = null;
    
    /**
     * Null means nothing is loaded yet or a reload is running, which getCount reports as zero rows
     * and getViewAt answers with null.
     */
    private ArrayList<BusInfo> routeList = null;
    
    String label;

    /**
     * Names longer than this are cut: a 12-character name becomes its first 9 characters plus
     * "..", 11 in all, while a 10-character name is kept whole.
     */
    int maxNameLength = 10;
    /**
     * Kept one below the limit so a cut name plus ".." is one character longer than the limit.
     */
    int truncatedNameLength = maxNameLength - 1;

    /**
     * Both colors are overwritten by reloadTask from the per-widget settings; contentColor paints
     * each row's background in getViewAt.
     */
    int titleColor = 0;
    int contentColor = 0;
    
    /**
     * Set by the success handler just before it triggers a list refresh, so the next
     * onDataSetChanged uses the list already loaded instead of fetching again; that call clears
     * it.
     */
    private boolean doNotReload;

    /**
     * One worker thread runs queued reloads one at a time in submission order, so two reloads
     * never overlap.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public WidgetStationStackViewFactory(Context context, Intent intent) {
        Logger.info(TAG, "StackViewRemoteViewsFactory StackViewRemoteViewsFactory ");
        this.context = context;
        // The widget id keys every preference lookup and every intent built here.
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "StackViewRemoteViewsFactory onCreate ");
        // Starts empty so the host sees zero rows until the first load completes.
        routeList = null;
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "StackViewRemoteViewsFactory onDestroy ");
        ((ExecutorService) executor).shutdown();
    }

    @Override
    public int getCount() {
        Logger.info(TAG, "StackViewRemoteViewsFactory getCount ");
        // Null is reported as zero rows rather than failing while a reload is in progress.
        if(routeList == null){
            return 0;
        } else {
            return routeList.size();
        }
    }
    
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = null;
        
        // Guards against a stale position after routeList was cleared or replaced with a shorter
        // list.
        if(routeList == null || position < 0 || position >= routeList.size()){
           return null;
        }

        // Each row is a fresh view from the item layout; the background comes from the content
        // color loaded by the last reload.
        rv  = new RemoteViews(context.getPackageName(), R.layout.activity_widget_station_stackview_listview_item);
        rv.setInt(R.id.RL, "setBackgroundColor", contentColor);
        
        rv.setTextViewText(R.id.tvRouteNumber, routeList.get(position).getRouteNumber());
        // The route type picks the route number's text color through CommonUtil, parsed as a color
        // string.
        rv.setInt(R.id.tvRouteNumber, "setTextColor", 
               Color.parseColor(CommonUtil.getRouteTypeColor(routeList.get(position).getRouteType())));
        
        rv.setTextViewText(R.id.tvRouteNumberSub, routeList.get(position).getRouteNumberSub());
        
        String tvArrivalTime1 = "";
        String tvCurrentPosition1 = "";
        String tvRemainSeatCnt1 = "";
        String tvRouteCategory1 = "";
        String tvIsLast1 = "";
        
        String tvArrivalTime2 = "";
        String tvCurrentPosition2 = "";
        String tvRemainSeatCnt2 = "";
        String tvRouteCategory2 = "";
        String tvIsLast2 = "";
        String tvStationName = "";
        
        // The region code chooses how the two arrival slots are filled; slot 1 and slot 2 are the
        // first and second approaching buses.
        switch(routeList.get(position).getRegion()){
            case "001" :
               // In this region isLast "-1" shows the waiting-at-start message and "-2" the
               // service-ended message; both leave the arrival time empty, which later greys the
               // position text.
               if("-1".equals(routeList.get(position).getIsLast1())){
                   tvCurrentPosition1 = context.getResources().getString(R.string.msg_route_start_stand_by); 
               } else if("-2".equals(routeList.get(position).getIsLast1())){
                   tvCurrentPosition1 = context.getResources().getString(R.string.msg_route_end);
               } else {
                   if(TextUtils.isEmpty(routeList.get(position).getStationName1())){
                       
                   } else {
                       
                   }
                   if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition1())){
                       
                   } else {
                       // The position text is the value followed by the place-before string, so a
                       // value of "3" reads as 3 plus that suffix.
                       tvCurrentPosition1 = routeList.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before);
                   }
                   // The raw arrival value is passed to CommonUtil.parserSecondtoTime for display.
                   tvArrivalTime1 = CommonUtil.parserSecondtoTime(routeList.get(position).getArrivalTime1());                
               }
               
               if("-1".equals(routeList.get(position).getIsLast2())){
                   tvCurrentPosition2 = context.getResources().getString(R.string.msg_route_start_stand_by); 
               } else if("-2".equals(routeList.get(position).getIsLast2())){
                   tvCurrentPosition2 = context.getResources().getString(R.string.msg_route_end);
               } else {
                   if(TextUtils.isEmpty(routeList.get(position).getStationName2())){
                       
                   } else {
                       
                   }
                   if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition2())){
                       
                   } else {
                       tvCurrentPosition2 = routeList.get(position).getCurrentPosition2() + context.getResources().getString(R.string.msg_place_before);
                   }
                   tvArrivalTime2 = CommonUtil.parserSecondtoTime(routeList.get(position).getArrivalTime2());
               }
            break;
            case "002" :
                // This region has no start or end status; an empty position means no arrival info,
                // and otherwise the arrival value is shown with the minute suffix appended as is.
                if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition1())){
                   tvCurrentPosition1 = context.getResources().getString(R.string.msg_arrive_no_info);  
                } else {
                    if(TextUtils.isEmpty(routeList.get(position).getStationName1())){
                        
                    } else {
                        
                    }
                    if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition1())){
                        
                    } else {
                        tvCurrentPosition1 = routeList.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before);
                    }
                   tvArrivalTime1 = routeList.get(position).getArrivalTime1() + context.getResources().getString(R.string.msg_minute);
                }
                
                if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition2())){
                    tvCurrentPosition2 = context.getResources().getString(R.string.msg_arrive_no_info);  
                 } else {
                     if(TextUtils.isEmpty(routeList.get(position).getStationName2())){
                         
                     } else {
                         
                     }
                     if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition2())){
                         
                     } else {
                         tvCurrentPosition2 = routeList.get(position).getCurrentPosition2() + context.getResources().getString(R.string.msg_place_before);
                     }
                    tvArrivalTime2 = routeList.get(position).getArrivalTime2() + context.getResources().getString(R.string.msg_minute);
                 }
            break;
            case "003" :
                // this region shows its arrival time in the second slot
                if(TextUtils.isEmpty(routeList.get(position).getArrivalTime1())){
                    tvCurrentPosition1 = context.getResources().getString(R.string.msg_arrive_no_info);  
                 } else {
                    String sName = routeList.get(position).getStationName1();
                    if(TextUtils.isEmpty(sName)){
                        
                    } else {
                        // This region allows 15 characters before cutting, so a 20-character stop
                        // name becomes its first 14 characters plus "..".
                        tvCurrentPosition1 = sName.length() > (maxNameLength + 5) ? sName.substring(0, truncatedNameLength + 5) + ".." : sName;
                    }
                    tvArrivalTime2 = routeList.get(position).getArrivalTime1();
                 }
            break;
            default :
                // The default branch also puts its arrival time in slot 2 and leaves slot 2's
                // position empty.
                if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition1())){
                    tvCurrentPosition1 = context.getResources().getString(R.string.msg_arrive_no_info);  
                 } else {
                    String sName = routeList.get(position).getStationName1();
                    if(TextUtils.isEmpty(sName)){
                        
                    } else {
                        // The stop name in brackets is the first choice for the position text, cut
                        // to 9 characters plus ".." when longer than 10.
                        tvCurrentPosition1 = new StringBuilder().append("[ ").append(sName.length() > maxNameLength ? sName.substring(0, truncatedNameLength) + ".." : sName).toString();
                    }
                    if(TextUtils.isEmpty(routeList.get(position).getCurrentPosition1())){
                        
                    } else {
                        // A current position, when present, replaces the stop name text set just
                        // above.
                        tvCurrentPosition1 = "[ " + routeList.get(position).getCurrentPosition1() + context.getResources().getString(R.string.msg_place_before) + " ]";
                    }                    
                    tvArrivalTime2 = CommonUtil.parserSecondtoTime(routeList.get(position).getArrivalTime1());
                 }
            break; 
        }
        
        // The last-bus and low-floor markers apply to every region and show only when the flag is
        // exactly "1".
        if("1".equals(routeList.get(position).getIsLast1())){
            tvIsLast1 = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
        }
        
        if("1".equals(routeList.get(position).getIsLast2())){
            tvIsLast2 = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
        }
        
        if("1".equals(routeList.get(position).getRouteCategory1())){
            tvRouteCategory1 = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
        }
        
        if("1".equals(routeList.get(position).getRouteCategory2())){
            tvRouteCategory2 = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
        }
        
        // Empty seat counts leave the text blank; "-1" and "0" also show nothing, and any other
        // value such as "12" shows as "[12] ".
        if(TextUtils.isEmpty(routeList.get(position).getRemainSeatCnt1())){
            
        } else {
            switch(routeList.get(position).getRemainSeatCnt1()){
                case "-1" :
                case "0" :
                    tvRemainSeatCnt1 = "";
                break;
                default :
                    tvRemainSeatCnt1 = "[" + routeList.get(position).getRemainSeatCnt1() + "] ";
                break;
            }
        }
        
        if(TextUtils.isEmpty(routeList.get(position).getRemainSeatCnt2())){
            
        } else {
            switch(routeList.get(position).getRemainSeatCnt2()){
                case "-1" :
                case "0" :
                    tvRemainSeatCnt2 = "";
                break;
                default :
                    tvRemainSeatCnt2 = "[" + routeList.get(position).getRemainSeatCnt2() + "] ";
                break;
            }
        }
        
        // The route's destination name fills the station name line; null or empty shows blank,
        // longer than 10 characters is cut as above.
        tvStationName = routeList.get(position).getRouteDestName();
        
        if(TextUtils.isEmpty(tvStationName)){
            tvStationName = "";
        } else {
            tvStationName = tvStationName.length() > maxNameLength ? tvStationName.substring(0, truncatedNameLength) + ".." : tvStationName;
        }
        
        // All slots are written on every call, including empty strings, so nothing from an earlier
        // bind of this row is left behind.
        rv.setTextViewText(R.id.tvArrivalTime1, tvArrivalTime1);
        rv.setTextViewText(R.id.tvCurrentPosition1, tvCurrentPosition1);
        rv.setTextViewText(R.id.tvRemainSeat1, tvRemainSeatCnt1);
        rv.setTextViewText(R.id.tvRouteCategory1, tvRouteCategory1);
        rv.setTextViewText(R.id.tvIsLast1, tvIsLast1);
        
        rv.setTextViewText(R.id.tvArrivalTime2, tvArrivalTime2);
        rv.setTextViewText(R.id.tvCurrentPosition2, tvCurrentPosition2);
        rv.setTextViewText(R.id.tvRemainSeat2, tvRemainSeatCnt2);
        rv.setTextViewText(R.id.tvRouteCategory2, tvRouteCategory2);
        rv.setTextViewText(R.id.tvIsLast2, tvIsLast2);
        
        rv.setTextViewText(R.id.tvStationName, tvStationName);
        
        // Position text turns grey when its arrival text is empty and black otherwise; regions
        // that put arrival times in slot 2 key slot 1's color on slot 2's arrival.
        switch(routeList.get(position).getRegion()){
            case "001" :
                if("".equals(tvArrivalTime1))
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                else
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                
                if("".equals(tvArrivalTime2))
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                else
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
            break;
            case "002" :
                if("".equals(tvArrivalTime1))
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                else
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                
                if("".equals(tvArrivalTime2))
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#ffABABAB"));
                else
                    rv.setInt(R.id.tvCurrentPosition2, "setTextColor", Color.parseColor("#FF000000"));
            break;
            case "003" :
                if("".equals(tvArrivalTime2))
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                else
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));
                // falls through to default
            default :
                if("".equals(tvArrivalTime2))
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#ffABABAB"));
                else
                    rv.setInt(R.id.tvCurrentPosition1, "setTextColor", Color.parseColor("#FF000000"));       
            break;
        }
        
        // These extras travel with a row tap; the widget id lets the receiver tell which widget
        // was tapped.
        Bundle extras = new Bundle();
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        
        BusInfo info = routeList.get(position);
        
        // Every value falls back to an empty string, so the receiver gets an empty string rather
        // than null for a missing field.
        String regionBundle = TextUtils.isEmpty(info.getRegion()) ? "" : info.getRegion();
        String routeTypeBundle = TextUtils.isEmpty(info.getRouteType()) ? "" : info.getRouteType();
        String routeIdBundle = TextUtils.isEmpty(info.getRouteId()) ? "" : info.getRouteId();
        String routeIdSubBundle = TextUtils.isEmpty(info.getRouteIdSub()) ? "" : info.getRouteIdSub();
        String routeNumberBundle = TextUtils.isEmpty(info.getRouteNumber()) ? "" : info.getRouteNumber();
        String routeNumberSubBundle = TextUtils.isEmpty(info.getRouteNumberSub()) ? "" : info.getRouteNumberSub();
        String routeClassBundle = TextUtils.isEmpty(info.getRouteClass()) ? "" : info.getRouteClass();
        String routeDirectionBundle = TextUtils.isEmpty(info.getRouteDirection()) ? "" : info.getRouteDirection();
        String routeAreaBundle = TextUtils.isEmpty(info.getRouteArea()) ? "" : info.getRouteArea();
        String routeTempBundle = TextUtils.isEmpty(info.getRouteTemp()) ? "" : info.getRouteTemp();
        // Vehicle id and number come from the first approaching bus only.
        String vehicleIdBundle = TextUtils.isEmpty(info.getVehicleId1()) ? "" : info.getVehicleId1();
        String vehicleNumberBundle = TextUtils.isEmpty(info.getVehicleNumber1()) ? "" : info.getVehicleNumber1();
        String routeInfoBundle = TextUtils.isEmpty(info.getRouteInfo()) ? "" : info.getRouteInfo();
        
        extras.putString("REGION", regionBundle);
        extras.putString("ROUTE_TYPE", routeTypeBundle);
        extras.putString("ROUTE_ID", routeIdBundle);
        extras.putString("ROUTE_ID_SUB", routeIdSubBundle);
        extras.putString("ROUTE_NUMBER", routeNumberBundle);
        extras.putString("ROUTE_NUMBER_SUB", routeNumberSubBundle);
        extras.putString("ROUTE_CLASS", routeClassBundle);
        extras.putString("ROUTE_DIRECTION", routeDirectionBundle);
        extras.putString("ROUTE_AREA", routeAreaBundle);
        extras.putString("ROUTE_TEMP", routeTempBundle);
        extras.putString("VEHICLE_ID", vehicleIdBundle);
        extras.putString("VEHICLE_NUMBER", vehicleNumberBundle);
        extras.putString("ROUTE_INFO", routeInfoBundle);

        // A fill-in intent carries only the extras; the system merges it into the PendingIntent
        // template that the handler sets on the list, which supplies the target and action.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The whole row layout is the tap target.
        rv.setOnClickFillInIntent(R.id.RL, fillInIntent);
        
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        Logger.info(TAG, "StackViewRemoteViewsFactory getLoadingView ");
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        Logger.info(TAG, "StackViewRemoteViewsFactory getViewTypeCount ");
        // Every row uses the same item layout, so one view type is enough.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        Logger.info(TAG, "StackViewRemoteViewsFactory hasStableIds ");
        // Ids are stable only in that getItemId returns the position itself.
        return true;
    }

    /**
     * The host calls this on its refresh requests, including the one the success handler makes
     * after a load.
     */
    @Override
    public void onDataSetChanged() {
        Logger.info(TAG, appWidgetId + " ############################ StackViewRemoteViewsFactory onDataSetChanged mDoNotReload " + doNotReload);
        // Consuming the flag here keeps the refresh after a successful load from starting another
        // fetch, which would repeat forever.
        if (doNotReload) {
            doNotReload = false;
        } else {
            callStationRealThread();
        }
    }
    
    /**
     * Also the path a plain data-change request takes to fetch fresh data.
     */
    public void callStationRealThread() {
        Logger.info(TAG, "StackViewRemoteViewsFactory callStationRealThread ");
        // Clearing the list first makes the rows disappear until the new load is posted back.
        routeList = null;
        executor.execute(reloadTask);
    }
    
    /**
     * Runs on the executor thread, so its network and database work stays off the thread that
     * calls into this factory.
     */
    private Runnable reloadTask = new Runnable() {
        
        @Override
        public void run() {
            statusText = "";
            
            // Settings are stored per widget under keys ending in the widget id, for example
            // WIDGET_STATION_QR_ plus the id.
            SharedPreferences widgetSp = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
            
            String iRegion = widgetSp.getString("WIDGET_REGION_" + appWidgetId, "");
            String iStationId = widgetSp.getString("WIDGET_STATION_ID_" + appWidgetId, "");
            String iStationIdSub = widgetSp.getString("WIDGET_STATION_ID_SUB_" + appWidgetId, "");
            String iStationQr = widgetSp.getString("WIDGET_STATION_QR_" + appWidgetId, "");

            String iTitleColorStr = widgetSp.getString("WIDGET_TITLE_COLOR_" + appWidgetId, "");
            String iContentColorStr = widgetSp.getString("WIDGET_CONTENT_COLOR_" + appWidgetId, "");
            
            // A missing or malformed color string makes parseColor throw; the fallback "#00ffffff"
            // has zero alpha, so the color is fully transparent.
            try{
                titleColor = Color.parseColor(iTitleColorStr);
            } catch (Exception e){
                titleColor = Color.parseColor("#00ffffff");
            }
            
            try{
                contentColor = Color.parseColor(iContentColorStr);
            } catch (Exception e){
                contentColor = Color.parseColor("#00ffffff");
            }            
            
            Logger.info(TAG, "iContentColor " + contentColor);
            
            handler.post(new Runnable(){

                @Override
                public void run() {
                }
                
            });
            
            // Any exception below, from opening the databases or from the parser, is reported as
            // message 1000 instead of failing the task.
            try {
                // The helpers are kept in static fields of MainActivity, so the widget opens each
                // database only when its open flag is false.
                if(!MainActivity.isInfoOpen){
                    MainActivity.dbInfoHelper= new DbInfo(context);
                    MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
                }
                
                if(!MainActivity.isUserOpen){
                    MainActivity.dbUserHelper= new UserDbHelper(context);
                    MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
                }
                
                // The row list is built from the stored station QR value; a thrown exception
                // leaves routeList null.
                routeList = JinjuBusHtmlParser.jinjuStationRealHomepage(iStationQr);
                // Message 10 tells the handler the list is ready.
                handler.sendEmptyMessage(10);
            } catch (Exception e) {
                Logger.info(TAG, "mReloadTasks Exception");
                // Message 1000 reports the failure; any pending 10000 message is then removed so
                // the error text is not replaced by the timeout text.
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    };
    
    @Override
    public long getItemId(int position) {
        // The row's id is its position in the current list.
        return position;
    }
    String statusText = "";
    /**
     * Built without a Looper argument, this Handler runs its callback on the looper of the thread
     * that creates the factory.
     */
    Handler handler = new Handler(new WidgetMessageCallback());
    class WidgetMessageCallback implements Handler.Callback {

        /**
         * Rebuilds the whole widget frame on every message, because updateAppWidget below replaces
         * the previous view entirely.
         */
        @Override
        public boolean handleMessage(Message msg) {
            Logger.info(TAG, "StackViewRemoteViewsFactory handleMessage widgetId = " + appWidgetId);

            // The service intent's data is set to its own URI form so each widget id yields a
            // distinct intent and adapter.
            Intent svcIntent = new Intent(context,
                    WidgetStationStackViewService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId);
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.activity_widget_station_stackview);

            // Binds the list to the service keyed by this widget id, which in turn supplies a
            // factory's rows.
            rv.setRemoteAdapter(R.id.list, svcIntent);

            // The empty view shows while the list has no rows; its text is set per outcome below.
            rv.setEmptyView(R.id.list, R.id.empty_view);

            
            // Pending intent template for item clicks
            Intent clickIntent = new Intent(context,
                    WidgetStationStackView.class);
            clickIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST4");
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Row taps go to WidgetStationStackView as an ACTION_LIST4 broadcast; each row's
            // fill-in extras are merged into this template.
            PendingIntent clickPI = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.list, clickPI);
            
            // The reload and start intents share the widget id as request code with the template,
            // but their distinct actions and data keep the three PendingIntents apart.
            Intent reloadIntent = new Intent(context, WidgetStationStackView.class);
            reloadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD4");
            reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, appWidgetId, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ibReRoad, pendingIntent5);
            
            // Tapping the station title broadcasts ACTION_START4 for this widget.
            Intent startAppIntent = new Intent(context,
                    WidgetStationStackView.class);
            startAppIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START4");
            startAppIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startAppIntent.setData(Uri.parse(startAppIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent startAppPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tvStationTitle, startAppPendingIntent);
            
            
            // Settings are read again here for the frame; the colors become locals and the fields
            // set by reloadTask are left as they are.
            SharedPreferences widgetSp = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
            
            String iRegion = widgetSp.getString("WIDGET_REGION_" + appWidgetId, "");
            String iStationQr = widgetSp.getString("WIDGET_STATION_QR_" + appWidgetId, "");
            String iStationName = widgetSp.getString("WIDGET_STATION_NAME_" + appWidgetId, "");
            String iTitleColorStr = widgetSp.getString("WIDGET_TITLE_COLOR_" + appWidgetId, "");
            String iContentColorStr = widgetSp.getString("WIDGET_CONTENT_COLOR_" + appWidgetId, "");
            
            int iTitleColor = 0;
            int iContentColor = 0;
            // The title color paints both the reload button and the title; a bad or missing value
            // falls back to transparent.
            try{
                iTitleColor = Color.parseColor(iTitleColorStr);
            } catch (Exception e){
                iTitleColor = Color.parseColor("#00ffffff");
            }
            
            try{
                iContentColor = Color.parseColor(iContentColorStr);
            } catch (Exception e){
                iContentColor = Color.parseColor("#00ffffff");
            }            
            
            rv.setInt(R.id.ibReRoad, "setBackgroundColor", iTitleColor);
            rv.setInt(R.id.tvStationTitle, "setBackgroundColor", iTitleColor);
            // The title reads as the stop name followed by the region name and QR value in
            // brackets, e.g. name X, region name R and QR 123 give X[R123].
            rv.setTextViewText(R.id.tvStationTitle, iStationName + "[" + CommonUtil.getRegionName(iRegion) + (TextUtils.isEmpty(iStationQr) ? "" : iStationQr) + "]");
            // The progress indicator is hidden on every outcome.
            rv.setViewVisibility(R.id.pbWidget, View.GONE);
            
            // 10 is success, 1000 a load exception, 10000 a timeout; every other value still
            // updates the frame with no status text.
            switch (msg.what) {
                case 10:
                    Logger.info(TAG, "StackViewRemoteViewsFactory okok   >>>>>    widgetId : " + appWidgetId);
                    handler.removeMessages(10000);

                    // Set before notifying so the onDataSetChanged this triggers serves the new
                    // list rather than reloading.
                    doNotReload = true;
                    
                    if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
                        // The host then reads getCount and getViewAt again; the no-arrivals text
                        // shows only if the list came back empty.
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_arrive_no_info_widget));
                    }

                    break;
                // Clearing the flag makes the next data-change request fetch again.
                case 1000:
                    Logger.info(TAG, "1000 StackViewRemoteViewsFactory Exception >>>>>>>>>>>>>>>>>>> " + appWidgetId);
                    
                    doNotReload = false;
                    
                    if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_error));
                    }
                    
                    break;
                // A timeout also clears the flag, so the next refresh retries the fetch.
                case 10000:
                    Logger.info(TAG, "10000 StackViewRemoteViewsFactory Timeout Exception >>>>>>>>>>>>>>>>>>> " + appWidgetId);
                    
                    doNotReload = false;
                    
                    if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
                        rv.setTextViewText(R.id.empty_view, context.getString(R.string.msg_timeout));
                    }                    
                    
                    break;

                default:
                    break;
            }
            // Pushes the rebuilt frame for this widget in every case, after the status text is
            // chosen.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);

            return true;
        }
    }
}
