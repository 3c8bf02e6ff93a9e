/*
 * Exercises RouteRealMain, the route screen that RouteFragmentTest.openRoute launches, against a
 * StandInServer whose clock is set to 08:03. setUp starts the server, installs the route database
 * from it and opens the screen with the intent the route tab starts. page looks up the pager's
 * fragments by their FragmentPagerAdapter tag: position 0 is the stop list and position 1 the
 * route information. The tests cover the live stop list and its network-error state, the info tab
 * and its timetable, and the bookmark and shortcut menu. confirm presses a dialog's positive
 * button and then drains the main looper.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Route 100 opened from the route search, against the stand-in at 08:03 Korean time. Its buses
 * leave both ends every 10 minutes from 05:30 and take 3 minutes a stop, so the 08:00 and 07:50
 * departures are one and four stops out on each leg.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteRealMainTest {

    private StandInServer server;
    private RouteRealMain activity;

    @Before
    public void setUp() throws Exception {
        // Fixes the server clock at 08:03, the time from which the header works out the bus
        // positions.
        server = TestEnv.startServer(2024, 5, 15, 8, 3);
        TestEnv.installRouteDb(server);
        // openRoute opens its own MainActivity. The intent it captures carries the route id,
        // number and direction.
        Intent intent = RouteFragmentTest.openRoute("100");
        activity = TestEnv.open(RouteRealMain.class, intent);
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        // The server is stopped after the activities close, so no screen is still loading from it.
        server.stop();
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the button posts, so callers can assert right after.
        ShadowLooper.idleMainLooper();
    }

    private View page(int position) {
        // getView is null until the pager has created the fragment at that position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }


    @Test
    public void showsTheStopsInOrderWithTheTurnAndTheBusesAndWithoutTheSiteTheNetworkError() throws Exception {
        final ListView list = page(0).findViewById(R.id.list);
        // Nine rows: four stops out, the turning stop, then four stops back, each back stop named
        // with "맞은편".
        TestEnv.waitFor(() -> list.getCount() == 9);
        String[] names = {"시외버스터미널", "중앙시장", "진주교", "칠암동", "[ 회차 ] 경상대학교",
                "칠암동 맞은편", "진주교 맞은편", "중앙시장 맞은편", "시외버스터미널 맞은편"};
        // Follows the header. At 08:03 the 08:00 buses are one stop out on each leg (rows 1 and
        // 5), and the 07:50 buses, 13 minutes out, are four stops out (row 4, the turn, and row
        // 8). Empty strings are stops with no bus.
        String[] plates = {"", "경남71자1015", "", "", "경남71자1014", "경남71자1115", "", "", "경남71자1114"};
        for (int i = 0; i < 9; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.tvStationName));
            assertEquals(plates[i], text(row, R.id.tvVehicleNumber));
        }
        // Four rows carry a plate, which matches "4대 운행 중" at the end of the search-time line.
        assertTrue(text(page(0), R.id.tvSearchTime).endsWith("] 4대 운행 중"));

        // the stand-in stops; the proxy stays on its closed port, so requests reach no real host
        server.stop();
        server.useAsProxy();
        // Refresh requests the stop list again, and this time the request fails.
        page(0).findViewById(R.id.ic_action_refresh).performClick();
        // The message for code "1000" is read from ErrorMessages. The same string must appear both
        // in the empty view and at the end of the search-time line.
        final String error = ErrorMessages.getErrorMessage("1000");
        TestEnv.waitFor(() -> error.equals(text(page(0), R.id.empty)));
        // The failed refresh also clears the nine earlier rows.
        assertEquals(0, list.getCount());
        assertTrue(text(page(0), R.id.tvSearchTime).endsWith(error));
    }

    @Test
    public void infoTabShowsTheRouteRowAndOpensTheTimetable() throws Exception {
        final View info = page(1);
        // Waits for the first field to fill, because the info page loads in the background.
        TestEnv.waitFor(() -> text(info, R.id.tvInfo11).length() > 0);
        assertEquals("시외버스터미널", text(info, R.id.tvInfo11));
        assertEquals("경상대학교", text(info, R.id.tvInfo22));
        assertEquals("9.2km", text(info, R.id.tvInfo55));
        assertEquals("05:30", text(info, R.id.tvInfo77));
        assertEquals("22:30", text(info, R.id.tvInfo88));
        assertEquals("10분", text(info, R.id.tvInfo1d1d)); // weekday interval, in minutes like the others
        assertEquals("진주시내버스 공동배차", text(info, R.id.tvInfo1g1g));
        assertEquals(View.GONE, info.findViewById(R.id.RLInfo1i).getVisibility()); // no fax

        // RLTime starts the timetable. Its recorded intent is then opened as RouteTimeTable.
        info.findViewById(R.id.RLTime).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RouteTimeTable table = TestEnv.open(RouteTimeTable.class, intent);
        final ListView times = table.findViewById(R.id.list);
        // 05:30 to 22:30 every 10 minutes
        TestEnv.waitFor(() -> times.getCount() == 103);
        assertEquals("05:30", text(times.getAdapter().getView(0, null, times), R.id.tvStartTime));
        // Index 15 is 05:30 + 15 × 10 min = 08:00.
        assertEquals("08:00", text(times.getAdapter().getView(15, null, times), R.id.tvStartTime));
        assertEquals("22:30", text(times.getAdapter().getView(102, null, times), R.id.tvStartTime));
    }

    @Test
    public void menuBookmarksAndUnbookmarksAndPinsAShortcut() throws Exception {
        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Waits for the not-bookmarked icon, the state before any bookmark exists. The two
        // bookmark icons are asserted to swap visibility after each change.
        TestEnv.waitFor(() -> menu.findItem(R.id.ic_action_not_important).isVisible());
        assertFalse(menu.findItem(R.id.ic_action_important).isVisible());

        shadowOf(activity).clickMenuItem(R.id.ic_action_not_important);
        confirm();
        assertEquals(activity.getString(R.string.msg_bookmark_insert_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.dbUserHelper.selectBookMarkKey("011", "3600100"));
        assertEquals("[ 100 / 진주시 ]", MainActivity.dbUserHelper.selectBookMark().get(0).getViewName());
        assertTrue(menu.findItem(R.id.ic_action_important).isVisible());
        // opened again, the screen reads the bookmark back from the database
        final Menu againMenu = ((Toolbar) TestEnv.open(RouteRealMain.class, activity.getIntent()).findViewById(R.id.toolbar)).getMenu();
        // A second RouteRealMain opens from the same intent. The clicks below still go to the
        // first activity and its menu.
        TestEnv.waitFor(() -> againMenu.findItem(R.id.ic_action_important).isVisible());

        shadowOf(activity).clickMenuItem(R.id.ic_action_important);
        confirm();
        // Unbookmarking removes the database row and flips the icons back.
        assertFalse(MainActivity.dbUserHelper.selectBookMarkKey("011", "3600100"));
        assertTrue(menu.findItem(R.id.ic_action_not_important).isVisible());

        // After confirmation, the offline action pins a shortcut, which is then found at index 0
        // of the pinned list.
        shadowOf(activity).clickMenuItem(R.id.ic_action_make_available_offline);
        confirm();
        ShortcutInfo shortcut = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("[ 100 / 진주시 ]", shortcut.getShortLabel().toString());
        assertEquals(RouteRealMain.class.getName(), shortcut.getIntent().getComponent().getClassName());
        // The shortcut's intent carries the route id and targets RouteRealMain, so it reopens this
        // route directly.
        assertEquals("3600100", shortcut.getIntent().getStringExtra("ROUTE_ID"));
    }
}
