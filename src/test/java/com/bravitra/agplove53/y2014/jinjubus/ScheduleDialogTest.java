/*
 * Covers the schedule tab on MainActivity's pager page 3 and the screens it starts for a result:
 * ScheduleDialog to add or edit a schedule, ScheduleDialogList to pick a stop and route, and
 * ScheduleSort to reorder. Robolectric's shadows only record started activities. So each test
 * takes the intent from getNextStartedActivityForResult, opens that activity through TestEnv and
 * feeds the result back with receiveResult. setUp makes Seoul the default zone, resets the
 * databases and starts a StandInServer at 08:00. tearDown restores the zone saved when the test
 * instance was built. alarms and alarmAt read the AlarmManager shadow to check what each step
 * registers or cancels.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

/**
 * The schedule tab: a schedule added through ScheduleDialog (stop and route from
 * ScheduleDialogList), edited, switched off and on, and deleted, with its alarm in AlarmManager.
 * The app reads the host's clock (Robolectric does not rewrite the app's own classes), so alarms
 * are checked by their time of day in Seoul, the zone set here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDialogTest {

    /**
     * Alarm times are compared in this zone, and setUp also makes it the JVM default.
     */
    static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
    /**
     * Captured at construction, before setUp changes it, so that tearDown can restore the original
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private StandInServer server;
    private MainActivity main;
    private ScheduleFragment tab;

    @Before
    public void setUp() throws Exception {
        // Set before any activity opens, so alarm times computed with the default zone and the
        // expected Seoul times use the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone(SEOUL));
        // Starts each test from empty databases, so only the schedules a test inserts are listed.
        TestEnv.resetDatabases();
        // 08:00: route 100's bus of 08:00 is two stops before 진주교 (10105)
        server = TestEnv.startServer(2024, 5, 13, 8, 0);
        TestEnv.installRouteDb(server);
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void addingAScheduleListsItOnTheTabWithItsAlarm() throws Exception {
        openTab();
        tab.addButton.performClick();
        IntentForResult insert = shadowOf(main).getNextStartedActivityForResult();
        // The add button starts ScheduleDialog for a result with request code 100. The same intent
        // is used with receiveResult below.
        assertEquals(100, insert.requestCode);
        ScheduleDialog dialog = TestEnv.open(ScheduleDialog.class, insert.intent);
        dialog.findViewById(R.id.btnSave).performClick(); // no stop and route yet: told, stays
        assertEquals(dialog.getString(R.string.msg_schedule_select_route), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.btnSelect).performClick();
        IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
        ScheduleDialogList list = TestEnv.open(ScheduleDialogList.class, pick.intent);
        // Searches stops by name. Two stops match "진주교", and position 0 is stop 10105.
        list.callStationThread("진주교");
        TestEnv.waitFor(() -> list.stationAdapter.getCount() == 2);
        assertEquals("10105", ((BusInfo) list.stationAdapter.getItem(0)).getStationQr());
        list.stationListView.getWrappedList().performItemClick(null, 0, 0);
        // Tapping the stop loads its routes in the background, so the test waits for them.
        TestEnv.waitFor(() -> list.routeAdapter.getCount() > 0);
        assertEquals("3600100", ((BusInfo) list.routeAdapter.getItem(0)).getRouteId());
        list.routeListView.getWrappedList().performItemClick(null, 0, 0);
        // The list's result intent is passed back to the dialog by hand, under the intent the
        // dialog started it with.
        shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        dialog = TestEnv.recreate(dialog); // the screen turns: the chosen stop and route stay
        // The selection line shows the stop code, the stop name and the route number.
        assertEquals("[진주10105] 진주교 / 100", text(dialog.getWindow().getDecorView(), R.id.tvSelect));

        setTime(dialog, 7, 45);
        tap(dialog, dialog.findViewById(R.id.cbDay2)); // 월
        tap(dialog, dialog.findViewById(R.id.cbDay7)); // 토
        // With a stop, a route and a time set, Save now finishes the dialog.
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(dialog.isFinishing());
        // RESULT_OK with no data is enough for the tab to reload and show the new row.
        shadowOf(main).receiveResult(insert.intent, Activity.RESULT_OK, null);

        // waitFor returns the first non-null value, so the row is built only once the adapter
        // holds one item.
        View row = TestEnv.waitFor(() -> tab.listAdapter.getCount() == 1 ? row() : null);
        assertEquals("07:45", text(row, R.id.tvScheduleTime));
        assertEquals("[진주10105] 진주교 / 본성동", text(row, R.id.tvStationName));
        // Day boxes 2 and 7 were tapped in the dialog. The row shows toggle 2 on and toggle 3 off.
        assertTrue(((CompoundButton) row.findViewById(R.id.toggleButton2)).isChecked());
        assertFalse(((CompoundButton) row.findViewById(R.id.toggleButton3)).isChecked());
        // Exactly one alarm must exist, for the next 07:45 in Seoul, within 24 hours of now.
        Intent alarm = alarmAt(7, 45);
        assertEquals(tab.listAdapter.getItem(0).getId(), alarm.getIntExtra("TABLE_ID", 0));
        assertEquals("3600100", alarm.getStringExtra("ROUTE_ID"));
        assertEquals("Y", alarm.getStringExtra("ALARM_TYPE"));
        // The weekday array has eight slots. Only index 2 (cbDay2, 월) and index 7 (cbDay7, 토) are
        // true, matching the two boxes tapped, and slot 0 is false.
        assertTrue(Arrays.equals(new boolean[] {false, false, true, false, false, false, false, true},
                alarm.getBooleanArrayExtra("weekday")));
    }

    @Test
    public void editingChangesTheTimeSwitchingOffCancelsTheAlarmDeletingRemovesRowAndAlarm() throws Exception {
        // The schedule is written straight into the user database before MainActivity opens, so
        // the tab finds it on its first load.
        UserDbHelper users = new UserDbHelper(RuntimeEnvironment.getApplication());
        users.dbOpen();
        // insertSchedule returns the row id that the alarm and the lookups below are checked
        // against.
        int id = users.insertSchedule(TestEnv.schedule("08:00", "Y", "NYYYYYN"));
        users.dbClose();
        openTab();
        TestEnv.waitFor(() -> tab.listAdapter.getCount() == 1);
        assertTrue(alarms().isEmpty()); // showing a row that is on registers nothing

        row().findViewById(R.id.ibSetting).performClick();
        IntentForResult update = shadowOf(main).getNextStartedActivityForResult();
        // The setting button starts ScheduleDialog with TYPE "UPDATE", and the dialog opens at the
        // saved hour, 8.
        assertEquals("UPDATE", update.intent.getStringExtra("TYPE"));
        ScheduleDialog dialog = TestEnv.open(ScheduleDialog.class, update.intent);
        assertEquals(8, (int) ((TimePicker) dialog.findViewById(R.id.timePicker)).getCurrentHour());
        setTime(dialog, 9, 30);
        dialog.findViewById(R.id.btnSave).performClick();
        shadowOf(main).receiveResult(update.intent, Activity.RESULT_OK, null);
        // row() is rebuilt on each poll, so the wait ends once the tab has reloaded with 09:30.
        TestEnv.waitFor(() -> "09:30".equals(text(row(), R.id.tvScheduleTime)));
        // Saving the edit registers one alarm, for 09:30, that carries the same row id.
        assertEquals(id, alarmAt(9, 30).getIntExtra("TABLE_ID", 0));

        CompoundButton onOff = (CompoundButton) row().findViewById(R.id.swSchedule);
        // Switching off cancels the alarm and stores the use flag "N". The second click registers
        // the alarm again.
        onOff.performClick();
        assertTrue(alarms().isEmpty());
        assertEquals("N", MainActivity.dbUserHelper.selectSchedule(id).getUseYn());
        onOff.performClick();
        // Called only for its assertions: exactly one alarm, at 09:30.
        alarmAt(9, 30);

        row().findViewById(R.id.ibRemove).performClick();
        // Confirming the delete drops the row from both the list and the database, and cancels its
        // alarm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> tab.listAdapter.getCount() == 0);
        assertNull(MainActivity.dbUserHelper.selectSchedule(id));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aReorderSavedInScheduleSortShowsInTheTab() throws Exception {
        UserDbHelper users = new UserDbHelper(RuntimeEnvironment.getApplication());
        users.dbOpen();
        // Both schedules are on and inserted 07:30 first, and the tab first lists them in that
        // order.
        users.insertSchedule(TestEnv.schedule("07:30", "Y", "NYYYYYN"));
        users.insertSchedule(TestEnv.schedule("18:10", "Y", "NYYYYYN"));
        users.dbClose();
        openTab();
        TestEnv.waitFor(() -> tab.listAdapter.getCount() == 2);
        assertEquals("07:30", text(row(), R.id.tvScheduleTime));

        tab.sortButton.performClick();
        IntentForResult sorting = shadowOf(main).getNextStartedActivityForResult();
        ScheduleSort sort = TestEnv.open(ScheduleSort.class, sorting.intent);
        // The sort screen's list is the DragSortListView of the ListFragment held in
        // R.id.container.
        DragSortListView list = (DragSortListView) ((ListFragment) sort.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
        // Moving item 0 to position 1 puts 18:10 first.
        list.moveItem(0, 1);
        sort.findViewById(R.id.ic_action_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save is confirmed in a dialog, and the test waits for the sort screen to finish
        // afterwards.
        TestEnv.waitFor(sort::isFinishing);
        // The sort's result intent is handed to MainActivity, which then lists 18:10 first.
        shadowOf(main).receiveResult(sorting.intent, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        TestEnv.waitFor(() -> "18:10".equals(text(row(), R.id.tvScheduleTime)));
    }

    private void openTab() throws Exception {
        main = TestEnv.open(MainActivity.class, null);
        // Page 3 is the schedule tab. Its fragment exists only after the pager creates it, so the
        // lookup is polled until it is non-null.
        main.pager.setCurrentItem(3);
        tab = TestEnv.waitFor(() -> (ScheduleFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + main.pager.getId() + ":3"));
    }

    /** The first row as the tab's list shows it. */
    private View row() {
        // A new row view is built on each call, so it always shows the adapter's current data.
        return tab.listAdapter.getView(0, null, tab.listView);
    }


    /** Taps the view at its centre, as a finger on the 360dp screen would; it must show whole. */
    private static void tap(Activity activity, View view) {
        Rect shown = new Rect();
        // The view must be on screen and visible across its full width. Otherwise the centre point
        // below could fall on another view.
        assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth());
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make a tap through normal touch dispatch.
        // Unlike performClick, this goes through hit testing on the laid-out screen.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            activity.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, which returns it to MotionEvent's
            // pool.
            event.recycle();
        }
        // Runs the work that the tap posts before the caller reads the view's state.
        ShadowLooper.idleMainLooper();
    }

    private static void setTime(ScheduleDialog dialog, int hour, int minute) {
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        // setCurrentHour takes 0 to 23, so 7 and 9 are morning times.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    private List<ScheduledAlarm> alarms() {
        // The shadow lists the alarms that are set on this AlarmManager and not cancelled.
        return shadowOf((AlarmManager) main.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The one alarm registered: at that time of day, within the next 24 hours; its intent. */
    private Intent alarmAt(int hour, int minute) {
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        // in is the delay from the host's current time. For example, at 09:00 an alarm for 09:30
        // the same day gives 1 800 000 ms, and one for 07:45 the next day gives 81 900 000 ms.
        // Both are within 86 400 000 ms.
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(in > 0 && in <= 24 * 3600 * 1000L);
        // The trigger is converted to Seoul wall time and cut to whole minutes, so the seconds in
        // the trigger do not matter.
        assertEquals(LocalTime.of(hour, minute), Instant.ofEpochMilli(alarm.triggerAtTime).atZone(SEOUL).toLocalTime().truncatedTo(ChronoUnit.MINUTES));
        // The PendingIntent's saved intent carries the extras that the callers check.
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
