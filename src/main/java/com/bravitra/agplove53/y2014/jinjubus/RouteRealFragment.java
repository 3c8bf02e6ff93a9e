/*
 * Shows live bus positions along one route as a list of stops and reloads it on a fixed period.
 * onResume copies the route and station keys from the host RouteRealMain's BusInfo, then
 * timerStart schedules a Timer whose task starts a countdown AsyncTask, which drives the parent
 * progress bar and the count label, and a RouteLoaderThread, which picks a parser by region code.
 * The worker threads do not touch views themselves: they store results in fields and send message
 * codes to the fragment's handler, and MessageCallback then updates the adapter, labels, toasts
 * and scroll position. Long-pressing a stop when GPS use is enabled runs LocationLoaderThread to
 * read its coordinates and opens the alight dialog. onPause and onDestroy cancel the timer,
 * interrupt the route thread and cancel the countdown.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.bravitra.agplove53.y2014.jinjubus.adapter.RouteRealAdapter;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RouteRealFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Bound to routeItems in onCreateView and given each new result list through updateArrayList,
     * because the route thread replaces the routeItems reference instead of filling the old list.
     */
    RouteRealAdapter adapter;
    ListView listView;
    Context context;
    public static String TAG = "RouteReal";
    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout;
    /**
     * Written on the route loader thread (the field is reassigned to the parser's list) and read
     * on the handler thread once message 10 arrives; it is cleared on failure so the list empties.
     */
    ArrayList<BusInfo> routeItems = new ArrayList<>();
    /**
     * Only refreshed when MainActivity.isInfoOpen is set; otherwise it keeps its earlier contents,
     * which start out empty.
     */
    ArrayList<BusInfo> locationItems = new ArrayList<>();
    RouteLoaderThread routeThread;
    LocationLoaderThread locationThread;
    CountTask countTask;
    /**
     * These four texts are resolved in onAttach so the background threads and handler cases can
     * use them without needing a Context.
     */
    private String networkCheckMessage = "";
    private String timeoutMessage = "";
    private String routeOperatedMessage = "";
    private String stationNoInfoMessage = "";

    //    전달된 자료
    String region = "";
    /**
     * Keys copied from the host's BusInfo on every onResume. stationId names the stop to scroll to
     * after the next successful load, and case 10 clears it afterwards so later reloads leave the
     * scroll position alone.
     */
    String routeType = "";
    String routeId = "";
    String routeIdSub = "";
    String routeNumber = "";
    String routeNumberSub = "";
    String routeClass = "";
    String routeDirection = "";
    String routeArea = "";
    String routeTemp = "";
    String stationId = "";
    String stationIdSub = "";
    String stationQr = "";

    String selectedStationId = "";
    ProgressBar parentProgressBar;
    TextView emptyView;
    FloatingActionButton refreshButton;
    FloatingActionButton scrollButton;
    /**
     * Every result from the worker threads passes through this handler as a message code. Its
     * callback runs on the looper of the thread that builds the fragment, which is where the views
     * may be touched.
     */
    Handler handler = new Handler(new MessageCallback());

    /**
     * Only one Timer is kept: every path that starts a new one (onResume, timerStart) or stops
     * loading (onPause, onDestroy) cancels the previous one first.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * An empty string means "no error text". Case 100 then shows the no-data message; otherwise it
     * shows this text in a toast and in the status line.
     */
    String routeErrorMessage = "";
    String locationErrorMessage = "";
    TextView searchTimeView;
    TextView countView;
    /**
     * Static copy of the focus station set in onResume. Unlike stationId it is never cleared here,
     * so the beenhere button can return to that stop after any number of reloads.
     */
    public static String S_STATION_DIFF = "";        //현재 선택된 정류소 현재 위치 자기 위치 표시를 위해 사용

    /**
     * One toast shared by every message; later messages replace its text with setText, so they do
     * not queue up behind each other.
     */
    public static Toast mToast;

    /**
     * Builds a separate fragment whose arguments hold the int under the key "text". The instance
     * this is called on is not changed.
     */
    public RouteRealFragment newInstance(int text){
        Logger.i(TAG, "RouteReal newInstance >>>>> text : "+text);
        RouteRealFragment rootFragment = new RouteRealFragment();
        Bundle args = new Bundle();
        args.putInt("text", text);

        rootFragment.setArguments(args);

        return rootFragment;
    }

    /**
     * When detached, falls back to the view's context, or null if there is no view. Otherwise it
     * returns the application context, and returns null if getActivity() fails (for example a null
     * activity throws and is caught). Callers such as the handler cases check for null.
     */
    @Override
    public final Context getContext() {
        if (isDetached()) {
            if (getView() == null) {
                return null;
            }
            return getView().getContext();
        }
        try {
            if(getActivity().getApplicationContext() != null){
                return getActivity().getApplicationContext();
            }else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
    프래그먼트가 액티비티에 추가될 때 호출되며, 이 메서드를 호출한 액티비티는 프래그먼트가 포함된 액티비티다. 이 메서드가 호출된 후 프래그먼트에서 액티비티를 사용할 수 있다.
     */
    @Override
    public void onAttach(Context context) {
        // 액티비티 컨텍스트가 전달됨.
        super.onAttach(context);
        Logger.i(TAG, "RouteReal_onAttach");

        // Resolved once the fragment is attached, which is the first point where getString has
        // resources to read from.
        this.networkCheckMessage = getString(R.string.msg_network_check);
        this.timeoutMessage      = getString(R.string.msg_timeout);
        this.routeOperatedMessage = getString(R.string.msg_route_operated_during);
        this.stationNoInfoMessage = getString(R.string.msg_station_no_info);
    }
    /*
    프래그먼트에서 그래픽 유저 인터페이스를 표시할 때 호출되며, 이 메서드를 통해 프래그먼트가 가진 레이아웃을 뷰 객체로 생성하고 반환해야 한다. 이렇게 프래그먼트에서 생성한 뷰 객체는 포함된 액티비티로 전달된다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.i(TAG, "RouteReal_onCreateView");

        // Built on the application context so the shared static toast does not hold onto this
        // activity.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

        View view = inflater.inflate(R.layout.activity_route_real, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);
        searchTimeView = (TextView) view.findViewById(R.id.tvSearchTime);
        countView = (TextView) view.findViewById(R.id.tvCount);
        // While the adapter is empty the list shows emptyView, and the handler reuses its text for
        // status messages such as loading, no data or errors.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setFastScrollEnabled(true);
        // Hides the refresh button while the first visible row index grows (scrolling down) and
        // shows it when the index shrinks (scrolling up). For example, going from row 3 to 5 hides
        // it and going from 5 to 4 shows it. Any exception resets the remembered index to 0.
        listView.setOnScrollListener(new ListView.OnScrollListener() {
            private int previousFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (previousFirstVisibleItem < firstVisibleItem) {
                        refreshButton.hide();

                    }
                    if (previousFirstVisibleItem > firstVisibleItem) {
                        refreshButton.show();
                    }
                    previousFirstVisibleItem = firstVisibleItem;
                }catch (Exception e){
                    e.printStackTrace();
                    previousFirstVisibleItem = 0;
                }

            }
        });

        // The adapter starts with the initially empty routeItems list. Later data reaches it only
        // through updateArrayList.
        adapter = new RouteRealAdapter(getActivity(), this.routeItems);
        listView.setAdapter(adapter);

        refreshButton = (FloatingActionButton) view.findViewById(R.id.ic_action_refresh);
        refreshButton.setOnClickListener(this);
        view.findViewById(R.id.ic_remove_white_48dp).setOnClickListener(this);
        view.findViewById(R.id.ic_arrow_drop_up_white_48dp).setOnClickListener(this);
        view.findViewById(R.id.ic_arrow_drop_down_white_48dp).setOnClickListener(this);
        view.findViewById(R.id.ic_beenhere_white_18dp).setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        // Looked up in the activity's layout, not the fragment's view, so it can be null.
        // updateCountProgress checks for that.
        parentProgressBar = (ProgressBar) getActivity().findViewById(R.id.pd01);

        return view;
    }

    /*
    프래그먼트가 포함된 액티비티의 onCreate( ) 메서드가 반환되기 전에 호출
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved keys are only logged. No state is restored from the bundle.
        if (savedInstanceState != null) {
            Set<String> keys = savedInstanceState.keySet();
            for (String key : keys) {
                Logger.v(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        Logger.i(TAG, "RouteReal_onActivityCreated");
    }

    /*
    프래그먼트가 사용자에게 보여질 때 호출된다.
     */
    @Override
    public void onStart() {
        // 프래그먼트가 사용자에게 보여짐
        super.onStart();
    }

    /*
    프래그먼트가 완전히 화면에 나타날 준비가 되었을 때 호출되며, 이 메서드가 호출되면 화면에 표시되므로 애니메이션을 화면에 표시할 때 주로 사용한다.
     */
    @Override
    public void onResume() {
        // 프래그먼트가 실행 상태가 됨
        super.onResume();
        Logger.i(TAG, "RouteReal onResume");

        // Cancelling here means the timerStart call below leaves only one periodic schedule
        // running.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // The cast requires the host activity to be a RouteRealMain that supplies the selected
        // route's BusInfo.
        RouteRealMain routeRealMain = (RouteRealMain) getActivity();
        BusInfo busInfo = routeRealMain.getInfo();
        this.region = busInfo.getRegion();
        this.routeType = busInfo.getRouteType();
        this.routeId = busInfo.getRouteId();
        this.routeIdSub = busInfo.getRouteIdSub();
        this.routeNumber = busInfo.getRouteNumber();
        this.routeNumberSub = busInfo.getRouteNumberSub();
        this.routeClass = busInfo.getRouteClass();
        this.routeDirection = busInfo.getRouteDirection();
        this.routeArea = busInfo.getRouteArea();
        this.routeTemp = busInfo.getRouteTemp();
        this.stationId = busInfo.getStationId();
        this.stationIdSub = busInfo.getStationIdSub();
        this.stationQr = busInfo.getStationQr();
        S_STATION_DIFF = busInfo.getStationId();

        // Starts the reload cycle. The first countdown and route load run about 100 ms later.
        timerStart();

    }

    /*
    액티비티뿐만 아니라 부모 액티비티에서도 onPause( ) 메서드가 호출되어야 반환된다. 따라서 물리적으로 오래 걸리는 코드를 이곳에서 작성하면 안 된다.
     */
    @Override
    public void onPause() {
        // 프래그먼트가 일시 정지 상태
        super.onPause();
        Logger.i(TAG, "RouteReal onPause");
        // Stopping the timer here stops periodic reloads while the fragment is not in the
        // foreground. onResume starts it again.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if(routeThread != null && routeThread.isAlive()){
            // The error text is cleared before the interrupt, so if the interruption ends in
            // message 100 it reports no data instead of an earlier error.
            this.routeErrorMessage = "";
            routeThread.interrupt();
        }

        // Only a task in the RUNNING state is cancelled.
        if (countTask != null && AsyncTask.Status.RUNNING == countTask.getStatus()) {
            countTask.cancel(true);
        }
    }

    /*
    프래그먼트의 실행이 멈추었을 때 호출
     */
    @Override
    public void onStop() {
        // 프래그먼트가 프래그먼트 매니저에 의해 중지된 상태
        super.onStop();
        Logger.i(TAG, "RouteReal_onStop");

    }

    /**
     * Only logs. Nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 프래그먼트의 상태를 저장할 때 호출
        Logger.i(TAG, "RouteReal_onSaveInstanceState");
    }

    /*
    프래그먼트가 소멸될 때 호출된다.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "RouteReal onDestroy");

        // The same teardown as onPause. It is repeated here for the case where destruction follows
        // without a fresh pause cycle.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;//타이머 작동중이라면 중지시킨다.
        }

        if(routeThread != null && routeThread.isAlive()){
            this.routeErrorMessage = "";
            routeThread.interrupt();  //현재 진행중이 스레드 작업이 있다면 중지 시키다.
        }

        if (countTask != null && AsyncTask.Status.RUNNING == countTask.getStatus()) {
            countTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called from the timer's task on every period. It cancels a countdown that is still running
     * and then starts a new one, so the bar and label always count from the start of the current
     * reload.
     */
    public void callCountTask() {

        if (countTask != null && AsyncTask.Status.RUNNING == countTask.getStatus()) {
            countTask.cancel(true);
        }

        countTask = new CountTask();
        countTask.execute(new Integer[0]);

    }

    /**
     * A raw AsyncTask. The overridden callbacks receive Object arrays and pass them, cast to
     * Integer or Boolean, to the typed helper methods below.
     */
    class CountTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Publishes step 0 straight away so the bar and count label reset before the first
            // one-second sleep.
            publishProgress(new Integer[]{0});
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runCountdown((Integer[])params);
        }

        /**
         * Publishes step i from 0 up to AUTO_RELOAD - 1, sleeping one second after each, so a full
         * run lasts about AUTO_RELOAD seconds, the same as the timer period. Cancellation is
         * checked once per step and gives the result false.
         */
        protected Boolean runCountdown(Integer... args) {

            for (int i = 0; i < MainActivity.AUTO_RELOAD; i++) {
                if (isCancelled()) {
                    return false;
                }
                publishProgress(new Integer[]{i});
                SystemClock.sleep((long) (1 * 1000));
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Object[] params) {
            updateCountProgress((Integer[])params);
        }

        protected void updateCountProgress(Integer... args) {
            super.onProgressUpdate(args);
            // Integer percentage of the countdown, where AUTO_RELOAD must be at least 2 so the
            // divisor is not zero. With AUTO_RELOAD = 10: step 0 gives 0, step 4 gives 400 / 9 =
            // 44 and step 9 gives 100.
            int temp = args[0] * 100 / (MainActivity.AUTO_RELOAD - 1);
            int per = temp * 100 / 100;
            Logger.i(TAG, "2018-07-06_오전 8:33_418=" + args[0] + " / " + (MainActivity.AUTO_RELOAD - 1) + " = " + per);
            // Progress updates can arrive after the fragment has been removed, so both views are
            // touched only while isAdded() holds.
            if (isAdded() && parentProgressBar != null) {
                parentProgressBar.setProgress(per);
            }

            // The label counts down from AUTO_RELOAD to 1. With AUTO_RELOAD = 10, step 0 shows
            // "10" and step 9 shows "1".
            String autoReloadTime = String.valueOf(MainActivity.AUTO_RELOAD - args[0]);
            if (isAdded() && countView != null) {
                countView.setText(autoReloadTime);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            showCountResult((Boolean)o);
        }

        /**
         * Only logs whether the countdown finished (true) or stopped early (false).
         */
        protected void showCountResult(Boolean result) {
            super.onPostExecute(result);
            Logger.i(TAG, "2018-07-06_오전 7:44_413=" + (result ? "완료" : "취소"));

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Logger.i(TAG, "2018-07-06_오전 7:37_422=카운터 캔슬됨 callCountTask onCancelled");
        }
    }

    /**
     * Replaces both the task and the timer. The first run comes after 100 ms, then one every
     * AUTO_RELOAD * 1000 ms, and each run starts a fresh countdown and a fresh route load. It is
     * called from onResume, onRefresh and the refresh button, so each call restarts the cycle from
     * zero.
     */
    public void timerStart() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                callCountTask();
                callRouteRealThread();
            }
        };

        // Without cancelling the old timer, each restart would add another schedule and multiply
        // the loads.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        timer.schedule(timerTask, 100, MainActivity.AUTO_RELOAD * 1000);
    }

    /**
     * Logs a SELECT_CONTENT analytics event with region as the item id and routeId as the item
     * name, ignoring any failure there. It then interrupts a loader that is still running and
     * starts a new daemon thread, so the newest request owns routeThread.
     */
    public void callRouteRealThread() {

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, region);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, routeId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RouteReal");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.setUserProperty("region", region);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (routeThread != null && routeThread.isAlive()) {
            routeThread.interrupt();
        }

        try {
            routeThread = new RouteLoaderThread();
            if (routeThread.getState() == Thread.State.NEW) {
                // As a daemon, the loader does not keep the process alive on its own.
                routeThread.setDaemon(true);
                routeThread.start();
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log("RouteReal에서 callRouteRealThread start시 오류 발생. = "+e.toString());
        }
    }

