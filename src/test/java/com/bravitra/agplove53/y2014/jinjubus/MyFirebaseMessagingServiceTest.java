/*
 * Drives MyFirebaseMessagingService with pushes of each comboType and checks each effect. Y stores
 * a notice that NoticeList shows, and N posts a notification that opens InitActivity. Q runs
 * "^^^"-separated SQL on the user database and Q1 on the route database, while UY and UN set
 * APP_UPDATE. push builds the data map and calls onMessageReceived directly, and one reads results
 * straight from the database files.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** A push reaches the service as the data map FCM delivers, each value URL-encoded. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.resetDatabases();
    }

    /**
     * Every value is URL-encoded as UTF-8, so a space becomes "+", "&" becomes "%26" and "+"
     * becomes "%2B". The service must decode each value, and the 'a+b' row checks that "+" comes
     * back as a plus and not as a space.
     */
    private void push(String comboType, String title, String content, String url) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", URLEncoder.encode(title, "UTF-8"));
        data.put("content", URLEncoder.encode(content, "UTF-8"));
        data.put("url", URLEncoder.encode(url, "UTF-8"));
        data.put("comboType", URLEncoder.encode(comboType, "UTF-8"));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));
    }

    /**
     * Opens the named database read-only by its path and returns the first column of the first
     * row, or null when there is no row; try-with-resources closes the cursor and the database.
     */
    private static String one(String db, String sql) {
        Context c = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(c.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cur = d.rawQuery(sql, null)) {
            return cur.moveToFirst() ? cur.getString(0) : null;
        }
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
    }

    @Test
    public void yPushAppearsInNoticeList() throws Exception {
        TestEnv.installRouteDb(new StandInServer());
        // The content holds "&" and the url holds "?" and "=", all of which the encoding changes.
        push("Y", "운행 안내", "100번 노선 변경 & 우회", "http://example.com/a?b=1");
        MainActivity main = TestEnv.open(MainActivity.class, null);
        shadowOf(main).getNextStartedActivity(); // the unread-notice popup (MainActivityTest reads it)
        shadowOf(main).clickMenuItem(R.id.action_notice);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeList.class.getName(), started.getComponent().getClassName());

        NoticeList list = TestEnv.open(NoticeList.class, started);
        ExpandableListView listView = list.findViewById(R.id.list);
        // The group count is polled until a group appears, and only then asserted.
        TestEnv.waitFor(() -> listView.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        TextView title = adapter.getGroupView(0, false, null, listView).findViewById(R.id.tvTitle);
        assertEquals("운행 안내", title.getText().toString());
        View child = adapter.getChildView(0, 0, true, null, listView);
        assertEquals("100번 노선 변경 & 우회", ((TextView) child.findViewById(R.id.tvContent)).getText().toString());
        assertTrue(((TextView) child.findViewById(R.id.tvUrl)).getText().toString().contains("http://example.com/a?b=1"));
        // The date is shown as year-month-day hours:minutes.
        assertTrue(((TextView) child.findViewById(R.id.tvDate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void nPushPostsNotificationOpeningInitActivity() throws Exception {
        push("N", "새 버전", "업데이트 하세요", "");
        // The notification is looked up by the id the service posts it under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999991235);
        assertEquals("새 버전", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("업데이트 하세요", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the notification's PendingIntent names InitActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void qPushRunsSqlOnUserDatabaseAndQ1OnRouteDatabase() throws Exception {
        TestEnv.installRouteDb(new StandInServer());
        // A Y push first stores a notice titled "하나" for the Q statements to change.
        push("Y", "하나", "", "");
        // A bad statement between two good ones is skipped; the others run.
        push("Q", "", "update Notice set title='고침' where title='하나'^^^update NoSuchTable set x=1"
                + "^^^insert into Notice (title, content, url) values ('둘', 'a+b', '')", "");
        // The update ran, and the insert after the failing statement ran too, which leaves two
        // notices.
        assertEquals("고침", one("new_user.db", "select title from Notice order by id limit 1"));
        assertEquals("a+b", one("new_user.db", "select content from Notice where title='둘'"));
        // A single statement that does not parse leaves the table as it was, still two rows.
        push("Q", "", "insert into Notice (title) values ('셋' ", "");
        assertEquals("2", one("new_user.db", "select count(*) from Notice"));

        // Route's row count is taken first, so the Q1 push can be shown to add or drop no route.
        String routes = one("new_info.db", "select count(*) from Route");
        // Q1 works on new_info.db: the update is applied, the failing delete is passed over, and
        // new_user.db keeps its two notices.
        push("Q1", "", "update Route set routeNumber='100-1' where routeId='3600100'^^^delete from NoSuch", "");
        assertEquals("100-1", one("new_info.db", "select routeNumber from Route where routeId='3600100'"));
        assertEquals(routes, one("new_info.db", "select count(*) from Route"));
        assertEquals("2", one("new_user.db", "select count(*) from Notice"));
    }

    @Test
    public void uyAndUnSetAppUpdate() throws Exception {
        // Each read uses the opposite default, so a missing key would fail the check.
        push("UY", "", "", "");
        assertTrue(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("APP_UPDATE", false));
        push("UN", "", "", "");
        assertFalse(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("APP_UPDATE", true));
    }
}
