/*
 * Checks that opening a route that is already in the user database's route history leaves one row
 * for it, listed first. The test inserts route 30, then 31, then 30 again, and reads the history
 * back.
 */
package com.bravitra.agplove53.y2014.jinjubus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserDbHelperTest {

    // insertHistory's removal of the earlier row of the same route: no other test opens a route twice.
    @Test
    public void aRouteOpenedAgainIsListedOnceAsTheNewest() throws Exception {
        UserDbHelper db = new UserDbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.dbOpen());
        try {
            db.insertRouteHistory("011", "1", "300", "1", "30", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            db.insertRouteHistory("011", "1", "310", "1", "31", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            // Repeats the first insert's arguments, so this is the same route opened again.
            db.insertRouteHistory("011", "1", "300", "1", "30", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            ArrayList<BusInfo> routes = db.selectRouteHistory();
            // Three inserts give two rows because the earlier row for route 30 is dropped.
            assertEquals(2, routes.size());
            // The re-opened route 30 comes first, ahead of 31, which was opened before it.
            assertEquals("30", routes.get(0).getRouteNumber());
            assertEquals("31", routes.get(1).getRouteNumber());
        } finally {
            // Runs in finally, so a failed assertion still closes the database.
            db.dbClose();
        }
    }
}
