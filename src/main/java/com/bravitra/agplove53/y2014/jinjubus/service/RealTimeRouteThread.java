/*
 * Tracks one bus on one route toward one stop. It polls an arrival source on a background thread
 * and shows each result in an ongoing status-bar notification, with optional sound, vibration and
 * speech. The constructor reads preferences and intent extras, takes a partial wake lock and
 * starts text-to-speech; for alarm-clock calls it also arms a timer that ends the service after
 * the schedule timeout. callRouteRealTimeThread then starts polling, and stopTimer ends it. Each
 * round stores the parsed list in the shared field arrivalList and posts a code (10, 100 or 1000)
 * to callbackHandler, which reduces the first entry to display fields and a minute string.
 * showNotification maps that string to icon, text, sound, vibration and speech: non-negative
 * values count minutes, and -1, -3, -4 and -5 are the ended, message, fetch-failure and
 * other-error states.
 */
package com.bravitra.agplove53.y2014.jinjubus.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.StationRealDialog;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered with the TextToSpeech engine it creates, so onInit reports back here and decides
 * through bSpeech whether any announcement is ever spoken.
 */
public class RealTimeRouteThread implements TextToSpeech.OnInitListener {

    /**
     * These four flags are static but assigned in every constructor, so the preferences read by
     * the most recently built instance apply to all instances; any value other than "N" counts as
     * on.
     */
    static String sSoundEffectYn; // 사운드 이펙트 설정
    static String sSoundTtsYn; // TTS(이어폰) 설정
    static String sSoundTtsSpeakerYn; // TTS(스피커) 설정
    static String sVibrationYn; // 진동 설정
    public static String TAG = "AlarmClass";
    /**
     * Static and replaced by each constructor; every showNotification branch that shows a toast
     * reuses it through setText, so a newer message replaces an older one still on screen.
     */
    public static Toast mToast; // 토스트
    /**
     * Raw preference value in seconds; the constructor copies it into iReloadInterval only after
     * capping it at 60.
     */
    public static int AUTO_RELOAD = 60; // 자식쓰레드 실행 간격
    /**
     * Comes from the ALARM_SERVICE_CLASS_NAME extra and serves both as the notification id and as
     * the PendingIntent request code, so two instances with the same number overwrite each other's
     * notification and tap target.
     */
    int alarmServiceClassName = 0;

    private TextToSpeech speechEngine = null; // tts

    Context context;
    Intent intent;
    /**
     * Minutes: the alarm timer is scheduled at iScheduleTimeOut * 1000 * 60 ms, so the default 30
     * gives 1,800,000 ms.
     */
    int iScheduleTimeOut = 30; // 스케줄 타임 아웃
    /**
     * Seconds slept between polling rounds; the loop multiplies it by 1000, so 60 means one fetch
     * per minute.
     */
    int iReloadInterval = 60; // 자식쓰레드 실행 간격
    /**
     * Overwritten by the ALARM_TYPE extra in the constructor, so it becomes null when that extra
     * is missing; every check uses "Y".equals, so null behaves like "N".
     */
    String sAlarmTypeYn = "N"; // 알람시계서비스 호출구분

    /**
     * Replaced whole by the polling thread before it sends code 10; the handler then reads only
     * element 0.
     */
    ArrayList<BusInfo> arrivalList = new ArrayList<>(); // 파싱한 리스트
    PowerManager.WakeLock wakeLock = null; // 스레드 동작 중 CPU가 잠들지 않게 유지
    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that runs the
     * constructor; that thread must have one, and every handleMessage call, and thus every
     * showNotification from a polling result, runs there.
     */
    Handler callbackHandler = new Handler(new IncomingHandlerCallback()); // 해들러
    final Handler handler = new Handler();
    RouteRealTimeThread routeThread; // 스레드
    /**
     * Set true when a polling thread starts and cleared only by stopTimer; the loop checks it once
     * per round, after the sleep.
     */
    protected boolean mRunning; // 스레드 실행 여부
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    Timer timer;
    TimerTask timerTask;
    boolean[] flags;

    /**
     * Written by the polling thread on failures, by the alarm timer task and by the handler; the
     * -3 and -4 states show it as the notification body, and when it is empty they fall back to a
     * resource string.
     */
    String sMessage = "";// DOZE모드 체크 메시지, 예외처리 체크 메시지
    String sArrivalTime_Text = "";// 정보 파싱값을 화면용으로 별도 보관하여 가독성 높임
    String sArrivalTime_minute = "";// 정보 파싱값을 화면용으로 별도 보관하여 가독성 높임
    String sCurrentPosition = "";// 정보 파싱값을 화면용으로 별도 보관하여 가독성 높임
    String sCurrentStationName = "";// 정보 파싱값을 화면용으로 별도 보관하여 가독성 높임
    String sLastRouteTag = "";// 정보 파싱값을 화면용으로 별도 보관하여 가독성 높임
    String sLowFloorTag = "";// 정보 파싱값을 화면용으로 별도 보관하여 가독성 높임
    String sSeatTag = "";// 정보 파싱값을 화면용으로 별도 보관하여 가독성 높임
    /**
     * Shown in brackets in the notification title; set only where a vehicle is locked, so for
     * region "003" it stays empty.
     */
    String sVehicleNumber = "";// 파싱한 버스번호
    /**
     * For regions "001", "002" and the default region it holds the vehicle id of the tracked bus,
     * fixed on the first successful round. For "003" it holds the slot-1 position string instead,
     * which is compared numerically later.
     */
    String sVehicleId = "";// 파싱한 차량아이디
    /**
     * While true, the next successful round locks onto the bus in the chosen slot instead of
     * checking that it is still the same bus; in alarm mode showNotification sets it back to true
     * after every notification.
     */
    boolean bFirstRun = true;// 처음 실행인지 여부
    /**
     * Compared with each new minute value to skip notifications that would repeat the previous
     * one; "9999" differs from the first real value, so the first result is always shown, and the
     * error codes reset it to "9999" so the first success after an error is shown too.
     */
    String sLastArrivalMinute = "9999"; // 직전 조회시간(분단위), 최초는 임의값 설정하여 shownotification호출하게 함
    String sLastPosition = "9999"; // 직전 조회위치, 최초는 임의값 설정하여 shownotification호출하게 함
    boolean bPositionTag = true; // 위치 표기용 변수
    /**
     * False until onInit succeeds with Korean available; every speak call checks it, so
     * announcements before initialisation finishes are silently dropped.
     */
    boolean bSpeech = false;// ttsReady

    /*인텐트로 전달받은 정류장/노선 정보*/
    String callType;
    String region;
    String stationId;
    String stationIdSub;
    String stationQr;
    String stationName;
    String stationArea;
    String stationType;
    String stationOrd;
    String stationTemp;
    String routeType;
    String routeId;
    String routeIdSub;
    String routeNumber;
    String routeNumberSub;
    String routeClass;
    String routeDirection;
    String routeArea;
    String routeTemp;
    String scheduleTemp;

