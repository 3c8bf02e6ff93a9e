/*
 * Tests the single-route stop widget. setUp binds widget id 7 to WidgetStationOne and runs the
 * configure flow for route 250 at stop 10201 with the StandInServer clock at a morning time. Taps
 * are made on the view that the shadow AppWidgetManager builds from the last pushed RemoteViews,
 * and widget() is fetched again after each tap because the provider pushes new views. Moving the
 * server clock to late evening covers the no-bus case for both the body and the alarm button, and
 * a delete broadcast checks that the widget's preference keys are removed.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetStationOneTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // 08:01: the 250 bus is 3 stops (840 s) from 진주시청 (10201)
        server = TestEnv.startServer(2024, 5, 13, 8, 1);
        TestEnv.installRouteDb(server);
        WidgetStationSettingTest.configure(WidgetStationSettingTest.place(WidgetStationOne.class, 7), 7,
                "진주시청", "10201", "3600250");
        // configure also queues the colour screen's start; taking it here makes the alarm test's
        // next started activity the dialog.
        shadowOf(app).getNextStartedActivity(); // the colour screen
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
        // Clears MainActivity's static database handles, so the next test opens its own databases.
        TestEnv.resetDatabases();
    }

    private View widget() {
        // The view is rebuilt from the latest RemoteViews on each call, so it reflects the
        // provider's most recent update.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(7);
    }

    private void tap(int viewId) {
        widget().findViewById(viewId).performClick();
        // Runs what the click posted to the main looper before anything is checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapOnTheBodyShowsRemainingStopsAndTime() throws Exception {
        tap(R.id.LLMain);
        // 840 s is 14 minutes, shown as "14분"; waitFor polls because the text changes only after
        // the fetch completes.
        TestEnv.waitFor(() -> "14분".equals(text(widget(), R.id.tvRouteTime)));
        // Three stops away is shown as "3번째 전".
        assertEquals("3번째 전", text(widget(), R.id.tvRoutePlace));
        assertEquals("250 번", text(widget(), R.id.tvRouteNumber));

        // after the last bus: no arrival to show
        server.setNow(StandInServer.seoulMillis(2024, 5, 13, 23, 50, 0));
        tap(R.id.LLMain);
        // With no bus left, the time field shows the arrive-info message and the place field shows
        // the no-title message.
        TestEnv.waitFor(() -> app.getString(R.string.msg_arrive_info).equals(text(widget(), R.id.tvRouteTime)));
        assertEquals(app.getString(R.string.msg_no_title), text(widget(), R.id.tvRoutePlace));
    }

    @Test
    public void alarmButtonOpensStationRealDialogOnlyWithABusComing() throws Exception {
        tap(R.id.ibAlarm);
        // getNextStartedActivity gives null until a start is recorded, so waitFor keeps polling
        // until the dialog's intent is there and returns it.
        Intent dialog = TestEnv.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(StationRealDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("ACTIVITY", dialog.getStringExtra("CALL_CLASS"));
        assertEquals("10201", dialog.getStringExtra("STATION_QR"));
        assertEquals("3600250", dialog.getStringExtra("ROUTE_ID"));

        server.setNow(StandInServer.seoulMillis(2024, 5, 13, 23, 50, 0));
        tap(R.id.ibAlarm);
        TestEnv.waitFor(() -> app.getString(R.string.msg_station_route_no_alarm).equals(ShadowToast.getTextOfLatestToast()));
        // Only the toast appears late in the evening; no activity is queued, so the dialog is not
        // opened without a coming bus.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deletingTheWidgetRemovesItsKeys() {
        // The broadcast names the provider explicitly and carries widget id 7, as the system's
        // removal notice does.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WidgetStationOne.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        ShadowLooper.idleMainLooper();
        // The widget's keys end in "_" and its id (such as WIDGET_ROUTE_ID_7), so none ending in
        // "_7" may remain.
        assertFalse(app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE).getAll().keySet().stream()
                .anyMatch(k -> k.endsWith("_7")));
    }
}
