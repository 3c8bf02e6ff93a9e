/*
 * Lists bus routes in a sticky-header list with pull-to-refresh and a floating history button, and
 * loads them on daemon worker threads of three kinds: saved route history from the user DB, and
 * all routes or a query search from the info DB. Each worker queues a 5-second watchdog message,
 * then reports success, interruption or error as a code to one Handler. That Handler's
 * MessageCallback updates the shared routes list, the adapter and the empty view on the handler's
 * thread. A per-search message string is cleared when its search starts or is cancelled, set to
 * the timeout text by the watchdog, and shown when the interrupt message arrives. Tapping a row
 * opens RouteRealMain and records it in history, and long-pressing a history row offers to delete
 * it.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import com.bravitra.agplove53.y2014.jinjubus.adapter.RouteAdapter;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

public class RouteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Tag passed to every Logger call in this class.
     */
    public static String TAG = "Route";

    View rootView;
    ListView listView;
    StickyListHeadersListView stickyListView;
    SwipeRefreshLayout refreshLayout;

    TextView emptyView;
    FloatingActionButton historyFab;

    RouteAdapter adapter;

    Handler handler;
    AllRouteSearchThread allRouteThread;
    BusSearchThread busThread;
    HistorySearchThread historyThread;

    /**
     * List shared by the workers, the handler and the adapter; loads replace the reference instead
     * of filling it in place, so the handler passes the current list to the adapter again after
     * each load.
     */
    ArrayList<BusInfo> routes;

    /**
     * Text shown when that search's interrupt message arrives; an empty value makes the handler
     * show the no-data text instead of a toast.
     */
    String historyMessage, allRouteMessage, busMessage;
    /**
     * Static, so one toast is shared by every instance; later messages reuse it through setText,
     * which replaces the visible text instead of queuing another toast.
     */
    public static Toast mToast;

    public RouteFragment() {
        // Handler(Callback) binds to the Looper of the thread that constructs the fragment, so the
        // callback and all posted runnables run there while workers only queue messages.
        handler = new Handler(new MessageCallback());
        routes = new ArrayList<>();
        // Starting empty means an interrupt that arrives before any timeout shows the no-data
        // text.
        historyMessage = "";
        allRouteMessage = "";
        busMessage = "";
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public final Context getContext() {
        // When detached this falls back to the view's context, or null if there is no view;
        // otherwise it returns the activity's application context, and any exception, such as
        // getActivity() returning null, also yields null. The handler checks for null before
        // building toasts.
        if (isDetached()) {
            if (getView() == null) {
                return null;
            } else {
                return getView().getContext();
            }
        } else {
            try {
                if (getActivity().getApplicationContext() == null) {
                    return null;
                } else {
                    return getActivity().getApplicationContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Logger.info(TAG, "Route_onAttach");
    }

    /**
     * The views, the toast and the adapter are all assigned before the history load is started at
     * the end, because the worker's posted runnables and the handler's messages use emptyView,
     * refreshLayout and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.info(TAG, "Route_onCreateView");

        rootView = inflater.inflate(R.layout.activity_route, container, false);

        // Built from the application context with empty text; later messages only change its text.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        // A swipe reloads only the history (see onRefresh), not the route searches.
        refreshLayout.setOnRefreshListener(this);

        stickyListView = (StickyListHeadersListView)rootView.findViewById(R.id.list);
        stickyListView.setOnItemClickListener(this);
        stickyListView.setOnItemLongClickListener(this);

        emptyView = (TextView)rootView.findViewById(R.id.empty);
        // The list shows emptyView whenever the adapter has no rows, and the handler switches its
        // text between loading, no-data, error and timeout messages.
        stickyListView.setEmptyView(emptyView);

        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);

        // Hides the soft keyboard on any touch; returning false leaves the event to the list, so
        // scrolling and clicks still work.
        stickyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        // The adapter starts with the same list object; later loads replace routes, and the
        // handler hands the new list to it through updateArrayList.
        adapter = new RouteAdapter(getActivity(), routes);
        stickyListView.setAdapter(adapter);

        stickyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position from the previous callback, compared with the new one to get
            // the scroll direction.
            private int lastFirstVisibleItem = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                try {
                    // Example: the first visible position going from 3 to 5 hides the button,
                    // going from 5 to 2 shows it, and an equal value leaves it as it is.
                    if (lastFirstVisibleItem < firstVisibleItem) {
                        historyFab.hide();
                    }
                    if (lastFirstVisibleItem > firstVisibleItem) {
                        historyFab.show();
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                } catch (Exception e) {
                    e.printStackTrace();
                    lastFirstVisibleItem = 0;
                }
            }
        });

        historyFab = (FloatingActionButton)rootView.findViewById(R.id.ic_history_white_24dp);
        historyFab.setOnClickListener(this);

        // Initial history load when the view is built; unlike the button path, the spinner is not
        // turned on here.
        callSelectRouteHistoryThread();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved keys are only logged and no value is restored; the only key this class writes is
        // "text" in onSaveInstanceState.
        if (savedInstanceState != null) {
            for (String key : savedInstanceState.keySet()) {
                Logger.info(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG, "Route_onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "Route_onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "Route_onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "Route_onPause");

        // The message is cleared before the interrupt so the resulting interrupt message shows the
        // no-data text rather than a toast. An interrupt reaches a worker only if its DB call
        // throws InterruptedException; otherwise the worker runs to the end and reports success.
        if ((allRouteThread != null) && allRouteThread.isAlive()) {
            Logger.info(TAG, "_searchAllRouteThread not null");
            allRouteMessage = "";
            allRouteThread.interrupt();
        }
        if ((busThread != null) && busThread.isAlive()) {
            Logger.info(TAG, "_searchBusThread not null");
            busMessage = "";
            busThread.interrupt();
        }
        if ((historyThread != null) && historyThread.isAlive()) {
            Logger.info(TAG, " _searchHistoryThread not null");
            historyMessage = "";
            historyThread.interrupt();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "Route_onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a fixed 0 under "text"; nothing in this class reads it back.
        outState.putInt("text", 0);
        Logger.info(TAG, "Route_onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "Route_onDestroy");

        // Same cancellation as onPause, applied to any worker still alive when the fragment is
        // destroyed.
        if ((allRouteThread != null) && allRouteThread.isAlive()) {
            Logger.info(TAG, "_searchAllRouteThread not null");
            allRouteMessage = "";
            allRouteThread.interrupt();
        }
        if ((busThread != null) && busThread.isAlive()) {
            Logger.info(TAG, "_searchBusThread not null");
            busMessage = "";
            busThread.interrupt();
        }
        if ((historyThread != null) && historyThread.isAlive()) {
            Logger.info(TAG, " _searchHistoryThread not null");
            historyMessage = "";
            historyThread.interrupt();
        }
    }

    /**
     * Starts a fresh history load and cancels any running one; called when the view is built, on
     * swipe and from the history button.
     */
    public void callSelectRouteHistoryThread() {

        // The old worker is interrupted before the reference is replaced, so its later 100 message
        // no longer matches historyThread and the handler ignores it.
        if ((historyThread != null) && historyThread.isAlive()) {
            historyThread.interrupt();
        }

        historyThread = new HistorySearchThread();
        // Marked as a daemon so the thread does not keep the VM from exiting.
        historyThread.setDaemon(true);
        historyThread.start();
    }

    /**
     * The caller returns at once; the thread reports through the 30/300/3000 messages.
     */
    public void callSelectRouteListAllThread() {

        // Spinner on; the handler turns it off first thing for every message it receives.
        refreshLayout.setRefreshing(true);
        if ((allRouteThread != null) && allRouteThread.isAlive()) {
            allRouteThread.interrupt();
        }

        allRouteThread = new AllRouteSearchThread();
        allRouteThread.setDaemon(true);
        allRouteThread.start();
    }

    /**
     * Same pattern as the all-route search, using codes 20/200/2000 and watchdog 20000.
     */
    public void callSelectRouteListThread(String query) {

        // Spinner on before the worker starts; any message from the worker or its watchdog turns
        // it off.
        refreshLayout.setRefreshing(true);
        if ((busThread != null) && busThread.isAlive()) {
            busThread.interrupt();
        }

        busThread = new BusSearchThread(query);
        busThread.setDaemon(true);
        busThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BusInfo data = (BusInfo) adapterView.getItemAtPosition(position);

        // Each field is normalized so that null or empty becomes "", both for the intent extras
        // and for the history row.
        String region = TextUtils.isEmpty(data.getRegion()) ? "" : data.getRegion();
        String routeType = TextUtils.isEmpty(data.getRouteType()) ? "" : data.getRouteType();
        String routeId = TextUtils.isEmpty(data.getRouteId()) ? "" : data.getRouteId();
        String routeIdSub = TextUtils.isEmpty(data.getRouteIdSub()) ? "" : data.getRouteIdSub();
        String routeNumber = TextUtils.isEmpty(data.getRouteNumber()) ? "" : data.getRouteNumber();
        String routeNumberSub = TextUtils.isEmpty(data.getRouteNumberSub()) ? "" : data.getRouteNumberSub();
        String routeClass = TextUtils.isEmpty(data.getRouteClass()) ? "" : data.getRouteClass();
        String routeDirection = TextUtils.isEmpty(data.getRouteDirection()) ? "" : data.getRouteDirection();
        String routeArea = TextUtils.isEmpty(data.getRouteArea()) ? "" : data.getRouteArea();
        String distance = TextUtils.isEmpty(data.getDistance()) ? "" : data.getDistance();
        String drivingCount = TextUtils.isEmpty(data.getDrivingCount()) ? "" : data.getDrivingCount();
        String weekInterval = TextUtils.isEmpty(data.getWeekInterval()) ? "" : data.getWeekInterval();
        String saturInterval = TextUtils.isEmpty(data.getSaturInterval()) ? "" : data.getSaturInterval();
        String holiInterval = TextUtils.isEmpty(data.getHoliInterval()) ? "" : data.getHoliInterval();
        String startStationId = TextUtils.isEmpty(data.getStartStationId()) ? "" : data.getStartStationId();
        String startStation = TextUtils.isEmpty(data.getStartStation()) ? "" : data.getStartStation();
        String lastStationId = TextUtils.isEmpty(data.getLastStationId()) ? "" : data.getLastStationId();
        String lastStation = TextUtils.isEmpty(data.getLastStation()) ? "" : data.getLastStation();
        String turnStationId = TextUtils.isEmpty(data.getTurnStationId()) ? "" : data.getTurnStationId();
        String turnStation = TextUtils.isEmpty(data.getTurnStation()) ? "" : data.getTurnStation();
        String weekStartTime = TextUtils.isEmpty(data.getWeekStartTime()) ? "" : data.getWeekStartTime();
        String weekLastTime = TextUtils.isEmpty(data.getWeekLastTime()) ? "" : data.getWeekLastTime();
        String saturStartTime = TextUtils.isEmpty(data.getSaturStartTime()) ? "" : data.getSaturStartTime();
        String saturLastTime = TextUtils.isEmpty(data.getSaturLastTime()) ? "" : data.getSaturLastTime();
        String holiStartTime = TextUtils.isEmpty(data.getHoliStartTime()) ? "" : data.getHoliStartTime();
        String holiLastTime = TextUtils.isEmpty(data.getHoliLastTime()) ? "" : data.getHoliLastTime();
        String company = TextUtils.isEmpty(data.getCompany()) ? "" : data.getCompany();
        String tel = TextUtils.isEmpty(data.getTel()) ? "" : data.getTel();
        String fax = TextUtils.isEmpty(data.getFax()) ? "" : data.getFax();
        String routeTemp = TextUtils.isEmpty(data.getRouteTemp()) ? "" : data.getRouteTemp();

        // Only ten identifying fields go to the detail screen, while all thirty go to the history
        // insert below.
        Intent myIntent = new Intent(getActivity(), RouteRealMain.class);
        myIntent.putExtra("REGION", region);
        myIntent.putExtra("ROUTE_TYPE", routeType);
        myIntent.putExtra("ROUTE_ID", routeId);
        myIntent.putExtra("ROUTE_ID_SUB", routeIdSub);
        myIntent.putExtra("ROUTE_NUMBER", routeNumber);
        myIntent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
        myIntent.putExtra("ROUTE_CLASS", routeClass);
        myIntent.putExtra("ROUTE_DIRECTION", routeDirection);
        myIntent.putExtra("ROUTE_AREA", routeArea);
        myIntent.putExtra("ROUTE_TEMP", routeTemp);
        startActivity(myIntent);
        // The custom enter and exit animations are set right after startActivity so that they
        // apply to this transition.
        getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);

        // 선택한 노선에 대한 정보를 저장하는 히스토리 DB에 작업
        try {
            // The insert runs after navigation has started and only while the user DB flag is set;
            // any failure is only logged, so the detail screen opens anyway.
            if (MainActivity.isUserOpen) {
                MainActivity.dbUserHelper.insertRouteHistory(region, routeType, routeId,
                        routeIdSub, routeNumber, routeNumberSub, routeClass, routeDirection,
                        routeArea, distance, drivingCount, weekInterval, saturInterval, holiInterval,
                        startStationId, startStation, lastStationId, lastStation, turnStationId,
                        turnStation, weekStartTime, weekLastTime, saturStartTime, saturLastTime,
                        holiStartTime, holiLastTime, company, tel, fax, routeTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only rows with a non-empty getRegSelectDate value get the delete dialog; returning true
        // consumes the long press in both branches, so no click follows it.
        if (TextUtils.isEmpty(((BusInfo)adapterView.getItemAtPosition(position)).getRegSelectDate())) {
            Logger.info(TAG, "null");
            return true;
        } else {
            Logger.info(TAG, "not null");
            // Final copies for the dialog listener. The DB row and the list row are both found
            // by id, so the list may have been reloaded before Yes is pressed.
            final int iId = ((BusInfo) adapterView.getItemAtPosition(position)).getId();
            // Kept only for the log line below.
            final int positionTemp = position;

            final String routeNumber = ((BusInfo) adapterView.getItemAtPosition(position)).getRouteNumber();
            String routeNumberSub = ((BusInfo) adapterView.getItemAtPosition(position)).getRouteNumberSub();

            Logger.info(TAG, ">>>>>>>>>>>>>>>>> iId " + iId);
            Logger.info(TAG, ">>>>>>>>>>>>>>>>> positionTemp " + positionTemp);

            AlertDialog.Builder alertDialogBuilder;

            try {
                // Falls back to the default dialog theme if the styled builder throws.
                alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            } catch (Exception e) {
                alertDialogBuilder = new AlertDialog.Builder(getActivity());
            }
            alertDialogBuilder.setMessage("\n[" + routeNumber + routeNumberSub + getString(R.string.msg_del_route_history));
            // Not cancelable, so the dialog closes only through Yes or No.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, delete the history entry
                            try {
                                if (MainActivity.isUserOpen) {
                                    // The DB row is deleted only while the user DB flag is set,
                                    // but the list removal below runs in either case.
                                    MainActivity.dbUserHelper.deleteRouteHistory(iId);
                                }
                                // Walks backwards so a removal does not shift entries that are
                                // still to be checked. Example: ids [5, 7, 5] with iId 5 give i=2
                                // removed → [5, 7], then i=1 kept, then i=0 removed → [7].
                                for (int i = routes.size() - 1; i >= 0; i--) {
                                    if (routes.get(i).getId() == iId) {
                                        routes.remove(i);
                                    }
                                }
                                // Any failure here is only logged; the dialog closes anyway.
                                adapter.updateArrayList(routes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialogBuilder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            return true;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already shown the spinner, so only the load is started.
        callSelectRouteHistoryThread();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ic_history_white_24dp) {
            // The spinner is turned on by hand because no swipe gesture started it.
            refreshLayout.setRefreshing(true);
            callSelectRouteHistoryThread();
        }
    }

    // 10/20/30: loaded, 100/200/300: interrupted, 1000/2000/3000: error, 10000/20000/30000: timeout
    class MessageCallback implements Handler.Callback {
        /**
         * The spinner is stopped for every code, including a watchdog that only interrupts. When
         * the fragment is no longer added, the message is dropped after that step, so no view
         * update or getString call runs.
         */
        @Override
        public boolean handleMessage(Message msg) {
            refreshLayout.setRefreshing(false);

            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                case 10:
                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");
                    // Removes every pending history watchdog, not only this load's, so a late
                    // timeout cannot interrupt a newer load.
                    handler.removeMessages(10000);
                    adapter.updateArrayList(routes);
                    // A non-empty result needs only the adapter update; an empty one switches the
                    // empty view to the no-data text.
                    if (routes.size() > 0) {
                    } else {
                        emptyView.setText(R.string.msg_no_data);
                    }
                    break;
                case 20:
                    Logger.info(TAG, "2020okOkokOkokOkokOkokOkokOk");
                    // Same flow as code 10, for the query search and its 20000 watchdog.
                    handler.removeMessages(20000);
                    adapter.updateArrayList(routes);
                    if (routes.size() > 0) {
                    } else {
                        emptyView.setText(R.string.msg_no_data);
                    }
                    break;
                case 30:
                    Logger.info(TAG, "2020okOkokOkokOkokOkokOkokOk");
                    // Same flow as code 10, for the all-route load and its 30000 watchdog.
                    handler.removeMessages(30000);
                    adapter.updateArrayList(routes);
                    if (routes.size() > 0) {
                    } else {
                        emptyView.setText(R.string.msg_no_data);
                    }
                    break;
                case 100:
                    // Filters out stale interrupts. Example: after two quick refreshes the first
                    // worker is interrupted and sends 100 carrying itself; historyThread already
                    // points to the second worker, so the message is skipped and the second load
                    // is not wiped.
                    if (msg.obj != historyThread) {
                        break;
                    }
                    Logger.info(TAG, "InterruptedException cancel timeout " + historyMessage);
                    routes.clear();
                    adapter.updateArrayList(routes);
                    // An empty message means the cancel came from the lifecycle or a restart. A
                    // timeout message set by the watchdog is shown both as a toast and as the
                    // empty-view text.
                    if (TextUtils.isEmpty(historyMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if (getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), historyMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(historyMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(historyMessage);
                    }
                    break;
                // The bus worker sends this code without a thread, so there is no stale-worker
                // filter here and any 200 clears the list.
                case 200:
                    Logger.info(TAG, "InterruptedException cancel timeout");
                    routes.clear();
                    adapter.updateArrayList(routes);
                    if (TextUtils.isEmpty(busMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if (getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), busMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(busMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(busMessage);
                    }
                    break;
                // Sent without a thread, like 200, so it is not filtered and any 300 clears the
                // list.
                case 300:
                    Logger.info(TAG, "InterruptedException cancel timeout");
                    routes.clear();
                    adapter.updateArrayList(routes);
                    if (TextUtils.isEmpty(allRouteMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        if (getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), allRouteMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(allRouteMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(allRouteMessage);
                    }
                    break;
                case 1000:
                    Logger.info(TAG, "Exception error ");
                    // Only the failing worker is interrupted, and only while it is still the
                    // current one and alive. A failure from a replaced worker still clears the
                    // list and shows the error.
                    if ((historyThread != null) && msg.obj == historyThread && historyThread.isAlive()) {
                        historyThread.interrupt();
                    }
                    routes.clear();
                    adapter.updateArrayList(routes);
                    if (getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(R.string.msg_error);
                    break;
                case 2000:
                    Logger.info(TAG, "Exception error ");
                    // Same rule as 1000: a bus worker is interrupted only if it is the one that
                    // reported and is still alive.
                    if ((busThread != null) && msg.obj == busThread && busThread.isAlive()) {
                        busThread.interrupt();
                    }
                    routes.clear();
                    adapter.updateArrayList(routes);
                    if (getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(R.string.msg_error);
                    break;
                case 3000:
                    Logger.info(TAG, "Exception error ");
                    // Same rule as 1000, applied to the all-route worker.
                    if ((allRouteThread != null) && msg.obj == allRouteThread && allRouteThread.isAlive()) {
                        allRouteThread.interrupt();
                    }
                    routes.clear();
                    adapter.updateArrayList(routes);
                    if (getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(R.string.msg_error);
                    break;
                // The watchdog only stores the timeout text and interrupts the current history
                // worker, whatever msg.obj is; the worker's own 100 then updates the views.
                // Example: the DB call is still running 5 seconds after start, so the timeout text
                // is stored, the interrupt throws, and 100 shows that text as a toast and in the
                // empty view. If no worker is alive, nothing happens.
                case 10000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    if ((historyThread != null) && historyThread.isAlive()) {
                        historyMessage = getString(R.string.msg_timeout);
                        historyThread.interrupt();
                    }
                    break;
                case 20000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    // Same as 10000, for the current bus worker; the message ends up shown through
                    // its 200.
                    if ((busThread != null) && busThread.isAlive()) {
                        busMessage = getString(R.string.msg_timeout);
                        busThread.interrupt();
                    }
                    break;
                case 30000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    // Same as 10000, for the current all-route worker; the message ends up shown
                    // through its 300.
                    if ((allRouteThread != null) && allRouteThread.isAlive()) {
                        allRouteMessage = getString(R.string.msg_timeout);
                        allRouteThread.interrupt();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Each instance runs one history load. callSelectRouteHistoryThread stores it in
     * historyThread, and the handler compares against that field to ignore stale results.
     */
    private class HistorySearchThread extends Thread {
        @Override
        public void run() {
            historyMessage = "";
            // The watchdog is queued first and tagged with this thread, so the interrupt path can
            // remove only its own.
            handler.sendMessageDelayed(handler.obtainMessage(10000, this), 5000);

            // The empty view is touched only on the handler's thread, through post.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {
                if (MainActivity.isUserOpen){
                    // Replaces the shared list reference on the handler's thread instead of filling
                    // it; the handler later passes the new list to the adapter. If the user DB is
                    // closed, routes keeps its previous rows and 10 is still sent.
                    final ArrayList<BusInfo> result = MainActivity.dbUserHelper.selectRouteHistory();
                    // This runnable is queued before message 10 on the same handler, so the
                    // assignment runs first and case 10 sees the new list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            routes = result;
                        }
                    });
                }
                handler.sendEmptyMessage(10);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                handler.obtainMessage(100, this).sendToTarget();
                // Removes only this thread's watchdog, while the error path below removes every
                // pending 10000.
                handler.removeMessages(10000, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                // Carries this thread so that the 1000 handler can tell whether the failing worker
                // is the current one.
                handler.obtainMessage(1000, this).sendToTarget();
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Each instance runs one load of every route from the info DB and is kept in allRouteThread
     * for the handler's checks.
     */
    private class AllRouteSearchThread extends Thread {
        public AllRouteSearchThread() {
        }

        @Override
        public void run() {
            allRouteMessage = "";
            handler.sendMessageDelayed(handler.obtainMessage(30000, this), 5000);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {
                if (MainActivity.isInfoOpen){
                    // Replaces the shared reference from this worker before 30 is sent, and the
                    // handler then passes it to the adapter. If the info DB flag is false, routes
                    // keeps its previous rows and 30 is still sent.
                    routes = MainActivity.dbInfoHelper.selectRouteListAll();
                }
                handler.sendEmptyMessage(30);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                // Unlike the history worker's 100, this message carries no thread.
                handler.sendEmptyMessage(300);
                handler.removeMessages(30000, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                // Carries this thread so that the 3000 handler can tell whether allRouteThread is
                // the one that failed.
                handler.obtainMessage(3000, this).sendToTarget();
                handler.removeMessages(30000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Each instance runs one query search and is kept in busThread for the handler's checks.
     */
    private class BusSearchThread extends Thread {
        /**
         * Search text passed unchanged to selectRouteList.
         */
        String _query;
        public BusSearchThread(String query) {
            _query = query;
        }

        @Override
        public void run() {
            busMessage = "";
            handler.sendMessageDelayed(handler.obtainMessage(20000, this), 5000);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {
                if (MainActivity.isInfoOpen){
                    // Same pattern as the all-route load: the reference is replaced from this
                    // worker, and if the info DB flag is false the previous rows stay while 20 is
                    // still sent.
                    routes = MainActivity.dbInfoHelper.selectRouteList(_query);
                }
                handler.sendEmptyMessage(20);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(200);
                handler.removeMessages(20000, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                // Carries this thread so that the 2000 handler can match it against busThread.
                handler.obtainMessage(2000, this).sendToTarget();
                handler.removeMessages(20000);
                e.printStackTrace();
            }
        }
    }
}