//    Loading RouteInfo
    private class RouteLoaderThread extends Thread {

        /**
         * Runs on the worker thread. UI changes are posted to the handler, and the outcome is
         * reported as message 10 (success), 100 (interrupted, unknown host or ErrorException) or
         * 1000 (any other exception, with this thread attached).
         */
        @Override
        public void run() {
            // Cleared at the start so an error left over from the previous load is not shown for
            // this one.
            routeErrorMessage = "";
            // The loading text, progress bar and refresh spinner are posted to the handler because
            // view changes must run on its thread, not on this worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                    progressBar.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }
            });
            try {
                // keeps the InterruptedException handler below valid
                if (false) {
                    throw new InterruptedException();
                }
                // The region code chooses the source. "001" uses the shuttle parser when routeType
                // is "2" and the API parser otherwise, "002" and "003" each use their own homepage
                // parser, and any other code, including an empty one, uses the Jinju HTML parser
                // with routeId alone.
                switch (region) {
                    case "001":
                        if ("2".equals(routeType)) {
                            routeItems = BusRouteParser.seoulRouteRealShuttleMobile(routeId, routeIdSub);
                        } else {
                            routeItems = BusRouteParser.seoulRouteRealApi(routeId, routeIdSub, routeType);
                        }
                        break;
                    case "002":
                        routeItems = BusRouteParser.gyeonggiRouteRealHomepage(routeId, routeIdSub, routeType);
                        break;
                    case "003":
                        routeItems = BusRouteParser.incheonRouteRealHomepage(routeId, routeIdSub, routeType);
                        break;
                    default:
                        routeItems = JinjuBusHtmlParser.jinjuRouteRealHomepage(routeId);
                        break;
                }
                // Message 10 is sent only after routeItems has been reassigned, so the handler
                // reads the new list.
                handler.sendEmptyMessage(10);
            } catch (InterruptedException e) {
                // The outcome is message 100 carrying whatever routeErrorMessage holds. That is
                // the timeout text if case 10000 set it, or empty after onPause or onDestroy
                // cleared it.
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                // An unresolvable host is reported through case 100 with the network-check text.
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                routeErrorMessage = networkCheckMessage;
                Logger.i(TAG, "UnknownHostException "+routeErrorMessage);
                e.printStackTrace();
            } catch (ErrorException e) {
                // The exception's message is passed through ErrorMessages.getErrorMessage to get
                // the text shown to the user.
                Logger.i(TAG, "ErrorException "+ErrorMessages.getErrorMessage(e.getMessage()));
                routeErrorMessage = ErrorMessages.getErrorMessage(e.getMessage());
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // This thread is attached as msg.obj so case 1000 interrupts only the loader that
                // failed, never a newer one started since.
                handler.obtainMessage(1000, this).sendToTarget();
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }
//    Loading LocationInfo (Alight)
    private class LocationLoaderThread extends Thread {
        /**
         * Copies of the keys from the long-pressed row. They hide the fragment's fields of the
         * same names inside this thread.
         */
        String region   = "";
        String stationId  = "";
        String stationIdSub = "";

        public LocationLoaderThread(String region, String stationId, String stationIdSub) {
            this.region = region;
            this.stationId = stationId;
            this.stationIdSub = stationIdSub;
        }

        @Override
        public void run() {
            locationErrorMessage = "";
            // A timeout message tagged with this thread is due in 5 seconds. Case 30 removes it
            // when the lookup succeeds; if it fires while the thread is still alive, case 30000
            // stores the timeout text and interrupts the thread.
            handler.sendMessageDelayed(handler.obtainMessage(30000, this), 5000);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            try {
                // keep the InterruptedException and UnknownHostException handlers below valid
                if (false) {
                    throw new InterruptedException();
                }
                if (false) {
                    throw new UnknownHostException();
                }

                // When the flag is off, locationItems is left as it was. Message 30 is still sent,
                // and with an empty list case 30 finds coordinates of 0.0 and shows the no-info
                // toast.
                if(MainActivity.isInfoOpen) {
                    locationItems = MainActivity.dbInfoHelper.getStationLocationStationId(region, stationId, stationIdSub);
                }

                handler.sendEmptyMessage(30);
            } catch (InterruptedException e) {
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(300);
                // This branch removes only this thread's pending timeout. The other branches
                // remove every message with code 30000.
                handler.removeMessages(30000, this);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.i(TAG, "UnknownHostException");
                handler.sendEmptyMessage(300);
                handler.removeMessages(30000);
                locationErrorMessage = networkCheckMessage;
                e.printStackTrace();
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // Reported as 3000 with this thread attached, so case 3000 can tell whether it is
                // still the current locationThread.
                handler.obtainMessage(3000, this).sendToTarget();
                handler.removeMessages(30000);
                e.printStackTrace();
            }
        }
    }
