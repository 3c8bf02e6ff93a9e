/*
 * Opens StationReal for one stop against a StandInServer clock and route database, then follows a
 * tap on the first arrival into StationRealOnlyMain and checks the next bus and the bookmark its
 * menu saves. A second test stops the server and checks that a refresh replaces the list with the
 * network error message. setUp waits until two arrivals are listed before any test runs. tearDown
 * closes every opened screen before stopping the server, so no timer or thread is still polling
 * it.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

/** A stop's live arrivals (StationReal) and one route at that stop (StationRealOnlyMain). */
@RunWith(RobolectricTestRunner.class)
public class StationRealTest {

    private StandInServer server;
    /**
     * The tests reuse the screen and its list after setUp's wait.
     */
    private StationReal real;
    private StickyListHeadersListView arrivals;

    @Before
    public void setUp() throws Exception {
        // a Wednesday, 08:02 in Jinju
        server = TestEnv.startServer(2024, 5, 15, 8, 2);
        TestEnv.installRouteDb(server);
        // 진주시청 (10201) as the stop search opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationReal.class);
        String[][] extras = {{"REGION", "011"}, {"STATION_ID", "10201"}, {"STATION_ID_SUB", ""}, {"STATION_QR", "10201"},
                {"STATION_NAME", "진주시청"}, {"STATION_AREA", "상대동"}, {"STATION_TYPE", ""}, {"STATION_TEMP", ""}};
        for (String[] e : extras)
            intent.putExtra(e[0], e[1]);
        real = TestEnv.open(StationReal.class, intent);
        arrivals = real.findViewById(R.id.stationRealList);
        // Two rows is what the server's data gives at this clock; waiting for them also means the
        // first fetch has finished.
        TestEnv.waitFor(() -> arrivals.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
    }


    @Test
    public void oneRouteAtTheStopShowsItsNextBusAndIsBookmarkedByRouteAndStop() throws Exception {
        assertEquals("120", ((BusInfo) arrivals.getAdapter().getItem(0)).getRouteNumber());
        // Clicking position 0 on the wrapped list reaches the screen's item listener the way a tap
        // would; the null view and the id 0 play no part in the checks.
        arrivals.getWrappedList().performItemClick(null, 0, 0);
        Intent intent = shadowOf(real).getNextStartedActivity();
        assertEquals(StationRealOnlyMain.class.getName(), intent.getComponent().getClassName());
        StationRealOnlyMain only = TestEnv.open(StationRealOnlyMain.class, intent);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the first page's fragment.
        View page = only.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        // 120's 8th bus of the day (plate 2008) left the terminal at 08:00: 1 stop, 2 minutes away
        TestEnv.waitFor(() -> text(page, R.id.tvInfo14).equals("경남71자2008"));
        // The spaces around "2분" keep a longer number such as "12분" from matching.
        assertTrue(text(page, R.id.tvInfo12).contains(" 2분 "));
        // The text begins with the stop count joined to the app's before-station string, then a
        // line break and the bracketed name of the stop the bus is at.
        assertTrue(text(page, R.id.tvInfo13).startsWith("1" + only.getString(R.string.msg_before_station) + " \n[ 시외버스터미널 ] "));

        shadowOf(only).clickMenuItem(R.id.ic_action_not_important);
        // Confirming the dialog saves the bookmark; idleMainLooper runs whatever the click posted
        // before the database is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        BusInfo bookmark = MainActivity.dbUserHelper.selectBookMark().get(0);
        assertEquals("routeId_stationId", bookmark.getSaveType());
        // The key is the route id and the stop id joined by an underscore, in the order that the
        // save type "routeId_stationId" names.
        assertEquals("3600120_10201", bookmark.getSaveKey());
        assertEquals("10201", bookmark.getStationQr());
    }

    @Test
    public void withTheStandInStoppedTheNetworkErrorReplacesTheArrivals() throws Exception {
        server.stop();
        server.useAsProxy(); // requests still go to its closed port, never to the real site
        real.findViewById(R.id.ic_action_refresh).performClick();
        // The expected text comes from ErrorMessages for code "1000", so the check compares
        // against what the app itself shows.
        String error = ErrorMessages.getErrorMessage("1000");
        TextView empty = real.findViewById(R.id.empty);
        TestEnv.waitFor(() -> empty.getText().toString().equals(error));
        // The error empties the adapter of its two earlier rows rather than only covering them
        // with the empty view.
        assertEquals(0, arrivals.getAdapter().getCount());
    }
}