    /**
     * Must run on a thread with a Looper, because callbackHandler is created during field
     * initialisation. It reads settings and extras but does not start polling;
     * callRouteRealTimeThread does that.
     */
    public RealTimeRouteThread(Context context, Intent intent){
        Logger.info(TAG, this.getClass().getSimpleName() + ".java_AlarmThread(109) : : context.getClass().getSimpleName() : " + context.getClass().getSimpleName());

        // Opens the shared database helpers held in MainActivity's static fields only when they
        // are not open yet, so a running activity's connections are reused rather than replaced.
        if(!MainActivity.isInfoOpen){
            MainActivity.dbInfoHelper = new DbInfo(context);
            MainActivity.isInfoOpen   = MainActivity.dbInfoHelper.dbOpen();
        }

        if(!MainActivity.isUserOpen){
            MainActivity.dbUserHelper = new UserDbHelper(context);
            MainActivity.isUserOpen   = MainActivity.dbUserHelper.dbOpen();
        }

        this.context = context;
        this.intent  = intent;

        // Engine setup is asynchronous: onInit runs later and sets bSpeech, so a notification
        // produced before then has no speech.
        speechEngine = new TextToSpeech(this.context, this);  // tts 객체 생성전 생성자로 this.context등 넘겨주어야함!

        // Uses the application context so the static toast does not hold on to the calling
        // component.
        mToast = Toast.makeText(this.context.getApplicationContext(), "", Toast.LENGTH_SHORT);

        // wakeLock is always null in a new instance, so the lock is always acquired here. It has
        // no timeout and stays held until stopTimer releases it.
        if (wakeLock == null) { // 첫 활성화면 CPU가 잠들지 않게 wakeLock 획득
            wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, this.context.getClass().getSimpleName());
            wakeLock.acquire();
        }

		/***********************************************************************
		 * 사운드 셋팅
		 ***********************************************************************/
        SharedPreferences pref = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        sSoundEffectYn = pref.getString("SOUND_EFFECT_YN", "Y");
        sSoundTtsYn = pref.getString("SOUND_TTS_YN", "Y");
        sSoundTtsSpeakerYn = pref.getString("SOUND_TTS_SPEAKER_YN", "Y");
        sVibrationYn = pref.getString("VIBRATION_YN", "Y");
        iScheduleTimeOut = pref.getInt("SCHEDULE_TIME_OUT", 30);
        AUTO_RELOAD = pref.getInt("AUTO_RELOAD", 60);

        // Caps the poll interval at 60 seconds: a stored 90 becomes 60, while 30 stays 30.
        if (AUTO_RELOAD > 60) {
            iReloadInterval = 60;
        } else {
            iReloadInterval = AUTO_RELOAD;
        }

        Logger.info(TAG, "############################## sSoundEffectYn "+ sSoundEffectYn );
        Logger.info(TAG, "############################## sSoundTtsYn "+ sSoundTtsYn );
        Logger.info(TAG, "############################## sSoundTtsSpeakerYn "+ sSoundTtsSpeakerYn );
        Logger.info(TAG, "############################## sVibrationYn "+ sVibrationYn );
        Logger.info(TAG, iReloadInterval +" ############################## sAutoReload "+ AUTO_RELOAD );
        Logger.info(TAG, " ############################## sScheduleTimeOut "+ iScheduleTimeOut );

