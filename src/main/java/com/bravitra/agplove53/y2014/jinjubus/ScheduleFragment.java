/*
 * Shows the user's schedule list in a swipe-to-refresh ListView and reloads it on a background
 * SearchThread each time the fragment resumes or the user pulls to refresh.
 * callSearchScheduleThread replaces any running thread. The thread arms a 5-second timeout
 * message, reads the list from MainActivity.dbUserHelper when MainActivity.isUserOpen is set, and
 * reports through postResult. MessageHandler then stops the spinner and either fills the adapter,
 * clears it with a no-result, timeout or error text, or interrupts a thread that is still running.
 * timeoutMessage is written by the thread, the timeout case and onPause/onDestroy, and decides
 * which text the interrupt case shows.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.adapter.ScheduleAdapter;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;

public class ScheduleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static String TAG = "Schedule"; // 로그용 TAG

    public ScheduleFragment() {
    }

    ListView listView = null; // 일정 ListView
    ScheduleAdapter listAdapter = null; // 일정용 Adapter
    TextView emptyView = null; // 일정 자료가 없을때
    FloatingActionButton sortButton = null; // 소팅버튼 OnClick
    FloatingActionButton addButton = null; // 추가버튼 OnClick
    /**
     * Static, so every instance of this fragment reuses one Toast, and setText on it replaces the
     * current text instead of queuing another toast.
     */
    public static Toast mToast = null; // Toast
    SwipeRefreshLayout refreshLayout = null; // 새로고침
    /**
     * Backing list passed to the adapter at creation; postResult replaces this reference with a
     * non-null thread result before the OK case hands it to listAdapter.updateArrayList.
     */
    ArrayList<BusInfo> schedules = new ArrayList<BusInfo>();

    /*
     * ==================================================================== Override
     * Method ====================================================================
     */

    @Override
    public final Context getContext() {
        // While detached, the root view's context is used if a view still exists. Otherwise the
        // host activity's application context is returned, and null is returned if getActivity()
        // is null, because the resulting exception is caught.
        if (this.isDetached()) {
            if (getView() == null) {
                return null;
            } else {
                return getView().getContext();
            }
        } else {
            try {
                if (getActivity().getApplicationContext() != null) {
                    return getActivity().getApplicationContext();
                } else
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.info(TAG, "Schedule_onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Created once with empty text so the handler cases only need setText and show.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
        Logger.info(TAG, "Schedule_onCreateView");
        rootView = inflater.inflate(R.layout.activity_schedule, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);

        // 일정ListView start
        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        // The ListView shows emptyView whenever the adapter has no rows; the thread and the
        // handler switch its text between loading, no-result, timeout and error messages.
        listView.setEmptyView(emptyView);

        listView.setFastScrollEnabled(true); // ScrollBar

        listAdapter = new ScheduleAdapter(getActivity(), schedules); // Adapter 생성

        listView.setAdapter(listAdapter);

        // Scroll 감지
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible row from the previous callback. A move from 3 to 5 hides both buttons,
            // a move from 5 to 4 shows them, and an unchanged index leaves them as they are.
            private int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The buttons are looked up only after this listener is set, so a callback that
                // reaches them while they are still null is caught here, and the tracked index
                // resets to 0.
                try {
                    if (this.lastFirstVisibleItem < firstVisibleItem) {
                        sortButton.hide();
                        addButton.hide();

                    }
                    if (this.lastFirstVisibleItem > firstVisibleItem) {
                        sortButton.show();
                        addButton.show();
                    }
                    this.lastFirstVisibleItem = firstVisibleItem;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.lastFirstVisibleItem = 0;
                }
            }
        });
        // 일정ListView end

        // 내비게이션 버튼 start
        sortButton = (FloatingActionButton) rootView.findViewById(R.id.ic_action_sort_by_size);
        sortButton.setOnClickListener(this);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.ic_action_new_event);
        addButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved keys are only logged; no saved value is restored here.
        if (savedInstanceState != null) {
            for (String key : savedInstanceState.keySet()) {
                Logger.info(TAG, "savedInstanceState key : " + key);
            }
        }
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG, "Schedule_onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "Schedule_onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "Schedule_onResume");
        // Every return to the fragment starts a fresh load, replacing any thread already running.
        callSearchScheduleThread();// 일정 새로고침
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "Schedule_onPause");
        if (_searchHistoryThread != null && _searchHistoryThread.isAlive()) { // /스레드 중단
            Logger.info(TAG, " _searchHistoryThread not null");
            // With timeoutMessage empty, an interrupt that reaches case 100 shows the no-schedule
            // text instead of a timeout toast.
            timeoutMessage = ""; // 표시조건빼고 중단
            _searchHistoryThread.interrupt();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "Schedule_onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Whatever is saved here appears again in onActivityCreated only as a logged key.
        outState.putInt("text", 0);
        Logger.info(TAG, "Schedule_onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "Schedule_onDestroy");
        if (_searchHistoryThread != null && _searchHistoryThread.isAlive()) { // /스레드 중단
            Logger.info(TAG, " _searchHistoryThread not null");
            timeoutMessage = ""; // 표시조건빼고 중단
            _searchHistoryThread.interrupt();
        }
    }

    // 일정 스레드 생성
    public void callSearchScheduleThread() {
        // The old thread is interrupted but not joined, so it may still post. postResult drops its
        // result once _searchHistoryThread points at the new thread.
        if (_searchHistoryThread != null && _searchHistoryThread.isAlive()) {
            _searchHistoryThread.interrupt();
        }
        // The pending timeout belongs to the previous thread; removing it keeps that timeout from
        // interrupting the new one, which arms its own in run.
        handler.removeMessages(10000); // Timeout 제거
        _searchHistoryThread = new SearchThread();
        // A daemon thread does not keep the JVM alive on its own account.
        _searchHistoryThread.setDaemon(true); // 데몬스레드
        _searchHistoryThread.start();
    }

    /*
     * ==================================================================== Background Work ====================================================================
     */
    // Timeout을 감지하기위해 따로관리함
    Handler handler = new Handler(new MessageHandler());

    class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // The spinner is stopped for every message, the timeout included, before the isAdded
            // check. Returning true marks the message as handled even when the fragment is no
            // longer added.
            refreshLayout.setRefreshing(false);
            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                case 10: // ******************** OK
                    Logger.info(TAG, "okOkokOkokOkokOkokOkokOk");
                    handler.removeMessages(10000); // Timeout 제거
                    listAdapter.updateArrayList(schedules);

                    // The text is only needed when the list is empty, because the empty view is
                    // hidden otherwise.
                    if (schedules.size() <= 0) {
                        emptyView.setText(R.string.msg_schedule_no); // 결과가 없을경우
                    }
                    break;

                case 100: // ******************** INTERRUPT
                    Logger.info(TAG, "InterruptedException cancel timeout " + timeoutMessage);
                    schedules.clear();
                    listAdapter.updateArrayList(schedules);
                    // An empty timeoutMessage means a plain stop, so the no-schedule text is
                    // shown. A non-empty one, set only by the timeout case, is shown both as a
                    // toast and in the empty view.
                    if (TextUtils.isEmpty(timeoutMessage)) { // 검색결과없음
                        emptyView.setText(R.string.msg_schedule_no);
                    } else { // 타임아웃일경우
                        // The toast is skipped when no context is available; the empty view still
                        // gets the text.
                        if (getContext() != null) {
                            if (mToast == null) {
                                mToast = Toast.makeText(getContext(), timeoutMessage, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(timeoutMessage);
                            }
                            mToast.show();
                        }
                        emptyView.setText(timeoutMessage); // 타임아웃메세지표출
                    }
                    break;
                case 1000: // ********************* EXCEPTION
                    Logger.info(TAG, "Exception error ");
                    if (_searchHistoryThread != null & _searchHistoryThread.isAlive()) {
                        _searchHistoryThread.interrupt();
                    }
                    schedules.clear();
                    listAdapter.updateArrayList(schedules);
                    if (getContext() != null) {
                        if (mToast == null) {
                            mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_error);
                        }
                        mToast.show();
                    }
                    emptyView.setText(getString(R.string.msg_error));

                    break;

                case 10000:
                    Logger.info(TAG, "timeout timeouttimeouttimeout"); // ****************** TIMEOUT
                    // If the thread finished before the 5 seconds ran out, nothing happens.
                    // Otherwise timeoutMessage is set before interrupting, so any case 100 that
                    // follows shows the timeout text.
                    if (_searchHistoryThread != null && _searchHistoryThread.isAlive()) {
                        timeoutMessage = getString(R.string.msg_timeout); // 타임아웃메세지 표출
                        _searchHistoryThread.interrupt();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class SearchThread extends Thread {
        // Results of a thread that a newer load has replaced are dropped on the handler's thread.
        private void postResult(final int what, final ArrayList<BusInfo> result) {
            // The staleness check runs inside the posted Runnable, on the handler's thread. A
            // thread replaced after posting but before this runs is therefore still dropped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_searchHistoryThread != SearchThread.this) {
                        return;
                    }
                    // A null result (error, interrupt, or MainActivity.isUserOpen false) keeps the
                    // current schedules, so case 10 then shows the previous list again.
                    if (result != null) {
                        schedules = result;
                    }
                    // The timeout is removed before the result message is queued, so it cannot
                    // fire after a result has been delivered.
                    handler.removeMessages(10000); // Timeout 제거
                    handler.sendEmptyMessage(what);
                }
            });
        }

        @Override
        public void run() {
            timeoutMessage = "";
            // Timeout of 5000 ms. Its message is handled as case 10000 unless a result,
            // callSearchScheduleThread or the OK case removes it first.
            handler.sendEmptyMessageDelayed(10000, 5000L);

            // View calls are posted to the handler's thread because this method runs on the
            // background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.msg_dataing);
                    refreshLayout.setRefreshing(true);
                }
            });
            try {
                // InterruptedException 처리부를 유지하기 위한 구문 (실행되지 않음)
                if (false) {
                    throw (InterruptedException) null;
                }
                ArrayList<BusInfo> result = null;
                // If the user database is not open, result stays null and the existing list is
                // kept.
                if (MainActivity.isUserOpen) {
                    result = MainActivity.dbUserHelper.selectScheduleList();
                }
                postResult(10, result); // 마지막에 표출하는 핸들러
            } catch (InterruptedException e) {
                Logger.info(TAG, "InterruptedException");
                postResult(100, null); // 정상중단, Timeout 제거
                e.printStackTrace();
            } catch (Exception e) {
                Logger.info(TAG, "Exception");
                postResult(1000, null); // Exception발생, Timeout 제거
                e.printStackTrace();
            }
        }
    }

    /**
     * The current load thread; postResult compares against it to discard results from superseded
     * threads.
     */
    SearchThread _searchHistoryThread = null; // 일정 스레드
    View rootView;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same restart path as onResume.
        callSearchScheduleThread();// 새로고침
    }

    /**
     * Empty means an interrupt shows the no-schedule text; the timeout case fills it with the
     * timeout string.
     */
    String timeoutMessage = "";

    @Override
    public void onClick(View v) {
        // Both buttons start their screen through MainActivity with request code 100, so the
        // result goes to the activity, and the host must be a MainActivity for the cast to
        // succeed.
        switch (v.getId()) {
            case R.id.ic_action_new_event: // 일정 추가
            {
                Intent newIntent = new Intent(getActivity(), ScheduleDialog.class);
                newIntent.putExtra("TYPE", "INSERT");
                ((MainActivity) getActivity()).startActivityForResult(newIntent, 100);
                getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
            }
            break;
            case R.id.ic_action_sort_by_size: // 소트버튼
            {

                Intent selectIntent = new Intent(getActivity(), ScheduleSort.class);
                ((MainActivity) getActivity()).startActivityForResult(selectIntent, 100);
                getActivity().overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
            }
            default:
                break;
        }
    }

}
