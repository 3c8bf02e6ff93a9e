/*
 * Shows a sticky-header list of bus stations. It loads the recent station history when its view is
 * created, and it can search all stations, by query, by name or by QR number. Each load runs on a
 * worker thread that reads a database helper held statically by MainActivity, replaces
 * stationItems and posts a result code to a Handler on the UI thread. The Handler updates the
 * adapter, stops the refresh spinner, and shows a toast or empty-view text. Each worker also
 * schedules a delayed timeout message, which interrupts the worker if it is still running. Tapping
 * a row opens StationReal and records the station in the history, and long-pressing a history row
 * offers to delete it.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.bravitra.agplove53.y2014.jinjubus.adapter.StationAdapter;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 정류장 선택
 *
 */
public class StationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Each field holds the latest worker of its kind, and the call* methods interrupt it before
     * replacing it. The history exception case and every error case compare msg.obj with these
     * fields, so a message from a replaced worker can be told apart from one sent by the current
     * worker.
     */
    SearchHistoryThread historyThread;     // 메인 - 이력보기 스레드
    AllStationsThread allStationThread;   // 메인 -  전체정류장 스레드
    StationSearchThread stationThread;   // 정류장 검색 스레드
    StationNameThread stationNameThread; // 정류장 명칭으로 검색 스레드
    StationQrThread stationQrThread;    // 정류장 QR로 검색 스레드


    View rootView;

    /**
     * Static, so every instance of this fragment shares one toast. The handler reuses it through
     * setText, so a new message replaces the toast on screen instead of queueing another one
     * behind it.
     */
    public static Toast mToast;

    StickyListHeadersListView stationList;
    StationAdapter adapter;

    FloatingActionButton fab;
    SwipeRefreshLayout refreshLayout;

    /**
     * Tag passed to every Logger call in this class.
     */
    public static String TAG = "Station";

    /**
     * Backing list handed to the adapter. Workers replace the reference with a fresh query result,
     * and the handler passes whatever reference is current to adapter.updateArrayList. The error
     * and exception cases clear it, and a confirmed long-click delete removes rows from it.
     */
    ArrayList<BusInfo> stationItems = new ArrayList<BusInfo>();
    TextView emptyView;

    public StationFragment() {}

    /**
     * While the fragment is detached, this returns the view's context, or null if there is no
     * view. Otherwise it returns the activity's application context. Any exception, such as
     * getActivity() returning null, is logged and turned into null, which is why the handler
     * checks for null before building a toast.
     */
    @Override
    public final Context getContext() {
        if (isDetached()) {
            if (getView() == null) {
                return null;
            } else {
                return getView().getContext();
            }
        } else {
            try {
                if (null != getActivity().getApplicationContext()) {
                    return getActivity().getApplicationContext();
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Logger.info(TAG, "Station_onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.info(TAG, "Station_onCreateView");
        // Inflates with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.activity_station, container, false);
        // Created here with empty text so the handler normally finds a toast to reuse. The handler
        // only builds a new one if this is still null.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The refresh spinner cycles through these four colours while it is shown.
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        // A swipe gesture calls onRefresh, which reloads the history.
        refreshLayout.setOnRefreshListener(this);

        stationList = (StickyListHeadersListView) rootView.findViewById(R.id.list);

        // A tap opens the station in StationReal, and a long press asks whether to delete a
        // history entry.
        stationList.setOnItemClickListener(this);
        stationList.setOnItemLongClickListener(this);
        // Any touch on the list hides the soft keyboard. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        stationList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        emptyView = (TextView) rootView.findViewById(R.id.empty);
        // The list shows emptyView whenever the adapter has no rows. Workers and the handler
        // change its text to loading, no data, error or timeout.
        stationList.setEmptyView(emptyView);


        // Headers stay pinned at the top while rows scroll underneath them.
        stationList.setDrawingListUnderStickyHeader(true);
        stationList.setAreHeadersSticky(true);

        // The adapter starts with the current, initially empty, list. Later results reach it only
        // through updateArrayList.
        adapter = new StationAdapter(getActivity(), stationItems);
        stationList.setAdapter(adapter);
        
        /*
         * 리스트뷰에 스크롤리스너를 등록한다
         */
        stationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 이전 첫번째 보이는 아이템 위치
            private int previousFirstVisible = 0;

            // 스크롤 방향에 따라 fab 을 숨기거나 보여준다
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // The FAB follows the scroll direction. For example, firstVisibleItem moving
                    // from 3 to 5 hides it, moving from 5 to 2 shows it, and an unchanged value
                    // leaves it as it is.
                    if (previousFirstVisible < firstVisibleItem) {
                        fab.hide();
                    }
                    if (previousFirstVisible > firstVisibleItem) {
                        fab.show();
                    }
                    // Remembers the position so the next callback can compare against it.
                    previousFirstVisible = firstVisibleItem;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception resets the remembered position to 0, so the next comparison
                    // starts from the top.
                    previousFirstVisible = 0;
                }
            }

            // 스크롤 상태가 변경될 때
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });


        /*
         * fab
         * */
        fab = (FloatingActionButton) rootView.findViewById(R.id.ic_history_white_24dp);
        // A FAB press goes to onClick, which turns on the spinner and reloads the history.
        fab.setOnClickListener(this);


        // 최근이력 불러오기
        callSearchHistoryThread();


        // The history load started just above runs in the background, so the view is returned
        // straight away while emptyView shows the loading text.
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved-state keys are only logged. Nothing is restored from them here.
        if (savedInstanceState != null) {
            for (String key : savedInstanceState.keySet()) {
                Logger.verbose(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG, "Station_onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "Station_onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "Station_onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "Station_onPause");
        // For each worker still running, its message string is cleared before it is interrupted.
        // When its exception message arrives, the handler then shows the no-data text instead of a
        // stale timeout toast. The same steps repeat in onDestroy.
        if (historyThread != null && historyThread.isAlive()) {
            Logger.info(TAG, "_searchHistoryTask not null");
            historyMessage = "";
            historyThread.interrupt();
        }
        if (stationThread != null && stationThread.isAlive()) {
            Logger.info(TAG, " _searchStationThread not null");
            stationMessage = "";
            stationThread.interrupt();
        }

        if (stationNameThread != null && stationNameThread.isAlive()) {
            Logger.info(TAG, " _searchStationNameThread not null");
            stationNameMessage = "";
            stationNameThread.interrupt();
        }
        if (stationQrThread != null && stationQrThread.isAlive()) {
            Logger.info(TAG, " _searchStationIdThread not null");
            stationQrMessage = "";
            stationQrThread.interrupt();
        }
        if (allStationThread != null && allStationThread.isAlive()) {
            Logger.info(TAG, " _searchAllStationThread not null");
            allStationMessage = "";
            allStationThread.interrupt();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "Station_onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The only value this class saves. Nothing in this class reads it back.
        savedInstanceState.putInt("text", 0);
        Logger.info(TAG, "Station_onSaveInstanceState");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "Station_onDestroy");
        // Repeats the onPause cancellation, in case a worker was started after the last pause.
        if (historyThread != null && historyThread.isAlive()) {
            Logger.info(TAG, "_searchHistoryTask not null");
            historyMessage = "";
            historyThread.interrupt();
        }
        if (stationThread != null && stationThread.isAlive()) {
            Logger.info(TAG, " _searchStationThread not null");
            stationMessage = "";
            stationThread.interrupt();
        }

        if (stationNameThread != null && stationNameThread.isAlive()) {
            Logger.info(TAG, " _searchStationNameThread not null");
            stationNameMessage = "";
            stationNameThread.interrupt();
        }
        if (stationQrThread != null && stationQrThread.isAlive()) {
            Logger.info(TAG, " _searchStationIdThread not null");
            stationQrMessage = "";
            stationQrThread.interrupt();
        }
        if (allStationThread != null && allStationThread.isAlive()) {
            Logger.info(TAG, " _searchAllStationThread not null");
            allStationMessage = "";
            allStationThread.interrupt();
        }
    }

    /**
     * Unlike the other call* methods, this one does not turn on the spinner. onClick does that
     * before calling it, a swipe refresh shows the spinner itself, and the first call from
     * onCreateView runs without it. The handler turns the spinner off for every message it
     * receives.
     */
    public void callSearchHistoryThread() {
        if (historyThread != null && historyThread.isAlive()) {
            historyThread.interrupt();
        }
        historyThread = new SearchHistoryThread();
        historyThread.setDaemon(true);
        historyThread.start();
    }

    /*
     * 정류장 전체 정보 가져오기
     */
    public void callSelectStationAllThread() {
        // The old worker of this kind is interrupted and replaced, and the new one is a daemon so
        // it does not keep the process alive. The caller returns at once without waiting for the
        // query.
        refreshLayout.setRefreshing(true);


        // 이번 호출이 완료되기 전에 추가로 호출되면 그 전(이전) 작업을 종료한다.
        if (allStationThread != null && allStationThread.isAlive()) {
            allStationThread.interrupt();
        }
        // New worker for the full station list. It reports with the codes ending in 40, and its
        // timeout is 10 seconds.
        allStationThread = new AllStationsThread();
        allStationThread.setDaemon(true);
        allStationThread.start();
    }

    /**
     * The query goes unchanged to StationSearchThread, which passes it to selectStationList and
     * reports with the codes ending in 50. The spinner stays on until the handler receives any
     * message.
     */
    public void callSearchStationThread(String query) {
        refreshLayout.setRefreshing(true);


        // 이번 호출이 완료되기 전에 추가로 호출되면 그 전(이전) 작업을 종료한다.
        if (stationThread != null && stationThread.isAlive()) {
            stationThread.interrupt();
        }
        stationThread = new StationSearchThread(query);
        stationThread.setDaemon(true);
        stationThread.start();
    }

    /**
     * The name query goes to selectStationNameList. It reports with the codes ending in 20, and
     * its timeout is 10 seconds.
     */
    public void callSearchStationNameThread(String query) {
        refreshLayout.setRefreshing(true);


        // 이번 호출이 완료되기 전에 추가로 호출되면 그 전(이전) 작업을 종료한다.
        if (stationNameThread != null && stationNameThread.isAlive()) {
            stationNameThread.interrupt();
        }
        stationNameThread = new StationNameThread(query);
        stationNameThread.setDaemon(true);
        stationNameThread.start();
    }


    /**
     * The QR number goes to selectStationQrList. It reports with the codes ending in 30, and its
     * timeout is 10 seconds.
     */
    public void callSelectStationQrThread(String qrNo) {
        refreshLayout.setRefreshing(true);


        // 이번 호출이 완료되기 전에 추가로 호출되면 그 전(이전) 작업을 종료한다.
        if (stationQrThread != null && stationQrThread.isAlive()) {
            stationQrThread.interrupt();
        }
        stationQrThread = new StationQrThread(qrNo);
        stationQrThread.setDaemon(true);
        stationQrThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row object comes from the list itself, so the position maps directly to a BusInfo.
        BusInfo item = (BusInfo) parent.getItemAtPosition(position);

        // Each field is normalised with TextUtils.isEmpty, so null becomes "". StationReal and the
        // history insert then always receive non-null strings.
        String _region = TextUtils.isEmpty(item.getRegion()) ? "" : item.getRegion();
        String _stationId = TextUtils.isEmpty(item.getStationId()) ? "" : item.getStationId();
        String _stationIdSub = TextUtils.isEmpty(item.getStationIdSub()) ? "" : item.getStationIdSub();
        String _stationQr = TextUtils.isEmpty(item.getStationQr()) ? "" : item.getStationQr();
        String _stationName = TextUtils.isEmpty(item.getStationName()) ? "" : item.getStationName();
        String _stationArea = TextUtils.isEmpty(item.getStationArea()) ? "" : item.getStationArea();
        String _stationType = TextUtils.isEmpty(item.getStationType()) ? "" : item.getStationType();
        String _stationTemp = TextUtils.isEmpty(item.getStationTemp()) ? "" : item.getStationTemp();

        Intent intent = new Intent(getActivity(), StationReal.class);
        intent.putExtra("REGION", _region);
        intent.putExtra("STATION_ID", _stationId);
        intent.putExtra("STATION_ID_SUB", _stationIdSub);
        intent.putExtra("STATION_QR", _stationQr);
        intent.putExtra("STATION_NAME", _stationName);
        intent.putExtra("STATION_AREA", _stationArea);
        intent.putExtra("STATION_TYPE", _stationType);
        intent.putExtra("STATION_TEMP", _stationTemp);
        // The transition override comes right after startActivity, because Android applies it to
        // the transition that was just started.
        startActivity(intent);
        // 애니메이션
        getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);

        // 사용자DB 열려있는지체크하고 열려있으면 선택한 정류장 입력
        try {
            // The history row is written only while the user database is open. The activity has
            // already been started, so a failed insert is logged and does not stop navigation.
            if (MainActivity.isUserOpen) {
                MainActivity.dbUserHelper.insertStationHistory(_region, _stationId, _stationIdSub, _stationQr, _stationName, _stationArea, _stationType, _stationTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Only history rows carry a selection date. For any other row the long press is consumed
        // with no action, and returning true stops a normal click from also firing.
        if (TextUtils.isEmpty(((BusInfo) parent.getItemAtPosition(position)).getRegSelectDate())) {
            // 선택일시가 없는 항목은 이력이 아니므로 롱클릭시 액션 안하도록함.
            Logger.info(TAG, "null");
            return true;
        } else {
            Logger.info(TAG, "not null");
        }

        // The database id is captured now and used when the user confirms. The DB row and the list
        // row are both found by it, so the list may have been reloaded before Yes is pressed.
        final int iId = ((BusInfo) parent.getItemAtPosition(position)).getId();
        // The name and QR number are read now only to build the confirmation text.
        final String stationName = ((BusInfo) parent.getItemAtPosition(position)).getStationName();
        final String stationQr = ((BusInfo) parent.getItemAtPosition(position)).getStationQr();

        Logger.info(TAG, ">>>>>>>>>>>>>>>>> iId " + iId);
        Logger.info(TAG, ">>>>>>>>>>>>>>>>> positionTemp " + position);


        AlertDialog.Builder builder;
        try {
            // Tries the themed builder first and falls back to the default style if creating it
            // throws.
            builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(getActivity());
        }

        // The message is a leading newline, then the name, the QR number in brackets, and the
        // delete question string.
        builder.setMessage("\n" + stationName + " [" + stationQr + "] " + getString(R.string.msg_del_station_history));
        // Not cancelable, so only Yes or No can close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {

                            // a.정류장 이력 삭제
                            if (MainActivity.isUserOpen) {
                                // The database row is deleted only while the user database is
                                // open. The list row below is removed either way.
                                MainActivity.dbUserHelper.deleteStationHistory(iId);
                            }

                            // b.검색이력 뷰갱신
                            for (int i = stationItems.size() - 1; i >= 0; i--) {
                                if (stationItems.get(i).getId() == iId) {
                                    stationItems.remove(i);
                                }
                            }
                            // Pushes the shortened list to the adapter so the deleted row
                            // disappears at once. Any exception in the delete or refresh is only
                            // logged.
                            adapter.updateArrayList(stationItems);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without deleting anything.
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();

        return true;
    }

    /**
     * A swipe always reloads the recent history, not the last search.
     */
    @Override
    public void onRefresh() {
        callSearchHistoryThread();

    }


    /**
     * Loads the recent station history. The timeout, exception and error messages carry this
     * thread as msg.obj so the handler can match them to the current worker. It reports with the
     * codes 10, 100, 1000 and 10000.
     */
    private class SearchHistoryThread extends Thread {

        @Override
        public void run() {

            // Clears any earlier timeout text, so the exception case shows a message only if this
            // run timed out.
            historyMessage = "";
            // After 5 seconds the handler sets historyMessage to the timeout text and interrupts
            // this thread, unless an ok or a catch block removes the message first.
            handler.sendMessageDelayed(handler.obtainMessage(timeout, this), 5000);

            // The loading text is posted because views may only be changed on the handler's UI
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {

                if (MainActivity.isUserOpen) {
                    // The list is replaced on the handler's thread. The adapter only receives it
                    // later in the handler, so the list on screen changes only on that thread.
                    final ArrayList<BusInfo> result = MainActivity.dbUserHelper.selectStationHistory();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stationItems = result;
                        }
                    });
                }
                // The ok message is queued after the posted assignment, and the handler runs its
                // queue in order, so the ok case sees the new list. If the user database is
                // closed, ok still arrives and the list that was already shown is shown again.
                handler.sendEmptyMessage(ok);

            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                // Tagged with this thread so the handler ignores it if a newer history worker has
                // replaced this one. Only this thread's pending timeout is removed.
                handler.obtainMessage(exception, this).sendToTarget();
                handler.removeMessages(timeout, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                // The error case shows the generic error text and empties the list.
                handler.obtainMessage(error, this).sendToTarget();
                handler.removeMessages(timeout);
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every station from the info database. It reports with the codes 40, 400, 4000 and
     * 40000, and its timeout is 10 seconds.
     */
    private class AllStationsThread extends Thread {

        public AllStationsThread() {
        }

        @Override
        public void run() {

            // Clears any earlier timeout text before a new run.
            allStationMessage = "";

            handler.sendMessageDelayed(handler.obtainMessage(timeout40, this), 10000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {

                if (MainActivity.isInfoOpen) {
                    // If the info database is closed, stationItems is left unchanged, and ok40
                    // shows the previous list again.
                    stationItems = MainActivity.dbInfoHelper.selectStationListAll();
                }

                handler.sendEmptyMessage(ok40);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                // Sent without a thread object. Only this thread's pending timeout is removed.
                handler.sendEmptyMessage(exception400);
                handler.removeMessages(timeout40, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                handler.obtainMessage(error4000, this).sendToTarget();
                handler.removeMessages(timeout40);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a general station query against the info database. It reports with the codes 50, 500,
     * 5000 and 50000, and its timeout is 10 seconds.
     */
    private class StationSearchThread extends Thread {
        String query;

        public StationSearchThread(String query) {
            this.query = query;
        }

        @Override
        public void run() {

            stationMessage = "";

            handler.sendMessageDelayed(handler.obtainMessage(timeout50, this), 10000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {

                if (MainActivity.isInfoOpen) {
                    // If the info database is closed, stationItems is left unchanged, and ok50
                    // shows the previous list again.
                    stationItems = MainActivity.dbInfoHelper.selectStationList(query);
                }

                handler.sendEmptyMessage(ok50);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(exception500);
                handler.removeMessages(timeout50, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                handler.obtainMessage(error5000, this).sendToTarget();
                handler.removeMessages(timeout50);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a station-name query against the info database. It reports with the codes 20, 200, 2000
     * and 20000, and its timeout is 10 seconds.
     */
    private class StationNameThread extends Thread {
        String query;

        public StationNameThread(String query) {
            this.query = query;
        }

        @Override
        public void run() {

            stationNameMessage = "";

            handler.sendMessageDelayed(handler.obtainMessage(timeout20, this), 10000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {

                if (MainActivity.isInfoOpen) {
                    // If the info database is closed, stationItems is left unchanged, and ok20
                    // shows the previous list again.
                    stationItems = MainActivity.dbInfoHelper.selectStationNameList(query);
                }

                handler.sendEmptyMessage(ok20);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(exception200);
                handler.removeMessages(timeout20, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                handler.obtainMessage(error2000, this).sendToTarget();
                handler.removeMessages(timeout20);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a QR-number query against the info database. It reports with the codes 30, 300, 3000
     * and 30000, and its timeout is 10 seconds.
     */
    private class StationQrThread extends Thread {
        String query;

        public StationQrThread(String query) {
            this.query = query;
        }

        @Override
        public void run() {

            stationQrMessage = "";

            handler.sendMessageDelayed(handler.obtainMessage(timeout30, this), 10000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                }
            });

            try {
                if (MainActivity.isInfoOpen) {
                    // If the info database is closed, stationItems is left unchanged, and ok30
                    // shows the previous list again.
                    stationItems = MainActivity.dbInfoHelper.selectStationQrList(query);
                }

                handler.sendEmptyMessage(ok30);
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                handler.sendEmptyMessage(exception300);
                handler.removeMessages(timeout30, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                handler.obtainMessage(error3000, this).sendToTarget();
                handler.removeMessages(timeout30);
                e.printStackTrace();
            }
        }
    }

    /**
     * One string per worker kind. The timeout case writes the timeout text here before
     * interrupting the worker, and the matching exception case reads it. An empty string there
     * means the no-data text is shown instead of a toast. For example, a history read stuck for 5
     * seconds leads to historyMessage set to the timeout text, then an interrupt, an exception
     * message, an emptied list and a timeout toast.
     */
    String historyMessage = "";
    String allStationMessage = "";
    String stationMessage = "";
    String stationNameMessage = "";
    String stationQrMessage = "";


    /**
     * Each search family owns one block of message codes: ok is N, exception is N*10, error is
     * N*100 and timeout is N*1000. History uses 10/100/1000/10000 and the station-name search uses
     * 20/200/2000/20000.
     */
    private static final int ok = 10;
    private static final int timeout = 10000;
    private static final int exception = 100;
    private static final int error = 1000;

    private static final int ok20 = 20;
    private static final int timeout20 = 20000;
    private static final int exception200 = 200;
    private static final int error2000 = 2000;

    private static final int ok30 = 30;
    private static final int timeout30 = 30000;
    private static final int exception300 = 300;
    private static final int error3000 = 3000;

    private static final int ok40 = 40;
    private static final int timeout40 = 40000;
    private static final int exception400 = 400;
    private static final int error4000 = 4000;

    private static final int ok50 = 50;
    private static final int timeout50 = 50000;
    private static final int exception500 = 500;
    private static final int error5000 = 5000;


    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment. Every post
     * and message from the workers therefore runs on that thread, which must be the UI thread for
     * the view updates to be allowed.
     */
    Handler handler = new Handler(new StationMessageCallback());

    /**
     * Turns worker results into UI changes. The ok cases show the list, the exception cases show a
     * timeout or no-data text, the error cases show a generic error, and the timeout cases
     * interrupt a slow worker.
     */
    class StationMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            // Every message turns the spinner off, including timeout messages, and even when the
            // fragment is no longer added.
            refreshLayout.setRefreshing(false);

            // Once the fragment is removed, its views and string resources are no longer used.
            // Returning true still marks the message as handled.
            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                case ok:


                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");

                    // removeMessages without an object cancels any pending history timeout,
                    // whichever worker queued it.
                    handler.removeMessages(timeout);

                    // 검색이력 보여주기
                    adapter.updateArrayList(stationItems);

                    // Only an empty result needs text. When rows exist, the list hides emptyView.
                    if (stationItems.size() <= 0) {
                        emptyView.setText(R.string.msg_no_data);
                    }


                    break;
                case ok20:


                    Logger.info(TAG, "ok20OkokOkokOkokOkokOkokOk");

                    // Cancels every pending name-search timeout.
                    handler.removeMessages(timeout20);

                    // 검색결과 보여주기
                    adapter.updateArrayList(stationItems);

                    if (stationItems.size() <= 0) {
                        emptyView.setText(R.string.msg_no_data);
                    }


                    break;

                case ok30:
                    Logger.info(TAG, "o234kOkokOkokOkokOkokOkokOk");

                    // Cancels every pending QR-search timeout.
                    handler.removeMessages(timeout30);

                    // 검색결과 보여주기
                    adapter.updateArrayList(stationItems);

                    if (stationItems.size() <= 0) {
                        emptyView.setText(R.string.msg_no_data);
                    }

                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk end");

                    break;

                case ok40:
                    Logger.info(TAG, "o234kOkokOkokOkokOkokOkokOk");

                    // Cancels every pending all-stations timeout.
                    handler.removeMessages(timeout40);

                    // 검색결과 보여주기
                    adapter.updateArrayList(stationItems);

                    if (stationItems.size() <= 0) {
                        emptyView.setText(R.string.msg_no_data);
                    }

                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk end");

                    break;

                case ok50:


                    Logger.info(TAG, "ok50OkokOkokOkokOkokOkokOk");

                    // Cancels every pending general-search timeout.
                    handler.removeMessages(timeout50);

                    // 검색결과 보여주기
                    adapter.updateArrayList(stationItems);

                    if (stationItems.size() <= 0) {
                        emptyView.setText(R.string.msg_no_data);
                    }


                    break;


                case exception:
                    // Only the current history worker may clear the list. An interrupted, replaced
                    // worker reports here too, and its message is dropped so it does not wipe the
                    // newer worker's result.
                    if (msg.obj != historyThread) {
                        break;
                    }
                    Logger.info(TAG, "InterruptedException cancel timeout " + historyMessage);
                    // The list is emptied before the adapter update so the screen shows no stale
                    // rows.
                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    // An empty message means the cancel came from onPause, onDestroy or a
                    // replacement, so only the no-data text is shown. A non-empty message means a
                    // timeout, shown both as a toast and in emptyView.
                    if (TextUtils.isEmpty(historyMessage)) {
                        emptyView.setText(R.string.msg_no_data);
                    } else {
                        // Toasts are skipped when getContext returns null, but emptyView still
                        // gets the text.
                        if (getContext() != null) {
                            if (null == mToast) {
                                mToast = Toast.makeText(getContext(), historyMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(historyMessage);
                            }

                            mToast.show();

                        }
                        emptyView.setText(historyMessage);
                    }


                    break;

                // Same steps as the history case, driven by stationNameMessage.
                case exception200:
                    Logger.info(TAG, "InterruptedException cancel timeout");
                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (TextUtils.isEmpty(stationNameMessage)) {
                        emptyView.setText(R.string.msg_no_data);

                    } else {
                        if (getContext() != null) {
                            if (null == mToast) {
                                mToast = Toast.makeText(getContext(), stationNameMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(stationNameMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(stationNameMessage);
                    }
                    break;

                // Same steps, driven by stationQrMessage.
                case exception300:
                    Logger.info(TAG, "InterruptedException cancel timeout");
                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (TextUtils.isEmpty(stationQrMessage)) {
                        emptyView.setText(R.string.msg_no_data);

                    } else {
                        if (getContext() != null) {
                            if (null == mToast) {
                                mToast = Toast.makeText(getContext(), stationQrMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(stationQrMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(stationQrMessage);
                    }
                    break;

                // Same steps, driven by allStationMessage.
                case exception400:
                    Logger.info(TAG, "InterruptedException cancel timeout");
                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (TextUtils.isEmpty(allStationMessage)) {
                        emptyView.setText(R.string.msg_no_data);

                    } else {
                        if (getContext() != null) {
                            if (null == mToast) {
                                mToast = Toast.makeText(getContext(), allStationMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(allStationMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(allStationMessage);
                    }
                    break;

                // Same steps, driven by stationMessage.
                case exception500:
                    Logger.info(TAG, "InterruptedException cancel timeout");
                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (TextUtils.isEmpty(stationMessage)) {
                        emptyView.setText(R.string.msg_no_data);

                    } else {
                        if (getContext() != null) {
                            if (null == mToast) {
                                mToast = Toast.makeText(getContext(), stationMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(stationMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(stationMessage);
                    }
                    break;

                case error:
                    Logger.info(TAG, "Exception error ");


                    // Interrupts the sender only if it is still the current history worker and
                    // still running. The list is emptied in every case.
                    if (historyThread != null && msg.obj == historyThread && historyThread.isAlive()) {
                        historyThread.interrupt();
                    }


                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    // The error toast reuses the shared toast when it exists, and is skipped when
                    // there is no context.
                    if (getContext() != null) {
                        if (null == mToast) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }

                        mToast.show();
                    }

                    emptyView.setText(R.string.msg_error);

                    break;

                case error2000:
                    Logger.info(TAG, "Exception error ");


                    // Interrupts the sender only if it is still the current name worker and still
                    // running.
                    if (stationNameThread != null && msg.obj == stationNameThread && stationNameThread.isAlive()) {
                        stationNameThread.interrupt();
                    }


                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (getContext() != null) {
                        if (null == mToast) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }

                        mToast.show();
                    }

                    emptyView.setText(R.string.msg_error);

                    break;

                case error3000:
                    Logger.info(TAG, "Exception error ");


                    if (stationQrThread != null & msg.obj == stationQrThread && stationQrThread.isAlive()) {
                        stationQrThread.interrupt();
                    }


                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (getContext() != null) {
                        if (null == mToast) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }

                        mToast.show();
                    }

                    emptyView.setText(R.string.msg_error);

                    break;

                case error4000:
                    Logger.info(TAG, "Exception error ");


                    if (allStationThread != null & msg.obj == allStationThread && allStationThread.isAlive()) {
                        allStationThread.interrupt();
                    }


                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (getContext() != null) {
                        if (null == mToast) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }

                        mToast.show();
                    }

                    emptyView.setText(R.string.msg_error);

                    break;

                case error5000:
                    Logger.info(TAG, "Exception error ");


                    // Interrupts the sender only if it is still the current general-search worker
                    // and still running.
                    if (stationThread != null && msg.obj == stationThread && stationThread.isAlive()) {
                        stationThread.interrupt();
                    }


                    stationItems.clear();
                    adapter.updateArrayList(stationItems);

                    if (getContext() != null) {
                        if (null == mToast) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }

                        mToast.show();
                    }

                    emptyView.setText(R.string.msg_error);

                    break;

                case timeout:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");

                    // The message is set before the interrupt, so the exception case that follows
                    // can show the timeout text. It is set even if the worker has already
                    // finished.
                    historyMessage = getString(R.string.msg_timeout);

                    if (historyThread != null && historyThread.isAlive()) {
                        historyThread.interrupt();
                    }
                    break;
                case timeout20:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    // Unlike the history case, the timeout text is set only when the worker is
                    // still running.
                    if (stationNameThread != null && stationNameThread.isAlive()) {
                        stationNameMessage = getString(R.string.msg_timeout);
                        stationNameThread.interrupt();

                    }
                    break;
                case timeout30:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    if (stationQrThread != null & stationQrThread.isAlive()) {
                        stationQrMessage = getString(R.string.msg_timeout);
                        stationQrThread.interrupt();
                    }
                    break;

                case timeout40:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    if (allStationThread != null & allStationThread.isAlive()) {
                        allStationMessage = getString(R.string.msg_timeout);
                        allStationThread.interrupt();
                    }
                    break;

                case timeout50:
                    Logger.info(TAG, "timeout timeouttimeouttimeout");
                    // Sets the timeout text and interrupts only while the general-search worker is
                    // still running.
                    if (stationThread != null && stationThread.isAlive()) {
                        stationMessage = getString(R.string.msg_timeout);
                        stationThread.interrupt();
                    }
                    break;

                default:
                    break;
            }
            // Every message, including unknown codes, is reported as handled.
            return true;
        }
    }


    @Override
    public void onDetach() {
        // Only calls super. Workers are stopped in onPause and onDestroy instead.
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Only the FAB is handled here. It turns on the spinner before reloading the history,
        // because callSearchHistoryThread does not do that itself.
        switch (v.getId()) {
            case R.id.ic_history_white_24dp:
                refreshLayout.setRefreshing(true);
                callSearchHistoryThread();
                break;
        }
    }
}