        // Makes the first successful round lock onto a bus before any vehicle-change check runs.
        bFirstRun = true; // 서울버스용 변수 초기화
        /**
         * 알람시계 서비스(알람시간) 호출한 경우 (스케줄 타임아웃 후 종료)
         */
        if ("Y".equals(intent.getStringExtra("ALARM_TYPE"))) {
            Logger.info(TAG, "onStartCommand ALARM_TYPEALARM_TYPEALARM_TYPE YYYYYYYYYYYYY");
            Logger.info(TAG, "onStartCommand ALARM_TYPE_YN YYYYYYYYYYYYY >>>>>11111111 ");

            if (timer != null) {
                Logger.info(TAG, "onStartCommand timer null YYYYYYY >>>>> ");
                timer.cancel();
                timer.purge();
                timer = null;
            }

            // Runs on the Timer's own thread. stopTimer is called first so polling, the wake lock
            // and speech end there, and the notice is then posted to the main Looper because
            // showNotification touches toasts.
            timerTask = new TimerTask() {
                @Override
                public void run() { // 스케줄 타임아웃이 지나면 알림 서비스를 종료
                    Logger.info(TAG, "onStartCommand >>>>>333333333333333 onStartCommandonStartComm andonStartCommandonStartCommand");
                    Logger.info(TAG, "TimerTask");
                    // stopTimer cancels this same Timer from inside its task; the task still runs
                    // to the end, and no further task can run.
                    stopTimer();

                    // 메인 스레드에서 종료 알림 표시
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // Sets the text for state -3, which showNotification shows as an
                            // ongoing notification and a toast without vibration.
                            sMessage = "[" + iScheduleTimeOut + "분 경과] 스케줄 알림서비스를 종료합니다.";
                            sArrivalTime_minute = "-3";
                            showNotification(RealTimeRouteThread.this.context);
                        }
                    }, 0);
                }
            };

            timer = new Timer();
            // The delay is computed in int milliseconds: 30 minutes gives 30 * 1000 * 60 =
            // 1,800,000.
            timer.schedule(timerTask, iScheduleTimeOut * 1000 * 60);

        } else { // 그냥 서비스 호출한 경우 타이머 있으면 timer.cancel();
            Logger.info(TAG, "onStartCommand ALARM_TYPE_YN NNNNNNNNNNNNNNNNN >>>>> ");
            if (timer != null) {
                Logger.info(TAG, "onStartCommand timer not null NNNNNNNNNNNNNNNNN >>>>> ");
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        Logger.info(TAG, "onStartCommand >>>>> onStartCommandonStartComm andonStartCommandonStartCommand");

        // Missing extras become null. region must be present, because the polling loop, the
        // handler and showNotification all switch on it, and a switch on a null String throws.
        callType 	    = intent.getStringExtra("CALL_TYPE");
        region 		    = intent.getStringExtra("REGION");
        stationId 	    = intent.getStringExtra("STATION_ID");
        stationIdSub 	= intent.getStringExtra("STATION_ID_SUB");
        stationQr 		= intent.getStringExtra("STATION_QR");
        stationName 	= intent.getStringExtra("STATION_NAME");
        stationArea 	= intent.getStringExtra("STATION_AREA");
        stationType 	= intent.getStringExtra("STATION_TYPE");
        stationOrd 		= intent.getStringExtra("STATION_ORD");
        stationTemp 	= intent.getStringExtra("STATION_TEMP");
        routeType 		= intent.getStringExtra("ROUTE_TYPE");
        routeId 		= intent.getStringExtra("ROUTE_ID");
        routeIdSub 		= intent.getStringExtra("ROUTE_ID_SUB");
        routeNumber 	= intent.getStringExtra("ROUTE_NUMBER");
        routeNumberSub 	= intent.getStringExtra("ROUTE_NUMBER_SUB");
        routeClass 		= intent.getStringExtra("ROUTE_CLASS");
        routeDirection  = intent.getStringExtra("ROUTE_DIRECTION");
        routeArea 		= intent.getStringExtra("ROUTE_AREA");
        routeTemp 		= intent.getStringExtra("ROUTE_TEMP");
        // Replaces the "N" field default with the raw extra, so a call without ALARM_TYPE leaves
        // null here.
        sAlarmTypeYn 	= intent.getStringExtra("ALARM_TYPE");        //  알람시간여부
        scheduleTemp 	= intent.getStringExtra("SCHEDULE_TEMP");
        // Defaults to 0, which then serves as both the notification id and the PendingIntent
        // request code.
        alarmServiceClassName 	= intent.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0); //  고유번호
    }

    /**
     * Starts a fresh polling thread. Interrupting a running one does not end its loop by itself;
     * the old loop ends once a newer thread replaces it, or through mRunning, which stopTimer clears.
     */
    public void callRouteRealTimeThread(){
        if(routeThread != null && routeThread.isAlive()){ // 스레드가 실행중이라면 인터럽트 걸어서 종료시킴
            routeThread.interrupt();
        }

        // routeThread is assigned before start, so the new thread passes its own routeThread ==
        // this loop check, while an older thread fails that check after it wakes and leaves its
        // loop.
        routeThread = new RouteRealTimeThread(); // 버스정보 파싱 쓰레드 생성
        // A daemon thread does not keep the process alive on its own.
        routeThread.setDaemon(true);
        routeThread.start(); // 스레드객체를 run() 함수에 있는 작업을 수행하게 아래와 같이 사용
    }

    /**
     * Runs on callbackHandler's Looper. It reads the fields the polling thread wrote and decides
     * the minute state that showNotification renders. Returning false only lets the Handler's own
     * handleMessage run as well, and that method is not overridden here, so false and true have
     * the same effect.
     */
    class IncomingHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Logger.info(TAG, "IncomingHandlerCallback.java | handleMessage (line 368) | routeRealTimeThread 수행값이다. >>>> "+msg.what);
            switch (msg.what) {
                case 10: // 도착정보 조회 성공
                    // Drops any queued timeout message, code 10000, so it cannot replace the fresh
                    // result handled here.
                    callbackHandler.removeMessages(10000);
                    // Clears every display field first, so a tag or position from the previous
                    // round cannot leak into this one when the new entry lacks it.
                    sArrivalTime_Text = "";
                    sArrivalTime_minute = "";
                    sCurrentPosition = "";
                    sCurrentStationName = "";
                    sSeatTag = "";
                    sLastRouteTag = "";
                    sLowFloorTag = "";
                    bPositionTag = true; // 위치 undo, redo 용 boolean값 셋팅
                    // An empty result ends tracking outside alarm mode, as -1, which calls
                    // stopTimer. In alarm mode it only shows the no-information message as -3 and
                    // polling continues.
                    if (arrivalList.size() <= 0) {
                        if ("Y".equals(sAlarmTypeYn)) {
                            sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                            sArrivalTime_minute = "-3";
                        } else {
                            sArrivalTime_minute = "-1";
                        }
                        showNotification(context);
                        return false;
                    }

                    // Only the first entry is used; callType "ONE" or "TWO" then picks its first
                    // or second approaching bus.
                    BusInfo info = arrivalList.get(0);
                    Logger.info(TAG, info.toString());

                    switch (region) {
                        case "001": // 서울
                            // The first successful round locks sVehicleId and sVehicleNumber to
                            // the bus in the chosen slot; later rounds check that the same vehicle
                            // is still there.
                            if (bFirstRun) {
                                if ("ONE".equals(callType)) {
                                    sVehicleId = info.getVehicleId1();
                                    sVehicleNumber = info.getVehicleNumber1();
                                } else if ("TWO".equals(callType)) {
                                    sVehicleId = info.getVehicleId2();
                                    sVehicleNumber = info.getVehicleNumber2();
                                }
                                bFirstRun = false;
                            }
                            else if ("ONE".equals(callType)) {
                                // If slot 1 now holds a different vehicle, the tracked bus is
                                // taken to have passed, and the round ends the same way as an
                                // empty result.
                                if (!sVehicleId.equals(info.getVehicleId1())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                }
                            } else if ("TWO".equals(callType)) {
                                // For "TWO", the tracked bus moving from slot 2 into slot 1 means
                                // the bus ahead has passed. Tracking then switches to "ONE" on the
                                // same vehicle. Example: slot 1 = A, slot 2 = B, locked B; when A
                                // passes, slot 1 = B, so callType becomes "ONE". If the vehicle is
                                // in neither slot, tracking ends.
                                if (!sVehicleId.equals(info.getVehicleId2())) {
                                    if (!sVehicleId.equals(info.getVehicleId1())) {
                                        if ("Y".equals(sAlarmTypeYn)) {
                                            sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                                            sArrivalTime_minute = "-3";
                                        } else {
                                            sArrivalTime_minute = "-1";
                                        }
                                        showNotification(context);
                                        return false;
                                    } else {
                                        callType = "ONE";
                                        sVehicleId = info.getVehicleId1();
                                        sVehicleNumber = info.getVehicleNumber1();
                                    }
                                }
                            }
                            if ("ONE".equals(callType)) {
                                // The is-last value "-1" maps to the start-standby message and
                                // "-2" to the route-end message; both end tracking outside alarm
                                // mode.
                                if ("-1".equals(info.getIsLast1())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_route_start_stand_by_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                } else if ("-2".equals(info.getIsLast1())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_route_end_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                }
                                sCurrentStationName = info.getStationName1();
                                sCurrentPosition = info.getCurrentPosition1();
                                // Seoul times pass through CommonUtil twice: once for display text
                                // and once for the minute string that selects the notification
                                // state.
                                sArrivalTime_Text = CommonUtil.parserSecondtoTime(info.getArrivalTime1());
                                sArrivalTime_minute = CommonUtil.parserSecondToMinute(info.getArrivalTime1());
                            } else if ("TWO".equals(callType)) {
                                if ("-1".equals(info.getIsLast2())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_route_start_stand_by_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                } else if ("-2".equals(info.getIsLast2())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_route_end_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                }
                                sCurrentStationName = info.getStationName2();
                                sCurrentPosition = info.getCurrentPosition2();
                                sArrivalTime_Text = CommonUtil.parserSecondtoTime(info.getArrivalTime2());
                                sArrivalTime_minute = CommonUtil.parserSecondToMinute(info.getArrivalTime2());
                            }
                            break;

                        // Gyeonggi uses the same vehicle locking as Seoul but has no is-last "-1"
                        // or "-2" check. Its arrival time is used directly as the minute string,
                        // with the minute suffix added for display.
                        case "002": // 경기
                            if (bFirstRun) {
                                if ("ONE".equals(callType)) {
                                    sVehicleId = info.getVehicleId1();
                                    sVehicleNumber = info.getVehicleNumber1();
                                } else if ("TWO".equals(callType)) {
                                    sVehicleId = info.getVehicleId2();
                                    sVehicleNumber = info.getVehicleNumber2();
                                }
                                bFirstRun = false;
                            } else if ("ONE".equals(callType)) {
                                if (!sVehicleId.equals(info.getVehicleId1())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                }
                            } else if ("TWO".equals(callType)) {
                                if (!sVehicleId.equals(info.getVehicleId2())) {
                                    if (!sVehicleId.equals(info.getVehicleId1())) {
                                        if ("Y".equals(sAlarmTypeYn)) {
                                            sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                                            sArrivalTime_minute = "-3";
                                        } else {
                                            sArrivalTime_minute = "-1";
                                        }
                                        showNotification(context);
                                        return false;
                                    } else {
                                        callType = "ONE";
                                        sVehicleId = info.getVehicleId1();
                                        sVehicleNumber = info.getVehicleNumber1();
                                    }
                                }
                            }

                            if ("ONE".equals(callType)) {
                                sCurrentStationName = info.getStationName1();
                                sCurrentPosition = info.getCurrentPosition1();
                                sArrivalTime_Text = info.getArrivalTime1() + context.getResources().getString(R.string.msg_minute);
                                sArrivalTime_minute = info.getArrivalTime1();
                            } else if ("TWO".equals(callType)) {
                                sCurrentStationName = info.getStationName2();
                                sCurrentPosition = info.getCurrentPosition2();
                                sArrivalTime_Text = info.getArrivalTime2() + context.getResources().getString(R.string.msg_minute);
                                sArrivalTime_minute = info.getArrivalTime2();
                            }

                            break;

                        // Incheon tracks no vehicle id. Only "ONE" is handled: sVehicleId keeps
                        // the slot-1 position, and with "TWO" the minute string stays empty, so
                        // the check after the tags ends the round.
                        case "003": // 인천
                            if (bFirstRun) {
                                if ("ONE".equals(callType)) {
                                    sVehicleId = info.getCurrentPosition1();
                                }
                                bFirstRun = false;
                            } else if ("ONE".equals(callType)) {
                                // An empty position, or one larger than the stored one, means a
                                // farther bus now fills slot 1. Example: stored "3" and new "5"
                                // ends tracking; new "2" passes and is stored. Integer.parseInt
                                // needs both values to be numeric.
                                if (TextUtils.isEmpty(info.getCurrentPosition1()) || Integer.parseInt(sVehicleId) < Integer.parseInt(info.getCurrentPosition1())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                } else {
                                    sVehicleId = info.getCurrentPosition1();
                                }
                            }

                            if ("ONE".equals(callType)) {
                                // Removes spaces, then takes the digits in front of 분 as the
                                // minute string; for "12 분" the text becomes "12분" and the minute
                                // "12". If several parts match, the loop keeps the last.
                                sArrivalTime_Text = info.getArrivalTime1().replace(" ", "");

                                Pattern pattern = Pattern.compile("[0-9]+분");
                                Matcher matcher = pattern.matcher(sArrivalTime_Text);
                                while (matcher.find()) {
                                    sArrivalTime_minute = matcher.group().replace("분", "");
                                }
                                // sArrivalTime_minute was cleared at the start of this case, so it
                                // is still empty here exactly when no part matched.
                                if (TextUtils.isEmpty(sArrivalTime_minute)) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                }
                                sCurrentStationName = info.getStationName1();
                                // A position of "-1" becomes the marker "xx", which
                                // showNotification turns into the start-station standby wording.
                                if ("-1".equals(info.getCurrentPosition1())) {
                                    sCurrentPosition = "xx";
                                } else {
                                    sCurrentPosition = info.getCurrentPosition1();
                                }
                            }
                            Logger.info(TAG, "sCurrentStationName = " + sCurrentStationName + " : sCurrentPosition = " + sCurrentPosition + " : sArrivalTime = " + sArrivalTime_Text + " : sArrivalTimeMinute = " + sArrivalTime_minute);

                            break;

                        default:
                            // Any other region handles only "ONE"; with "TWO" nothing is filled,
                            // so the empty-minute check below ends the round.
                            if (bFirstRun) {
                                if ("ONE".equals(callType)) {
                                    sVehicleId = info.getVehicleId1();
                                    sVehicleNumber = info.getVehicleNumber1();
                                }
                                bFirstRun = false;
                            } else if ("ONE".equals(callType)) {
                                if (!sVehicleId.equals(info.getVehicleId1())) {
                                    if ("Y".equals(sAlarmTypeYn)) {
                                        sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                                        sArrivalTime_minute = "-3";
                                    } else {
                                        sArrivalTime_minute = "-1";
                                    }
                                    showNotification(context);
                                    return false;
                                }
                            }

                            if ("ONE".equals(callType)) {
                                sCurrentStationName = info.getStationName1();
                                sCurrentPosition = info.getCurrentPosition1();
                                sArrivalTime_Text = CommonUtil.parserSecondtoTime(info.getArrivalTime1());
                                sArrivalTime_minute = CommonUtil.parserSecondToMinute(info.getArrivalTime1());
                            }
                            break;
                    }

                    // Tags come from the slot now in use; after a "TWO" to "ONE" switch above they
                    // come from slot 1. Each tag is built with a trailing space, so they can be
                    // joined in front of the arrival text.
                    if ("ONE".equals(callType)) {
                        if ("1".equals(info.getIsLast1())) {
                            sLastRouteTag = "[" + context.getResources().getString(R.string.msg_last_route) + "] ";
                        }
                        if ("1".equals(info.getRouteCategory1())) {
                            sLowFloorTag = "[" + context.getResources().getString(R.string.msg_low_floor) + "] ";
                        }
                        if (!TextUtils.isEmpty(info.getRemainSeatCnt1())) {
                            // A seat count of "-1" or "0" adds no tag; any other value, such as
                            // "12", adds a bracketed tag with the count and the short empty-seat
                            // text.
                            switch (info.getRemainSeatCnt1()) {
                                case "-1":
                                case "0":
                                    break;
                                default:
                                    sSeatTag = "[" + info.getRemainSeatCnt1() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
                                    break;
                            }
                        }
                    } else if ("TWO".equals(callType)) {
                        if ("1".equals(info.getIsLast2())) {
                            sLastRouteTag = "[" + context.getResources().getString(R.string.msg_last_route) + "] ";
                        }
                        if ("1".equals(info.getRouteCategory2())) {
                            sLowFloorTag = "[" + context.getResources().getString(R.string.msg_low_floor) + "] ";
                        }
                        if (!TextUtils.isEmpty(info.getRemainSeatCnt2())) {
                            switch (info.getRemainSeatCnt2()) {
                                case "-1":
                                case "0":
                                    break;
                                default:
                                    sSeatTag = "[" + info.getRemainSeatCnt2() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
                                    break;
                            }
                        }
                    }
                    // Catch-all for any path that left no minute string: ended (-1) outside alarm
                    // mode, message (-3) in alarm mode.
                    if (TextUtils.isEmpty(sArrivalTime_minute)) {
                        if ("Y".equals(sAlarmTypeYn)) {
                            sMessage = context.getResources().getString(R.string.msg_arrive_no_info_widget);
                            sArrivalTime_minute = "-3";
                        } else {
                            sArrivalTime_minute = "-1";
                        }
                        showNotification(context);
                        return false;
                    }

				/*****************************************************************
				 * (도착시간과 위치가 모두 직전값과 같으면 화면갱신 없이 리턴)
				 * (도착시간만 같으면 위치를 보관하고 화면을 갱신)
				 * (도착시간이 다르면 메모리에 둘다 대입하고 화면을 갱신)
				 *****************************************************************/
                    if (sLastArrivalMinute.equals(sArrivalTime_minute)) {
                        Logger.info(TAG, "ARRIVALTIME_MINUTE_CHECK : " + sLastArrivalMinute + " : " + sArrivalTime_minute);
                        Logger.info(TAG, "CURRENT_POSITION_CHECK " + sLastPosition + " : " + sCurrentPosition);
                        if (sLastPosition.equals(sCurrentPosition)) {
                            Logger.info(TAG, "시간 장소가 동일해서 리턴함 ##2345###  : " + sArrivalTime_minute + " : " + sCurrentPosition + " : " + sArrivalTime_Text + " : " + sCurrentStationName);
                            return false; // 시간도 장소도 같으면 그냥 리턴
                        } else{
                            Logger.info(TAG, "시간은 동일하지만 장소는 틀림 ##2345###  : " + sArrivalTime_minute + " : " + sCurrentPosition + " : " + sArrivalTime_Text + " : " + sCurrentStationName);
                            bPositionTag = false; // undo, redo
                            sLastPosition = sCurrentPosition; // 장소 대입... 화면 뿌려줌
                        }
                    } else {
                        Logger.info(TAG, "ARRIVALTIME_MINUTE_CHECK " + sLastArrivalMinute + " : " + sArrivalTime_minute);
                        sLastArrivalMinute = sArrivalTime_minute;
                        sLastPosition = sCurrentPosition;
                    }
                    showNotification(context);
                    break;

                // Fetch failures that set sMessage. The "9999" reset makes the next successful
                // round redraw even if it matches the result from before the error.
                case 100: //도착정보 가져오지 못함
                    Logger.info(TAG, "InterruptedException cancel timeout " + sMessage);
                    sLastArrivalMinute = "9999"; // 도착정보가 없으므로 보관해놓는 마지막도착분도 리셋
                    sLastPosition = "9999";
                    // -4 makes showNotification show sMessage with sound and vibration, and check
                    // doze mode.
                    sArrivalTime_minute = "-4"; // 네트워크 체크용
                    showNotification(context);
                    break;
                // Unclassified failures leave sMessage unchanged; state -5 uses fixed resource
                // strings instead.
                case 1000: // 그 외 exception 인 경우
                    Logger.info(TAG, "Exception error ");
                    sLastArrivalMinute = "9999"; // 도착정보가 없으므로 보관해놓는 마지막도착분도 리셋
                    sLastPosition = "9999";
                    sArrivalTime_minute = "-5"; // 네트워크 체크용
                    showNotification(context);
                    break;
                // Sets its own message before showing the -4 state, so it does not depend on
                // sMessage from the polling thread.
                case 10000: // 응답 시간 초과
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    sMessage = context.getResources().getString(R.string.msg_schedule_alarm_error);
                    sLastArrivalMinute = "9999"; // 도착정보가 없으므로 보관해놓는 마지막도착분도 리셋
                    sLastPosition = "9999";
                    sArrivalTime_minute = "-4"; // 네트워크 체크용
                    showNotification(context);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    String lastArrivalTime_Text;

    /**
     * Only one instance polls at a time: the loop condition retires any thread that routeThread no
     * longer points to.
     */
    private class RouteRealTimeThread extends Thread {
        @Override
        public void run() {
            // Cleared once per thread, not per round, so a failure text stays in sMessage after
            // later successes until another failure overwrites it.
            sMessage = ""; // 예외처리용 문자열, 초기화용
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 수행할 작업 없음
                }
            });

            // The loop runs until stopTimer clears mRunning or a newer thread replaces this one.
            // Each round fetches, sends one message
            // code and sleeps iReloadInterval seconds. A failure is reported and the loop keeps
            // going, so a network outage produces one notice per interval.
            mRunning = true;
            while (mRunning && routeThread == this) {
                try {
                    Logger.info(TAG, "mRunningmRunningmRunning START");
                    // The fetch blocks on this background thread, so only the handler's work runs
                    // on the Looper. The parser is chosen by region; unknown codes fall through to
                    // the HTML parser that uses stationQr.
                    switch (region) {
                        case "001": // 서울
                            arrivalList = BusRouteParser.seoulStationRealOnlyApi(stationId, routeId, routeIdSub, stationOrd);
                            break;
                        case "002": // 경기
                            arrivalList = BusRouteParser.gyeonggiStationRealOnlyMobile(stationId, routeId, routeIdSub);
                            break;
                        case "003": // 인천
                            arrivalList = BusRouteParser.incheonStationRealOnlyHomepage(stationId, routeId, routeIdSub, routeNumber);
                            break;
                        default:
                            arrivalList = JinjuBusHtmlParser.jinjuStationRealOnlyHomepage(stationQr, routeId);
                            break;
                    }

                    // Sent only after arrivalList has been replaced, so the handler reads this
                    // round's list.
                    callbackHandler.sendEmptyMessage(10);
                    // InterruptedException, ErrorException, Exception
                } catch (InterruptedException e) {// 웹어플리케이션 접속 에러(중단,끊김,네트워크이상 등)
                    Logger.info(TAG, "InterruptedException");
                    sMessage = context.getResources().getString(R.string.msg_network_check);
                    callbackHandler.sendEmptyMessage(100);
                    callbackHandler.removeMessages(10000);
                    e.printStackTrace();
                } catch (UnknownHostException e) { // 웹어플리케이션 접속 에러(중단,끊김,네트워크이상 등)
                    Logger.info(TAG, "UnknownHostException");
                    sMessage = context.getResources().getString(R.string.msg_network_check);
                    callbackHandler.sendEmptyMessage(100);
                    callbackHandler.removeMessages(10000);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) { // 웹어플리케이션 접속 에러(중단,끊김,네트워크이상 등)
                    Logger.info(TAG, "SocketTimeoutException");
                    sMessage = context.getResources().getString(R.string.msg_data_response_no);
                    callbackHandler.sendEmptyMessage(100);
                    callbackHandler.removeMessages(10000);
                    e.printStackTrace();
                } catch (ErrorException e) { // 실시간정보 없는 경우
                    Logger.info(TAG, "ErrorException");
                    sMessage = ErrorMessages.getErrorMessage(e.getMessage());
                    callbackHandler.sendEmptyMessage(100);
                    callbackHandler.removeMessages(10000);
                } catch (Exception e) { // 그외 에러인 경우
                    Logger.info(TAG, "Exception");
                    callbackHandler.sendEmptyMessage(1000);
                    callbackHandler.removeMessages(10000);
                    e.printStackTrace();
                }
                Logger.info(TAG, iReloadInterval*1000+" AFTER 슬립 이전 iAlarmServiceClassName :" + alarmServiceClassName + " : mRunning : " + mRunning);
                // SystemClock.sleep ignores interrupts, so an interrupt from stopTimer or from a
                // restart does not shorten this wait; the loop condition is checked only after the
                // full iReloadInterval seconds.
                SystemClock.sleep(iReloadInterval * 1000); // 설정된 간격마다 가져옴
                Logger.info(TAG, iReloadInterval*1000+" before 슬립 이후 iAlarmServiceClassName :" + alarmServiceClassName + " : mRunning : " + mRunning);
            }
        }
    }

    /**
     * Can run on the alarm Timer's thread or on the Looper. Repeat calls are harmless, because
     * each resource is nulled after release. The posted notification is left in place; only
     * polling, the wake lock, the timer and speech end.
     */
    public void stopTimer() {
        Logger.info(TAG, this.getClass().getSimpleName() + ".java** stopTimer # : iAlarmServiceClassName : " + alarmServiceClassName);
        mRunning = false;

        // wakeLock 해제
        if (wakeLock != null) {
            // Releasing without a timeout ends the hold taken in the constructor; the null check
            // keeps a second call from releasing it twice.
            wakeLock.release();
            wakeLock = null;
        }

        if (timer != null) { // 타이머가 살아있으면 종료
            Logger.info(TAG, this.getClass().getSimpleName() + ".java_stopTimer(1246) :timer not null");
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if(routeThread != null && routeThread.isAlive()){ // 스레드가 실행중이라면 인터럽트 걸어서 종료시킴
            Logger.info(TAG, this.getClass().getSimpleName() + ".java_stopTimer(1254) :"+true);
            // The interrupt does not wake the thread's SystemClock.sleep; the loop ends through
            // the cleared mRunning once the sleep returns.
            routeThread.interrupt();
        }else{
            Logger.info(TAG, this.getClass().getSimpleName() + ".java_stopTimer(1258) :"+false);
        }

        // If shutdownSpeechWhenDone already took the engine, speechEngine is null here and the
        // announcement keeps playing on that thread.
        try { // TTS종료
            if (speechEngine != null) {
                speechEngine.stop();
                speechEngine.shutdown();
                speechEngine = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hands the engine to a thread of its own that waits for the announcement to finish, so the
     * Looper thread is not blocked. It checks once per second, forces stop once the counter passes
     * 10, after about 11 seconds, and shuts the engine down. speechEngine is null afterwards, so
     * stopTimer ends polling at once and leaves the engine to that thread.
     */
    private void shutdownSpeechWhenDone() {
        // The local copy keeps the engine for the waiting thread after the field is nulled.
        final TextToSpeech engine = speechEngine;
        speechEngine = null;
        new Thread() {
            public void run() {
                int nTtsCounter = 0;
                while (engine.isSpeaking()) {
                    SystemClock.sleep(1000);
                    // The comparison uses the value before the increment. Checks 1 to 11 see 0 to
                    // 10 and do nothing; the first stop call comes after the twelfth one-second
                    // sleep, when the old value is 11.
                    if (nTtsCounter++ > 10) {
                        engine.stop();
                    }
                }
                engine.shutdown();
            }
        }.start();
    }

    /**
     * Called by the engine once initialisation ends. Speech is enabled only when Korean is
     * available. If stopTimer has already nulled speechEngine, setLanguage throws, the catch runs,
     * and bSpeech stays false.
     */
    @Override
    public void onInit(int status) {
        Logger.info(TAG, this.getClass().getSimpleName() + ".java** onInit # :"+"onInit start");

        try {

            if (status == TextToSpeech.SUCCESS) {
                Logger.info(TAG, this.getClass().getSimpleName() + ".java** onInit # :"+"SUCCESS");
                int result = speechEngine.setLanguage(Locale.KOREA);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Logger.info(TAG, this.getClass().getSimpleName() + ".java** onInit # :"+"Language is not available.");

                    bSpeech = false;
                } else {
                    bSpeech = true;
                }
            } else {
                Logger.info(TAG, this.getClass().getSimpleName() + ".java** onInit # :"+"Could not initialize TextToSpeech.");
                bSpeech = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only adjusts builder for the doze case and shows a toast; builder must already exist, so it
     * is called from the -4 branch of showNotification, whose notify call posts the result.
     */
    public void getDozeModeMessage(Context context) {
        Logger.info(TAG, "AlarmClass.java | showNotification (line 1209) | "+sMessage+" : doze mode 상태메시지 ");
        // The caller sets a fixed doze text just before calling, so the unknown-error fallback is
        // used only when the text is empty.
        if (TextUtils.isEmpty(sMessage)) {
            sMessage = this.context.getResources().getString(R.string.msg_unknown_error);
        }

        if (mToast == null) {
            mToast = Toast.makeText(this.context, sMessage, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(sMessage);
        }
        mToast.show();

        int iSimpleIcon = R.drawable.ic_custom_route_color_ffffffff;
        builder.setSmallIcon(iSimpleIcon);
        // Replaces the content text the -4 branch set, keeps the notification ongoing and adds the
        // default sound.
        builder.setContentText("[" + sMessage + "] " + this.context.getResources().getString(R.string.msg_schedule_alarm_fail))
                .setTicker(routeNumber + " [" + sMessage + "] " + this.context.getResources().getString(R.string.msg_schedule_alarm_fail))
                .setOngoing(true).setAutoCancel(false);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * TTS 음성출력, Notification에 버스정보 보여주는 메소드
     *
     * @param context
     */
    private void showNotification(Context context) {

        // Decides the speech route below: the earphone TTS setting applies when a headset is
        // connected, and the speaker setting applies otherwise.
        boolean bHeadset = isHeadsetOn(context);
        Logger.info(TAG, "AlarmClass.java | showNotification (line 926) | = bHeadset" + bHeadset +" = 이어폰 "+ (bHeadset ? "연결" : "미 연결") +" 됨....");

        // Rebuilt on every update from the current fields, with null turned into "", so opening
        // the notification shows the dialog for the current callType, which may have switched from
        // "TWO" to "ONE".
        Intent notificationIntent = new Intent(this.context, StationRealDialog.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("CALL_CLASS", "SERVICE");
        notificationIntent.putExtra("CALL_TYPE", TextUtils.isEmpty(callType) ? "" : callType);
        notificationIntent.putExtra("REGION", TextUtils.isEmpty(region) ? "" : region);
        notificationIntent.putExtra("STATION_ID", TextUtils.isEmpty(stationId) ? "" : stationId);
        notificationIntent.putExtra("STATION_ID_SUB", TextUtils.isEmpty(stationIdSub) ? "" : stationIdSub);
        notificationIntent.putExtra("STATION_QR", TextUtils.isEmpty(stationQr) ? "" : stationQr);
        notificationIntent.putExtra("STATION_NAME", TextUtils.isEmpty(stationName) ? "" : stationName);
        notificationIntent.putExtra("STATION_AREA", TextUtils.isEmpty(stationArea) ? "" : stationArea);
        notificationIntent.putExtra("STATION_TYPE", TextUtils.isEmpty(stationType) ? "" : stationType);
        notificationIntent.putExtra("STATION_TEMP", TextUtils.isEmpty(stationTemp) ? "" : stationTemp);
        notificationIntent.putExtra("STATION_ORD", TextUtils.isEmpty(stationOrd) ? "" : stationOrd);
        notificationIntent.putExtra("ROUTE_TYPE", TextUtils.isEmpty(routeType) ? "" : routeType);
        notificationIntent.putExtra("ROUTE_ID", TextUtils.isEmpty(routeId) ? "" : routeId);
        notificationIntent.putExtra("ROUTE_ID_SUB", TextUtils.isEmpty(routeIdSub) ? "" : routeIdSub);
        notificationIntent.putExtra("ROUTE_NUMBER", TextUtils.isEmpty(routeNumber) ? "" : routeNumber);
        notificationIntent.putExtra("ROUTE_NUMBER_SUB", TextUtils.isEmpty(routeNumberSub) ? "" : routeNumberSub);
        notificationIntent.putExtra("ROUTE_CLASS", TextUtils.isEmpty(routeClass) ? "" : routeClass);
        notificationIntent.putExtra("ROUTE_DIRECTION", TextUtils.isEmpty(routeDirection) ? "" : routeDirection);
        notificationIntent.putExtra("ROUTE_AREA", TextUtils.isEmpty(routeArea) ? "" : routeArea);
        notificationIntent.putExtra("ROUTE_TEMP", TextUtils.isEmpty(routeTemp) ? "" : routeTemp);
        Logger.info(TAG, "ALARM_TYPE_YN " + sAlarmTypeYn);

        // Outside alarm mode, ARRIVAL_YN tells the dialog whether tracking ended with -1.
        if ("Y".equals(sAlarmTypeYn)) {
            notificationIntent.putExtra("ALARM_TYPE_YN", "Y");
        } else {
            notificationIntent.putExtra("ALARM_TYPE_YN", "");
            if (sArrivalTime_minute.equals("-1")) {
                notificationIntent.putExtra("ARRIVAL_YN", "-1");
            } else {
                notificationIntent.putExtra("ARRIVAL_YN", "");
            }
        }


        notificationIntent.putExtra("ALARM_SERVICE_CLASS_NAME",  alarmServiceClassName);

        Logger.info(TAG, this.getClass().getSimpleName() + ".java_showNotification(917) :" + "iAlarmServiceClassName : " + alarmServiceClassName);

        // With the instance number as request code and FLAG_UPDATE_CURRENT, each instance keeps
        // one PendingIntent whose extras are replaced on every update.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, alarmServiceClassName, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String iconText = " [ " + sVehicleNumber + " ] ";

        switch (region) {
            case "001": // 서울
            case "002": // 경기
                iconText = " [ " + sVehicleNumber + " ] ";
                break;
            case "003": // 인천
            default:
                break;
        }
        String currentPosition = "";

        // The position has three forms: empty adds nothing, "xx" becomes the start-station standby
        // text, and a count such as "3" becomes "3" plus the before-stop wording.
        if ("".equals(sCurrentPosition)) {
            currentPosition = "";
        } else if ("xx".equals(sCurrentPosition)) {
            currentPosition = this.context.getResources().getString(R.string.msg_start_station) + " " + this.context.getResources().getString(R.string.msg_route_start_stand_by) + ", ";
        } else {
            currentPosition = sCurrentPosition + this.context.getResources().getString(R.string.msg_place_before) + ", ";
        }

        String remainTimeAfterText = "";
        // Derived from the minute string by CommonUtil; an empty result adds no bracketed prefix.
        remainTimeAfterText = CommonUtil.addMinuteToTime(sArrivalTime_minute);
        String remainTime = "";
        if (TextUtils.isEmpty(remainTimeAfterText)) {
            remainTime = "";
        } else {
            remainTime = "[" + remainTimeAfterText + "] ";
        }

        // The title joins route number, vehicle label, stop name and stop code, and stays the same
        // in every branch below.
        String noticeTitle = routeNumber + iconText + stationName + "-" + stationQr; // 노티바 제목
        String bodyText = remainTime + sSeatTag + sLastRouteTag + sLowFloorTag + sArrivalTime_Text + " [" + currentPosition + sCurrentStationName + "]";
        String voiceText = "";

        // A new builder each call, so nothing from the last update (sound, vibration, ongoing
        // flag) carries over; the branches below set only what their state needs.
        builder = new NotificationCompat.Builder(context, "AlarmService");
        builder.setContentTitle(noticeTitle).setContentText(bodyText).setTicker(remainTime + sSeatTag + sLastRouteTag + sLowFloorTag + routeNumber + ", " + sArrivalTime_Text + " [" + currentPosition + sCurrentStationName + "]")
                .setOngoing(true).setAutoCancel(false).setContentIntent(contentIntent).setWhen(System.currentTimeMillis());

        // Android waveform pattern: first a delay, then alternating vibrate and pause times in ms;
        // {100, 500, 100, 500} waits 100 ms and gives two 500 ms pulses.
        long[] vibrateType = null; // (대기 ms, 첫번째 진동 ms, ...)
        int iSimpleIcon;

        // An empty minute string mirrors -1: alarm mode only shows the no-information text, while
        // other calls end tracking with sound, vibration and an announcement.
        if (TextUtils.isEmpty(sArrivalTime_minute)) { // 도착 정보 없음 예외처리
            if ("Y".equals(sAlarmTypeYn)) {
                iSimpleIcon = R.drawable.ic_custom_route_color_ffffffff;
                builder.setSmallIcon(iSimpleIcon);
                bodyText = this.context.getResources().getString(R.string.msg_arrive_no_info_widget);
                sMessage = bodyText;
                builder.setContentText(bodyText).setTicker(routeNumber + ", " + sMessage)
                        .setOngoing(true).setAutoCancel(false);
                if (mToast == null) {
                    mToast = Toast.makeText(this.context, bodyText, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(bodyText);
                }
                mToast.show();
            } else {
                iSimpleIcon = R.drawable.ic_custom_route_color_ffffffff;
                builder.setSmallIcon(iSimpleIcon);
                bodyText = this.context.getResources().getString(R.string.msg_station_route_endIng);
                builder.setContentText(this.context.getResources().getString(R.string.msg_station_route_endIng))
                        .setTicker(routeNumber + ", " + this.context.getResources().getString(R.string.msg_station_route_endIng))
                        .setOngoing(false).setAutoCancel(true);

                if (!"N".equals(sSoundEffectYn)) { // 사운드 이펙트 설정되어있으면
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                if (!"N".equals(sVibrationYn)) {
                    vibrateType = new long[]{100, 2000};
                }
                // && binds tighter than ||, so this reads: earphone TTS on with a headset, or
                // speaker TTS on without one.
                if (!"N".equals(sSoundTtsYn) && bHeadset || !"N".equals(sSoundTtsSpeakerYn) && !bHeadset) {
                    voiceText += routeNumber + ", " + this.context.getResources().getString(R.string.msg_station_route_endIng);
                    Logger.info(TAG, this.getClass().getSimpleName() + ".java" + "** showNotification # NNNNNNNNNNN:" + voiceText);
                    try {
                        if (bSpeech && speechEngine != null) {
                            if (!TextUtils.isEmpty(voiceText)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    String uttId = String.valueOf(this.hashCode());
                                    speechEngine.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, uttId);
                                } else {
                                    HashMap<String, String> my_hashAlarm = new HashMap();
                                    my_hashAlarm.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                                    speechEngine.speak(voiceText, TextToSpeech.QUEUE_FLUSH, my_hashAlarm); // TextToSpeech.QUEUE_FLUSH 즉시 출력 TextToSpeech.QUEUE_ADD 마무리
                                }
                            }
                            // stopTimer below would shut the engine down and cut the announcement off.
                            shutdownSpeechWhenDone();
                        }
                    } catch (Exception e) {
                    }
                }

                // Ends polling; the engine was already handed to shutdownSpeechWhenDone, so
                // stopTimer finds speechEngine null and does not cut the speech off.
                stopTimer();
            }
        } else if (sArrivalTime_minute.equals("0")) {
            bodyText = remainTime + sSeatTag + sLastRouteTag + sLowFloorTag + this.context.getResources().getString(R.string.msg_station_route_soon_arrval) + " [" + currentPosition + sCurrentStationName + "]";
            builder.setSmallIcon(R.drawable.ic_custom_route_color_ffff0000)
                    .setContentText(remainTime + sSeatTag + sLastRouteTag + sLowFloorTag + this.context.getResources().getString(R.string.msg_station_route_soon_arrval) + " [" + currentPosition + sCurrentStationName + "]")
                    .setTicker(remainTime + sSeatTag + sLastRouteTag + sLowFloorTag + routeNumber + ", " + this.context.getResources().getString(R.string.msg_station_route_soon_arrval));

            if (!"N".equals(sSoundEffectYn)) { // 사운드 이펙트 설정되어있으면
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (!"N".equals(sSoundTtsYn) || !"N".equals(sSoundTtsSpeakerYn)) { // 이어폰 또는 스피커 TTS 설정되어있으면
                voiceText += routeNumber + ", " + this.context.getResources().getString(R.string.msg_station_route_soon_arrval) + " [" + currentPosition + sCurrentStationName + "]";
                Logger.info(TAG, this.getClass().getSimpleName() + ".java" + "** showNotification00000000000000 # :" + voiceText);
            }
            if (!"N".equals(sVibrationYn)) {
                vibrateType = new long[]{100, 1000};
            } else {
                vibrateType = null;
            }
        } else if (sArrivalTime_minute.equals("1") || sArrivalTime_minute.equals("2") || sArrivalTime_minute.equals("3") || sArrivalTime_minute.equals("4") || sArrivalTime_minute.equals("5")) {
            iSimpleIcon = R.drawable.ic_custom_route_color_ff0054ff;
            builder.setSmallIcon(iSimpleIcon);
            if (!"N".equals(sSoundEffectYn)) { // 사운드 이펙트 설정되어있으면
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (!"N".equals(sSoundTtsYn) || !"N".equals(sSoundTtsSpeakerYn)) {
                voiceText += routeNumber + ", " + sArrivalTime_Text + " [" + currentPosition + sCurrentStationName + "]";
            }
            if (!"N".equals(sVibrationYn)) {
                switch (sArrivalTime_minute) {
                    case "1":
                        vibrateType = new long[]{100, 500};
                        break;
                    case "2":
                        vibrateType = new long[]{100, 500, 100, 500};
                        break;
                    case "3":
                        vibrateType = new long[]{100, 500, 100, 500, 100, 500};
                        break;
                    case "4":
                        vibrateType = new long[]{100, 500, 100, 500, 100, 500, 100, 500};
                        break;
                    case "5":
                        vibrateType = new long[]{100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        break;
                    default:
                        vibrateType = null;
                        break;
                }
            } else {
                vibrateType = null;
            }
        } else if (sArrivalTime_minute.equals("-1")) {
            iSimpleIcon = R.drawable.ic_custom_route_color_ffffffff;
            builder.setSmallIcon(iSimpleIcon);
            bodyText = this.context.getResources().getString(R.string.msg_station_route_endIng);
            builder.setContentText(this.context.getResources().getString(R.string.msg_station_route_endIng))
                    .setTicker(routeNumber + ", " + this.context.getResources().getString(R.string.msg_station_route_endIng))
                    .setOngoing(false).setAutoCancel(true);

            if (!"N".equals(sSoundEffectYn)) { // 사운드 이펙트 설정되어있으면
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (!"N".equals(sVibrationYn)) {
                vibrateType = new long[]{100, 2000};
            } else {
                vibrateType = null;
            }
            if (!"Y".equals(sAlarmTypeYn)) {
                if (!"N".equals(sSoundTtsYn) && bHeadset || !"N".equals(sSoundTtsSpeakerYn) && !bHeadset) {
                    voiceText += routeNumber + ", " + this.context.getResources().getString(R.string.msg_station_route_endIng);
                    Logger.info(TAG, this.getClass().getSimpleName() + ".java" + "** showNotification -1 # :" + voiceText);
                    try {
                        if (bSpeech && speechEngine != null) {
                            if (!TextUtils.isEmpty(voiceText)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    String uttId = String.valueOf(this.hashCode());
                                    speechEngine.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, uttId);
                                } else {
                                    HashMap<String, String> my_hashAlarm = new HashMap();
                                    my_hashAlarm.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                                    speechEngine.speak(voiceText, TextToSpeech.QUEUE_FLUSH, my_hashAlarm); // TextToSpeech.QUEUE_FLUSH 즉시 출력 TextToSpeech.QUEUE_ADD 마무리
                                }
                            }
                            // stopTimer below would shut the engine down and cut the announcement off.
                            shutdownSpeechWhenDone();
                        }
                    } catch (Exception e) {
                    }
                }

                stopTimer();
            }
        } else if (sArrivalTime_minute.equals("-3")) {
            iSimpleIcon = R.drawable.ic_custom_route_color_ffffffff;
            builder.setSmallIcon(iSimpleIcon);

            if (TextUtils.isEmpty(sMessage)) {
                sMessage = this.context.getResources().getString(R.string.msg_unknown_error);
            }
            bodyText = sMessage;

            builder.setContentText(bodyText).setTicker(routeNumber + ", " + sMessage)
                    .setOngoing(true).setAutoCancel(false);
            if (mToast == null) {
                mToast = Toast.makeText(this.context, bodyText, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(bodyText);
            }
            mToast.show();
            vibrateType = null;

        } else if (sArrivalTime_minute.equals("-4")) {

            if (TextUtils.isEmpty(sMessage)) {
                sMessage = this.context.getResources().getString(R.string.msg_network_check);
            }

            if (mToast == null) {
                mToast = Toast.makeText(this.context, sMessage, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(sMessage);
            }
            mToast.show();

            bodyText = sMessage;

            iSimpleIcon = R.drawable.ic_custom_route_color_ffffffff;
            builder.setSmallIcon(iSimpleIcon);
            builder.setContentText(sMessage).setTicker(routeNumber + ", " + sMessage)
                    .setOngoing(true).setAutoCancel(false).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            vibrateType = new long[]{100, 1000};

            // Under doze mode the failure is explained as a missing battery-optimisation
            // exemption, and getDozeModeMessage rewrites the builder text.
            if (CommonUtil.isDozeMode(context)) { // 도즈모드인 경우 예외처리
                Logger.info(TAG, "AlarmClass.java | AlarmClass (line 1199) | doze 모드중");
                sMessage = "배터리 최적화 미등록";
                bodyText = "[" + sMessage + "] " + this.context.getResources().getString(R.string.msg_schedule_alarm_fail);

                getDozeModeMessage(context);
                vibrateType = new long[]{100, 1000};
            } else {
                Logger.info(TAG, "AlarmClass.java | AlarmClass (line 1204) | active 상태중");
            }
        } else if (sArrivalTime_minute.equals("-5")) {

            String message = "";
            bodyText = this.context.getResources().getString(R.string.msg_schedule_alarm_error);
            message = this.context.getResources().getString(R.string.msg_network_check);

            if (mToast == null) {
                mToast = Toast.makeText(this.context, bodyText + "\n\n" + message, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(bodyText + "\n\n" + message);
            }

            mToast.show();

            iSimpleIcon = R.drawable.ic_custom_route_color_ffffffff;
            builder.setSmallIcon(iSimpleIcon);
            builder.setContentText(bodyText).setTicker(routeNumber + ", " + bodyText)
                    .setOngoing(true).setAutoCancel(false).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            vibrateType = new long[]{100, 1000};

        } else {
            iSimpleIcon = R.drawable.ic_custom_route_color_ff0054ff;
            builder.setSmallIcon(iSimpleIcon);
            vibrateType = null;
        }

        Logger.info(TAG, "노티피케이션 알림바 등록함##2345###  :sArrivalMinute " + sArrivalTime_minute + " 전 : " + sCurrentPosition + " 정거장 전: " + sArrivalTime_Text + "분전(화면표시) : 현위치정거장" + sCurrentStationName);

        // Alarm mode unlocks the vehicle after each notification, so every round locks onto
        // whichever bus fills the slot, and the vehicle-change checks never end an alarm-mode run.
        if ("Y".equals(sAlarmTypeYn)) {
            bFirstRun = true;
            sVehicleId = "";
        }

        Logger.info(TAG, "BSpeech " + bSpeech + " : java ** showNotification # :"+voiceText);
        // 이어폰/스피커 설정에 따라 tts 수행
        if (!"N".equals(sSoundTtsYn) && bHeadset || !"N".equals(sSoundTtsSpeakerYn) && !bHeadset) {
            Logger.info(TAG, "AlarmClass.java | showNotification (line 1361) | = TTS 수행한다.");
            try{
                if (bSpeech && !TextUtils.isEmpty(voiceText) && speechEngine != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Logger.info(TAG, this.getClass().getSimpleName() + ".java" + "** showNotification # 위위위위위:" + Build.VERSION_CODES.LOLLIPOP);
                        // The utterance id is the same for every call from this instance.
                        String uttId = String.valueOf(this.hashCode());
                        speechEngine.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, uttId);

                    } else {
                        Logger.info(TAG, this.getClass().getSimpleName() + ".java" + "** showNotification # 아래아래아래:" + Build.VERSION_CODES.LOLLIPOP);
                        HashMap<String, String> my_hashAlarm = new HashMap();
                        my_hashAlarm.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                        speechEngine.speak(voiceText, TextToSpeech.QUEUE_FLUSH, my_hashAlarm); // TextToSpeech.QUEUE_FLUSH 즉시 출력
                    }
                }
            }catch(Exception e){
                // TTS 엔진 에러 방지
            }

        }

        // 진동 설정과 따로 구분해야함
        if (vibrateType != null) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { // 오레오 버전 이상이면 vibrate(VibrationEffect effect) 메소드를 사용

                Logger.info(TAG, "AlarmClass.java | showNotification (line 1372) | = VibrateType=" + Arrays.toString(vibrateType));
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(VibrationEffect.createWaveform(vibrateType, -1));
            } else { // 오레오 버전 아래면 .setVibrate(long[])
                builder.setVibrate(vibrateType);
            }
        }

        // The expanded view repeats the title above the body, since the big-content title is set
        // to empty.
        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("")
                .bigText(noticeTitle + "\n\n" + bodyText).setSummaryText(routeNumber + " " + stationName));
        // Reusing the instance's id replaces its previous notification instead of adding a new
        // one.
        notificationManager.notify(alarmServiceClassName, builder.build());
    }

    /**
     * 이어폰(유선/블루투스) 연결 여부 확인
     *
     * @param context
     * @return isHeadSetOn
     */
    private boolean isHeadsetOn(Context context) {
        boolean isHeadSetOn = false;

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // On API 23 and later, output devices are scanned, and the first wired headset, wired
            // headphones, Bluetooth SCO or Bluetooth A2DP device counts as a headset.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 23이상 m이상
                Logger.info(TAG, "AlarmClass.java | isHeadsetOn (line 1539) | = ");
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                Logger.info(TAG, "AlarmClass.java | isHeadsetOn (line 1540) | = "+Arrays.toString(devices));
                for (int i = 0; i < devices.length; i++) {
                    AudioDeviceInfo device = devices[i];
                    if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {

                        int type = device.getType();
                        Logger.info(TAG, "AlarmClass.java | isHeadsetOn (line 1550) | = "+type);
                        isHeadSetOn = true;
                       break;
                    }
                }
            } else {
                Logger.info(TAG, "AlarmClass.java | isHeadsetOn (line 1536) | = ");
                // 오디오 경로 체크코드
                if ((audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn())) { // 이어폰만 체크하는 isBluetoothA2dpOn() 사용

                    isHeadSetOn = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "AlarmClass.java | isHeadsetOn (line 1555) | = "+isHeadSetOn +" = 이어폰 "+ (isHeadSetOn ? "연결" : "미 연결") +" 됨....");
        return isHeadSetOn;
    }
}
