package com.bravitra.agplove53.y2014.jinjubus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.model.Notice;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Opens the user database "new_user.db" (in the app's databases directory, the file BookMarkSort
 * backs up and restores) through DbHelper and keeps the user's own rows: notices, route and
 * station history, bookmarks and schedules. Rows come back as BusInfo (and model.Notice) objects,
 * each select in a new list. dbOpen must succeed before any other method is called.
 */
public class UserDbHelper {
	public static String TAG = "UserDbHelper";
	DbHelper dbHelper;
	SQLiteDatabase database;
	Context context;

	int dbVersion = 1;
	String dbName = "new_user.db";
	String noticeTableName = "Notice";
	String routeHistoryTableName = "RouteHistory";
	String stationHistoryTableName = "StationHistory";
	String bookMarkTableName = "BookMark";
	String scheduleTableName = "Schedule";

	// 노선 컬럼 (Route 테이블과 같은 순서)
	static final String[] routeColumns = {"region", "routeType", "routeId", "routeIdSub", "routeNumber", "routeNumberSub", "routeClass", "routeDirection", "routeArea",
			"distance", "drivingCount", "weekInterval", "saturInterval", "holiInterval", "startStationId", "startStation", "lastStationId", "lastStation", "turnStationId", "turnStation",
			"weekStartTime", "weekLastTime", "saturStartTime", "saturLastTime", "holiStartTime", "holiLastTime", "company", "tel", "fax", "routeTemp"};
	// 정류장 컬럼
	static final String[] stationColumns = {"region", "stationId", "stationIdSub", "stationQr", "stationName", "stationArea", "stationType", "stationTemp"};
	// 즐겨찾기 컬럼 (BusInfo 즐겨찾기 생성자의 순서)
	static final String[] bookMarkColumns = {"saveType", "saveKey", "viewName", "region", "routeType", "routeId", "routeIdSub", "routeNumber", "routeNumberSub", "routeClass",
			"routeDirection", "routeArea", "stationId", "stationIdSub", "stationQr", "stationName", "stationArea", "stationType", "stationOrder", "routeTemp", "stationTemp"};
	// 스케줄 컬럼 (BusInfo 스케줄 생성자의 순서)
	static final String[] scheduleColumns = {"viewName", "region", "stationId", "stationIdSub", "stationQr", "stationName", "stationArea", "stationType", "stationOrder", "stationTemp",
			"routeType", "routeId", "routeIdSub", "routeNumber", "routeNumberSub", "routeClass", "routeDirection", "routeArea", "distance", "drivingCount", "weekInterval", "saturInterval",
			"holiInterval", "startStationId", "startStation", "lastStationId", "lastStation", "turnStationId", "turnStation", "routeTemp", "alarmTime", "day1", "day2", "day3", "day4",
			"day5", "day6", "day7", "useYn", "scheduleTemp"};

	/**
	 * regDate is "yyyy-MM-dd HH:mm:ss", which the adapters parse to tell today, yesterday and so on;
	 * regSelectDate and regSelectTime are the shown date and time. The inserts below pass them from
	 * Java's clock; the column defaults fill them the same way for rows a push's raw SQL inserts.
	 */
	static final String[] regColumns = {"regDate", "regSelectDate", "regSelectTime"};
	static final String regColumnsSql = "regDate TEXT DEFAULT (datetime('now','localtime')), regSelectDate TEXT DEFAULT (date('now','localtime')), regSelectTime TEXT DEFAULT (strftime('%H:%M','now','localtime'))";