//    Handler callBack
    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            String currentTime = "";
            if(!isAdded()){ //onDestory() 되었을 경우 exception 발생지켜주기 위함
                return true;
            }

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 10: // route loaded
                    // A pending timeout for this load is no longer relevant once results have
                    // arrived.
                    handler.removeMessages(10000);
                    adapter.updateArrayList(routeItems);
                    if (routeItems.size() > 0) {
                        if(getContext() != null) {
                            currentTime = CommonUtil.getCurrentTime("HH:mm:ss");
                            int operatedRoute = 0;
                            // Counts the rows whose getDrivingYn() equals "true". For example,
                            // three such rows at 08:15:02 give "[ 08:15:02 ] 3" followed by
                            // routeOperatedMessage.
                            for (BusInfo busInfo : routeItems) {
                                String endFlag = busInfo.getDrivingYn();
                                if ("true".equals(endFlag)) {
                                    operatedRoute++;
                                }
                            }

                            // A result of "-1" means the time is unavailable, so the bracketed
                            // prefix is left out. The same rule is used in every status line
                            // below.
                            if ("-1".equals(currentTime)) {
                                currentTime = "";

                            } else {
                                currentTime = "[ " + currentTime + " ] ";
                            }
                            searchTimeView.setText(currentTime + operatedRoute + routeOperatedMessage);
                        }
                        // The focus station is centered only after a load that has one. The offset
                        // is (list height − row height) / 2; with a list 1200 px high and rows 100
                        // px high, the row's top lands 550 px down, so its middle sits at 600 px.
                        // A row height of 0 gives an offset of 0, which puts the row at the top.
                        String selectStation = stationId;
                        if(!TextUtils.isEmpty(selectStation)) {
                            int lastItemVisibleFlag = CommonUtil.calcListviewRowHeight(listView);      //1라인 거리를 구한다
                            int abc = listView.getHeight();
                            int minusValue = 0;
                            if (lastItemVisibleFlag == 0) {
                            } else {
                                minusValue = abc - lastItemVisibleFlag;
                            }

                            int centerPosition = -1;
                            for (int i = 0 ; i <routeItems.size() ; i++){
                                if(selectStation.equals(routeItems.get(i).getStationId())){
                                    centerPosition = i;
                                    break;
                                }
                            }

                            if(centerPosition != -1) {
                                listView.setSelectionFromTop(centerPosition, minusValue / 2);
                            }

                            // Clearing the keys means later periodic reloads keep the user's
                            // scroll position. The early return skips the break but still reports
                            // the message as handled.
                            stationId = "";
                            stationIdSub = "";
                            stationQr = "";
                            return true;
                        }
                    } else {
                        // An empty result is shown as "no data" in both the empty view and the
                        // status line, with the time prefix.
                        emptyView.setText(R.string.msg_no_data);

                        currentTime = CommonUtil.getCurrentTime("HH:mm:ss");
                        if ("-1".equals(currentTime)) {
                            currentTime = "";
                        } else {
                            currentTime = "[ " + currentTime + " ] ";
                        }
                        searchTimeView.setText(currentTime+getString(R.string.msg_no_data));
                    }
                    break;
                case 1000: // route load failed
                    Logger.i(TAG, "Exception error ");
                    // Interrupts the loader only if the failure came from the thread still stored
                    // in routeThread and it is alive, so a newer loader is left running.
                    if(routeThread!=null && msg.obj == routeThread && routeThread.isAlive()) {
                        routeThread.interrupt();
                    }
                    routeItems.clear();
                    adapter.updateArrayList(routeItems);
                    if(getContext() != null) {

                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_network_error_check_need);
                        }
                        mToast.show();
                    }
                    emptyView.setText(R.string.msg_network_error_check_need);
                    currentTime = CommonUtil.getCurrentTime("HH:mm:ss");
                    if ("-1".equals(currentTime)) {
                        currentTime = "";
                    } else {
                        currentTime = "[ " + currentTime + " ] ";
                    }
                    searchTimeView.setText(currentTime+getString(R.string.msg_network_error_check_need));
                    break;
                case 30: // station location loaded
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    handler.removeMessages(30000);
                    // If locationItems holds several rows the loop keeps the last one, so its
                    // fields are the ones sent on.
                    Logger.i(TAG, "_locationList " + locationItems.size());

                    String StationName = "";
                    String StationQr   = "";
                    String StationId = "";
                    String StationTemp = "";
                    String StationArea = "";
                    String StationType = "";
                    String StationIdSub = "";
                    double LatX = 0.0;
                    double LongY = 0.0;
                    for (int i = 0; i < locationItems.size(); i++) {
                        BusInfo busInfo = locationItems.get(i);
                        StationId = busInfo.getStationId();
                        StationIdSub = busInfo.getStationIdSub();
                        StationQr = busInfo.getStationQr();
                        StationName = busInfo.getStationName();
                        StationArea = busInfo.getStationArea();
                        StationType = busInfo.getStationType();
                        LatX = busInfo.getLatX();
                        LongY = busInfo.getLongY();
                        StationTemp = busInfo.getStationTemp();
                    }

                    // A latitude or longitude of exactly 0.0 counts as missing. This includes an
                    // empty locationItems, because the defaults stay 0.0.
                    if(LatX == 0.0 || LongY == 0.0){
                        if(mToast==null){
                            mToast = Toast.makeText(getActivity(), stationNoInfoMessage, Toast.LENGTH_SHORT);
                        }else{
                            mToast.setText(stationNoInfoMessage);
                        }
                        mToast.show();
                        return false;
                    }
                    // Opens the alight dialog aimed at the station's coordinates. The start
                    // coordinates, distances and speed are sent as zero or empty values.
                    Intent intent = new Intent(getActivity(), StationAlightDialog.class);
                    intent.putExtra("CALL_CLASS", "ACTIVITY");

                    intent.putExtra("ALIGHT_TYPE", "");
                    intent.putExtra("REGION", region);
                    intent.putExtra("STATION_ID", StationId);
                    intent.putExtra("STATION_ID_SUB", StationIdSub);
                    intent.putExtra("STATION_QR", StationQr);
                    intent.putExtra("STATION_NAME", StationName);
                    intent.putExtra("STATION_AREA", StationArea);
                    intent.putExtra("STATION_TYPE", StationType);
                    intent.putExtra("STATION_TEMP", StationTemp);
                    intent.putExtra("START_LAT_X", 0.0);
                    intent.putExtra("START_LONG_Y", 0.0);
                    intent.putExtra("TARGET_LAT_X", LatX);
                    intent.putExtra("TARGET_LONG_Y", LongY);
                    intent.putExtra("ALL_DISTANCE", "");
                    intent.putExtra("ALIGHT_DISTANCE", "");
                    intent.putExtra("SPEED", 0.0);

                    CommonUtil.printInent(intent);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);

                    break;
                case 300: // station location interrupted
                    Logger.i(TAG, "InterruptedException cancel timeout " + locationErrorMessage);
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // An empty locationErrorMessage means no cause was recorded, so only "no data"
                    // is shown. Otherwise the cause is shown as a toast and in the empty view.
                    if(TextUtils.isEmpty(locationErrorMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    }else{
                        if (mToast == null) {
                            mToast = Toast.makeText(getActivity(), locationErrorMessage, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(locationErrorMessage);
                        }
                        mToast.show();
                        emptyView.setText(locationErrorMessage);
                    }
                    break;

                case 100: // route load interrupted
                    Logger.i(TAG, "InterruptedException cancel timeout " + routeErrorMessage);
                    // The list is emptied so stale positions are not left on screen after a failed
                    // or interrupted load.
                    routeItems.clear();
                    adapter.updateArrayList(routeItems);

                    if(TextUtils.isEmpty(routeErrorMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                        currentTime = CommonUtil.getCurrentTime("HH:mm:ss");
                        if ("-1".equals(currentTime)) {
                            currentTime = "";
                        } else {
                            currentTime = "[ " + currentTime + " ] ";
                        }
                        searchTimeView.setText(currentTime+getString(R.string.msg_no_data));
                    }else{
                        if(getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), routeErrorMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(routeErrorMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(routeErrorMessage);
                        currentTime = CommonUtil.getCurrentTime("HH:mm:ss");
                        if ("-1".equals(currentTime)) {
                            currentTime = "";
                        } else {
                            currentTime = "[ " + currentTime + " ] ";
                        }
                        searchTimeView.setText(currentTime+routeErrorMessage);
                    }
                    break;
                case 10000: // route load timeout
                    // Storing the timeout text before the interrupt lets the loader's resulting
                    // message 100 show it to the user.
                    Logger.i(TAG, "timeout timeouttimeouttimeout");
                    if(routeThread != null && routeThread.isAlive()){
                        routeErrorMessage = timeoutMessage;
                        routeThread.interrupt();
                    }
                    break;

                case 30000: //위치정보
                    // The same timeout handling for the location lookup, with its own message code
                    // and error field.
                    Logger.i(TAG, "timeout timeouttimeouttimeout");
                    if(locationThread != null && locationThread.isAlive()){
                        locationErrorMessage = timeoutMessage;
                        locationThread.interrupt();
                    }
                    break;

                case 3000: // station location failed
                    Logger.i(TAG, "Exception error ");
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // As with case 1000, only the thread that reported the failure is interrupted,
                    // and only while it is still the current one.
                    if(locationThread != null && msg.obj == locationThread && locationThread.isAlive()) {
                        locationThread.interrupt();
                    }
                    if (mToast == null) {
                        mToast = Toast.makeText(getActivity(), R.string.msg_network_error_check_need, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_network_error_check_need);
                    }
                    mToast.show();
                    break;
            }
            return true;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long arg3) {
        BusInfo busInfo = (BusInfo) parent.getItemAtPosition(position);
        String region = TextUtils.isEmpty(busInfo.getRegion()) ? "" : busInfo.getRegion();
        String stationId = TextUtils.isEmpty(busInfo.getStationId()) ? "" : busInfo.getStationId();
        String stationIdSub = TextUtils.isEmpty(busInfo.getStationIdSub()) ? "" : busInfo.getStationIdSub();
        String stationName = TextUtils.isEmpty(busInfo.getStationName()) ? "" : busInfo.getStationName();
        String stationQr = TextUtils.isEmpty(busInfo.getStationQr()) ? "" : busInfo.getStationQr();
        String stationArea = TextUtils.isEmpty(busInfo.getStationArea()) ? "" : busInfo.getStationArea();
        String stationType = TextUtils.isEmpty(busInfo.getStationType()) ? "" : String.valueOf(busInfo.getStationType());
        String stationTemp = TextUtils.isEmpty(busInfo.getStationTemp()) ? "" : String.valueOf(busInfo.getStationTemp());

        if (!TextUtils.isEmpty(stationQr) && !"0".equals(stationQr)) {
            Intent intent = new Intent(getActivity(), StationReal.class);
                intent.putExtra("REGION", region);
                intent.putExtra("STATION_ID", stationId);
                intent.putExtra("STATION_ID_SUB", stationIdSub);
                intent.putExtra("STATION_QR", stationQr);
                intent.putExtra("STATION_NAME", stationName);
                intent.putExtra("STATION_AREA", stationArea);
                intent.putExtra("STATION_TYPE", stationType);
                intent.putExtra("STATION_TEMP", stationTemp);
                intent.putExtra("ROUTE_TYPE", routeType);
                intent.putExtra("ROUTE_ID", this.routeId);
                intent.putExtra("ROUTE_ID_SUB", this.routeIdSub);
                intent.putExtra("ROUTE_NUMBER", this.routeNumber);
                intent.putExtra("ROUTE_NUMBER_SUB", this.routeNumberSub);
                intent.putExtra("ROUTE_CLASS", this.routeClass);
                intent.putExtra("ROUTE_DIRECTION", this.routeDirection);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
        } else {
            if(mToast==null){
                mToast = Toast.makeText(getContext(), R.string.msg_station_info_no, Toast.LENGTH_SHORT);
            }else{
                mToast.setText(R.string.msg_station_info_no);
            }
            mToast.show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
        Logger.i(TAG, "RouteReal.java | onItemLongClick (line 697) | abcd");
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String gpsFlag = prefs.getString("GPS_USE", "-1");
        if (!"1".equals(gpsFlag)) {
            Logger.i(TAG, "RouteReal.java | onItemLongClick (line 703) | 11111111111111");
            showSnackBarMessage();
            return true;
        } else {
            Logger.i(TAG, "RouteReal.java | onItemLongClick (line 703) | 1111111111111122222222222");
            final BusInfo busInfo = (BusInfo) parent.getItemAtPosition(position);

            String region = TextUtils.isEmpty(busInfo.getRegion()) ? "" : busInfo.getRegion();
            String stationId = TextUtils.isEmpty(busInfo.getStationId()) ? "" : busInfo.getStationId();
            String stationIdSub = TextUtils.isEmpty(busInfo.getStationIdSub()) ? "" : busInfo.getStationIdSub();

            callGetLocationAlightThread(region, stationId, stationIdSub);
        }
        return true;
    }

    /**
     * Interrupts a lookup that is still running and starts a new daemon thread for the newly
     * pressed station, so locationThread always refers to the latest request.
     */
    public void callGetLocationAlightThread(String region, String stationId, String stationIdSub) {
        if (locationThread != null && locationThread.isAlive()) {
            locationThread.interrupt();
        }
        locationThread = new LocationLoaderThread(region, stationId, stationIdSub);
        locationThread.setDaemon(true);
        locationThread.start();
    }

    // Start Region onClickListener
    @Override
    public void onRefresh() {
        // The spinner is switched off here. The loader thread shows it again when it posts its
        // start-up runnable about 100 ms later, after timerStart restarts the cycle.
        refreshLayout.setRefreshing(false);
        timerStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_action_refresh:
                // Shows the spinner straight away, then restarts the reload cycle and countdown
                // from zero.
                refreshLayout.setRefreshing(true);
                timerStart();
                break;
            case R.id.ic_remove_white_48dp:
                try {
                    // Centers the first row whose getTurnStationId() is "true", using the same
                    // half-height offset as the focus-station scroll. Nothing moves if no row
                    // matches, and any exception is ignored.
                    int centerPosition = -1;
                    int lastItemVisibleFlag = CommonUtil.calcListviewRowHeight(listView);      //1라인 거리를 구한다
                    int abc = listView.getHeight();
                    int minusValue = 0;
                    if (lastItemVisibleFlag == 0) {
                    } else {
                        minusValue = abc - lastItemVisibleFlag;
                    }
//                true  운행종료, 기(돌아서) 정류소
                    for (int i = 0 ; i <routeItems.size() ; i++){
                        if("true".equals(routeItems.get(i).getTurnStationId())){
                            centerPosition = i;
                            break;
                        }
                    }
                    if(centerPosition != -1) {
                        listView.setSelectionFromTop(centerPosition, minusValue / 2);
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.ic_arrow_drop_up_white_48dp:
                try {
                    // Puts the first row at the very top of the list.
                    listView.setSelectionFromTop(0, 0);
                } catch (Exception e) {

                }
                break;
            case R.id.ic_arrow_drop_down_white_48dp:
                try {
                    // Asks for the position just past the last index, which sends the list toward
                    // its end.
                    listView.setSelectionFromTop(routeItems.size(), 0);
                } catch (Exception e) {

                }
                break;
            case R.id.ic_beenhere_white_18dp:
                try {
                    // Centers the stop saved in S_STATION_DIFF, using the same offset formula as
                    // case 10. Nothing happens when it is empty or absent from the current list.
                    if (!TextUtils.isEmpty(S_STATION_DIFF)) {

                        int lastItemVisibleFlag = CommonUtil.calcListviewRowHeight(listView);      //1라인 거리를 구한다
                        int abc = listView.getHeight();
                        int minusValue = 0;
                        if (lastItemVisibleFlag == 0) {
                        } else {
                            minusValue = abc - lastItemVisibleFlag;
                        }

                        int centerPosition = -1;
                        for (int i = 0 ; i <routeItems.size() ; i++){
                            if(S_STATION_DIFF.equals(routeItems.get(i).getStationId())){
                                centerPosition = i;
                                break;
                            }
                        }

                        if(centerPosition != -1) {
                            listView.setSelectionFromTop(centerPosition, minusValue / 2);
                        }

                    }
                }catch (Exception e){

                }
                break;
        }
    }

    // End Region onClickListener

    public void showSnackBarMessage() {
        // Anchored to the activity's content view and raised 50 dp above the bottom at full width,
        // with white text. The cast requires the snackbar's layout params to be
        // FrameLayout.LayoutParams.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.msg_location_no_agree, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();

        params.bottomMargin = CommonUtil.getDpToPixel(getActivity(), 50);
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        snackBarView.setLayoutParams(params);
        snackBarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbar_background_color));
        // Changing message text color
        ((TextView) snackBarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }


}
