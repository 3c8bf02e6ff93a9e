/*
 * Robolectric tests of the bookmark tab in MainActivity and of BookMarkSort. Before each test,
 * setUp starts a local test server and installs the route database. It also writes one route
 * bookmark, one stop bookmark and one route-at-stop bookmark through the UserDbHelper that the
 * screens reach via MainActivity.dbUserHelper. Each test opens a screen, drives it with clicks and
 * dialog buttons, and uses TestEnv.waitFor to wait for the background loads. It then checks both
 * the list adapter and the rows read back from the database.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import standin.StandInServer;

/** The bookmark tab (BookMarkFragment) and its sort screen (BookMarkSort) with backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkFragmentTest {

    /**
     * Started in setUp and stopped in tearDown, so each test runs against its own server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // a Wednesday, 08:02 in Jinju
        server = TestEnv.startServer(2024, 5, 15, 8, 2);
        TestEnv.installRouteDb(server);
        // one bookmark of each kind, as RouteRealMain, StationReal and StationRealOnlyMain store them
        UserDbHelper db = MainActivity.dbUserHelper = new UserDbHelper(RuntimeEnvironment.getApplication());
        // The helper is put in MainActivity's static field before any screen opens, so the screens
        // read the rows inserted below; the open result goes to MainActivity.isUserOpen.
        MainActivity.isUserOpen = db.dbOpen();
        // Insertion order fixes the list order the tests index by: 0 is the route, 1 the stop, 2
        // the route-at-stop bookmark.
        db.insertBookMarkRouteId("routeId", "3600100", "100번", "011", "1", "3600100", "", "100", "", "간선", "", "진주시", "");
        db.insertBookMarkStation("stationId", "10201", "진주시청", "011", "10201", "", "10201", "진주시청", "상대동", "", "");
        db.insertBookMarkRouteIdStationId("routeId_stationId", "3600120_10201", "120 진주시청", "011", "1", "3600120", "", "120", "", "간선",
                "", "진주시", "10201", "", "10201", "진주시청", "상대동", "", "", "", "");
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
    }

    private static View tab(MainActivity main) {
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // so this finds page 0, the bookmark tab.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
    }

    private static BusInfo item(ListView list, int i) {
        return (BusInfo) list.getAdapter().getItem(i);
    }


    /** Presses the button of the dialog on top and runs its click. */
    private static void press(int which) {
        // getLatestAlertDialog is the most recently shown dialog; idling the main looper runs the
        // work the click posted before the caller checks anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ListView sortList(BookMarkSort sort) throws Exception {
        ListView list = ((ListFragment) sort.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        // The sort list fills after the activity opens, so callers get it only once all three
        // bookmarks are in.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void tabListsTheThreeKindsWithTheLiveArrivalOpensEachAndRenamesAndDeletes() throws Exception {
        MainActivity main = TestEnv.open(MainActivity.class, null);
        ListView list = tab(main).findViewById(R.id.list);
        // Row 2's arrival text is checked below, so the wait lasts until that row's first error
        // type has become "-111".
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3 && "-111".equals(item(list, 2).getErrorType1()));
        // 120's bus left the terminal at 08:00: 1 stop, 2 minutes from 진주시청
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("2분", text(row, R.id.tvArrivalTime1));
        assertEquals(" [ 1번째 전 |", text(row, R.id.tvCurrentPosition1));
        assertEquals("시외버스터미널 ]", text(row, R.id.tvStationName1));

        // One entry per row in list order: the activity started, then the ROUTE_ID and STATION_QR
        // extras; null where that kind of bookmark sends no such extra.
        String[][] opens = {{RouteRealMain.class.getName(), "3600100", null}, {StationReal.class.getName(), null, "10201"},
                {StationRealOnlyMain.class.getName(), "3600120", "10201"}};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i][0], intent.getComponent().getClassName());
            assertEquals(opens[i][1], intent.getStringExtra("ROUTE_ID"));
            assertEquals(opens[i][2], intent.getStringExtra("STATION_QR"));
        }

        // Long-pressing row 0 and confirming the typed name renames the route bookmark.
        // Long-pressing row 1 and pressing the neutral button removes the stop bookmark. Two rows
        // remain, with the route-at-stop bookmark second.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("출근 버스");
        press(DialogInterface.BUTTON_POSITIVE);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        press(DialogInterface.BUTTON_NEUTRAL);
        ArrayList<BusInfo> stored = MainActivity.dbUserHelper.selectBookMark();
        assertEquals(2, stored.size());
        assertEquals("출근 버스", stored.get(0).getViewName());
        assertEquals("routeId_stationId", stored.get(1).getSaveType());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("출근 버스", text(list.getAdapter().getView(0, null, list), R.id.tvViewName));
    }

    @Test
    public void aSavedReorderShowsInTheTabAndResetEmptiesIt() throws Exception {
        MainActivity main = TestEnv.open(MainActivity.class, null);
        ListView list = tab(main).findViewById(R.id.list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
        tab(main).findViewById(R.id.ic_action_sort_by_size).performClick();
        BookMarkSort sort = TestEnv.open(BookMarkSort.class, shadowOf(main).getNextStartedActivity());
        ((DragSortListView) sortList(sort)).moveItem(0, 2);
        sort.findViewById(R.id.ic_action_save).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitFor(sort::isFinishing);
        tab(main).findViewById(R.id.ic_autorenew_white_24dp).performClick();
        TestEnv.waitFor(() -> "stationId".equals(item(list, 0).getSaveType()));
        assertEquals("routeId_stationId", item(list, 1).getSaveType());
        assertEquals("routeId", item(list, 2).getSaveType());

        tab(main).findViewById(R.id.ic_action_sort_by_size).performClick();
        sort = TestEnv.open(BookMarkSort.class, shadowOf(main).getNextStartedActivity());
        sortList(sort);
        // The reset menu asks for confirmation before emptying the bookmarks; after a refresh the
        // tab shows its no-bookmark message.
        shadowOf(sort).clickMenuItem(R.id.ic_action_reset);
        press(DialogInterface.BUTTON_POSITIVE);
        tab(main).findViewById(R.id.ic_autorenew_white_24dp).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(main.getString(R.string.msg_bookmark_no), text(tab(main), R.id.empty));
    }

    @Test
    public void aBackupThenAChangeThenARestoreBringsTheBookmarksAndTheScheduleAlarmBack() throws Exception {
        // The restore's last check counts scheduled alarms, so one schedule row is stored before
        // the backup is taken.
        MainActivity.dbUserHelper.insertSchedule(TestEnv.schedule("07:30", "Y", "NYYYYYN"));
        BookMarkSort sort = TestEnv.open(BookMarkSort.class, null);
        ListView list = sortList(sort);

        // not granted yet: the menu asks for the permission, and the grant opens the backup dialog
        shadowOf(sort).clickMenuItem(R.id.ic_action_backup);
        // Without the storage permissions, the backup menu only requests them with request code
        // 100.
        ShadowActivity.PermissionsRequest request = shadowOf(sort).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is set on the application first and then handed to the activity, whose result
        // handler opens the backup dialog confirmed next.
        sort.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        press(DialogInterface.BUTTON_POSITIVE);
        String done = sort.getString(R.string.msg_bookmark_backup_ok);
        // The backup finishes in the background; it is done when the top dialog's message contains
        // the success text.
        TestEnv.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(done));

        shadowOf(sort).clickMenuItem(R.id.ic_action_reset);
        press(DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 0);

        // already granted: the restore dialog opens at once
        shadowOf(sort).clickMenuItem(R.id.ic_action_restore);
        press(DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
        // Restoring brings back all three rows in their stored order and re-registers the
        // schedule's alarm, checked through AlarmManager's shadow.
        assertEquals("100번", item(list, 0).getViewName());
        AlarmManager alarms = (AlarmManager) sort.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
