package com.bravitra.agplove53.y2014.jinjubus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.model.Notice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserDbHelperTest {

    private UserDbHelper db;

    @Before
    public void open() {
        db = new UserDbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.dbOpen());
    }

    @After
    public void close() {
        db.dbClose();
    }

    @Test
    public void bookmarksOfEachKindAreKeptInSortOrder() throws Exception {
        db.insertBookMarkRouteId("routeId", "3001", "출근", "011", "1", "300", "1", "30", "", "", "", "", "");
        db.insertBookMarkStation("stationId", "4100", "집앞", "011", "410", "0", "14001", "시청", "", "", "");
        db.insertBookMarkRouteIdStationId("routeId_stationId", "3001_4100", "30번 시청", "011", "1", "300", "1", "30", "", "", "", "",
                "410", "0", "14001", "시청", "", "", "7", "", "");

        ArrayList<BusInfo> list = db.selectBookMark();
        assertEquals("routeId stationId routeId_stationId", saveTypes(list));
        BusInfo both = list.get(2);
        assertEquals("300 410 14001 7", both.getRouteId() + " " + both.getStationId() + " " + both.getStationQr() + " " + both.getStationOrder());
        assertEquals("", list.get(0).getStationId());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(both.getRegDate().matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(both.getRegSelectTime().isEmpty());

        assertTrue(db.selectBookMarkKey("011", "3001_4100"));
        assertFalse(db.selectBookMarkKey("001", "3001_4100"));

        db.updateBookMarkKey("011", "4100", "회사");
        list = db.selectBookMark();
        Collections.reverse(list);
        db.insertBookMarkList(list);
        list = db.selectBookMark();
        assertEquals("routeId_stationId stationId routeId", saveTypes(list));
        assertEquals("회사", list.get(1).getViewName());

        db.deleteBookMarkKey("011", "4100");
        assertEquals("routeId_stationId routeId", saveTypes(db.selectBookMark()));
        db.deleteBookMarkAll();
        assertTrue(db.selectBookMark().isEmpty());
    }

    @Test
    public void historyListsEachRouteAndStationOnceNewestFirst() throws Exception {
        db.insertRouteHistory("011", "1", "300", "1", "30", "", "", "", "", "", "", "15", "", "", "", "터미널", "", "시청", "", "", "", "", "", "", "", "", "", "", "", "");
        db.insertRouteHistory("011", "1", "310", "1", "31", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        db.insertRouteHistory("011", "1", "300", "1", "30", "", "", "", "", "", "", "15", "", "", "", "터미널", "", "시청", "", "", "", "", "", "", "", "", "", "", "", "");
        ArrayList<BusInfo> routes = db.selectRouteHistory();
        assertEquals(2, routes.size());
        assertEquals("30 터미널 시청 15", routes.get(0).getRouteNumber() + " " + routes.get(0).getStartStation() + " "
                + routes.get(0).getLastStation() + " " + routes.get(0).getWeekInterval());
        assertFalse(routes.get(0).getRegSelectDate().isEmpty());
        db.deleteRouteHistory(routes.get(0).getId());
        assertEquals("31", db.selectRouteHistory().get(0).getRouteNumber());

        db.insertStationHistory("011", "410", "0", "14001", "시청", "", "", "");
        db.insertStationHistory("011", "420", "0", "14002", "역", "", "", "");
        ArrayList<BusInfo> stations = db.selectStationHistory();
        assertEquals("역", stations.get(0).getStationName());
        db.deleteStationHistory(stations.get(0).getId());
        stations = db.selectStationHistory();
        assertEquals(1, stations.size());
        assertEquals("14001", stations.get(0).getStationQr());
    }

    @Test
    public void noticesAreListedAndMarkedRead() {
        db.insertNotice("점검", "내용", "http://example.com");
        db.insertNotice("안내", "본문", "");
        ArrayList<Notice> notices = db.selectNoticeList();
        Notice newest = notices.get(0);
        assertEquals("안내 본문", newest.getTitle() + " " + newest.getContent());
        assertFalse(newest.getRegSelectDate().isEmpty());

        db.updateNotice(newest.getId(), "Y");
        assertEquals("Y", readYn(newest.getId()));
        assertEquals("N", readYn(notices.get(1).getId()));
        assertEquals(1, db.selectNoticeUnreadList().size());
    }

    @Test
    public void pushSqlReachesTheTableAndABadStatementIsSwallowed() {
        db.queryExcute("insert into Notice (title, content, url) values ('푸시', '본문', '')");
        db.queryExcute("insert into NoSuchTable values (1)");
        Notice notice = db.selectNoticeList().get(0);
        assertEquals("푸시", notice.getTitle());
        assertFalse(notice.getRegSelectDate().isEmpty() || notice.getRegSelectTime().isEmpty());
        assertEquals(1, db.selectNoticeUnreadList().size());
    }

    @Test
    public void schedulesAreSwitchedReorderedUpdatedAndDeleted() throws Exception {
        int first = db.insertSchedule(schedule("출근", "07:30"));
        int second = db.insertSchedule(schedule("퇴근", "18:10"));
        assertEquals("출근 퇴근", viewNames(db.selectScheduleList()));
        BusInfo row = db.selectSchedule(first);
        assertEquals("07:30 Y N 300 410 7", row.getAlarmTime() + " " + row.getDay2() + " " + row.getDay1() + " "
                + row.getRouteId() + " " + row.getStationId() + " " + row.getStationOrder());

        db.updateAlarmYN(first, "N");
        assertEquals("N", db.selectSchedule(first).getUseYn());
        db.updateAlarmYN(first, "Y");
        assertEquals("Y", db.selectSchedule(first).getUseYn());

        row.setAlarmTime("08:00");
        db.updateSchedule(row);
        assertEquals("08:00", db.selectSchedule(first).getAlarmTime());

        ArrayList<BusInfo> list = db.selectScheduleList();
        Collections.reverse(list);
        db.updateAlarmList(list);
        list = db.selectScheduleList();
        assertEquals("퇴근 출근", viewNames(list));
        assertEquals(second, list.get(0).getId());

        db.deleteAlarm(second);
        assertEquals("출근", viewNames(db.selectScheduleList()));
        db.deleteAlarmAll();
        assertTrue(db.selectScheduleList().isEmpty());
    }

    private static BusInfo schedule(String viewName, String alarmTime) {
        return new BusInfo(0, viewName, "011", "410", "0", "14001", "시청", "", "", "7", "",
                "1", "300", "1", "30", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                alarmTime, "N", "Y", "Y", "Y", "Y", "Y", "N", "Y", "", 0, null, null, null);
    }

    private String readYn(int id) {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("new_user.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = raw.rawQuery("select readYn from Notice where id = ?", new String[] {String.valueOf(id)})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            raw.close();
        }
    }

    private static String saveTypes(ArrayList<BusInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (BusInfo b : list) sb.append(sb.length() == 0 ? "" : " ").append(b.getSaveType());
        return sb.toString();
    }

    private static String viewNames(ArrayList<BusInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (BusInfo b : list) sb.append(sb.length() == 0 ? "" : " ").append(b.getViewName());
        return sb.toString();
    }
}
