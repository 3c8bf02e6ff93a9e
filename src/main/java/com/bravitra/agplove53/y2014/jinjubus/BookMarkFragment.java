/*
 * Shows the user's saved bus bookmarks in a pull-to-refresh list and keeps route-at-station
 * entries updated with live arrival data. A daemon worker thread reads bookmarks from the user
 * database and reports to a main-thread Handler through integer message codes, with a 5-second
 * delayed message acting as a timeout that interrupts it. After a successful load, and if the
 * BOOKMARKSEARCH_YN preference is "Y", a Timer periodically posts to the Handler, which starts one
 * AsyncTask per route-and-station bookmark. Each task's result is matched back to its list item by
 * save key. Lifecycle callbacks, swipe refresh and the renew button stop the timer and restart the
 * load.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.adapter.BookmarkAdapter;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for swipe refresh, button clicks and list clicks and long clicks. The
 * worker thread replaces bookMarks, while the handler, the timer's posted runnable and the task
 * results read and change it on the main thread.
 */
public class BookMarkFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, 
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    public static String TAG = "BookMark";
    
    /**
     * Current bookmark loader. It is replaced on each load, and the interrupt case compares
     * msg.obj with it so an older, replaced thread cannot clear the newer list.
     */
    BookMarkSearchThread searchThread = null;
    
    
    /**
     * Holds the most recently started live-arrival task, which stopAutoReload cancels; each new
     * call overwrites it.
     */
    RouteRealTimeTask routeTask = null;

    
    View rootView;
    
    BookmarkAdapter adapter = null;
    ListView listView = null;
    TextView emptyView = null;
    FloatingActionButton sortButton;
    FloatingActionButton autoRenewButton;
    /**
     * Backing list shared with the adapter. The worker thread reassigns it to a fresh database
     * result, and the success message hands the new list to the adapter.
     */
    ArrayList<BusInfo> bookMarks = new ArrayList<BusInfo>();
    
    SwipeRefreshLayout refreshLayout;

    /**
     * Text for an interrupted load. It is set by the timeout message and cleared at the start of
     * each load and before the interrupts from onPause and onDestroy, so the interrupt case can
     * tell a timeout from a lifecycle cancel.
     */
    String timeoutMessage = "";
    /**
     * Main-thread dispatcher for loader results: 10 = loaded, 100 = interrupted, 1000 = failed,
     * 10000 = 5-second timeout. Every message ends the refresh spinner first, even when the
     * fragment is no longer added and the rest is skipped; unknown codes are consumed with no
     * effect.
     */
    Handler handler = new Handler(new android.os.Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            refreshLayout.setRefreshing(false);
            if(!isAdded())
                return true;
    
            switch (msg.what) {
                case 10:
                    Logger.i(TAG, "okOkokOkokOkokOkokOkokOk");
                    // Drops any pending timeout, from any thread, so a finished load is not
                    // interrupted afterwards.
                    handler.removeMessages(10000);
                    adapter.updateArrayList(bookMarks);
                    // Auto reload starts only when at least one bookmark exists and the
                    // preference, which defaults to Y, is Y.
                    if(bookMarks.size() > 0) {
                        String autoSearch = preferences.getString("BOOKMARKSEARCH_YN", "Y");
                        Logger.i(TAG, "IncomingHandlerCallback.java | handleMessage (line 360) | "+autoSearch);
                        if("Y".equals(autoSearch)) {
                            Logger.i(TAG, "cccc IncomingHandlerCallback.java | handleMessage (line 383) | YYYYYYY" );
                            // Any previous timer is stopped before starting, so only one timer
                            // runs after this.
                            stopAutoReload();
                            startAutoReload();
                        } else {
                            Logger.i(TAG, "cccc IncomingHandlerCallback.java | handleMessage (line 385) | NNNNNNN" );
                            stopAutoReload();
                        }
                    } else
                        emptyView.setText(R.string.msg_bookmark_no);
                    
                    return true;
                // Reached from any loader exception other than an interruption.
                case 1000:
                    Logger.i(TAG, "Exception error ");
                    // Interrupts the failing thread if it is still the current one and running. A
                    // failed load then clears the list and shows the error both as a toast and as
                    // the empty text.
                    if(searchThread != null & msg.obj == searchThread && searchThread.isAlive()) 
                        searchThread.interrupt();
                    bookMarks.clear();
                    adapter.updateArrayList(bookMarks);

                    // getContext can return null when neither a view nor an activity context is
                    // available, and the toast is skipped then.
                    if(getContext() != null) {
                        if(mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(getString(R.string.msg_error));

                    return true;
                case 100:
                    Logger.i(TAG, "InterruptedException cancel timeout "+timeoutMessage);
                    // A stale thread, interrupted because a newer load replaced it, must not clear
                    // the newer list.
                    if(msg.obj != searchThread)
                        return true;
                    bookMarks.clear();
                    adapter.updateArrayList(bookMarks);
                    // An empty timeoutMessage means the interrupt came from onPause or onDestroy,
                    // so only the no-bookmark text is shown. Otherwise the timeout text goes to
                    // both the toast and the empty view.
                    if(TextUtils.isEmpty(timeoutMessage)) {
                        emptyView.setText(R.string.msg_bookmark_no);
                    } else {
                        if(getContext() != null) {
                            if(mToast == null) {
                                mToast = Toast.makeText(getContext(), timeoutMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(timeoutMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(timeoutMessage);
                    }
                    return true;
                case 10000:
                    Logger.i(TAG, "timeout timeouttimeouttimeout");

                    // Setting timeoutMessage before interrupting lets the resulting message 100
                    // show the timeout text. If the thread has already ended, nothing happens.
                    if(searchThread != null && searchThread.isAlive()) {
                        timeoutMessage = getString(R.string.msg_timeout);
                        searchThread.interrupt();
                    }
                    return true;
            }
            return true;
        }
    });
    

    
    @Override
    public final Context getContext() {
        if(isDetached()) {
            if(getView() == null)
                return null;
            else 
                return getView().getContext();
        } else {
            try {
                if((getActivity().getApplicationContext()) != null )
                    return getActivity().getApplicationContext();
                else
                    return null;
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.i(TAG, "BookMark.java | onAttach (line 101) | ccc");
    }
    
    /**
     * Static, so a single toast is reused across instances and calls; each error replaces its text
     * instead of stacking new toasts.
     */
    public static Toast mToast;
    SharedPreferences preferences;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Created with the application context; the error paths later reuse it through setText.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
        // The handler and the timer read BOOKMARKSEARCH_YN from this preference file.
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        Logger.i(TAG, "BookMark.java | onCreateView (line 122) | ccc");
        
        rootView = inflater.inflate(R.layout.activity_book_mark,
                container, false);
            
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        // The empty view shows loading, error, timeout or no-bookmark text, depending on the last
        // handler message.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setFastScrollEnabled(true);
        adapter = new BookmarkAdapter(
                getActivity(), bookMarks);
        listView.setAdapter(adapter);
        
        sortButton = (FloatingActionButton) rootView.findViewById(R.id.ic_action_sort_by_size);
        sortButton.setOnClickListener(this);
        autoRenewButton = (FloatingActionButton) rootView.findViewById(R.id.ic_autorenew_white_24dp);
        autoRenewButton.setOnClickListener(this);

        // Hides both floating buttons while scrolling down and shows them when scrolling back up,
        // by comparing the first visible row with the last one seen. For example, going from row 3
        // to row 5 hides them, going from 5 to 2 shows them, and an unchanged row leaves them as
        // they are.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    
                    if (lastFirstVisible < firstVisibleItem) {
                        sortButton.hide();
                        autoRenewButton.hide();
                    }
                    if (lastFirstVisible > firstVisibleItem) {
                        sortButton.show();
                        autoRenewButton.show();
                    }
                    lastFirstVisible = firstVisibleItem;
                } catch (Exception e) {
                    e.printStackTrace();
                    lastFirstVisible = 0;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            for (String key : savedInstanceState.keySet()) {
                Logger.v(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        Logger.i(TAG, "BookMark.java | onActivityCreated (line 196) | ccc");

    }
    
    @Override
    public void onStart() {
        super.onStart();
        Logger.i(TAG, "BookMark.java | onStart (line 193) | ccc");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.i(TAG, "BookMark.java | onResume (line 206) | ccc");
        // Each resume reloads from the database. The timer is stopped first, and the success
        // message restarts it if the preference allows.
        stopAutoReload();
        callSelectBookMarkThread();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "BookMark.java | onPause (line 223) | ccc");
        // Stops live updates while paused. timeoutMessage is cleared before the interrupt so the
        // resulting message 100 is not reported as a timeout.
        stopAutoReload();
        if(searchThread != null) {
            if(searchThread.isAlive()) {
                Logger.i(TAG, " _searchBookMarkThread not null");
                timeoutMessage = "";
                searchThread.interrupt();
            }
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Logger.i(TAG, "BookMark.java | onStop (line 247) | ccc");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("text", 0);
        Logger.i(TAG, "BookMark_onSaveInstanceState");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "BookMark.java | onDestroy (line 269) | ccc");

        // Repeats the onPause shutdown; both steps do nothing when no timer or thread is running.
        stopAutoReload();
        if(searchThread != null) {
            if(searchThread.isAlive()) {
                Logger.i(TAG, " _searchHistoryThread not null");
                timeoutMessage = "";
                searchThread.interrupt();
            }
        }
    }

    

    
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.i(TAG, "BookMark.java | onDetach (line 292) | ccc");
        
    }
    
    /**
     * Starts a fresh bookmark load, interrupting a running one first; the interrupt case filters
     * out the old thread's message by msg.obj. The daemon flag keeps this thread from holding the
     * process open.
     */
    public void callSelectBookMarkThread() {
        if(searchThread != null) {
            if(searchThread.isAlive()) {
                searchThread.interrupt();
            }
        }
        searchThread = new BookMarkSearchThread();
        searchThread.setDaemon(true);
        searchThread.start();
    }

    
    /**
     * Loads bookmarks off the main thread in a fixed order: it schedules its own timeout, posts
     * the loading state, queries the database, then sends 10, 100 or 1000.
     */
    private class BookMarkSearchThread extends Thread {
        public void run() {
            // Cleared so that only a timeout firing during this load can fill in the message.
            timeoutMessage = "";
            // message 10000 fires as a timeout if the bookmark query is not done within 5 seconds
            handler.sendMessageDelayed(handler.obtainMessage(10000, this), 5000L);
            // The view changes are posted because this code runs on the worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                    refreshLayout.setRefreshing(true);
                }
            });
    
            try {
                // When the user database is not open, the list keeps its previous contents and
                // success is still reported.
                if(MainActivity.isUserOpen) {
                    bookMarks = MainActivity.dbUserHelper.selectBookMark();
                }
                handler.sendEmptyMessage(10);
    
            } catch(InterruptedException e) {
                Logger.i(TAG, "InterruptedException");
                // Removes only this thread's pending timeout, because the message is keyed by the
                // thread object.
                handler.obtainMessage(100, this).sendToTarget();
                handler.removeMessages(10000, this);
                e.printStackTrace();
                e.printStackTrace();
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                handler.obtainMessage(1000, this).sendToTarget();
                // Removes every pending timeout, not only this thread's.
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }




    /**
     * Timer and task for periodic live updates; stopAutoReload sets both back to null.
     */
    Timer autoReloadTimer;
    TimerTask autoReloadTask;
    /**
     * Schedules live updates to first run after 1 second and then repeat every
     * MainActivity.AUTO_RELOAD seconds; with AUTO_RELOAD = 30, the period is 30 * 1000 = 30000 ms.
     * Its only caller stops any earlier timer first.
     */
    private void startAutoReload() {

        autoReloadTask = new TimerTask() {
            
            public void run() {
                Logger.i(TAG, "BookMark.java | run (line 447) | 실시간 정보 조회 시작");
                // Read again and logged on each tick; the ticks keep running whatever its value
                // is.
                String autoSearch = preferences.getString("BOOKMARKSEARCH_YN", "Y");
                Logger.i(TAG, "IncomingHandlerCallback.java | handleMessage (line 381) | "+autoSearch);
                // Iteration moves to the main thread so it does not overlap with the handler
                // replacing or clearing bookMarks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(int i=0; i<bookMarks.size(); i++) {
                            BusInfo bookMark = bookMarks.get(i);
                            String saveType = bookMark.getSaveType();
                    
                            // Only route-at-station bookmarks get live arrival data; route-only
                            // and station-only entries are left alone.
                            if("routeId_stationId".equals(saveType)) {
                                Logger.i(TAG, "IncomingHandlerCallback.java | handleMessage (line 316) | "+i);
                                callRouteRealTimeTask(bookMark);
                        
                            }
                        }
                    }
                });
                
            }
        };
        autoReloadTimer = new Timer();
        autoReloadTimer.schedule(autoReloadTask, 1000, MainActivity.AUTO_RELOAD * 1000);
    }
    
    
    /**
     * Starts one live-arrival task for a bookmark. From Honeycomb on, tasks use the shared thread
     * pool, so all bookmarks of one tick load in parallel rather than one after another. If
     * starting the task throws, the matching list item is marked with error type -888 and the
     * error text.
     */
    public void callRouteRealTimeTask(BusInfo bookMark) {
        try {
            routeTask = new RouteRealTimeTask();
            if(routeTask != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookMark);
                } else {
                    routeTask.execute(bookMark);
                }
            }
        } catch(Exception e) {
            Logger.i(TAG, "BookMark.java | callRouteRealTimeTask (line 496) | = ");
            e.printStackTrace();

            for(int j=0; j<bookMarks.size(); j++) {
                final BusInfo item = bookMarks.get(j);
                if(bookMark.getSaveKey().equals(item.getSaveKey())) {
                    // The item and the adapter are changed through runOnUiThread so that the
                    // update lands on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setErrorType1("-888");
                                    item.setErrorType2("-888");
                                    // Resource text needs an attached fragment; otherwise a fixed
                                    // fallback string is used.
                                    if(isAdded()) {
                                        item.setErrorMessage1(getContext().getString(R.string.msg_error));
                                        item.setErrorMessage2(getContext().getString(R.string.msg_error));
                                    } else {
                                        item.setErrorMessage1("오류가 발생 하였습니다.");
                                        item.setErrorMessage2("오류가 발생 하였습니다.");
                                    }
                                    adapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }).start();
                    // Save keys identify bookmarks, so only the first match is marked.
                    break;
                }
            }

        }
        
    }


    
    /**
     * Fetches live arrivals for one bookmark in the background and writes them into the matching
     * list item on the main thread. The result BusInfo carries the save key and error codes rather
     * than a reference to the item.
     */
    private class RouteRealTimeTask extends AsyncTask<BusInfo, String, BusInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.i(TAG, "routeRealTimeTask.java | onPreExecute (line 516) | routeRealTimeTask 시작");
        }
        
        @Override
        protected BusInfo doInBackground(BusInfo... params) {
            // Starts empty so that a failed fetch still attaches an empty list in the finally
            // block.
            ArrayList<BusInfo> list = new ArrayList<BusInfo>();
            
            BusInfo routeData = params[0];
            BusInfo result = new BusInfo();
            result.setSaveKey(routeData.getSaveKey());
            
            try {
                String region = routeData.getRegion();
                String stationId = routeData.getStationId();
                String stationQr = routeData.getStationQr();
                String routeId = routeData.getRouteId();
                String routeIdSub = routeData.getRouteIdSub();
                String stationOrder = routeData.getStationOrder();
                String routeNumber = routeData.getRouteNumber();
                String vehicleId = routeData.getVehicleId1();
                
                Logger.i(TAG, "abcd routeRealTimeThread.java | run (line 861) 호출 시작 |  "+routeData.getSaveKey() + " : " + routeData.getRouteNumber());

                // Only stationQr and routeId are passed to the parser.
                list = JinjuBusHtmlParser.jinjuStationRealOnlyHomepage(stationQr, routeId);

                // -111 marks success with empty error text. -777 marks an ErrorException and -888
                // any other exception, each paired with the error string.
                result.setErrorType1("-111");
                result.setErrorMessage1("");
                result.setErrorType2("-111");
                result.setErrorMessage2("");
            } catch(ErrorException e) {
                Logger.i(TAG, "routeRealTimeTask.java | doInBackground (line 602) | "+ErrorMessages.getErrorMessage(e.getMessage()));

                result.setErrorType1("-777");
                result.setErrorType2("-777");
                // This runs on the background thread. When getContext returns null, the fixed
                // fallback text is used.
                if(getContext() != null) {
                    result.setErrorMessage1(getContext().getString(R.string.msg_error));
                    result.setErrorMessage2(getContext().getString(R.string.msg_error));
                } else {
                    result.setErrorMessage1("오류가 발생 하였습니다.");
                    result.setErrorMessage2("오류가 발생 하였습니다.");
                }

            } catch(Exception e) {
                Logger.i(TAG, "routeRealTimeTask.java | doInBackground (line 608) | "+e.getMessage());
                
                result.setErrorType1("-888");
                result.setErrorType2("-888");
                if(getContext() != null) {
                    result.setErrorMessage1(getContext().getString(R.string.msg_error));
                    result.setErrorMessage2(getContext().getString(R.string.msg_error));
                } else {
                    result.setErrorMessage1("오류가 발생 하였습니다.");
                    result.setErrorMessage2("오류가 발생 하였습니다.");
                }
            } finally {
                result.setList(list);
            }
            return result;
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    
        /**
         * Copies the first parsed entry into the bookmark with the same save key, turning empty or
         * null fields into "". With an empty list, all eight fields become "", which clears the
         * previous arrival data while the new error codes are applied.
         */
        @Override
        protected void onPostExecute(BusInfo result) {
            super.onPostExecute(result);
            Logger.i(TAG, "routeRealTimeTask.java | onPostExecute (line 627) | ");

            String stationName1 = "";
            String currentPosition1 = "";
            String arrivalTime1 = "";
            String stationName2 = "";
            String currentPosition2 = "";
            String arrivalTime2 = "";
            String isLast1 = "";
            String isLast2 = "";

            
            ArrayList<BusInfo> list = result.getList();
            if(list.size() > 0) {
                BusInfo item = list.get(0);
                stationName1 = TextUtils.isEmpty(item.getStationName1()) ? "" : item.getStationName1();
                currentPosition1 = TextUtils.isEmpty(item.getCurrentPosition1()) ? "" : item.getCurrentPosition1();
                arrivalTime1 = TextUtils.isEmpty(item.getArrivalTime1()) ? "" : item.getArrivalTime1(); 
                isLast1 = TextUtils.isEmpty(item.getIsLast1()) ? "" : item.getIsLast1();
                stationName2 = TextUtils.isEmpty(item.getStationName2()) ? "" : item.getStationName2();
                currentPosition2 = TextUtils.isEmpty(item.getCurrentPosition2()) ? "" : item.getCurrentPosition2();
                arrivalTime2 = TextUtils.isEmpty(item.getArrivalTime2()) ? "" : item.getArrivalTime2(); 
                isLast2 = TextUtils.isEmpty(item.getIsLast2()) ? "" : item.getIsLast2();
            }
            
            // Matching by save key rather than by position keeps the result correct if the list
            // was reloaded or reordered while the task ran. With no match, nothing changes.
            for(int j=0; j<bookMarks.size(); j++) {
                BusInfo item = bookMarks.get(j);
                if(result.getSaveKey().equals(item.getSaveKey())) {
                    Logger.i(TAG, "abcd callRouteRealTimeTask.java | onPostExecute (line 683) | 크기 입력 중 " + result.getSaveKey()+ " : " +item.getRouteNumber() + " : " + stationName1 + " : " +arrivalTime1);
                    item.setErrorType1(result.getErrorType1());
                    item.setErrorMessage1(result.getErrorMessage1());
                    item.setErrorType2(result.getErrorType2());
                    item.setErrorMessage2(result.getErrorMessage2());
                    item.setStationName1(stationName1);
                    item.setCurrentPosition1(currentPosition1);
                    item.setArrivalTime1(arrivalTime1);
                    item.setIsLast1(isLast1);
                    item.setStationName2(stationName2);
                    item.setCurrentPosition2(currentPosition2);
                    item.setArrivalTime2(arrivalTime2);
                    item.setIsLast2(isLast2);
                    
                    break;
                }
            }

            // Redraws even when no item matched.
            adapter.notifyDataSetChanged();
        }
        
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel, so a cancelled task leaves the list item
            // untouched.
            super.onCancelled();
            Logger.i(TAG, "routeRealTimeTask.java | onCancelled (line 653) | abcd");
        }
    
        
    }
    
    /**
     * Opens a detail screen chosen by the bookmark's save type (route, station, or route at a
     * station) and passes the matching extras. Any other type starts nothing, but the slide
     * transition is still applied.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        BusInfo item = (BusInfo)parent.getItemAtPosition(position);
        String sTypesType = item.getSaveType();
        Logger.i(TAG, "sTypesTypesType "+sTypesType);
        
        
        if("routeId".equals(sTypesType)) {
            Intent intent = new Intent(getActivity(), RouteRealMain.class);
            intent.putExtra("REGION", item.getRegion());
            intent.putExtra("ROUTE_TYPE", item.getRouteType());
            intent.putExtra("ROUTE_ID", item.getRouteId());
            intent.putExtra("ROUTE_ID_SUB", item.getRouteIdSub());
            intent.putExtra("ROUTE_NUMBER", item.getRouteNumber());
            intent.putExtra("ROUTE_NUMBER_SUB", item.getRouteNumberSub());
            intent.putExtra("ROUTE_CLASS", item.getRouteClass());
            intent.putExtra("ROUTE_DIRECTION", item.getRouteDirection());
            intent.putExtra("ROUTE_AREA", item.getRouteArea());
            intent.putExtra("ROUTE_TEMP", item.getRouteTemp());
            startActivity(intent);
        } else if("stationId".equals(sTypesType)) {
            Intent intent = new Intent(getActivity(), StationReal.class);
            intent.putExtra("REGION", item.getRegion());
            intent.putExtra("STATION_ID", item.getStationId());
            intent.putExtra("STATION_ID_SUB", item.getStationIdSub());
            intent.putExtra("STATION_QR", item.getStationQr());
            intent.putExtra("STATION_NAME", item.getStationName());
            intent.putExtra("STATION_AREA", item.getStationArea());
            intent.putExtra("STATION_TYPE", item.getStationType());
            intent.putExtra("STATION_TEMP", item.getStationTemp());
            startActivity(intent);
        } else if("routeId_stationId".equals(sTypesType)) {
            // Route-at-station entries pass both station and route extras, plus STATION_ORD.
            Intent intent = new Intent(getActivity(), StationRealOnlyMain.class);
            intent.putExtra("REGION", item.getRegion());
            
            intent.putExtra("STATION_ID", item.getStationId());
            intent.putExtra("STATION_ID_SUB", item.getStationIdSub());
            intent.putExtra("STATION_QR", item.getStationQr());
            intent.putExtra("STATION_NAME", item.getStationName());
            intent.putExtra("STATION_AREA", item.getStationArea());
            intent.putExtra("STATION_TYPE", item.getStationType());
            intent.putExtra("STATION_TEMP", item.getStationTemp());
            intent.putExtra("STATION_ORD", item.getStationOrder());
            
            intent.putExtra("ROUTE_TYPE", item.getRouteType());
            intent.putExtra("ROUTE_ID", item.getRouteId());
            intent.putExtra("ROUTE_ID_SUB", item.getRouteIdSub());
            intent.putExtra("ROUTE_NUMBER", item.getRouteNumber());
            intent.putExtra("ROUTE_NUMBER_SUB", item.getRouteNumberSub());
            intent.putExtra("ROUTE_CLASS", item.getRouteClass());
            intent.putExtra("ROUTE_DIRECTION", item.getRouteDirection());
            intent.putExtra("ROUTE_AREA", item.getRouteArea());
            intent.putExtra("ROUTE_TEMP", item.getRouteTemp());
            
            startActivity(intent);
        } 
        
        getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);

    }



    /**
     * Stops periodic updates and cancels the latest live task. Each part is null-checked, so
     * repeated calls do nothing extra. purge drops the cancelled task from the timer queue, and
     * cancel(true) allows the running task's thread to be interrupted.
     */
    private void stopAutoReload() {
        if(autoReloadTimer != null) {
            autoReloadTimer.cancel(); 
            autoReloadTimer.purge();
            autoReloadTimer = null; 
        }
        if(autoReloadTask != null) {
            autoReloadTask.cancel();
            autoReloadTask = null;
        }
        if(routeTask != null) {
            if(!routeTask.isCancelled()) {
                routeTask.cancel(true);
            }
        }
    }

    /**
     * Opens a dialog to rename or delete the long-pressed bookmark. Returning true consumes the
     * press, so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            final int position, long id) {

        BusInfo item = (BusInfo)parent.getItemAtPosition(position);
        final String region = item.getRegion();
        final String saveKey = item.getSaveKey();
        String viewName = item.getViewName();
        
        AlertDialog.Builder alert_confirm;
        // Falls back to the default dialog style if the styled constructor throws.
        try {
            alert_confirm = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        } catch(Exception e) {
            alert_confirm = new AlertDialog.Builder(getActivity());
        }
        alert_confirm.setTitle(getString(R.string.msg_bookmark_insert));

        final EditText editText = new EditText(getActivity());
        editText.setText(viewName);
        // The hint repeats the current name, so saving an empty field keeps the old name.
        editText.setHint(viewName);
        editText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        editText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        alert_confirm.setView(editText);
        alert_confirm.setPositiveButton(getString(R.string.msg_insert),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                        String nick = editText.getText().toString();
                        if(TextUtils.isEmpty(nick)) {
                            nick = editText.getHint().toString();
                        }
                        
                        try {
                            if(MainActivity.isUserOpen) {
                                // The database is updated before the list item, so a failed update
                                // leaves the displayed name unchanged. position was captured when
                                // the item was long-pressed.
                                MainActivity.dbUserHelper.updateBookMarkKey(region, saveKey, nick);
                                bookMarks.get(position).setViewName(nick);
                                adapter.updateArrayList(bookMarks);
                            }
                            
                        } catch(Exception e) {
                            if(mToast == null) {
                                mToast = Toast.makeText(getActivity(), R.string.msg_error, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_error); 
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });
        alert_confirm.setNeutralButton(getString(R.string.msg_remove),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if(MainActivity.isUserOpen) {
                                // Deletes by region and save key, then removes the row by the
                                // captured position; this relies on the list not being reloaded
                                // while the dialog is open. Nothing happens if the user database
                                // is closed.
                                MainActivity.dbUserHelper.deleteBookMarkKey(region, saveKey);
                                bookMarks.remove(position);
                                adapter.updateArrayList(bookMarks);
                            }
                            
                        } catch(Exception e) {
                            if(mToast == null) {
                                mToast = Toast.makeText(getActivity(), R.string.msg_error, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_error); 
                            }
                            mToast.show();
                            e.printStackTrace();
                        }
                    }
                });
        alert_confirm.setNegativeButton(getString(R.string.cancel), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = alert_confirm.create();
        // Clearing these flags lets the EditText inside the dialog take focus and keyboard input,
        // and the soft input mode opens the keyboard together with the dialog.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
        return true;
    }

    /**
     * Ends the swipe spinner at once; the new load thread turns it back on while it queries.
     */
    @Override
    public void onRefresh() {
        stopAutoReload();
        refreshLayout.setRefreshing(false);
        callSelectBookMarkThread();
    }

    /**
     * The sort button opens BookMarkSort with the slide transition. The renew button forces a
     * reload, which restarts auto reload on success if the preference allows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ic_action_sort_by_size:
            startActivity(new Intent(getActivity(), BookMarkSort.class));
            getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
            break;
        case R.id.ic_autorenew_white_24dp:
            stopAutoReload();
            callSelectBookMarkThread();
            break;
        default:
            break;
        }
    }
}
