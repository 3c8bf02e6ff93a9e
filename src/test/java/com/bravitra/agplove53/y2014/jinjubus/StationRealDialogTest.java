/*
 * Checks that opening StationRealDialog with route and stop extras starts AlarmService0 at once,
 * and that the dialog's end button stops that service and finishes the dialog. Before the test,
 * the static database handles are cleared, a StandInServer is started at a fixed morning clock,
 * and the route database is unzipped from that server. The dialog is built with its own controller
 * rather than TestEnv.open, so the test tears it down itself and then waits for the dialog's
 * countTask and fetchThread to end.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.bravitra.agplove53.y2014.jinjubus.service.AlarmService0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StationRealDialogTest {

    /**
     * The Robolectric application is used both to build the intent and to read the services its
     * shadow records as started and stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetDatabases();
        // startServer also routes the app's requests to this server, so the dialog's arrival fetch
        // stays inside the test.
        server = TestEnv.startServer(2024, 5, 13, 8, 0);
        TestEnv.installRouteDb(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What StationRealOnlyFragment's arrival panel (the alarm button) opens: the alarm starts in AlarmService0. */
    @Test
    public void theAlarmStartsAlarmService0AndTheEndButtonStopsIt() throws Exception {
        // ALARM_TYPE_YN and ARRIVAL_YN are left empty, and with these extras the started service
        // must carry ALARM_TYPE "N".
        Intent alarm = new Intent(app, StationRealDialog.class).putExtra("CALL_CLASS", "ACTIVITY").putExtra("CALL_TYPE", "ONE")
                .putExtra("REGION", "011").putExtra("STATION_ID", "10105").putExtra("STATION_ID_SUB", "")
                .putExtra("STATION_QR", "10105").putExtra("STATION_NAME", "진주교").putExtra("ROUTE_TYPE", "1")
                .putExtra("ROUTE_ID", "3600100").putExtra("ROUTE_ID_SUB", "").putExtra("ROUTE_NUMBER", "100")
                .putExtra("ALARM_TYPE_YN", "").putExtra("ARRIVAL_YN", "");
        ActivityController<StationRealDialog> screen = Robolectric.buildActivity(StationRealDialog.class, alarm).setup();
        StationRealDialog dialog = screen.get();
        // setup() has already run onCreate through onResume, so the service start is recorded;
        // getNextStartedService takes it off the shadow's queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService0.class.getName(), started.getComponent().getClassName());
        assertEquals("N", started.getStringExtra("ALARM_TYPE"));
        // The default 0 makes a missing extra fail this check instead of throwing.
        assertEquals(900000, started.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0));
        assertEquals("3600100", started.getStringExtra("ROUTE_ID"));

        // The click runs synchronously on the main thread, so the stop request and the finish can
        // be checked straight after it.
        dialog.findViewById(R.id.btnAlarmEnd).performClick();
        assertEquals(AlarmService0.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        screen.pause().stop().destroy(); // and let its refresh end here, not in the next test
        // waitFor idles the main looper between polls, which lets a finishing AsyncTask deliver
        // its result; either field may be null if the dialog never started that work.
        TestEnv.waitFor(() -> (dialog.countTask == null || dialog.countTask.getStatus() == AsyncTask.Status.FINISHED)
                && (dialog.fetchThread == null || !((Thread) dialog.fetchThread).isAlive()));
    }
}
