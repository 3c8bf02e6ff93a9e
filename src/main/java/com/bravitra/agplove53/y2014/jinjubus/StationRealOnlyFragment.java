/*
 * Displays live arrival estimates for the first two vehicles of one route at one stop and
 * refreshes them on a fixed period. onCreateView copies the host activity's BusInfo into string
 * fields. timerStart then schedules a tick that restarts CountdownTask, which drives the countdown
 * and progress bar, and starts a RealTimeThread that fetches data through a parser chosen by
 * region. The thread fills busInfos and reports to handler with codes 10, 100, 1000 or 10000, and
 * ResultCallback turns each code into row text. Pause and destroy stop the timer, the thread and
 * the countdown, and resume restarts them.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is itself the listener for pull-to-refresh, the floating refresh button and the
 * four tappable layouts, so onRefresh and onClick receive all of this screen's user input.
 */
public class StationRealOnlyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    ProgressBar loadingBar;
    NestedScrollView scrollView;
    FloatingActionButton refreshButton;
    SwipeRefreshLayout swipeRefresh;
    StickyListHeadersListView stationListView;
    /**
     * A single Toast is shared by every instance through this static field. Each handler reuses it
     * with setText and show instead of creating a new one, so a new message replaces the one on
     * screen.
     */
    public static Toast mToast;
    TextView stationNameView, stationQrView, stationAreaView, stationTypeView,
            routeNumberView, routeNumberSubView, routeCategoryView, routeAreaView, routeDestView,
            info11View, info12View, info13View, info14View, info15View,
            info21View, info22View, info23View, info24View, info25View, countView;
    ProgressBar topProgressBar;
    CountdownTask countTask;
    /**
     * RealTimeThread replaces the whole list after each successful fetch, and every reader uses
     * element 0 only. The list starts empty, so a tap before the first fetch shows noArrivalMsg.
     */
    ArrayList<BusInfo> busInfos = new ArrayList<BusInfo>();
    RealTimeThread realTimeThread;
    /**
     * Holds the text that message 100 shows. The fetch thread writes it, and so do case 10000 and
     * onPause/onDestroy. An empty value makes ResultCallback fall back to networkErrorMsg without
     * a toast.
     */
    String pendingError = "";
    /**
     * Every method that starts or stops the schedule cancels both refreshTask and refreshTimer and
     * sets them to null before creating new ones, so an old schedule cannot keep firing beside a
     * new one.
     */
    TimerTask refreshTask;
    Timer refreshTimer;
    public static String TAG = "StationRealOnly";

    /**
     * onCreateView sets each of these, turning a null or empty getter result into "". That keeps
     * switch(region) from receiving null, which would throw, and keeps "null" out of concatenated
     * text and intent extras.
     */
    String region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationTemp, stationOrder,
            routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass, routeDirection, routeArea, routeTemp;
    LinearLayout leftLayout, rightLayout;
    RelativeLayout leftRouteLayout, routeLayout;
    /**
     * These are loaded in onAttach, before any view exists, so every later handler can build text
     * without touching resources.
     */
    private String  networkCheckMsg, timeoutMsg, responseNoMsg, minuteMsg, beforeStationMsg, lastRouteMsg, lowFloorMsg
            , routeStandbyMsg, routeEndMsg, emptySeatMsg, aboutMsg, afterMsg, arrivalMsg, startMsg, noArrivalMsg
            , startStationMsg, networkErrorMsg;

    /**
     * Builds and returns a separate fragment that carries the int under the argument key "text".
     * The instance this is called on is not changed.
     */
    public StationRealOnlyFragment newInstance(int text) {
        Logger.i(TAG, "StationRealOnly newInstance >>>>> text : " + text);

        StationRealOnlyFragment n = new StationRealOnlyFragment();

        Bundle b = new Bundle();
        b.putInt("text", text);

        n.setArguments(b);

        return n;
    }

    /**
     * When detached, this returns the root view's context, or null if there is no view. When
     * attached, it returns the activity's application context. Any exception, for example from a
     * null getActivity(), is printed and null is returned. onCreateView calls a method on the
     * result without a null check, so it relies on the fragment being attached at that point.
     */
    @Override
    @Nullable
    public final Context getContext() {
        if ( isDetached() ) {
            if ( null == getView() ) {
                return null;
            } else {
                return getView().getContext();
            }
        } else {
            try {
                if ( null != getActivity().getApplicationContext()) {
                    return getActivity().getApplicationContext();
                } else {
                    return null;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }

    }



    @Override
    public void onAttach( @NonNull Context context ) {
        // The strings are read after super.onAttach because getString needs the host's resources.
        super.onAttach(context);

        Logger.i(TAG, "StationRealOnly_onAttach");

        networkCheckMsg =  getString(R.string.msg_network_check);
        timeoutMsg =  getString(R.string.msg_timeout);
        responseNoMsg =  getString(R.string.msg_data_response_no);
        minuteMsg =  getString(R.string.msg_minute);
        beforeStationMsg =  getString(R.string.msg_before_station);
        lastRouteMsg =  getString(R.string.msg_last_route);
        lowFloorMsg =  getString(R.string.msg_low_floor);
        routeStandbyMsg =  getString(R.string.msg_route_start_stand_by);
        routeEndMsg =  getString(R.string.msg_route_end);
        emptySeatMsg =  getString(R.string.msg_empty_seat);
        aboutMsg =  getString(R.string.msg_about);
        afterMsg =  getString(R.string.msg_after);
        arrivalMsg =  getString(R.string.msg_arrval);
        startMsg =  getString(R.string.msg_start);
        noArrivalMsg =  getString(R.string.msg_station_route_no_arrval);
        startStationMsg =  getString(R.string.msg_start_station);
        networkErrorMsg =  getString(R.string.msg_network_error_check_need);

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.i(TAG, "StationRealOnly_onCreateView");

        // The shared toast is created early with empty text, so click and error handlers can
        // simply reset its text and show it.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

        View v = inflater.inflate(R.layout.activity_station_real_only, container, false);

        swipeRefresh = v.findViewById(R.id.refresh_layout);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_green_dark
                , android.R.color.holo_orange_dark
                , android.R.color.holo_blue_dark
                , android.R.color.holo_red_dark);
        swipeRefresh.setOnRefreshListener(this);

        // The host must be StationRealOnlyMain, otherwise this cast throws. getInfo must return a
        // non-null BusInfo, because its getters are called directly.
        BusInfo info = ((StationRealOnlyMain) getActivity()).getInfo();

        // Example: a null or empty region becomes "", and "002" stays "002".
        region = TextUtils.isEmpty(info.getRegion()) ? "" : info.getRegion();
        stationId = TextUtils.isEmpty(info.getStationId()) ? "" : info.getStationId();
        stationIdSub = TextUtils.isEmpty(info.getStationIdSub()) ? "" : info.getStationIdSub();
        stationQr = TextUtils.isEmpty(info.getStationQr()) ? "" : info.getStationQr();
        stationName = TextUtils.isEmpty(info.getStationName()) ? "" : info.getStationName();
        stationArea = TextUtils.isEmpty(info.getStationArea()) ? "" : info.getStationArea();
        stationType = TextUtils.isEmpty(info.getStationType()) ? "" : info.getStationType();
        stationTemp = TextUtils.isEmpty(info.getStationTemp()) ? "" : info.getStationTemp();
        stationOrder = TextUtils.isEmpty(info.getStationOrder()) ? "" : info.getStationOrder();
        routeType = TextUtils.isEmpty(info.getRouteType()) ? "" : info.getRouteType();
        routeId = TextUtils.isEmpty(info.getRouteId()) ? "" : info.getRouteId();
        routeIdSub = TextUtils.isEmpty(info.getRouteIdSub()) ? "" : info.getRouteIdSub();
        routeNumber = TextUtils.isEmpty(info.getRouteNumber()) ? "" : info.getRouteNumber();
        routeNumberSub = TextUtils.isEmpty(info.getRouteNumberSub()) ? "" : info.getRouteNumberSub();
        routeClass = TextUtils.isEmpty(info.getRouteClass()) ? "" : info.getRouteClass();
        routeDirection = TextUtils.isEmpty(info.getRouteDirection()) ? "" : info.getRouteDirection();
        routeArea = TextUtils.isEmpty(info.getRouteArea()) ? "" : info.getRouteArea();
        routeTemp = TextUtils.isEmpty(info.getRouteTemp()) ? "" : info.getRouteTemp();

        stationNameView = v.findViewById(R.id.tvStationName);
        stationQrView = v.findViewById(R.id.tvStationQr);
        stationAreaView = v.findViewById(R.id.tvStationArea);
        stationTypeView = v.findViewById(R.id.tvStationType);
        routeNumberView = v.findViewById(R.id.tvRouteNumber);
        routeNumberSubView = v.findViewById(R.id.tvRouteNumberSub);
        routeCategoryView = v.findViewById(R.id.tvRouteCategory);
        routeAreaView = v.findViewById(R.id.tvRouteArea);
        routeDestView = v.findViewById(R.id.tvRouteDestName);

        // Each optional header piece carries its own separator only when it has a value. For
        // example, a stationArea of "X" gives "X " and an empty one gives "", so missing pieces
        // leave no stray spaces or empty brackets. routeType "R" gives "[" + the type name + "] ".
        String regionName = CommonUtil.getRegionName(region);
        String stationQrName = TextUtils.isEmpty(stationQr) ? "" : stationQr;
        String stationAreaName = TextUtils.isEmpty(stationArea) ? "" : stationArea + " ";
        String stationTypeName = TextUtils.isEmpty(stationType) ? "" : CommonUtil.getStationTypeName(stationType) + " ";
        String routeTypeName = TextUtils.isEmpty(routeType) ? "" : "[" + CommonUtil.getRouteTypeName(routeType) + "] ";
        String routeAreaName = TextUtils.isEmpty(routeArea) ? "" : " " + routeArea;

        stationNameView.setText(stationName);
        // Example: a regionName of "A" and a stationQr of "123" give "[ A123 ] ". With no QR the
        // result is "[ A ] ".
        stationQrView.setText("[ " + regionName + stationQrName + " ] ");
        stationAreaView.setText(stationAreaName);
        stationTypeView.setText(stationTypeName);
        routeNumberView.setText(routeNumber);
        // The colour string comes from CommonUtil for this route type and must be a form that
        // Color.parseColor accepts, or setting up the view fails.
        routeNumberView.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(routeType)));
        // The sub-number, category and destination fields are blanked. The header shows only the
        // route number, which is coloured by type, and the optional area.
        routeNumberSubView.setText("");
        routeCategoryView.setText("");
        routeAreaView.setText(routeAreaName);
        routeDestView.setText("");

        info11View = v.findViewById(R.id.tvInfo11);
        info12View = v.findViewById(R.id.tvInfo12);
        info13View = v.findViewById(R.id.tvInfo13);
        info14View = v.findViewById(R.id.tvInfo14);
        info15View = v.findViewById(R.id.tvInfo15);
        info21View = v.findViewById(R.id.tvInfo21);
        info22View = v.findViewById(R.id.tvInfo22);
        info23View = v.findViewById(R.id.tvInfo23);
        info24View = v.findViewById(R.id.tvInfo24);
        info25View = v.findViewById(R.id.tvInfo25);

        // Taps on these four layouts go to onClick. LLMain1 and LLMain2 open vehicle details for
        // rows one and two, and RL1 and RL2 open station and route screens.
        leftLayout = v.findViewById(R.id.LLMain1);
        leftLayout.setOnClickListener(this);
        rightLayout = v.findViewById(R.id.LLMain2);
        rightLayout.setOnClickListener(this);

        leftRouteLayout = v.findViewById(R.id.RL1);
        leftRouteLayout.setOnClickListener(this);
        routeLayout = v.findViewById(R.id.RL2);
        routeLayout.setOnClickListener(this);

        loadingBar = v.findViewById(R.id.pbLoading);
        scrollView = v.findViewById(R.id.svMain);
        countView =  v.findViewById(R.id.tvCount);
        // The refresh button is hidden when scrollY is greater than or equal to the old value
        // (down or unchanged) and shown when scrolling up. If anything throws, the button is shown
        // so it is not left hidden.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(  NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY ) {

                try {
                    if( scrollY >= oldScrollY ) {
                        Logger.i(TAG, "StationRealOnly.java | onScrollChanged (line 335) | = 스크롤 아래로 내려가는중. down");
                        refreshButton.hide();
                    } else {
                        Logger.i(TAG, "StationRealOnly.java | onScrollChanged (line 337) | = 스크롤 위로 올라가는중. up");
                        refreshButton.show();
                    }

                } catch ( Exception e ) {
                    e.printStackTrace();
                    refreshButton.show();
                }
            }

        });
        // refreshButton is assigned right after the listener is registered, and it is read only
        // when a later scroll event arrives.
        refreshButton = v.findViewById(R.id.ic_action_refresh);
        refreshButton.setOnClickListener(this);

        // The top progress bar comes from the activity's layout, not from this fragment's view.
        // CountdownTask checks it for null before use.
        topProgressBar = getActivity().findViewById(R.id.pd01);

        return v;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        // Saved keys are only logged before super runs. No state is restored from the bundle,
        // because onCreateView rebuilds everything from the host's BusInfo.
        if ( null != savedInstanceState ) {
            for ( String key : savedInstanceState.keySet() ) {
                Logger.v(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        Logger.i(TAG, "StationRealOnly_onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Any previous schedule is cleared before timerStart creates a new one. The first fetch
        // then runs about 100 ms after every resume, so returning to the screen brings fresh data.
        super.onResume();
        Logger.i(TAG, "StationRealOnly_onResume");
        if ( refreshTask != null ) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if ( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        timerStart();
    }

    @Override
    public void onPause() {
        // Stops periodic work while the screen is not visible: the timer, any running fetch and
        // the countdown. onResume starts them again.
        super.onPause();
        Logger.i(TAG, "StationRealOnly onPause");

        if ( refreshTask != null ) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if ( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        if ( realTimeThread != null && realTimeThread.isAlive() ) {
            // pendingError is cleared before the interrupt. If the interrupted fetch reports code
            // 100, the rows then show the generic networkErrorMsg instead of an earlier error's
            // text.
            pendingError = "";
            realTimeThread.interrupt();
        }
        // 카운트 업데이트하는 Task 취소
        if( countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING)
            countTask.cancel(true);

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.i(TAG, "StationRealOnly_onStop");
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        Logger.i(TAG, "StationRealOnly_onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        // Repeats the onPause teardown. Each step checks for null or a running state first, so
        // running it a second time after onPause does nothing extra.
        super.onDestroy();
        Logger.i(TAG, "StationRealOnly onDestroy");

        if ( refreshTask != null ) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if ( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        if ( realTimeThread != null && realTimeThread.isAlive() ) {
            pendingError = "";
            realTimeThread.interrupt();
        }
        // 카운트 업데이트하는 Task 취소
        if( countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING)
            countTask.cancel(true);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is turned off at once. RealTimeThread turns it back on when the fetch
        // starts, and ResultCallback turns it off when any message arrives.
        swipeRefresh.setRefreshing(false);
        timerStart();
    }

    /**
     * Called on the Timer's thread at every tick. A running countdown is cancelled first so only
     * one task updates countView and the progress bar.
     */
    public void callCountTask() {
        // 카운트 업데이트하는 Task 취소
        if( countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING)
            countTask.cancel(true);

        countTask = new CountdownTask();
        countTask.execute();
    }

    /**
     * The first run is after 100 ms, then every MainActivity.AUTO_RELOAD seconds; if it were 15,
     * ticks would come 15000 ms apart. A cancelled java.util.Timer cannot take new tasks, so each
     * restart builds both a fresh TimerTask and a fresh Timer.
     */
    public void timerStart() {
        if( refreshTask != null ) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if( refreshTimer != null ) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The countdown and the fetch are restarted together, so the countdown reaches its
                // end as the next tick fires.
                callCountTask();
                callRouteRealTimeThread();
            }
        };

        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 100, MainActivity.AUTO_RELOAD * 1000);
    }

    /**
     * Logs a Firebase Analytics select-content event for this route and stop before fetching. Any
     * failure there is only printed, so the fetch still starts.
     */
    public void callRouteRealTimeThread() {
        // Obtain the FirebaseAnalytics instance.
        try {
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, region);
            // Example: a routeId of "R1" and a stationId of "S9" give the item name "R1_S9", and
            // the region code goes in as the item id.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, routeId + "_" + stationId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "StationRealOnly");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.setUserProperty("region", region);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Interrupts a fetch still running from the previous tick before starting the next one.
        if ( realTimeThread != null && realTimeThread.isAlive() ) {
            realTimeThread.interrupt();
        }

        try {
            // The thread is always freshly constructed, so its state is NEW here. It is made a
            // daemon so it does not keep the process alive.
            realTimeThread = new RealTimeThread();
            // 스레드 상태가 NEW 일때만 시작한다.
            if ( realTimeThread.getState() == Thread.State.NEW ) {
                realTimeThread.setDaemon(true);
                realTimeThread.start();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            FirebaseCrash.log("StationRealOnly에서 callRouteRealTimeThread start시 오류 발생. = " + e.toString());
        }

    }

    /**
     * Runs on the handler's looper thread, so every view change for a fetch result happens here.
     * Messages that arrive after the fragment is removed are consumed and ignored, because the
     * views may no longer be usable. It always returns true to mark the message handled.
     */
    class ResultCallback implements Handler.Callback {

        @Override
        public boolean handleMessage( Message msg ) {
            if ( !isAdded() ) {
                return true;
            }

            // Every message code hides the loading bar and the swipe spinner, including the
            // timeout code 10000.
            if ( loadingBar.getVisibility() == View.VISIBLE ) {
                loadingBar.setVisibility(View.GONE);
            }

            swipeRefresh.setRefreshing(false);

            switch ( msg.what ) {
                case 10:
                    // Data has arrived, so any queued timeout message is removed and cannot
                    // interrupt a later fetch.
                    handler.removeMessages(10000);
                    Logger.i(TAG, "_arrayList.size() " + busInfos.size());
                    if ( busInfos.size() > 0 ) {
                        // Only the first element is used. It carries both vehicles, in fields
                        // ending in 1 and 2.
                        BusInfo info = busInfos.get(0);
                        Logger.i(TAG, info.toString());

                        String infoMsg12 = "";

                        // 두 번째 차량 정보
                        String arrivalTime2nd = "";
                        String currentPosition2nd = "";
                        String plateNo2nd = "";
                        String arrivalMinute2nd = "";
                        String stationName2nd;

                        switch ( region ) {
                            // For region "001", an isLast value of "-1" means standby and "-2"
                            // means end of service, and both grey the row. For the second vehicle
                            // the standby or end text goes into plateNo2nd, so it appears on the
                            // plate line.
                            case "001":
                                if ( "-1".equals(info.getIsLast1()) ) {
                                    info12View.setTextColor(Color.parseColor("#FFABABAB"));
                                    infoMsg12 = routeStandbyMsg;
                                } else if ( "-2".equals(info.getIsLast1()) ) {
                                    info12View.setTextColor(Color.parseColor("#FFABABAB"));
                                    infoMsg12 = routeEndMsg;
                                } else {
                                    info12View.setTextColor(Color.parseColor("#FF000000"));

                                    String currentStation = info.getStationName1();         // 2:  차량있는 장소
                                    String predictTime = info.getCurrentPosition1();        // 3:  도착 몇분 전 입니다.
                                    String predictTime2nd = info.getArrivalTime1();// 4:  도착정보에 sec
                                    String predictTimeMin = CommonUtil.parserSecondtoTime(predictTime2nd);// *: sec to min
                                    String vehicleNo = info.getVehicleNumber1();            // 5:  차량번호
                                    String parserSecondToMinute = CommonUtil.parserSecondToMinute(info.getArrivalTime1());
                                }

                                if ( "-1".equals(info.getIsLast2()) ) {
                                    info22View.setTextColor(Color.parseColor("#FFABABAB"));
                                    stationName2nd = "";
                                    currentPosition2nd = "";
                                    arrivalTime2nd = "";
                                    plateNo2nd = routeStandbyMsg;
                                    arrivalMinute2nd = "";
                                } else if ( "-2".equals(info.getIsLast2()) ) {
                                    info22View.setTextColor(Color.parseColor("#FFABABAB"));
                                    stationName2nd = "";
                                    currentPosition2nd = "";
                                    arrivalTime2nd = "";
                                    plateNo2nd = routeEndMsg;
                                    arrivalMinute2nd = "";
                                } else {
                                    info22View.setTextColor(Color.parseColor("#FF000000"));

                                    stationName2nd = info.getStationName2();         // 2:  차량있는 장소
                                    currentPosition2nd = info.getCurrentPosition2();        // 3:  도착 몇분 전 입니다.
                                    // In this region arrival values are seconds.
                                    // parserSecondtoTime gives the display text, and
                                    // parserSecondToMinute gives the minute value that later goes
                                    // to addMinuteToTime.
                                    arrivalTime2nd = CommonUtil.parserSecondtoTime(info.getArrivalTime2());// *: sec to min
                                    plateNo2nd = info.getVehicleNumber2();            // 5:  차량번호
                                    arrivalMinute2nd = CommonUtil.parserSecondToMinute(info.getArrivalTime2());
                                }
                                break;
                            case "002":
                                // For region "002", arrival values are used as minutes directly.
                                // For example, "7" becomes "7" followed by minuteMsg. An empty
                                // second arrival puts noArrivalMsg on the plate line and leaves
                                // the other second-row values empty.
                                if ( TextUtils.isEmpty(busInfos.get(0).getArrivalTime1()) ) {
                                    infoMsg12 = noArrivalMsg;
                                } else {
                                    info12View.setTextColor(Color.parseColor("#FF000000"));

                                    String currentStation = info.getStationName1();         // 2:  차량있는 장소
                                    String predictTime = info.getCurrentPosition1();        // 3:  도착 몇분 전 입니다.
                                    String predictTimeMin = TextUtils.isEmpty(info.getArrivalTime1()) ? "" : info.getArrivalTime1() + minuteMsg;// *: min to min
                                    String vehicleNo = info.getVehicleNumber1();            // 5:  차량번호
                                    String parserSecondToMinute = info.getArrivalTime1();

                                    infoMsg12 = predictTimeMin;// 실시간 버스 남은시간
                                }

                                if ( TextUtils.isEmpty(busInfos.get(0).getArrivalTime2()) ) {
                                    stationName2nd = "";
                                    currentPosition2nd = "";
                                    arrivalTime2nd = "";
                                    plateNo2nd = noArrivalMsg;
                                    arrivalMinute2nd = "";
                                } else {
                                    info22View.setTextColor(Color.parseColor("#FF000000"));

                                    stationName2nd = info.getStationName2();         // 2:  차량있는 장소
                                    currentPosition2nd = info.getCurrentPosition2();        // 3:  도착 몇분 전 입니다.
                                    arrivalTime2nd = TextUtils.isEmpty(info.getArrivalTime2()) ? "" : info.getArrivalTime2() + minuteMsg;// *: min to min
                                    plateNo2nd = info.getVehicleNumber2();            // 5:  차량번호
                                    // The raw minute string is kept for addMinuteToTime, which
                                    // turns it into a predicted clock time.
                                    arrivalMinute2nd = info.getArrivalTime2();
                                }
                                break;
                            case "003":
                                // For region "003", a currentPosition1 of "-1" means the bus is
                                // waiting at the start station, and row one is greyed. The case
                                // then falls through to default, so all second-vehicle values stay
                                // empty.
                                if ( "-1".equals(info.getCurrentPosition1()) ) {
                                    info12View.setTextColor(Color.parseColor("#FFABABAB"));

                                    String stationName = info.getStationName1();
                                    String arrivalMsg = info.getArrivalTime1();

                                    infoMsg12 = startStationMsg + " " + routeStandbyMsg;

                                } else {
                                    info12View.setTextColor(Color.parseColor("#FF000000"));
                                    String currentStation = info.getStationName1();     // 2:  차량있는 장소
                                    String currentPosition = info.getCurrentPosition1();// 3:  도착 몇분 전 입니다.
                                    String predictTime = info.getArrivalTime1();        // 4:  도착정보에 분
                                    String predictTimeMin = "";

                                    // Spaces are stripped, each run of digits followed by the
                                    // pattern's unit character is matched, and the digits of the
                                    // last match are kept. For example, "12" plus the unit gives
                                    // "12".
                                    String input = predictTime.replace(" ", "");

                                    String REGEX = "[0-9]+분";
                                    Pattern p = Pattern.compile(REGEX);
                                    Matcher m = p.matcher(input);
                                    while ( m.find() ) {
                                        predictTimeMin = m.group().replace("분", "");
                                    }
                                }

                                info22View.setTextColor(Color.parseColor("#FF000000"));
                                // falls through
                            default:
                                // Any region not listed above gets no second-vehicle values, so
                                // row two's arrival and position lines stay blank.
                                stationName2nd = "";
                                break;
                        }

                        // Row one is set back to black after the region branch, so the grey chosen
                        // above does not carry into the text set below.
                        info12View.setTextColor(Color.parseColor("#FF000000"));

                        // 첫 번째 차량 정보
                        String stationName1st = info.getStationName1();
                        String pos1st = info.getCurrentPosition1();
                        String arrivalTime1st = CommonUtil.parserSecondtoTime(info.getArrivalTime1());
                        String plateNo1st = info.getVehicleNumber1();
                        String arrivalMinute1st = CommonUtil.parserSecondToMinute(info.getArrivalTime1());

                        String seatCnt1st = "";
                        String seatCnt2nd = "";
                        String predictTime2min = "";
                        String predictTime2nd = "";
                        String lastBusMsg1st = "";
                        String lastBusMsg2nd = "";
                        String lowFloorMsg1st = "";
                        String lowFloorMsg2nd = "";

                        // An empty or null count is skipped before the switch, which would throw
                        // on null. "0" and "-1" show nothing. Any other value, for example "12",
                        // gives "[ " + emptySeatMsg + " : 12 ] ".
                        if ( !TextUtils.isEmpty(info.getRemainSeatCnt1()) ) {
                            switch ( info.getRemainSeatCnt1() ) {
                                case "0":seatCnt1st = "";break;
                                case "-1":seatCnt1st = "";break;
                                default:seatCnt1st = "[ " + emptySeatMsg + " : " + info.getRemainSeatCnt1() + " ] "; break;
                            }
                        }

                        if ( !TextUtils.isEmpty(info.getRemainSeatCnt2()) ) {
                            switch ( info.getRemainSeatCnt2() ) {
                                case "0":seatCnt2nd = "";break;
                                case "-1":seatCnt2nd = "";break;
                                default:seatCnt2nd = "[ " + emptySeatMsg + " : " + info.getRemainSeatCnt2() + " ] "; break;
                            }
                        }

                        // A flag value of exactly "1" adds the last-bus tag or the low-floor tag.
                        // Any other value, including null, adds nothing.
                        lastBusMsg1st = "1".equals(info.getIsLast1()) ? "[ " + lastRouteMsg + " ] " : "";
                        lastBusMsg2nd = "1".equals(info.getIsLast2()) ? "[ " + lastRouteMsg + " ] " : "";

                        // 1:  저상버스
                        lowFloorMsg1st = "1".equals(info.getRouteCategory1()) ? "[ " + lowFloorMsg + " ] " : "";
                        lowFloorMsg2nd = "1".equals(info.getRouteCategory2()) ? "[ " + lowFloorMsg + " ] " : "";

                        // addMinuteToTime turns the minute value into a predicted time. It is
                        // wrapped in brackets only when non-empty, so a missing value leaves no
                        // empty brackets.
                        predictTime2min = CommonUtil.addMinuteToTime(arrivalMinute1st);
                        predictTime2nd = CommonUtil.addMinuteToTime(arrivalMinute2nd);

                        String predictTime2minStr = TextUtils.isEmpty(predictTime2min) ? "" : " [ " + predictTime2min + " ] ";
                        String predictTime2ndStr = TextUtils.isEmpty(predictTime2nd) ? "" : " [ " + predictTime2nd + " ] ";

                        // Example: a position of "3" and a station of "Y" give "3" +
                        // beforeStationMsg + " " + "\n[ Y ] ". Each empty part is dropped, and
                        // startMsg is appended only when something remains.
                        String pos1stStr = (TextUtils.isEmpty(pos1st) ? "" : pos1st + beforeStationMsg + " ")
                                + (TextUtils.isEmpty(stationName1st) ? "" : "\n[ " + stationName1st + " ] ");
                        String pos2ndStr = (TextUtils.isEmpty(currentPosition2nd) ? "" : currentPosition2nd + beforeStationMsg + " ")
                                + (TextUtils.isEmpty(stationName2nd) ? "" : "\n[ " + stationName2nd + " ] ");

                        // The arrival line stays empty when there is no arrival time, so standby
                        // and no-arrival rows show no "about … after" sentence.
                        info12View.setText(TextUtils.isEmpty(arrivalTime1st) ? "" : aboutMsg + " " + arrivalTime1st + " " + afterMsg + " " + predictTime2minStr + " " + arrivalMsg);
                        info13View.setText(TextUtils.isEmpty(pos1stStr) ? "" : pos1stStr + startMsg);
                        info14View.setText(plateNo1st);
                        // Tags are joined in a fixed order: seats, then last bus, then low floor.
                        // Any of them may be empty.
                        info15View.setText(seatCnt1st.concat(lastBusMsg1st).concat(lowFloorMsg1st));

                        info22View.setText(TextUtils.isEmpty(arrivalTime2nd) ? "" : aboutMsg + " " + arrivalTime2nd + " " + afterMsg + " " + predictTime2ndStr + " " + arrivalMsg);
                        info23View.setText(TextUtils.isEmpty(pos2ndStr) ? "" : pos2ndStr + startMsg);
                        info24View.setText(plateNo2nd);
                        info25View.setText(seatCnt2nd.concat(lastBusMsg2nd).concat(lowFloorMsg2nd));

                    } else {
                        // With an empty list, both rows show a grey noArrivalMsg and their detail
                        // lines are cleared.
                        info12View.setTextColor(Color.parseColor("#ffABABAB"));
                        info12View.setText(noArrivalMsg);
                        info13View.setText("");
                        info14View.setText("");
                        info15View.setText("");
                        info22View.setTextColor(Color.parseColor("#ffABABAB"));
                        info22View.setText(noArrivalMsg);
                        info23View.setText("");
                        info24View.setText("");
                        info25View.setText("");

                    }
                    break;
                case 100:
                    // Code 100 is an error the thread could name. Both rows turn red and are
                    // cleared. An empty pendingError shows networkErrorMsg with no toast.
                    // Otherwise the text is shown on both rows and also as a toast.
                    Logger.i(TAG, "InterruptedException cancel timeout " + pendingError);

                    info12View.setTextColor(Color.parseColor("#FFFF0000"));
                    info22View.setTextColor(Color.parseColor("#FFFF0000"));

                    info12View.setText("");
                    info13View.setText("");
                    info14View.setText("");
                    info15View.setText("");
                    info22View.setText("");
                    info23View.setText("");
                    info24View.setText("");
                    info25View.setText("");

                    if ( TextUtils.isEmpty(pendingError) ) {
                        info12View.setText(networkErrorMsg);
                        info22View.setText(networkErrorMsg);
                    } else {
                        // getContext may be null here when detached without a view. The toast is
                        // then skipped, but the row text is still set.
                        if ( getContext() != null ) {
                            if ( mToast == null ) {
                                mToast = Toast.makeText(getContext(), pendingError, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(pendingError);
                            }
                            mToast.show();
                        }

                        info12View.setText(pendingError);
                        info22View.setText(pendingError);
                    }
                    break;
                case 1000:
                    // Code 1000 is any failure outside the named cases. It shows the generic
                    // network message on both rows and as a toast, and interrupts the fetch if it
                    // is still alive.
                    Logger.i(TAG, "Exception error ");

                    info12View.setTextColor(Color.parseColor("#FFFF0000"));
                    info22View.setTextColor(Color.parseColor("#FFFF0000"));

                    info12View.setText(networkErrorMsg);
                    info13View.setText("");
                    info14View.setText("");
                    info15View.setText("");
                    info22View.setText(networkErrorMsg);
                    info23View.setText("");
                    info24View.setText("");
                    info25View.setText("");

                    if ( realTimeThread != null && realTimeThread.isAlive() ) {
                        realTimeThread.interrupt();
                    }

                    if ( getContext() != null ) {
                        if ( mToast == null ) {
                            mToast = Toast.makeText(getContext(), networkErrorMsg, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(networkErrorMsg);
                        }
                        mToast.show();
                    }
                    break;
                case 10000:
                    // Acts only while a fetch is alive. It sets pendingError to timeoutMsg before
                    // the interrupt, so the thread's InterruptedException path reports code 100
                    // with the timeout text.
                    Logger.i(TAG, "timeout timeouttimeouttimeout");
                    if ( realTimeThread != null && realTimeThread.isAlive() ) {
                        pendingError = timeoutMsg;
                        realTimeThread.interrupt();
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment. The fetch
     * thread posts here, so all view work for results runs on that thread.
     */
    Handler handler = new Handler(new ResultCallback());

    /**
     * Each instance performs one fetch. callRouteRealTimeThread creates a new one on every tick,
     * because a Thread cannot be started twice.
     */
    private class RealTimeThread extends Thread {

        @Override
        public void run() {
            // Cleared so that an error from an earlier fetch is not reported for this one.
            pendingError = "";

            // The loading indicators are posted to the handler because views may only be touched
            // from the thread that created them.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    loadingBar.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(true);
                }
            });

            try {
                // The region code picks the source. "001" also needs stationOrder, "003" also
                // needs routeNumber, and every other region uses the Jinju page parser, keyed by
                // stationQr and routeId instead of stationId.
                switch ( region ) {
                    case "001":
                        busInfos = BusRouteParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrder);
                        break;
                    case "002":
                        busInfos = BusRouteParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
                        break;
                    case "003":
                        busInfos = BusRouteParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
                        break;
                    default:
                        busInfos = JinjuBusHtmlParser.jinjuStationRealOnlyHomepage(stationQr, routeId);
                        break;
                }

                // The result is posted only after busInfos has been replaced, so case 10 reads the
                // new list.
                handler.sendEmptyMessage(10);
            } catch ( InterruptedException e ) {
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch ( UnknownHostException e ) {
                Logger.i(TAG, "UnknownHostException");
                // Network failures are mapped to specific texts: an unknown host gives
                // networkCheckMsg, a socket timeout gives responseNoMsg, and an ErrorException is
                // looked up in ErrorMessages by its message. All of them report code 100, and
                // anything else reports 1000.
                pendingError = networkCheckMsg;
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch ( SocketTimeoutException e ) {
                Logger.i(TAG, "SocketTimeoutException");
                pendingError = responseNoMsg;
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch ( ErrorException e ) {
                Logger.i(TAG, "AAA " + ErrorMessages.getErrorMessage(e.getMessage()));
                pendingError = ErrorMessages.getErrorMessage(e.getMessage());
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
            } catch ( Exception e ) {
                Logger.i(TAG, "Exception");
                handler.sendEmptyMessage(1000);
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick( View v ) {

        // Handles the refresh button and the four layouts, choosing by view id.
        switch ( v.getId() ) {
            case R.id.ic_action_refresh:
                // Restarts the schedule, so a fetch and a fresh countdown begin about 100 ms
                // later.
                timerStart();
                break;
            case R.id.LLMain1:
                // Row one opens details only when the first vehicle has data. For "001", isLast1
                // must not be empty, "-1" or "-2". For "002", vehicleId1 must be present. For
                // "003", an arrival is needed and the position must not be "-1". Otherwise the
                // shared toast shows noArrivalMsg.
                if ( busInfos.size() > 0 ) {
                    Logger.i(TAG, busInfos.get(0).toString());

                    switch ( region ) {
                        case "001":
                            if ( TextUtils.isEmpty(busInfos.get(0).getIsLast1()) || "-1".equals(busInfos.get(0).getIsLast1()) || "-2".equals(busInfos.get(0).getIsLast1()) ) {
                                if ( mToast == null ) {
                                    mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(noArrivalMsg);
                                }
                                mToast.show();
                                return;
                            }
                            break;
                        case "002":
                            if ( TextUtils.isEmpty(busInfos.get(0).getVehicleId1()) ) {
                                if ( mToast == null ) {
                                    mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(noArrivalMsg);
                                }
                                mToast.show();
                                return;
                            }
                            break;
                        case "003":
                            if ( TextUtils.isEmpty(busInfos.get(0).getArrivalTime1()) || "-1".equals(busInfos.get(0).getCurrentPosition1()) ) {
                                if ( mToast == null ) {
                                    mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(noArrivalMsg);
                                }
                                mToast.show();
                                return;
                            }
                            break;
                    }

                    // Applies to every region, including those without a case above: a first
                    // vehicle with no current position cannot be opened.
                    if ( TextUtils.isEmpty(busInfos.get(0).getCurrentPosition1()) ) {
                        if ( mToast == null ) {
                            mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                        } else {
                            // The resource id given here is the same string that noArrivalMsg
                            // holds, so the toast text matches the other branches.
                            mToast.setText(R.string.msg_station_route_no_arrval);
                        }
                        mToast.show();
                        return;
                    }

                    // FLAG_ACTIVITY_NO_HISTORY keeps the dialog out of the back stack. CALL_TYPE
                    // "ONE" marks row one, and LLMain2 sends "TWO". The alarm and arrival flags
                    // are sent empty.
                    Intent intent = new Intent(getActivity(), com.bravitra.agplove53.y2014.jinjubus.StationRealDialog.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("CALL_CLASS", "ACTIVITY");
                    intent.putExtra("CALL_TYPE", "ONE");
                    intent.putExtra("REGION", region);
                    intent.putExtra("STATION_ID", stationId);
                    intent.putExtra("STATION_ID_SUB", stationIdSub);
                    intent.putExtra("STATION_QR", stationQr);
                    intent.putExtra("STATION_NAME", stationName);
                    intent.putExtra("STATION_AREA", stationArea);
                    intent.putExtra("STATION_TYPE", stationType);
                    intent.putExtra("STATION_TEMP", stationTemp);
                    intent.putExtra("STATION_ORD", stationOrder);
                    intent.putExtra("ROUTE_TYPE", routeType);
                    intent.putExtra("ROUTE_ID", routeId);
                    intent.putExtra("ROUTE_ID_SUB", routeIdSub);
                    intent.putExtra("ROUTE_NUMBER", routeNumber);
                    intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
                    intent.putExtra("ROUTE_CLASS", routeClass);
                    intent.putExtra("ROUTE_DIRECTION", routeDirection);
                    intent.putExtra("ROUTE_AREA", routeArea);
                    intent.putExtra("ROUTE_TEMP", routeTemp);
                    intent.putExtra("ALARM_TYPE_YN", "");
                    intent.putExtra("ARRIVAL_YN", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);

                } else {
                    if ( mToast == null ) {
                        mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(noArrivalMsg);
                    }
                    mToast.show();
                }

                break;
            case R.id.LLMain2:
                // Row two uses the same region checks on the second-vehicle fields. It has no
                // extra current-position check, so for a region without a case here any non-empty
                // list opens the dialog.
                if ( busInfos.size() > 0 ) {
                    Logger.i(TAG, busInfos.get(0).toString());

                    switch ( region ) {

                        case "001":
                            if ( TextUtils.isEmpty(busInfos.get(0).getIsLast2()) || "-1".equals(busInfos.get(0).getIsLast2()) || "-2".equals(busInfos.get(0).getIsLast2()) ) {
                                if ( mToast == null ) {
                                    mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(noArrivalMsg);
                                }
                                mToast.show();
                                return;
                            }
                            break;
                        case "002":
                            if ( TextUtils.isEmpty(busInfos.get(0).getVehicleId2()) ) {
                                if ( mToast == null ) {
                                    mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(noArrivalMsg);
                                }
                                mToast.show();
                                return;
                            }
                            break;
                        case "003":
                            if ( TextUtils.isEmpty(busInfos.get(0).getArrivalTime2()) ) {
                                if ( mToast == null ) {
                                    mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(noArrivalMsg);
                                }
                                mToast.show();
                                return;
                            }
                            break;
                    }

                    Intent intent = new Intent(getActivity(), com.bravitra.agplove53.y2014.jinjubus.StationRealDialog.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("CALL_CLASS", "ACTIVITY");
                    intent.putExtra("CALL_TYPE", "TWO");
                    intent.putExtra("REGION", region);
                    intent.putExtra("STATION_ID", stationId);
                    intent.putExtra("STATION_ID_SUB", stationIdSub);
                    intent.putExtra("STATION_QR", stationQr);
                    intent.putExtra("STATION_NAME", stationName);
                    intent.putExtra("STATION_AREA", stationArea);
                    intent.putExtra("STATION_TYPE", stationType);
                    intent.putExtra("STATION_TEMP", stationTemp);
                    intent.putExtra("STATION_ORD", stationOrder);
                    intent.putExtra("ROUTE_ID", routeId);
                    intent.putExtra("ROUTE_ID_SUB", routeIdSub);
                    intent.putExtra("ROUTE_NUMBER", routeNumber);
                    intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
                    intent.putExtra("ROUTE_CLASS", routeClass);
                    intent.putExtra("ROUTE_DIRECTION", routeDirection);
                    intent.putExtra("ROUTE_AREA", routeArea);
                    intent.putExtra("ROUTE_TYPE", routeType);
                    intent.putExtra("ROUTE_TEMP", routeTemp);
                    intent.putExtra("ALARM_TYPE_YN", "");
                    intent.putExtra("ARRIVAL_YN", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);

                } else {
                    if ( mToast == null ) {
                        mToast = Toast.makeText(getContext(), noArrivalMsg, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(noArrivalMsg);
                    }
                    mToast.show();
                }

                break;
            case R.id.RL1:
                // Opens the station screen with the station and route identity. The order, route
                // area and route temp extras are not passed here.
                Intent intent1st = new Intent(getActivity(), StationReal.class);
                intent1st.putExtra("REGION", region);
                intent1st.putExtra("STATION_ID", stationId);
                intent1st.putExtra("STATION_ID_SUB", stationIdSub);
                intent1st.putExtra("STATION_QR", stationQr);
                intent1st.putExtra("STATION_NAME", stationName);
                intent1st.putExtra("STATION_AREA", stationArea);
                intent1st.putExtra("STATION_TYPE", stationType);
                intent1st.putExtra("STATION_TEMP", stationTemp);
                intent1st.putExtra("ROUTE_TYPE", routeType);
                intent1st.putExtra("ROUTE_ID", routeId);
                intent1st.putExtra("ROUTE_ID_SUB", routeIdSub);
                intent1st.putExtra("ROUTE_NUMBER", routeNumber);
                intent1st.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
                intent1st.putExtra("ROUTE_CLASS", routeClass);
                intent1st.putExtra("ROUTE_DIRECTION", routeDirection);
                startActivity(intent1st);
                getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
            case R.id.RL2:
                Logger.i(TAG, "ic_action_directions");
                // Opens the route screen for this route, passing the station ids and QR along with
                // the route fields.
                Intent intent2nd = new Intent(getActivity(), RouteRealMain.class);
                intent2nd.putExtra("ROUTE_TYPE", routeType);
                intent2nd.putExtra("REGION", region);
                intent2nd.putExtra("ROUTE_ID", routeId);
                intent2nd.putExtra("ROUTE_ID_SUB", routeIdSub);
                intent2nd.putExtra("ROUTE_NUMBER", routeNumber);
                intent2nd.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
                intent2nd.putExtra("ROUTE_CLASS", routeClass);
                intent2nd.putExtra("ROUTE_DIRECTION", routeDirection);
                intent2nd.putExtra("ROUTE_AREA", routeArea);
                intent2nd.putExtra("ROUTE_TEMP", routeTemp);
                intent2nd.putExtra("STATION_ID", stationId);
                intent2nd.putExtra("STATION_ID_SUB", stationIdSub);
                intent2nd.putExtra("STATION_QR", stationQr);
                startActivity(intent2nd);
                getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
        }

    }

    /**
     * Counts one-second steps from 0 up to AUTO_RELOAD-1. The step index is published on the
     * calling side, and onProgressUpdate moves the top progress bar and the countdown number.
     */
    class CountdownTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Publishes 0 at once, so the display resets as soon as a new countdown starts.
            publishProgress(0);

        }

        @Override
        protected Boolean doInBackground( Integer... values ) {

            for ( int i = 0; i < MainActivity.AUTO_RELOAD; i++ ) {
                // Cancellation is checked once per step. SystemClock.sleep ignores interrupts, so
                // cancel(true) takes effect at the next check, within about a second.
                if ( isCancelled() ) {
                    return false;
                }
                publishProgress(i);
                SystemClock.sleep(1000);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate( Integer... values ) {
            super.onProgressUpdate(values);
            int progress = values[0];
            int max = MainActivity.AUTO_RELOAD - 1;
            // Example: with an AUTO_RELOAD of 15, max is 14, so step 7 gives 50 and step 14 gives
            // 100. AUTO_RELOAD must be greater than 1, because max is the divisor.
            int result = progress * 100 / max;
            Logger.i(TAG, "2018-07-06_오전 8:33_418=" + progress + " / " + max + " = " + result);

            // The isAdded and null checks guard against a task that outlives the fragment's views.
            if ( isAdded() && topProgressBar != null )
                topProgressBar.setProgress(result);

            // Remaining seconds equal AUTO_RELOAD minus the step. With 15 this runs from 15 at
            // step 0 down to 1 at the last step.
            int autoReload = MainActivity.AUTO_RELOAD - values[0];
            String value = String.valueOf(autoReload);

            if ( isAdded() && countView != null )
                countView.setText(value);
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            // Called only when the task was not cancelled. It logs completion and changes no
            // views.
            super.onPostExecute(result);
            Logger.i(TAG, "2018-07-06_오전 7:44_413=" + (result ? "완료" : "취소"));
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after cancel. It only logs, so
            // countView and the progress bar keep their last values until the next countdown
            // starts.
            super.onCancelled();
            Logger.i(TAG, "2018-07-06_오전 7:37_422=카운터 캔슬됨 callCountTask onCancelled");
        }
    }

}
