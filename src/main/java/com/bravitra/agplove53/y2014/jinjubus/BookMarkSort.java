/*
 * Shows the stored bookmarks in a list the user can drag to reorder and swipe to delete, and
 * writes the edited list back to the user database only after a confirmed save. Loading and saving
 * run on short-lived worker threads that report to one main-thread handler through numeric message
 * codes. Each worker queues a five-second timeout message, and its success path removes it. The
 * list and its adapter live in static fields shared with the nested fragment. Backup copies the
 * database file to external storage, and restore runs three chained tasks: cancel the stored
 * schedules, copy the backup over the database, then re-register the active schedules and reload
 * the list.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.adapter.BookmarkAdapter;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.schedule.ScheduleManager;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * The activity owns the worker threads, the handler and the dialogs. The static list fragment
 * reaches the data only through the static adapter and bookMarks fields.
 */
public class BookMarkSort extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "BookMarkSort";
    public static Toast mToast;
    /**
     * Static so the static fragment class can bind to it. Each onCreate replaces it with a new
     * adapter wrapping the current bookMarks list.
     */
    private static BookmarkAdapter adapter;
    /**
     * The working list the user edits. Drops and swipes change it in place, while a finished load
     * replaces the whole reference with the list read from the database. Code should read the
     * field each time rather than hold an earlier reference.
     */
    private static ArrayList<BusInfo> bookMarks = new ArrayList<BusInfo>();
    View rootView;
    /**
     * Filled by the restore tasks with the rows from selectScheduleList; these assignments happen
     * on background threads.
     */
    ArrayList<BusInfo> schedules = new ArrayList<BusInfo>();

    ProgressBar loadingProgress;
    ProgressDialog progressDialog;
    InsertBookMarkThread insertThread;
    SelectBookMarkThread selectThread;
    /**
     * Relative to the external storage root; onCreate appends the last segment of the package
     * name.
     */
    String exportPath = "/OuApps";
    /**
     * Set when any schedule cancel or re-insert fails during restore. It is reset only when
     * ScheduleCancelTask starts, so failures from both tasks add up.
     */
    boolean rebootRequired = false;
    /**
     * Text shown by handler code 100; when empty, that case shows no toast. Paths that interrupt a
     * load on purpose clear it first.
     */
    String errorMessage = "";
    private AdlibManager adsManager;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark_sort);

        // One toast is created up front and then reused through setText, so a new message replaces
        // the visible text instead of queueing another toast.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        if (mToast == null) {
            mToast = Toast.makeText(BookMarkSort.this,
                    "\n\n1. 항목을 위.아래로 끌어다 놓아 순서 변경\n\n" +
                            "\n2. 항목을 좌.우로 밀어 삭제\n\n",
                    Toast.LENGTH_LONG);
        } else {
            mToast.setText("\n\n1. 항목을 위.아래로 끌어다 놓아 순서 변경\n\n" +
                    "\n2. 항목을 좌.우로 밀어 삭제\n\n");
        }

        // Centered hint about dragging to reorder and swiping to delete, shown each time the
        // screen is created.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();


        // The database helpers and their open flags are static on MainActivity and shared with it.
        // A helper is created and opened here only when its flag says it is closed, so an open
        // handle is never replaced.
        if (!MainActivity.isInfoOpen) {
            MainActivity.dbInfoHelper = new DbInfo(BookMarkSort.this);
            MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        }

        if (!MainActivity.isUserOpen) {
            MainActivity.dbUserHelper = new UserDbHelper(BookMarkSort.this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        // Built before the fragment transaction, because the fragment's onCreateView hands this
        // static adapter to its list view.
        adapter = new BookmarkAdapter(this, bookMarks);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bookmark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new BookMarkListFragment())
                .commit();

        loadingProgress = (ProgressBar) findViewById(R.id.pbLoading);
        // Shared by the three restore tasks; BackupDbTask uses a dialog of its own.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ic_action_save);
        fab.setOnClickListener(BookMarkSort.this);

        // The ad manager follows the activity lifecycle: created here, then onResume, onPause and
        // onDestroy below forward to it.
        adsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adsManager.onCreate(this);
        setAdsContainer(R.id.ads);
        adsManager.setAdsHandler(new ActivityHandler(this));

        // Example: a package name ending in .jinjubus gives /OuApps/jinjubus, while a name with no
        // dot leaves /OuApps unchanged.
        String packageName = this.getPackageName();
        if (packageName.lastIndexOf(".") != -1) {
            exportPath = exportPath + "/" + packageName.substring(packageName.lastIndexOf(".") + 1);
        }
        Logger.i(TAG, "BookMarkSort.java | onCreate (line 146) | "+exportPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book_mark_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Tries the themed dialog constructor first and falls back to the default theme if it
        // throws; every dialog in this class repeats this pattern.
        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(BookMarkSort.this, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(BookMarkSort.this);
        }
        switch (item.getItemId()) {
            // Up navigation closes the screen with the same slide-out animation as the back key.
            case android.R.id.home:
                Logger.i(TAG, "home");
                finish();
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;

            // Save asks first, and only OK starts the insert thread that writes the current list.
            case R.id.ic_action_save: {

                Logger.i(TAG, "ic_action_save");
                builder.setMessage(getString(R.string.msg_save_want));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callInsertBookMarkListThread();
                            }
                        }).setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }

            // Reset deletes all stored bookmarks on the main thread and then reloads from the
            // database. It does nothing while the user database is closed.
            case R.id.ic_action_reset: {
                Logger.i(TAG, "ic_action_reset");
                builder.setMessage(getString(R.string.msg_bookmark_init));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {

                                    if (!MainActivity.isUserOpen) return;

                                    MainActivity.dbUserHelper.deleteBookMarkAll();
                                    callSelectBookMarkThread();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }

            // The dialog opens at once only when checkAndRequestPermission returns true; otherwise
            // onRequestPermissionsResult can open it after the user answers.
            case R.id.ic_action_backup:
                Logger.i(TAG, "ic_action_backup");
                if (PermissionUtil.checkAndRequestPermission(this, PermissionUtil.MY_PERMISSION_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showBackupDialog();
                }
                break;

            case R.id.ic_action_restore:
                Logger.i(TAG, "ic_action_restore");
                if (PermissionUtil.checkAndRequestPermission(this, PermissionUtil.MY_PERMISSION_READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showRestoreDialog();
                }
                break;

            default:
                break;
        }

        // Every branch falls through to the superclass, whose return value becomes the result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Interrupts a load that is still running before starting a new one. This keeps selectThread
     * pointing at the newest thread, which the handler's error and timeout cases check against.
     * Daemon threads do not keep the process alive.
     */
    public void callSelectBookMarkThread() {

        if (selectThread != null && selectThread.isAlive()) {
            selectThread.interrupt();
        }

        selectThread = new SelectBookMarkThread();
        selectThread.setDaemon(true);
        selectThread.start();
    }

    /**
     * Same pattern for saving. The new thread copies bookMarks while it is constructed here on the
     * main thread, so edits made after this call are not part of the save.
     */
    public void callInsertBookMarkListThread() {

        if (insertThread != null && insertThread.isAlive()) {
            insertThread.interrupt();
        }

        insertThread = new InsertBookMarkThread();
        insertThread.setDaemon(true);
        insertThread.start();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    /**
     * The floating save button repeats the save-menu confirmation; onCreate registers this
     * activity as its click listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ic_action_save:

                AlertDialog.Builder builder;
                try {
                    builder = new AlertDialog.Builder(BookMarkSort.this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(BookMarkSort.this);
                }
                builder.setMessage(getString(R.string.msg_save_want));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callInsertBookMarkListThread();
                            }
                        }).setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Tells the ad manager which layout holds the ad view.
     */
    public void setAdsContainer(int layoutID) {
        adsManager.setAdsContainer(layoutID);
    }

    /**
     * Reloads the list on every resume. When the user database is open, this replaces any unsaved
     * order with the stored one.
     */
    @Override
    public void onResume() {
        Logger.i(TAG, "BookMarkSort.java | onResume (line 997) | ");
        super.onResume();
        adsManager.onResume(this);

        callSelectBookMarkThread();
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "BookMarkSort.java | onPause (line 1004) | ");
        super.onPause();
        adsManager.onPause(this);

        if (selectThread != null && selectThread.isAlive()) {
            Logger.i(TAG, " _searchHistoryThread not null");
            // Cleared before the interrupt so that code 100, if it follows, empties the list
            // without showing a toast.
            errorMessage = "";
            selectThread.interrupt();
        }
    }

    /**
     * Also stops a running load on teardown, with errorMessage cleared for the same reason as in
     * onPause.
     */
    @Override
    public void onDestroy() {
        Logger.i(TAG, "BookMarkSort.java | onDestroy (line 1016) | ");
        super.onDestroy();

        adsManager.onDestroy(this);

        if (selectThread != null && selectThread.isAlive()) {
            Logger.i(TAG, " _searchHistoryThread not null");
            errorMessage = "";
            selectThread.interrupt();
        }


    }

    /**
     * Stores the newest intent so later getIntent calls see it; a null intent keeps the previous
     * one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG, "BookMarkSort_ onNewIntent");
        if (intent != null) {
            setIntent(intent);
        }
    }

    // Receives ad load results from the ad manager
    static class ActivityHandler extends Handler {
        /**
         * Held weakly so that a queued ad message does not keep a finished activity reachable.
         */
        private final WeakReference<BookMarkSort> activityRef;

        ActivityHandler(BookMarkSort activity) {
            activityRef = new WeakReference<BookMarkSort>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1 logs a received ad and code -1 a failed one, each using the message object as
            // text. Any exception, such as from a non-string object, is swallowed.
            try {
                switch (msg.what) {
                    case 1:
                        Logger.i(TAG, "BookMarkSort.java adadad onReceivedAd:" + (String) msg.obj);
                        break;
                    case -1:
                        Logger.i(TAG, "BookMarkSort.java adadad onFailedAd:" + (String) msg.obj);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Created with the activity, so it runs on the main looper, and every worker result arrives
     * there. List, adapter and toast updates therefore happen on the UI thread.
     */
    Handler handler = new Handler(new MessageCallback());

    /**
     * Message codes: 10 load done, 1000 load error, 100 load interrupted, 10000 load timeout, 20
     * save done, 2000 save error, 200 save interrupted, 20000 save timeout. The progress bar is
     * hidden on whichever code arrives first.
     */
    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            if (loadingProgress.getVisibility() == View.VISIBLE) {
                loadingProgress.setVisibility(View.GONE);
            }

            switch (msg.what) {
                // Removing 10000 cancels the pending load timeout. The loaded list was already
                // swapped in by a runnable queued just before this message, so the adapter
                // receives the new data.
                case 10:
                    Logger.i(TAG, "okOkokOkokOkokOkokOkokOk");
                    handler.removeMessages(10000);
                    adapter.updateArrayList(bookMarks);

                    break;

                case 1000:
                    Logger.i(TAG, "Exception error ");
                    // Interrupts the thread named in the message only if it is still the current,
                    // live load. This way an error from an old load does not stop a newer one.
                    if (selectThread != null & msg.obj == selectThread && selectThread.isAlive()) {
                        selectThread.interrupt();
                    }

                    // After a load error the screen shows an empty list rather than stale rows.
                    bookMarks.clear();
                    adapter.updateArrayList(bookMarks);

                    if (mToast == null) {
                        mToast = Toast.makeText(BookMarkSort.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();

                    break;

                case 2000:

                    Logger.i(TAG, "Exception error ");
                    // A save error keeps the edited list on screen, so the user can try saving
                    // again.
                    if (insertThread != null & msg.obj == insertThread && insertThread.isAlive()) {
                        insertThread.interrupt();
                    }

                    if (mToast == null) {
                        mToast = Toast.makeText(BookMarkSort.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    break;

                // Clears the list. errorMessage decides whether a toast appears: code 10000 sets
                // it to the timeout text, while onPause and onDestroy clear it.
                case 100:
                    Logger.i(TAG, "InterruptedException cancel timeout " + errorMessage);

                    bookMarks.clear();
                    adapter.updateArrayList(bookMarks);

                    if (!TextUtils.isEmpty(errorMessage)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(BookMarkSort.this, errorMessage, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(errorMessage);
                        }
                        mToast.show();
                    }

                    break;

                case 200:
                    Logger.i(TAG, "InterruptedException cancel timeout ");

                    if (mToast == null) {
                        mToast = Toast.makeText(BookMarkSort.this, R.string.msg_timeout, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_timeout);
                    }
                    mToast.show();

                    break;

                // Sent with a five-second delay when a load starts. If the load is still alive,
                // this case records the timeout text and interrupts the thread.
                case 10000:

                    Logger.i(TAG, "timeout timeouttimeouttimeout");

                    if (selectThread != null && selectThread.isAlive()) {
                        errorMessage = getString(R.string.msg_timeout);
                        selectThread.interrupt();
                    }
                    break;

                // A successful save shows a toast and then closes the screen.
                case 20:

                    Logger.i(TAG, "okOkokOkokOkokOkokOkokOk");
                    handler.removeMessages(20000);

                    if (mToast == null) {
                        mToast = Toast.makeText(BookMarkSort.this, R.string.msg_save_ok, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_save_ok);
                    }
                    mToast.show();

                    finish();
                    overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                    break;

                // A save timeout only interrupts the thread; no toast is shown here.
                case 20000:
                    Logger.i(TAG, "timeout timeouttimeouttimeout");

                    if (insertThread != null && insertThread.isAlive()) {
                        insertThread.interrupt();
                    }

                    break;

            }

            return true;
        }

    }

    /**
     * Saves the list captured at construction. An empty snapshot deletes all stored bookmarks
     * instead of inserting, so removing every row and saving clears them from the database.
     */
    private class InsertBookMarkThread extends Thread {
        /**
         * Copied on the main thread when the thread object is built, so the worker never reads
         * bookMarks while drags are changing it.
         */
        private final ArrayList<BusInfo> snapshot = new ArrayList<BusInfo>(bookMarks);

        @Override
        public void run() {

            // The timeout message carries this thread so code 20000 applies to it; the success
            // path removes it through code 20.
            handler.sendMessageDelayed(handler.obtainMessage(20000, this), 5 * 1000);

            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

            try {
                // never thrown; keeps the interrupt handler below valid
                if (false) {
                    throw new InterruptedException();
                }

                // When the user database is closed, neither branch writes, and code 20 still
                // follows.
                if (snapshot.size() != 0) {
                    if (MainActivity.isUserOpen) {
                        MainActivity.dbUserHelper.insertBookMarkList(snapshot);
                    }
                } else {
                    if (MainActivity.isUserOpen) {
                        MainActivity.dbUserHelper.deleteBookMarkAll();
                    }
                }

                handler.sendEmptyMessage(20);

            } catch (InterruptedException e) {
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(200);
                // Removes only this thread's timeout, leaving a newer save's timeout queued; the
                // general Exception branch below removes every pending 20000 message.
                handler.removeMessages(20000, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // The message object is this thread so that code 2000 can compare it with
                // insertThread.
                handler.obtainMessage(2000, this).sendToTarget();
                handler.removeMessages(20000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the stored bookmarks. The result reaches the main thread through a posted runnable.
     * Because the runnable and code 10 are queued on the same handler in that order, the adapter
     * update for code 10 sees the new list.
     */
    private class SelectBookMarkThread extends Thread {
        @Override
        public void run() {


            // Cleared at the start so a timeout text left by an earlier load is not shown for this
            // one.
            errorMessage = "";
            // Queues timeout code 10000 after five seconds, carrying this thread.
            handler.sendMessageDelayed(handler.obtainMessage(10000, this), 5 * 1000);

            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

            try {
                // never thrown; keep the handlers below valid
                if (false) {
                    throw new InterruptedException();
                }
                if (false) {
                    throw new UnknownHostException();
                }

                // With the user database closed nothing is loaded, but code 10 still refreshes the
                // adapter with the current list.
                if (MainActivity.isUserOpen) {
                    final ArrayList<BusInfo> loaded = MainActivity.dbUserHelper.selectBookMark();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The assignment runs on the main thread, where the adapter and the
                            // drag listeners also use bookMarks.
                            bookMarks = loaded;
                        }
                    });
                }
                handler.sendEmptyMessage(10);

            } catch (InterruptedException e) {
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000, this);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.i(TAG, "InterruptedException");
                // Sets errorMessage so that code 100 shows the network-check text, and removes
                // every pending load timeout.
                errorMessage = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(100);
                handler.removeMessages(10000);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // Code 1000 empties the list and shows the generic error toast.
                handler.obtainMessage(1000, this).sendToTarget();
                handler.removeMessages(10000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so the fragment manager can recreate it; it reaches the data through the activity's
     * static adapter and bookMarks. Drags and swipes edit bookMarks in place and refresh the
     * adapter. Nothing reaches the database until the activity saves.
     */
    public static class BookMarkListFragment extends ListFragment {

        private DragSortController dragController;
        private DragSortListView listView;

        /**
         * Copied into the drag controller by buildController, so they take effect only when set
         * before the view is created.
         */
        public int dragStartMode = 0;
        public boolean removeEnabled = true;
        public int removeMode = 1;
        public boolean sortEnabled = true;
        public boolean dragEnabled = true;


        private DragSortListView.DropListener dropListener =
                new DragSortListView.DropListener() {
                    @Override
                    public void drop(int from, int to) {
                        // Example: with rows A B C D, drop(0, 2) removes A to give B C D, then
                        // inserts it at index 2 to give B C A D. So to is the row's final
                        // position. Equal indices leave the list untouched.
                        if (from != to) {
                            Logger.i(TAG, from + " aaaaaaaaaaaaaaaaaaa " + to);

                            BusInfo info = adapter.getItem(from);

                            Logger.i(TAG, ">>> " + adapter.getItem(from).toString());
                            Logger.i(TAG, ">>> " + info.getViewName());

                            bookMarks.remove(from);
                            bookMarks.add(to, info);

                            adapter.updateArrayList(bookMarks);
                        }
                    }
                };

        private DragSortListView.RemoveListener removeListener =
                new DragSortListView.RemoveListener() {
                    @Override
                    public void remove(int which) {

                        // which is the adapter position of the removed row. It leaves bookMarks
                        // only; the database changes on the next save.
                        bookMarks.remove(which);
                        adapter.updateArrayList(bookMarks);
                    }
                };

        /**
         * Builds a fresh fragment with the section number stored under key text. It is an instance
         * method, so a caller needs an existing fragment.
         */
        public BookMarkListFragment newInstance(int sectionNumber) {
            Logger.i(TAG, "BookMarkSort PlaceholderFragment newInstance >>>>> text : " + sectionNumber);

            BookMarkListFragment fragment = new BookMarkListFragment();
            Bundle args = new Bundle();
            args.putInt("text", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            Logger.i(TAG, "BookMarkSort_onCreateView");
            // Inflate the layout for this fragment
            final View rootView = listView = (DragSortListView) inflater.inflate(getLayoutId(), container, false);
            // The inflated root is the DragSortListView itself. The same controller is both
            // float-view manager and touch listener, so the touches it receives drive the floating
            // row it draws.
            dragController = buildController(listView);
            listView.setFloatViewManager(dragController);
            listView.setOnTouchListener(dragController);
            listView.setDragEnabled(dragEnabled);
            listView.setAdapter(adapter);

            return rootView;
        }

        /**
         * Drags start from views with id drag_handle in each row, and click removal comes from
         * click_remove; the public settings above feed the remaining options.
         */
        public DragSortController buildController(DragSortListView dslv) {

            DragSortController controller = new DragSortController(dslv);
            controller.setDragHandleId(R.id.drag_handle);
            controller.setClickRemoveId(R.id.click_remove);
            controller.setRemoveEnabled(removeEnabled);
            controller.setSortEnabled(sortEnabled);
            controller.setDragInitMode(dragStartMode);
            controller.setRemoveMode(removeMode);
            return controller;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            // Saved keys are only logged; no state is restored from them.
            if(savedInstanceState != null) {
                for (String key : savedInstanceState.keySet()) {
                    Logger.v(TAG, "savedInstanceState key : " + key);
                }
            }

            super.onActivityCreated(savedInstanceState);
            Logger.i(TAG, "BookMarkSort_onActivityCreated");
            // Listeners go on the list view the ListFragment found, which is the same view
            // onCreateView returned.
            listView = (DragSortListView) getListView();

            listView.setDropListener(dropListener);
            listView.setRemoveListener(removeListener);

            setListAdapter();
        }

        /**
         * Refreshes the adapter with the current list, which a finished load may already have
         * replaced.
         */
        public void setListAdapter() {

            adapter.updateArrayList(bookMarks);
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger.i(TAG, "PlaceholderFragment.java | onResume (line 882) | ");
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.i(TAG, "PlaceholderFragment.java | onPause (line 891) | ");
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stores a fixed 0 under key text; nothing in this class reads it back.
            outState.putInt("text", 0);
            Logger.i(TAG, "BookMarkSort_onSaveInstanceState");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.i(TAG, "PlaceholderFragment.java | onDestroy (line 911) | ");
        }

        /**
         * Layout holding the drag-sort list; subclasses can override it.
         */
        protected int getLayoutId() {
            return R.layout.activity_book_mark_sort_fragmnet;
        }
    }

    /**
     * Code 100 opens the backup dialog when granted and code 200 opens the restore dialog. A
     * denial shows the rationale message for that code, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Logger.i(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1049) |    "+requestCode);
        if (requestCode == 100) {

            //허용됬다면
            if (PermissionUtil.verifyPermissions(grantResults)) {

                Logger.i(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1053) | 권한을 얻었다.");
                showBackupDialog();
            } else {
                Logger.i(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1054) | 권한을 얻지 못했다. Dialog를 보여준다.");
                String permissionMsg = PermissionUtil.getRationalMessage(this, 100);
                Logger.i(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1000) | "+permissionMsg);
                PermissionUtil.showRationalDialog(this,permissionMsg);
            }

        } else if (requestCode == 200) {

            // 허용 됬다면
            if (PermissionUtil.verifyPermissions(grantResults)) {

                Logger.i(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1053) | 권한을 얻었다.");

                showRestoreDialog();
            } else {
                Logger.i(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1054) | 권한을 얻지 못했다. Dialog를 보여준다.");

                String permissionMsg = PermissionUtil.getRationalMessage(this, 200);
                Logger.i(TAG, "BookMarkSort.java | onRequestPermissionsResult (line 1000) | "+permissionMsg);
                PermissionUtil.showRationalDialog(this,permissionMsg);
            }
        }
    }

    /**
     * Yes starts a BackupDbTask. The dialog is not cancelable, so the user must pick one of the
     * two buttons.
     */
    void showBackupDialog() {

        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(getString(R.string.msg_bookmark_backup));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        BackupDbTask task = new BackupDbTask();
                        task.execute();
                    }
                }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    void showRestoreDialog() {

        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(getString(R.string.msg_bookmark_restore));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The backup must already exist at the path BackupDbTask writes. If it is
                        // missing, a toast ends the flow before any schedule is cancelled.
                        String backupPath = Environment.getExternalStorageDirectory().getAbsolutePath()+exportPath+"/new_user.db";
                        File source = new File(backupPath);
                        Logger.i(TAG, "BookMarkSort.java | onClick (line 1062) | "+source);

                        if (!source.exists()) {

                            if (mToast == null) {
                                mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_no_backup, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(R.string.msg_bookmark_no_backup);
                            }

                            mToast.show();
                            return;
                        }

                        // Starts the chain ScheduleCancelTask, then RestoreDbAsync, then
                        // ScheduleInsertTask; each task is started from the previous task's
                        // onPostExecute.
                        ScheduleCancelTask scheduleCancelTask = new ScheduleCancelTask();
                        scheduleCancelTask.execute();
                    }
                }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * First restore step: cancels each schedule listed in the current user database through
     * ScheduleManager. It returns how many cancels failed; an exception ends the loop and returns
     * the count so far.
     */
    private class ScheduleCancelTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Reset here at the start of the restore chain; the later insert step only sets it.
            rebootRequired = false;

            // This shared progress dialog stays up across all three tasks, and ScheduleInsertTask
            // dismisses it.
            progressDialog.setMessage(getString(R.string.msg_bookmark_restoreing));
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(String... params) {


            int iCount = 0;

            try {

                if (MainActivity.isUserOpen) {

                    schedules = MainActivity.dbUserHelper.selectScheduleList();

                    for (BusInfo info : schedules) {

                        int id = info.getId();
                        boolean cancelResult = ScheduleManager.ScheduleManagerCancel(BookMarkSort.this, id);

                        Logger.i(TAG, "searchScheduleThreadTask.java | doInBackground (line 1274) | "+id+" : "+cancelResult);

                        if (!cancelResult) {
                            iCount++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.i(TAG, "cancelScheduleTask.java | doInBackground (line 1242) iCount | "+iCount);

            return iCount;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Example: two failed cancels return 2 and set rebootRequired. The restore step runs
            // whether or not any cancel failed.
            if (result > 0) {
                rebootRequired = true;
            }

            RestoreDbAsync task = new RestoreDbAsync();
            task.execute();
        }

        /**
         * Dismisses the dialog only when this task is cancelled; the normal path leaves it up for
         * the last step.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }
/**
 * Last restore step: re-registers each schedule whose use flag is Y in the restored database,
 * counting failures the same way. It then closes the progress dialog and reloads the bookmarks.
 */
private class ScheduleInsertTask extends AsyncTask<String, String, Integer> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {


        int iCount = 0;

        try {

            if (MainActivity.isUserOpen) {

                schedules = MainActivity.dbUserHelper.selectScheduleList();

                for (BusInfo info : schedules) {

                    if ("Y".equals(info.getUseYn())) {

                        // Index 0 is unused and indices 1 to 7 hold day1 to day7, so a day number
                        // indexes the array directly. For example, getDay3 equal to Y sets index
                        // 3.
                        boolean[] booleen_day_of_weeks = {false, "Y".equals(info.getDay1()), "Y".equals(info.getDay2()), "Y".equals(info.getDay3()), "Y".equals(info.getDay4()),
                                "Y".equals(info.getDay5()), "Y".equals(info.getDay6()), "Y".equals(info.getDay7())};

                        int    id                    = info.getId();
                        String viewName              = info.getViewName();
                        String region                = info.getRegion();
                        String stationId             = info.getStationId();
                        String stationIdSub          = info.getStationIdSub();
                        String stationQr             = info.getStationQr();
                        String stationName           = info.getStationName();
                        String stationArea           = info.getStationArea();
                        String stationType           = info.getStationType();
                        String stationOrder          = info.getStationOrder();
                        String stationTemp           = info.getStationTemp();
                        String routeType             = info.getRouteType();
                        String routeId               = info.getRouteId();
                        String routeIdSub            = info.getRouteIdSub();
                        String routeNumber           = info.getRouteNumber();
                        String routeNumberSub        = info.getRouteNumberSub();
                        String routeClass            = info.getRouteClass();
                        String routeDirection        = info.getRouteDirection();
                        String routeArea             = info.getRouteArea();
                        String distance              = info.getDistance();
                        String drivingCount          = info.getDrivingCount();
                        String weekInterval          = info.getWeekInterval();
                        String saturInterval         = info.getSaturInterval();
                        String holiInterval          = info.getHoliInterval();
                        String startStationId        = info.getStartStationId();
                        String startStation          = info.getStartStation();
                        String lastStationId         = info.getLastStationId();
                        String lastStation           = info.getLastStation();
                        String turnStationId         = info.getTurnStationId();
                        String turnStation           = info.getTurnStation();
                        String routeTemp             = info.getRouteTemp();
                        String scheduleTemp          = info.getScheduleTemp();
                        String alarmTime             = info.getAlarmTime();


                            // Each schedule is passed with use flag Y, matching the filter above.
                            boolean result = ScheduleManager.ScheduleManagerInsert(BookMarkSort.this
                                    , id
                                    , viewName
                                    , region
                                    , stationId
                                    , stationIdSub
                                    , stationQr
                                    , stationName
                                    , stationArea
                                    , stationType
                                    , stationOrder
                                    , stationTemp
                                    , routeType
                                    , routeId
                                    , routeIdSub
                                    , routeNumber
                                    , routeNumberSub
                                    , routeClass
                                    , routeDirection
                                    , routeArea
                                    , distance
                                    , drivingCount
                                    , weekInterval
                                    , saturInterval
                                    , holiInterval
                                    , startStationId
                                    , startStation
                                    , lastStationId
                                    , lastStation
                                    , turnStationId
                                    , turnStation
                                    , routeTemp
                                    , alarmTime
                                    , booleen_day_of_weeks
                                    , "Y"
                                    , scheduleTemp);

                            Logger.i(TAG, "searchScheduleThreadTask.java | doInBackground (line 1321) | " + id + " : " + result);

                            if (!result) {
                                iCount++;
                            }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.i(TAG, "cancelScheduleTask.java | doInBackground (line 1242) iCount | "+iCount);

        return iCount;

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // rebootRequired may already be true from failed cancels, so failures in either step lead
        // to the reboot toast.
        if (result > 0) {
            rebootRequired = true;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (rebootRequired) {

            if (mToast == null){
                mToast =  Toast.makeText(BookMarkSort.this, R.string.msg_reboot_ask, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(R.string.msg_reboot_ask);
            }
            mToast.show();
        }

        // Reloads the list from the restored database.
        callSelectBookMarkThread();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}

        /**
         * Copies the user database file to external storage under exportPath, keeping its file
         * name, and reports the path in a guidance dialog. Its own progressDialog field hides the
         * activity's field of the same name inside this class.
         */
        private class BackupDbTask extends AsyncTask<String, String, Boolean> {

            ProgressDialog progressDialog = new ProgressDialog(BookMarkSort.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

            @Override
            protected void onPreExecute() {

                progressDialog.setMessage(getString(R.string.msg_bookmark_backuping));
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(String... params) {

                String sourcePath = getDatabasePath("new_user.db").getPath();
                Logger.i(TAG, "source "+sourcePath);

                File source = new File(sourcePath);

                File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), exportPath);
                Logger.i(TAG, "exportDir "+exportDir);

                // If the directory cannot be created, createNewFile below throws IOException and
                // the task returns false.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }

                File file = new File(exportDir, source.getName());

                try {

                    // createNewFile returns false for an existing file; FileOutputStream in
                    // copyFile then truncates and overwrites it.
                    file.createNewFile();
                    copyFile(source, file);

                } catch (IOException e) {
                    Logger.i(TAG, e.getMessage(), e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Builds the same path string that RestoreDbAsync reads back; an exception leaves
                // it empty in the dialog.
                String successMessage = "";

                try {
                    String exportDir_temp = Environment.getExternalStorageDirectory().getAbsolutePath();
                    successMessage = exportDir_temp + exportPath+"/new_user.db";
                }catch (Exception e) {
                    e.printStackTrace();
                }


                // On success, a non-cancelable guidance dialog shows the backup path and steps; on
                // failure, only a toast appears.
                if(result) {

                    AlertDialog.Builder builder;
                    try {
                        builder = new AlertDialog.Builder(BookMarkSort.this, R.style.AppCompatAlertDialogStyle);
                    } catch (Exception e) {
                        builder = new AlertDialog.Builder(BookMarkSort.this);
                    }

                    // Title and body are HTML, converted by CommonUtil.fromHtml, with the backup
                    // path inserted into the body.
                    Spanned title = CommonUtil.fromHtml("사용자 DB 백업 가이드");
                    Spanned message = CommonUtil.fromHtml("<font color=\"#ff0000\"><strong>[ "+getString(R.string.msg_bookmark_backup_ok)+" ]</strong></font>"+
                            "<br><br><strong>- DB 백업 경로</strong><br>" + successMessage+
                            "<br><br><font color=\"#0054FF\">단순 어플 삭제 시에는 사용자 DB는 삭제되지 않으므로, 어플 재설치 후 사용자 DB 복구만 수행하면 됩니다.</font><br><br>"+
                            "<strong><font color=\"#ff0000\">- 스마트폰 외장 메모리 포맷(초기화), 스마트폰 교체 시 아래 내용 수행</font></strong><br><br>" +
                            "1. 스마트폰을 PC와 연결 후 백업 경로의 DB 파일을 PC로 복사한다.<br><br>"+
                            "2. 외장 메모리 포맷, 스마트폰 교체 완료 후 PC에 백업한 DB 파일을 스마트폰의 동일한 경로에 다시 복사한다.<br><br>"+
                            "3. 어플 설치 후 <font color=\"#ff0000\">[ 사용자 DB 복구 ]</font> 를 수행한다."
                    );

                    builder.setCancelable(false);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.msg_close), null);
                    builder.show();

                } else {

                    if (mToast == null) {
                        mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_backup_false, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_bookmark_backup_false);
                    }
                    mToast.show();
                }
            }

            /**
             * Streams in 1024-byte chunks until read returns -1; for example, a 2500-byte file
             * copies as 1024, 1024 and 452 bytes. Both streams close in finally blocks even when a
             * write fails, the output first.
             */
            public void copyFile(File src, File dst) throws IOException {

                InputStream in = new FileInputStream(src);
                try {
                    OutputStream out = new FileOutputStream(dst);
                    try {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        /**
         * Second restore step: replaces the user database file in the app's database directory
         * with the backup. It returns false on an IOException, and the finally block reopens the
         * database either way.
         */
        private class RestoreDbAsync extends AsyncTask<String, Void, Boolean> {

            @Override
            protected Boolean doInBackground(String... params) {

                String backupPath = Environment.getExternalStorageDirectory().getAbsolutePath()+exportPath+"/new_user.db";
                File currentDir = getDatabasePath("new_user.db").getParentFile();

                Logger.i(TAG, "source "+backupPath);
                Logger.i(TAG, "exportDir_temp "+currentDir);

                File source = new File(backupPath);
                File exportDir_temp = new File(currentDir, "");

                // Creates the database directory if the app has none yet, so the copy has a
                // target.
                if (!exportDir_temp.exists()) {
                    exportDir_temp.mkdirs();
                }

                // The target keeps the backup's file name, which is the same name passed to
                // getDatabasePath above.
                File file = new File(exportDir_temp, source.getName());

                try {
                    // The shared handle is closed while its file is replaced, and opened again on
                    // the restored file, which ScheduleInsertTask then reads.
                    MainActivity.dbUserHelper.dbClose();
                    MainActivity.isUserOpen = false;
                    file.createNewFile();
                    copyFile(source, file);
                } catch (IOException e) {
                    Logger.i(TAG, e.getMessage(), e);
                    return false;
                } finally {
                    // isUserOpen takes the reopen result, so a failed reopen makes the later steps
                    // skip their database work.
                    MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
                }
                return true;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(final Boolean result) {

                // The result only picks the toast. The insert step runs in both cases and reads
                // whichever file is now in place.
                if (result) {

                    if (mToast == null) {
                        mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_restore_ok, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_bookmark_restore_ok);
                    }
                    mToast.show();

                } else {

                    if (mToast == null) {
                        mToast = Toast.makeText(BookMarkSort.this, R.string.msg_bookmark_restore_false, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_bookmark_restore_false);
                    }
                    mToast.show();
                }

                ScheduleInsertTask task = new ScheduleInsertTask();
                task.execute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                // Uses the activity's shared progress dialog that ScheduleCancelTask opened.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            /**
             * Same chunked copy as in BackupDbTask, closing both streams in finally blocks.
             */
            public void copyFile(File src, File dst) throws IOException {

                InputStream in = new FileInputStream(src);
                try {
                    OutputStream out = new FileOutputStream(dst);
                    try {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }

            }
        }

}
