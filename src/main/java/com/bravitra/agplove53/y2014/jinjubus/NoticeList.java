/*
 * Shows stored notices in an expandable list, loading them on a background thread and handing the
 * result to the UI thread through a Handler. onCreate builds the list over empty group and child
 * lists and starts NoticeThread, which fills the shared notices field and then sends message 10,
 * or message 1000 on an exception. MessageCallback hides the progress bar, then either fills both
 * lists and sets a fresh adapter, or clears them and shows an error. An ad manager follows the
 * activity through onCreate, onPause, onResume and onDestroy.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.model.Notice;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NoticeList extends AppCompatActivity {

    public static String TAG = "NoticeList";
    ProgressBar progressBar;
    private AdlibManager adlibManager;
    NoticeThread noticeThread;
    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * activity; MessageCallback therefore runs where views may be touched.
     */
    Handler messageHandler = new Handler(new MessageCallback());
    TextView emptyView;
    /**
     * Static and reused, so a new message replaces the text of one toast instead of queuing
     * several toasts.
     */
    public static Toast mToast;

    // Groups 생성
    private ArrayList<Notice> groupList = null;
    // Group 하위의 Child 들 생성
    private ArrayList<Notice> childList = null;
    com.bravitra.agplove53.y2014.jinjubus.adapter.NoticeListAdapter adapter;

    private ExpandableListView listView;
    /**
     * Written by NoticeThread and read by MessageCallback once message 10 arrives; it starts
     * empty, so if no query runs the screen shows the no-notice text.
     */
    ArrayList<Notice> notices = new ArrayList<>();
    String pendingText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fallback width, used if reading the display metrics throws.
        int screenWidth = 720;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView = (ExpandableListView) findViewById(R.id.list);
        // Puts the group indicator near the right edge, from 50dp to 10dp in from it; for example,
        // width 720 at density 2.0 gives bounds 620 to 700.
        listView.setIndicatorBounds(screenWidth - GetPixelFromDips(50), screenWidth - GetPixelFromDips(10));

        groupList = new ArrayList<Notice>();
        childList = new ArrayList<Notice>();
        // An adapter over the empty lists lets the empty view show while loading.
        adapter = new com.bravitra.agplove53.y2014.jinjubus.adapter.NoticeListAdapter(this, groupList, childList);
        emptyView = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        callNoticeThread();

        adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adlibManager.onCreate(this);
        setAdsContainer(R.id.ads);
        adlibManager.setAdsHandler(new AdsHandler(this));
    }

    /**
     * Interrupts any thread still running before starting a new one; daemon status keeps the
     * loader from holding the process open.
     */
    public void callNoticeThread() {
        if (noticeThread != null && noticeThread.isAlive()) {
            noticeThread.interrupt();
        }
        noticeThread = new NoticeThread();
        noticeThread.setDaemon(true);
        noticeThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adlibManager.onDestroy(this);
        if (noticeThread != null && noticeThread.isAlive()) {
            pendingText = "";
            noticeThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adlibManager.onPause(this);
        // Loading is stopped when the screen leaves the foreground, and onResume does not restart
        // it.
        if (noticeThread != null && noticeThread.isAlive()) {
            pendingText = "";
            noticeThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adlibManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same exit animation as the toolbar home button.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Logger.i(TAG, "home");
            finish();
            overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    public void setAdsContainer(int id) {
        adlibManager.setAdsContainer(id);
    }

    /**
     * Static, holding the activity only through a weak reference, so queued ad messages do not
     * keep the activity alive; -1 and 1 are logged as a failed and a received ad, and other codes
     * are ignored.
     */
    static class AdsHandler extends Handler {
        private final WeakReference<NoticeList> activityRef;

        AdsHandler(NoticeList activity) {
            activityRef = new WeakReference<NoticeList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case -1:
                        Logger.i(TAG, "NoticeList.java adadad onFailedAd:" + (String) msg.obj);
                        break;

                    case 1:
                        Logger.i(TAG, "NoticeList.java adadad onReceivedAd:" + (String) msg.obj);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    private class NoticeThread extends Thread {

        @Override
        public void run() {
            // The progress bar is a view, so it is shown by posting to the UI-thread handler
            // rather than from this thread.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            try {
                // The query runs only when MainActivity.isUserOpen is set; otherwise notices keeps
                // its current value and message 10 is still sent.
                if (MainActivity.isUserOpen)
                    notices = MainActivity.dbUserHelper.selectNoticeList();

                messageHandler.sendEmptyMessage(10);
            } catch (Exception e) {
                Logger.i(TAG, "noticeThread Exception");
                // Passes this thread as obj so the handler can tell whether the failing thread is
                // still the current one.
                messageHandler.obtainMessage(1000, this).sendToTarget();
                e.printStackTrace();
            }
        }
    }

    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, so the bar is hidden after both success and failure.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            switch (msg.what) {
                case 10:
                    Logger.i(TAG, "_noticeList " + notices.size());
                    // Each notice is added to both lists, so group i and child i are the same
                    // Notice; the lists are not cleared first, so every message 10 appends to what
                    // is already there.
                    for (Notice notice : notices) {
                        Logger.i(TAG, notice.toString());
                        groupList.add(notice);
                        childList.add(notice);
                    }
                    // A new adapter is set each time instead of notifying the one made in
                    // onCreate.
                    listView.setAdapter(new com.bravitra.agplove53.y2014.jinjubus.adapter.NoticeListAdapter(NoticeList.this, groupList, childList));
                    // With nothing loaded, the empty view and a toast both show the no-notice
                    // message.
                    if (notices.size() <= 0) {
                        emptyView.setText(R.string.msg_no_notice);
                        if (mToast == null) {
                            mToast = Toast.makeText(getApplicationContext(), R.string.msg_no_notice, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_no_notice);
                        }
                        mToast.show();
                    }
                    break;

                case 1000:
                    Logger.i(TAG, "Exception error ");
                    // Interrupts only when the message came from the thread currently stored and
                    // that thread is still alive.
                    if (noticeThread != null && msg.obj == noticeThread && noticeThread.isAlive()) {
                        noticeThread.interrupt();
                    }
                    groupList.clear();
                    childList.clear();
                    listView.setAdapter(new com.bravitra.agplove53.y2014.jinjubus.adapter.NoticeListAdapter(NoticeList.this, groupList, childList));
                    if (mToast == null) {
                        mToast = Toast.makeText(getApplicationContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    emptyView.setText(R.string.msg_error);
                    break;
            }
            return true;
        }
    }

    /**
     * Converts a dp value to pixels, rounding to the nearest whole pixel; for example, 10 at
     * density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }
}