	String createNoticeTableSql = "CREATE TABLE " + noticeTableName + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, url TEXT, readYn TEXT DEFAULT 'N', " + regColumnsSql + ")";
	String createRouteHistoryTableSql = "CREATE TABLE " + routeHistoryTableName + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, " + textColumns(routeColumns) + regColumnsSql + ")";
	String createStationHistoryTableSql = "CREATE TABLE " + stationHistoryTableName + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, " + textColumns(stationColumns) + regColumnsSql + ")";
	String createBookMarkTableSql = "CREATE TABLE " + bookMarkTableName + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, " + textColumns(bookMarkColumns) + "sort INTEGER DEFAULT 0, " + regColumnsSql + ")";
	String createScheduleTableSql = "CREATE TABLE " + scheduleTableName + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, " + textColumns(scheduleColumns) + "sort INTEGER DEFAULT 0, " + regColumnsSql + ")";
	// 인덱스 생성 쿼리
	String createBookMarkIndex01Sql = "CREATE INDEX BookMark_idx01 ON " + bookMarkTableName + " (region, saveKey);";

	// 생성자
	public UserDbHelper(Context context) {
		this.context = context;
	}

	public boolean dbOpen() {
		boolean result = true;

		Logger.info(TAG, "opening database [" + dbName + "].");

		try {
			dbHelper = new DbHelper(context);
			// The first open of a new file runs onCreate.
			database = dbHelper.getWritableDatabase();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Returns true once closed (false only if closing failed), as DbInfo.dbClose does. Any query
	 * after this needs dbOpen first.
	 */
	public boolean dbClose() {
		boolean result = true;

		Logger.info(TAG, "closeDatabase database [" + dbName + "].");

		try {
			if (database != null) {
				database.close();
				database = null;
			}
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	// 공지사항 START

	// 공지사항 등록 (읽지 않음)
	public void insertNotice(String title, String content, String url) {
		Logger.info(TAG, "insertNotice called : " + title);
		ContentValues values = new ContentValues();
		values.put("title", nvl(title));
		values.put("content", nvl(content));
		values.put("url", nvl(url));
		values.put("readYn", "N");
		putRegDate(values);
		database.insertOrThrow(noticeTableName, null, values);
	}

	// 공지사항 목록 (최근 등록순)
	public ArrayList<Notice> selectNoticeList() {
		Logger.info(TAG, "selectNoticeList called");
		return selectNotice("");
	}

	// 읽지 않은 공지사항 목록 (최근 등록순, MainActivity 팝업)
	public ArrayList<Notice> selectNoticeUnreadList() {
		Logger.info(TAG, "selectNoticeUnreadList called");
		return selectNotice(" where ifnull(readYn,'N') != 'Y'");
	}

	private ArrayList<Notice> selectNotice(String where) {
		ArrayList<Notice> arrayList = new ArrayList<Notice>();
		Cursor c = null;
		String sql = "select id, ifnull(title,''), ifnull(content,''), ifnull(url,''), ifnull(regSelectDate,''), ifnull(regSelectTime,'') from " + noticeTableName + where + " order by id desc";

		try {
			c = database.rawQuery(sql, null);
			while (c.moveToNext()) {
				arrayList.add(new Notice(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (c != null) c.close();
		}
		return arrayList;
	}

	// 공지사항 읽음 처리
	public void updateNotice(int id, String readYn) {
		Logger.info(TAG, "updateNotice called : " + id + " : " + readYn);
		ContentValues values = new ContentValues();
		values.put("readYn", readYn);
		database.update(noticeTableName, values, "id = ?", new String[] {String.valueOf(id)});
	}

	// 노선 이력 START

	/**
	 * Records a route the user opened. An earlier row of the same route is removed first, so the
	 * history lists each route once, at the time it was last opened.
	 */
	public void insertRouteHistory(String region, String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub, String routeClass, String routeDirection,
			String routeArea, String distance, String drivingCount, String weekInterval, String saturInterval, String holiInterval, String startStationId, String startStation,
			String lastStationId, String lastStation, String turnStationId, String turnStation, String weekStartTime, String weekLastTime, String saturStartTime, String saturLastTime,
			String holiStartTime, String holiLastTime, String company, String tel, String fax, String routeTemp) {
		Logger.info(TAG, "insertRouteHistory called : " + region + " : " + routeId + " : " + routeIdSub);
		String[] row = {region, routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass, routeDirection, routeArea, distance, drivingCount, weekInterval,
				saturInterval, holiInterval, startStationId, startStation, lastStationId, lastStation, turnStationId, turnStation, weekStartTime, weekLastTime, saturStartTime,
				saturLastTime, holiStartTime, holiLastTime, company, tel, fax, routeTemp};
		insertHistory(routeHistoryTableName, "routeId", values(routeColumns, row), region, routeId, routeIdSub);
	}

	// 노선 이력 목록 (최근 선택순)
	public ArrayList<BusInfo> selectRouteHistory() throws Exception {
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		Cursor c = null;
		String sql = "select id, " + ifnullColumns(routeColumns) + ", " + ifnullColumns(regColumns)
				+ " from " + routeHistoryTableName + " order by id desc";

		Logger.info(TAG, "selectRouteHistory called");
		try {
			c = database.rawQuery(sql, null);
			while (c.moveToNext()) {
				String[] v = strings(c, 1, 33);
				arrayList.add(new BusInfo(c.getInt(0), v[0], v[1], v[2], v[3],
						v[4], v[5], v[6], v[7], v[8],
						v[9], v[10], v[11], v[12], v[13],
						v[14], v[15], v[16], v[17], v[18],
						v[19], v[20], v[21], v[22], v[23],
						v[24], v[25], v[26], v[27], v[28], v[29],
						v[30], v[31], v[32]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (c != null) c.close();
		}
		return arrayList;
	}

	public void deleteRouteHistory(int id) {
		Logger.info(TAG, "deleteRouteHistory called : " + id);
		database.delete(routeHistoryTableName, "id = ?", new String[] {String.valueOf(id)});
	}

	// 정류장 이력 START

	/**
	 * Records a station the user opened; an earlier row of the same station is removed first.
	 */
	public void insertStationHistory(String region, String stationId, String stationIdSub, String stationQr, String stationName, String stationArea, String stationType,
			String stationTemp) {
		Logger.info(TAG, "insertStationHistory called : " + region + " : " + stationId + " : " + stationIdSub);
		insertHistory(stationHistoryTableName, "stationId", values(stationColumns, new String[] {region, stationId, stationIdSub, stationQr, stationName, stationArea, stationType,
				stationTemp}), region, stationId, stationIdSub);
	}

	/** Inserts a history row after removing the earlier row of the same region, id and sub-id. */
	private void insertHistory(String table, String idColumn, ContentValues values, String region, String id, String idSub) {
		putRegDate(values);
		database.beginTransaction();
		try {
			database.delete(table, "region = ? and " + idColumn + " = ? and " + idColumn + "Sub = ?", new String[] {nvl(region), nvl(id), nvl(idSub)});
			database.insertOrThrow(table, null, values);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// 정류장 이력 목록 (최근 선택순)
	public ArrayList<BusInfo> selectStationHistory() throws Exception {
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		Cursor c = null;
		String sql = "select id, " + ifnullColumns(stationColumns) + ", " + ifnullColumns(regColumns)
				+ " from " + stationHistoryTableName + " order by id desc";

		Logger.info(TAG, "selectStationHistory called");
		try {
			c = database.rawQuery(sql, null);
			while (c.moveToNext()) {
				String[] v = strings(c, 1, 11);
				// Coordinates are not kept in the history; they are passed as 0.0 as in DbInfo's lists.
				arrayList.add(new BusInfo(c.getInt(0), v[0], v[1], v[2], v[3],
						v[4], v[5], v[6], 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, v[7],
						v[8], v[9], v[10]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (c != null) c.close();
		}
		return arrayList;
	}

	public void deleteStationHistory(int id) {
		Logger.info(TAG, "deleteStationHistory called : " + id);
		database.delete(stationHistoryTableName, "id = ?", new String[] {String.valueOf(id)});
	}

	// 즐겨찾기 START

	// 노선 즐겨찾기 (saveKey = routeId + routeIdSub)
	public void insertBookMarkRouteId(String saveType, String saveKey, String viewName, String region, String routeType, String routeId, String routeIdSub, String routeNumber,
			String routeNumberSub, String routeClass, String routeDirection, String routeArea, String routeTemp) {
		insertBookMark(new String[] {saveType, saveKey, viewName, region, routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass,
				routeDirection, routeArea, "", "", "", "", "", "", "", routeTemp, ""});
	}

	// 정류장 즐겨찾기 (saveKey = stationId + stationIdSub)
	public void insertBookMarkStation(String saveType, String saveKey, String viewName, String region, String stationId, String stationIdSub, String stationQr, String stationName,
			String stationArea, String stationType, String stationTemp) {
		insertBookMark(new String[] {saveType, saveKey, viewName, region, "", "", "", "", "", "",
				"", "", stationId, stationIdSub, stationQr, stationName, stationArea, stationType, "", "", stationTemp});
	}

	// 노선+정류장 즐겨찾기 (saveKey = routeId + routeIdSub + "_" + stationId + stationIdSub)
	public void insertBookMarkRouteIdStationId(String saveType, String saveKey, String viewName, String region, String routeType, String routeId, String routeIdSub,
			String routeNumber, String routeNumberSub, String routeClass, String routeDirection, String routeArea, String stationId, String stationIdSub, String stationQr,
			String stationName, String stationArea, String stationType, String stationOrder, String routeTemp, String stationTemp) {
		insertBookMark(new String[] {saveType, saveKey, viewName, region, routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass,
				routeDirection, routeArea, stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationOrder, routeTemp, stationTemp});
	}

	/**
	 * Adds one bookmark (the 21 bookMarkColumns values) after the last one in the sort order.
	 */
	private void insertBookMark(String[] row) {
		Logger.info(TAG, "insertBookMark called : " + row[0] + " : " + row[1] + " : " + row[3]);
		ContentValues values = values(bookMarkColumns, row);
		values.put("sort", nextSort(bookMarkTableName));
		putRegDate(values);
		database.insertOrThrow(bookMarkTableName, null, values);
	}

	// 즐겨찾기 여부
	public boolean selectBookMarkKey(String region, String saveKey) throws Exception {
		Cursor c = null;
		boolean result = false;
		String sql = "select count(*) from " + bookMarkTableName + " where region = ? and saveKey = ?";

		Logger.info(TAG, "selectBookMarkKey called : " + region + " : " + saveKey);
		try {
			c = database.rawQuery(sql, new String[] {nvl(region), nvl(saveKey)});
			if (c.moveToNext()) {
				result = c.getInt(0) > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (c != null) c.close();
		}
		return result;
	}

	public void deleteBookMarkKey(String region, String saveKey) {
		Logger.info(TAG, "deleteBookMarkKey called : " + region + " : " + saveKey);
		database.delete(bookMarkTableName, "region = ? and saveKey = ?", new String[] {nvl(region), nvl(saveKey)});
	}

	// 즐겨찾기 이름 변경
	public void updateBookMarkKey(String region, String saveKey, String viewName) {
		Logger.info(TAG, "updateBookMarkKey called : " + region + " : " + saveKey + " : " + viewName);
		ContentValues values = new ContentValues();
		values.put("viewName", nvl(viewName));
		database.update(bookMarkTableName, values, "region = ? and saveKey = ?", new String[] {nvl(region), nvl(saveKey)});
	}

	/**
	 * Every bookmark in sort order. errorType1 and errorType2 are "-999", which BookmarkAdapter
	 * shows as "loading" until BookMarkFragment's live lookup puts the arrival in the row.
	 */
	public ArrayList<BusInfo> selectBookMark() throws Exception {
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		Cursor c = null;
		String sql = "select id, " + ifnullColumns(bookMarkColumns) + ", sort, " + ifnullColumns(regColumns)
				+ " from " + bookMarkTableName + " order by sort, id";

		Logger.info(TAG, "selectBookMark called");
		try {
			c = database.rawQuery(sql, null);
			while (c.moveToNext()) {
				String[] v = strings(c, 1, 21);
				String[] reg = strings(c, 23, 3);
				arrayList.add(new BusInfo(c.getInt(0), v[0], v[1], v[2], v[3],
						v[4], v[5], v[6], v[7], v[8],
						v[9], v[10], v[11], v[12], v[13],
						v[14], v[15], v[16], v[17], v[18],
						v[19], v[20], c.getInt(22), reg[0], reg[1], reg[2],
						"-999", "-999"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (c != null) c.close();
		}
		return arrayList;
	}

	public void deleteBookMarkAll() {
		Logger.info(TAG, "deleteBookMarkAll called");
		database.delete(bookMarkTableName, null, null);
	}

	/**
	 * Replaces the stored bookmarks with the list, in the list's order (BookMarkSort saves what the
	 * user dragged and removed). The rows keep their dates; all or nothing.
	 */
	public void insertBookMarkList(ArrayList<BusInfo> list) {
		Logger.info(TAG, "insertBookMarkList called : " + list.size());
		String[] now = regDate();
		database.beginTransaction();
		try {
			database.delete(bookMarkTableName, null, null);
			for (int i = 0; i < list.size(); i++) {
				BusInfo b = list.get(i);
				ContentValues values = values(bookMarkColumns, new String[] {b.getSaveType(), b.getSaveKey(), b.getViewName(), b.getRegion(), b.getRouteType(),
						b.getRouteId(), b.getRouteIdSub(), b.getRouteNumber(), b.getRouteNumberSub(), b.getRouteClass(), b.getRouteDirection(), b.getRouteArea(),
						b.getStationId(), b.getStationIdSub(), b.getStationQr(), b.getStationName(), b.getStationArea(), b.getStationType(), b.getStationOrder(),
						b.getRouteTemp(), b.getStationTemp()});
				values.put("sort", i);
				values.put("regDate", empty(b.getRegDate()) ? now[0] : b.getRegDate());
				values.put("regSelectDate", empty(b.getRegSelectDate()) ? now[1] : b.getRegSelectDate());
				values.put("regSelectTime", empty(b.getRegSelectTime()) ? now[2] : b.getRegSelectTime());
				database.insertOrThrow(bookMarkTableName, null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// 스케줄 START

	// 스케줄 목록 (sort 순)
	public ArrayList<BusInfo> selectScheduleList() throws Exception {
		Logger.info(TAG, "selectScheduleList called");
		return selectSchedules(" order by sort, id", null);
	}

	/**
	 * One schedule by id, for ScheduleDialog's UPDATE; null when there is no such row.
	 */
	public BusInfo selectSchedule(int id) {
		Logger.info(TAG, "selectSchedule called : " + id);
		ArrayList<BusInfo> rows = selectSchedules(" where id = ?", new String[] {String.valueOf(id)});
		return rows.isEmpty() ? null : rows.get(0);
	}

	// 커서의 각 행을 스케줄 생성자로 만든다 (id, 40개 컬럼, sort, 등록일 3개)
	private ArrayList<BusInfo> selectSchedules(String whereOrOrder, String[] args) {
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		Cursor c = null;
		String sql = "select id, " + ifnullColumns(scheduleColumns) + ", sort, " + ifnullColumns(regColumns) + " from " + scheduleTableName + whereOrOrder;

		try {
			c = database.rawQuery(sql, args);
			while (c.moveToNext()) {
				String[] v = strings(c, 1, 40);
				String[] reg = strings(c, 42, 3);
				arrayList.add(new BusInfo(c.getInt(0), v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8],
						v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17],
						v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25], v[26],
						v[27], v[28], v[29], v[30], v[31], v[32], v[33], v[34], v[35], v[36], v[37], v[38],
						v[39], c.getInt(41), reg[0], reg[1], reg[2]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (c != null) c.close();
		}
		return arrayList;
	}

	/**
	 * Stores a new schedule (every field of the schedule constructor but id, sort and the dates)
	 * after the last one in the sort order, and returns its id, under which ScheduleManager
	 * registers its alarm.
	 */
	public int insertSchedule(BusInfo info) {
		Logger.info(TAG, "insertSchedule called : " + info.getViewName() + " : " + info.getAlarmTime());
		ContentValues values = scheduleValues(info);
		values.put("sort", nextSort(scheduleTableName));
		putRegDate(values);
		return (int) database.insertOrThrow(scheduleTableName, null, values);
	}

	/**
	 * Rewrites the schedule info.getId() with info's fields; its sort and dates stay.
	 */
	public void updateSchedule(BusInfo info) {
		Logger.info(TAG, "updateSchedule called : " + info.getId() + " : " + info.getAlarmTime());
		database.update(scheduleTableName, scheduleValues(info), "id = ?", new String[] {String.valueOf(info.getId())});
	}

	// 알람 켜기/끄기 ("Y"/"N")
	public void updateAlarmYN(int id, String useYn) {
		Logger.info(TAG, "updateAlarmYN called : " + id + " : " + useYn);
		ContentValues values = new ContentValues();
		values.put("useYn", useYn);
		database.update(scheduleTableName, values, "id = ?", new String[] {String.valueOf(id)});
	}

	public void deleteAlarm(int id) {
		Logger.info(TAG, "deleteAlarm called : " + id);
		database.delete(scheduleTableName, "id = ?", new String[] {String.valueOf(id)});
	}

	public void deleteAlarmAll() {
		Logger.info(TAG, "deleteAlarmAll called");
		database.delete(scheduleTableName, null, null);
	}

	/**
	 * Renumbers the schedules' sort in the list's order. The ids stay, since the alarms are
	 * registered under them.
	 */
	public void updateAlarmList(ArrayList<BusInfo> list) {
		Logger.info(TAG, "updateAlarmList called : " + list.size());
		database.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("sort", i);
				database.update(scheduleTableName, values, "id = ?", new String[] {String.valueOf(list.get(i).getId())});
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// 쿼리(관리자 모드)
	public void queryExcute(String sql) {
		Logger.info(TAG, " \n관리자 UserDbHelper query 실행\n" + sql + " \n ");
		try {
			// Runs any single statement as given with no result returned. Errors are logged and
			// swallowed, so the caller cannot tell whether it succeeded.
			database.execSQL(sql);
		} catch (Exception e) {
			Logger.info(TAG, " \n관리자 UserDbHelper query 실행 오류발생\n ");
			e.printStackTrace();
		}
	}

	private ContentValues scheduleValues(BusInfo b) {
		return values(scheduleColumns, new String[] {b.getViewName(), b.getRegion(), b.getStationId(), b.getStationIdSub(), b.getStationQr(), b.getStationName(),
				b.getStationArea(), b.getStationType(), b.getStationOrder(), b.getStationTemp(), b.getRouteType(), b.getRouteId(), b.getRouteIdSub(), b.getRouteNumber(),
				b.getRouteNumberSub(), b.getRouteClass(), b.getRouteDirection(), b.getRouteArea(), b.getDistance(), b.getDrivingCount(), b.getWeekInterval(),
				b.getSaturInterval(), b.getHoliInterval(), b.getStartStationId(), b.getStartStation(), b.getLastStationId(), b.getLastStation(), b.getTurnStationId(),
				b.getTurnStation(), b.getRouteTemp(), b.getAlarmTime(), b.getDay1(), b.getDay2(), b.getDay3(), b.getDay4(), b.getDay5(), b.getDay6(), b.getDay7(),
				b.getUseYn(), b.getScheduleTemp()});
	}

	// 다음 순서값 (마지막 뒤)
	private int nextSort(String tableName) {
		Cursor c = null;
		try {
			c = database.rawQuery("select ifnull(max(sort), -1) + 1 from " + tableName, null);
			return c.moveToNext() ? c.getInt(0) : 0;
		} finally {
			if (c != null) c.close();
		}
	}

	// null 은 '' 로 저장한다 (화면은 "" 를 기대한다)
	private static ContentValues values(String[] columns, String[] row) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			values.put(columns[i], nvl(row[i]));
		}
		return values;
	}

	private static void putRegDate(ContentValues values) {
		String[] now = regDate();
		values.put("regDate", now[0]);
		values.put("regSelectDate", now[1]);
		values.put("regSelectTime", now[2]);
	}

	// {regDate, regSelectDate, regSelectTime}
	private static String[] regDate() {
		Date now = new Date();
		return new String[] {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), new SimpleDateFormat("yyyy-MM-dd").format(now),
				new SimpleDateFormat("HH:mm").format(now)};
	}

	private static String[] strings(Cursor c, int from, int count) {
		String[] v = new String[count];
		for (int i = 0; i < count; i++) {
			v[i] = c.getString(from + i);
		}
		return v;
	}

	private static String textColumns(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			sb.append(column).append(" TEXT, ");
		}
		return sb.toString();
	}

	private static String ifnullColumns(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			sb.append(i == 0 ? "" : ", ").append("ifnull(").append(columns[i]).append(",'')");
		}
		return sb.toString();
	}

	private static String nvl(String value) {
		return value == null ? "" : value;
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Creates the tables and the bookmark index on first open of the file.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, dbName, null, dbVersion);
			// A rollback journal keeps every committed row in new_user.db itself, so the copy
			// BookMarkSort backs up (and restores) is the whole database.
			setWriteAheadLoggingEnabled(false);
		}

		/**
		 * Unlike DbInfo's, an error here is not swallowed: the file is new, so a failed statement
		 * leaves the version unset, dbOpen returns false and the next open tries again.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.info(TAG, "creating table ");

			db.execSQL(createNoticeTableSql);
			db.execSQL(createRouteHistoryTableSql);
			db.execSQL(createStationHistoryTableSql);
			db.execSQL(createBookMarkTableSql);
			db.execSQL(createScheduleTableSql);

			db.execSQL(createBookMarkIndex01Sql);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			Logger.info(TAG, "userDb opened database [" + dbName + "].");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info(TAG, "userDb Upgrading database from version " + oldVersion + " to "
					+ newVersion + ".");
		}
	}

}
