/*
 * Checks MainActivity's stop tab against a StandInServer fixed at 08:02. search switches the pager
 * to page 2, submits the query through the toolbar's SearchView and returns the tab's sticky list.
 * tab fetches that page's fragment view by its FragmentPagerAdapter tag. One test opens the first
 * search result in StationReal, checks each route's next arrival, bookmarks the stop and then
 * finds and deletes it in the stop history. The other test checks the empty text for a query with
 * no match.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

/** The stop tab's search, the stop it opens (StationReal) and the stop history, with its delete. */
@RunWith(RobolectricTestRunner.class)
public class StationFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // a Wednesday, 08:02 in Jinju
        server = TestEnv.startServer(2024, 5, 15, 8, 2);
        TestEnv.installRouteDb(server);
        main = TestEnv.open(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
    }

    /** Submits the query in MainActivity's search box on the stop tab; returns the tab's list. */
    private StickyListHeadersListView search(String query) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling after the page switch lets the tab's fragment be created before its view is
        // looked up.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // Submitting with true runs the search. Idling lets the list fill before it is returned.
        ShadowLooper.idleMainLooper();
        return tab().findViewById(R.id.list);
    }

    private View tab() {
        // Throws NullPointerException if page 2's fragment has not been created yet.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
    }

    private static BusInfo item(StickyListHeadersListView list, int i) {
        // Casts the adapter's item to BusInfo, the row type that both the search and the history
        // lists hold here.
        return (BusInfo) list.getAdapter().getItem(i);
    }


    @Test
    public void searchedStopShowsEachRoutesNextBusCanBeBookmarkedAndLandsInHistory() throws Exception {
        StickyListHeadersListView stops = search("시청");
        // "시청" matches two stops: 진주시청 and the one across from it.
        assertEquals(2, stops.getAdapter().getCount());
        assertEquals("진주시청", item(stops, 0).getStationName());
        assertEquals("진주시청 맞은편", item(stops, 1).getStationName());

        stops.getWrappedList().performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StationReal.class.getName(), intent.getComponent().getClassName());
        StationReal real = TestEnv.open(StationReal.class, intent);
        StickyListHeadersListView arrivals = real.findViewById(R.id.stationRealList);
        // Arrivals load in the background, and the wait ends when both routes are listed.
        TestEnv.waitFor(() -> arrivals.getAdapter().getCount() == 2);
        // 120 left the terminal at 08:00 and takes 4 minutes a stop: 1 stop, 2 minutes away;
        // 250 left 경상대학교 at 08:00 and takes 5 minutes a stop: 3 stops, 13 minutes away.
        String[][] expected = {{"120", "2분[ 시외버스터미널 | 1번째 전 ]"}, {"250", "13분[ 경상대학교 | 3번째 전 ]"}};
        // Each minute count is the bus's arrival here less the server time. For 120: 08:00 + 1 × 4
        // = 08:04, which is 2 minutes after 08:02. For 250: 08:00 + 3 × 5 = 08:15, which is 13
        // minutes after 08:02.
        for (int i = 0; i < 2; i++) {
            View row = arrivals.getAdapter().getView(i, null, arrivals.getWrappedList());
            assertEquals(expected[i][0], text(row, R.id.tvRouteNumber));
            assertEquals(expected[i][1], TestEnv.lineText(row, R.id.tvArrivalTime1));
        }

        // Bookmarking is confirmed in a dialog. The stop is then stored under "011" and its code,
        // 10201.
        shadowOf(real).clickMenuItem(R.id.ic_action_not_important);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.dbUserHelper.selectBookMarkKey("011", "10201"));

        // The history button is on MainActivity's stop tab, and it switches the same list to the
        // stop history.
        tab().findViewById(R.id.ic_history_white_24dp).performClick();
        TestEnv.waitFor(() -> stops.getAdapter().getCount() == 1);
        assertEquals("10201", item(stops, 0).getStationQr());
        assertTrue(item(stops, 0).getRegSelectDate().length() > 0);

        // a long press deletes the history row, from the list and from the database
        assertTrue(stops.getWrappedList().getOnItemLongClickListener().onItemLongClick(stops.getWrappedList(), null, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stops.getAdapter().getCount());
        // The database is checked too, so the history row is gone and not only hidden.
        assertEquals(0, MainActivity.dbUserHelper.selectStationHistory().size());
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyText() {
        StickyListHeadersListView stops = search("없는정류장");
        assertEquals(0, stops.getAdapter().getCount());
        // The empty view is looked up by id on the tab, not through the list.
        assertEquals(main.getString(R.string.msg_no_data), ((TextView) tab().findViewById(R.id.empty)).getText().toString());
    }
}
