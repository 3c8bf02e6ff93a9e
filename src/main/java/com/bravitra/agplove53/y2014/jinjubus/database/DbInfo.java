/*
 * Wraps a local SQLite database of bus routes and stations, opened through an inner
 * SQLiteOpenHelper that creates two data tables, a one-row text table and four indices the first
 * time the file is made. Callers must call dbOpen before any query, because every query reads the
 * shared database field it sets, and call dbClose to release it. Each query builds a SELECT over
 * rows whose useYn is 'Y' and wraps nullable columns in ifnull. It then walks the cursor row by
 * row, maps each row into a BusInfo, prints and rethrows any error, and closes the cursor in
 * finally. Route lookups fill the long route constructor and station lookups fill the station
 * constructors, while selectMyAround adds a geographic pre-filter, an exact radius test and a
 * distance sort.
 */
package com.bravitra.agplove53.y2014.jinjubus.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.location.Location;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.location.GeoUtils;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds one helper and one database handle at a time. The handle is null until dbOpen succeeds and
 * null again after dbClose, and each query method uses it directly, so an open handle is a
 * precondition for every query.
 */
public class DbInfo {
	public static String TAG = "DbInfo";
	/**
	 * Set by dbOpen and cleared by dbClose; this field and the handle below are shared by all the
	 * query methods.
	 */
	DbHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * Used to build the helper and, in selectMyAround, to read the RADIUS preference.
	 */
	Context context;
	
	/**
	 * Passed to SQLiteOpenHelper. A higher number on an existing file makes the helper call
	 * onUpgrade, which here only logs, so the tables keep their existing shape.
	 */
	int dbVersion = 1;
	/**
	 * The helper creates this file in the app's database directory on first open.
	 */
	String dbName = "new_info.db";
	String routeTableName = "Route";
	String stationTableName = "Station";
	String warningTableName = "Warning";
	
	/**
	 * Every route column is TEXT, including distance, counts and times, so route values come back
	 * as strings. The route SELECTs below read these columns in this order, leaving out useYn,
	 * which makes 30 columns at indices 0 to 29.
	 */
	String createRouteTableSql = "CREATE TABLE " + routeTableName + " ( region TEXT, routeType TEXT, routeId TEXT, routeIdSub TEXT, routeNumber TEXT, routeNumberSub TEXT, routeClass TEXT, routeDirection TEXT, routeArea TEXT, distance TEXT, drivingCount TEXT, weekInterval TEXT, saturInterval TEXT, holiInterval TEXT, startStationId TEXT, startStation TEXT, lastStationId TEXT, lastStation TEXT, turnStationId TEXT, turnStation TEXT, weekStartTime TEXT, weekLastTime TEXT, saturStartTime TEXT, saturLastTime TEXT, holiStartTime TEXT, holiLastTime TEXT, company TEXT, tel TEXT,  fax TEXT,  routeTemp TEXT,  useYn TEXT)";
	/**
	 * latX and longY hold the coordinates that selectMyAround filters on and that the PK and
	 * location lookups read with getDouble.
	 */
	String createStationTableSql = "CREATE TABLE " + stationTableName + " ( region TEXT, stationId TEXT, stationIdSub TEXT, stationQr TEXT, stationName TEXT, stationArea TEXT, stationType TEXT, latX NUMERIC, longY NUMERIC, cosLatX NUMERIC, sinLatX NUMERIC, cosLongY NUMERIC, sinLongY NUMERIC,  stationTemp TEXT,  useYn TEXT)";
	
	/**
	 * A single-column table; the insert below names the column Warning, which matches because
	 * SQLite column names ignore case.
	 */
	String createWarningTableSql = "CREATE TABLE " + warningTableName + " ( 'warning'\tTEXT)";
	/**
	 * Run once from onCreate, directly after the Warning table is created.
	 */
	String insertWarningSql = "insert or replace into Warning  (  Warning )  values  ('DB의 모든 문구 및 데이터에 대한 무단 도용 및 복제 사용을 금지합니다. 무단 복제 사용시  관계 법령에 의거 처벌을 받을 수 있습니다.' )"; 
	// 인덱스 생성 쿼리
	String createRouteIndex01Sql = "CREATE INDEX Route_idx01 ON " + routeTableName + " (region, routeId, routeIdSub, useYn);";
	/**
	 * Covers region, routeNumber, routeNumberSub and useYn, the columns getRouteNumberPk filters
	 * on; Route_idx01 above covers the region/routeId/routeIdSub filter of getRouteInfo and
	 * getRouteIdPk.
	 */
	String createRouteIndex02Sql = "CREATE INDEX Route_idx02 ON " + routeTableName + " (region, routeNumber, routeNumberSub, useYn);";
	/**
	 * Matches the region/stationId/stationIdSub/useYn filter of getStationIdPk and
	 * getStationLocationStationId.
	 */
	String createStationIndex01Sql = "CREATE INDEX Station_idx01 ON " + stationTableName + " (region, stationId, stationIdSub, useYn);";
	/**
	 * Matches the region/stationQr filter of getStationQrPk and getStationLocationStationQr; UseYn
	 * resolves to useYn because SQLite ignores case in column names.
	 */
	String createStationIndex02Sql = "CREATE INDEX Station_idx02 ON " + stationTableName + " (region, stationQr, UseYn);";
	
	// 생성자
	public DbInfo(Context context) {
		// Only stores the context; no database work happens until dbOpen.
		this.context = context;
	}
	
	 
	/**
	 * Orders stations nearest first by getStationDistance. Entries at the same distance compare
	 * as equal.
	 */
	private static final Comparator<BusInfo> distanceComparator = new Comparator<BusInfo>() {
        public int compare(BusInfo o1, BusInfo o2) {
            // Double.compare avoids casting a difference to int, which would treat any gap under 1
            // as equal.
            return Double.compare(o1.getStationDistance(), o2.getStationDistance());
        }
    };
	
	/**
	 * Builds a new helper and asks it for the database; on the first run this creates the file and
	 * calls onCreate. Returns false if opening throws, leaving database unset, so callers should
	 * check the result before querying.
	 */
	public boolean dbOpen() {
		boolean result = true;

		Logger.info(TAG, "opening database [" + dbName + "].");
		
		try {
			
			dbHelper = new DbHelper(context);
			// getReadableDatabase normally returns a handle that can also write, which
			// queryExcute's statements need; it falls back to read-only only when the file cannot
			// be opened for writing.
			database = dbHelper.getReadableDatabase();
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
 
	/**
	 * Closes the handle before the helper and nulls both, so a second call finds nothing to close
	 * and still returns true. It returns false only if a close throws.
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
	
	// 노선 검색 START
	
 
	// 전체 노선 검색
	public ArrayList<BusInfo> selectRouteListAll() throws InterruptedException {
		
		// Returns every route flagged useYn 'Y', sorted by region and then routeType; an empty
		// table gives an empty list. The BusInfo created here is replaced on each row and is never
		// returned on its own.
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		
		Cursor c = null;
		
		// ifnull turns NULL columns into empty strings so that getString never yields null. The 30
		// columns here must stay in the same order as the getString indices 0 to 29 below.
		String sql = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from ";
		// A row with useYn NULL is left out as well, because NULL = 'Y' is not true in SQL.
		sql += routeTableName + " where useYn = 'Y' ";
		sql += " order by region, routeType";
		
		Logger.info(TAG, "selectRouteListAll called");
		Logger.info(TAG, sql);
	
		try {
			
			c = database.rawQuery(sql, null); 
			
			// The loop runs getCount times and calls moveToNext first, because a new cursor sits
			// before row 0; after the last pass it rests on the final row.
			int numData = c.getCount();
	
			for(int i=0; i<numData; i++) {
				 c.moveToNext();
	 
				 String region = c.getString(0);
				 String routeType = c.getString(1);	
				 String routeId = c.getString(2);				     
				 String routeIdSub = c.getString(3);
				 String routeNumber = c.getString(4);		
				 String routeNumberSub = c.getString(5);	
				 String routeClass = c.getString(6);	
				 String routeDirection = c.getString(7);	
				 String routeArea = c.getString(8);	
				 String distance = c.getString(9);	
				 String drivingCount = c.getString(10);	
				 String weekInterval = c.getString(11);	
				 String saturInterval = c.getString(12);	
				 String holiInterval = c.getString(13);	
				 String startStationId = c.getString(14);	
				 String startStation = c.getString(15);	
				 String lastStationId = c.getString(16);	
				 String lastStation = c.getString(17);	
				 String turnStationId = c.getString(18);	
				 String turnStation = c.getString(19);	
				 String weekStartTime = c.getString(20);	
				 String weekLastTime = c.getString(21);	
				 String saturStartTime = c.getString(22);	
				 String saturLastTime = c.getString(23);	
				 String holiStartTime = c.getString(24);	
				 String holiLastTime = c.getString(25);	
				 String company = c.getString(26);	
				 String tel = c.getString(27);	
				 String fax = c.getString(28);	
				 String routeTemp = c.getString(29); 
				 // The loop index i is passed as the first argument, so each entry carries its
				 // position in the result order; the last three arguments are null for route rows.
				 inew = new BusInfo(i, region, routeType, routeId, routeIdSub, 
			 			routeNumber, routeNumberSub, routeClass, routeDirection, routeArea,  
			 			distance, drivingCount, weekInterval, saturInterval, holiInterval, 
			 			startStationId, startStation, lastStationId, lastStation, turnStationId, 
			 			turnStation, weekStartTime, weekLastTime, saturStartTime, saturLastTime, 
			 			holiStartTime, holiLastTime, company, tel, fax, routeTemp,
			 			null, null, null);
 
				arrayList.add(inew);
					
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and rethrown unchanged, and the finally block still closes
			// the cursor.
			throw e;
		} finally {
			c.close();
		}
	
		return arrayList;
 
	}	
	
	// 노선명 검색
	public ArrayList<BusInfo> selectRouteList(String inputRouteNumber) throws InterruptedException {
		
		// Substring search on routeNumber among active routes. For input "10" the pattern becomes
		// %10%, which matches "10", "100" and "510", ordered by region and then routeType.
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String sql = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from ";
		// The keyword is bound as a parameter and joined to % inside SQL, so quotes in it cannot
		// break the statement, but % or _ in the input still act as wildcards. SQLite's LIKE
		// ignores case for ASCII letters, and an empty keyword gives %%, which matches every
		// non-null routeNumber.
		sql += routeTableName + " where routeNumber like '%'|| ? ||'%' and useYn = 'Y' ";
		sql += " order by region, routeType";
		
		String[] sqlArgs = {inputRouteNumber};
		
		Logger.info(TAG, "selectRouteList called : " + inputRouteNumber);
		Logger.info(TAG, sql);
	 
	 
		try {
			c = database.rawQuery(sql, sqlArgs);
			
			int numdata = c.getCount();
	
			for(int i=0; i<numdata; i++){  //테이블의 행을 다 검색합니다.
				
				c.moveToNext();
	 
				String region = c.getString(0);
				String routeType = c.getString(1);
				String routeId = c.getString(2);
				String routeIdSub = c.getString(3);
				String routeNumber = c.getString(4);
				String routeNumberSub = c.getString(5);
				String routeClass = c.getString(6);
				String routeDirection = c.getString(7);
				String routeArea = c.getString(8);
				String distance = c.getString(9);
				String drivingCount = c.getString(10);
				String weekInterval = c.getString(11);
				String saturInterval = c.getString(12);
				String holiInterval = c.getString(13);
				String startStationId = c.getString(14);
				String startStation = c.getString(15);
				String lastStationId = c.getString(16);
				String lastStation = c.getString(17);
				String turnStationId = c.getString(18);
				String turnStation = c.getString(19);
				String weekStartTime = c.getString(20);
				String weekLastTime = c.getString(21);
				String saturStartTime = c.getString(22);
				String saturLastTime = c.getString(23);
				String holiStartTime = c.getString(24);
				String holiLastTime = c.getString(25);
				String company = c.getString(26);
				String tel = c.getString(27);
				String fax = c.getString(28);
				String routeTemp = c.getString(29);					
				
				inew = new BusInfo(i, region, routeType, routeId, routeIdSub, 
			 			routeNumber, routeNumberSub, routeClass, routeDirection, routeArea,  
			 			distance, drivingCount, weekInterval, saturInterval, holiInterval, 
			 			startStationId, startStation, lastStationId, lastStation, turnStationId, 
			 			turnStation, weekStartTime, weekLastTime, saturStartTime, saturLastTime, 
			 			holiStartTime, holiLastTime, company, tel, fax, routeTemp,
			 			null, null, null);
		
				arrayList.add(inew);
	
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			c.close();
		}
	
		return arrayList;
 
	}	
	
	// 프라이머리 키로 조회
	public BusInfo getRouteInfo(String region, String routeId, String routeIdSub) throws InterruptedException {
					
		// Looks up one active route by region and routeId, and adds routeIdSub only when it is
		// non-empty; TextUtils.isEmpty treats null and "" alike. With no sub given, several rows
		// can match and the first one the cursor yields is used, with no ORDER BY to fix which. No
		// match returns a default-constructed BusInfo.
		BusInfo inew = new BusInfo();
		String[] sqlArgs;
		Cursor c = null;

		String sql = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from ";
		sql += routeTableName + " where region = ? and routeId = ? and useYn = 'Y' "; 
			
		if (!TextUtils.isEmpty(routeIdSub)) {
			sql += " and routeIdSub = ?";
			sqlArgs = new String[] {region, routeId, routeIdSub};
		} else {
			sqlArgs = new String[] {region, routeId};
		}
		
		Logger.info(TAG, "getRouteInfo called : " + region + " : " + routeId + " :" + routeIdSub + ":");
		Logger.info(TAG, sql);
		
		try {
			c = database.rawQuery(sql, sqlArgs);   

			int recordCount = c.getCount();
			Logger.info(TAG, "recordCount " + recordCount);
			
			// The recordCount check keeps moveToNext and getString off an empty cursor. Only the
			// first row is read even when more match, and its position argument is fixed at 0.
			if (recordCount > 0) {
				c.moveToNext();
					String region1 = c.getString(0);
				 	String routeType1 = c.getString(1);	
				 	String routeId1 = c.getString(2);				     
				 	String routeIdSub1 = c.getString(3);
				 	String routeNumber1 = c.getString(4);		
				 	String routeNumberSub1 = c.getString(5);	
				 	String routeClass1 = c.getString(6);	
				 	String routeDirection1 = c.getString(7);	
				 	String routeArea1 = c.getString(8);	
				 	String distance1 = c.getString(9);	
				 	String drivingCount1 = c.getString(10);	
				 	String weekInterval1 = c.getString(11);	
				 	String saturInterval1 = c.getString(12);	
				 	String holiInterval1 = c.getString(13);	
				 	String startStationId1 = c.getString(14);	
				 	String startStation1 = c.getString(15);	
				 	String lastStationId1 = c.getString(16);	
				 	String lastStation1 = c.getString(17);	
				 	String turnStationId1 = c.getString(18);	
				 	String turnStation1 = c.getString(19);	
				 	String weekStartTime1 = c.getString(20);	
				 	String weekLastTime1 = c.getString(21);	
				 	String saturStartTime1 = c.getString(22);	
				 	String saturLastTime1 = c.getString(23);	
				 	String holiStartTime1 = c.getString(24);	
				 	String holiLastTime1 = c.getString(25);	
				 	String company1 = c.getString(26);	
				 	String tel1 = c.getString(27);	
				 	String fax1 = c.getString(28);	
				 	String routeTemp1 = c.getString(29);			
		
				 	inew = new BusInfo(0, region1, routeType1, routeId1, routeIdSub1, 
				 			routeNumber1, routeNumberSub1, routeClass1, routeDirection1, routeArea1,  
				 			distance1, drivingCount1, weekInterval1, saturInterval1, holiInterval1, 
				 			startStationId1, startStation1, lastStationId1, lastStation1, turnStationId1, 
				 			turnStation1, weekStartTime1, weekLastTime1, saturStartTime1, saturLastTime1, 
				 			holiStartTime1, holiLastTime1, company1, tel1, fax1, routeTemp1,
				 			null, null, null);	
			} else { 
				inew = new BusInfo();
			}
	
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   } finally {
		  c.close();
	   }
	
       return inew;
	}

	// 전체 정류장 검색
	public ArrayList<BusInfo> selectStationListAll() throws InterruptedException {
		
		// Returns active stations that have a stationQr, with no ORDER BY, so the order is
		// whatever SQLite yields. No coordinates are selected, so the six double constructor
		// arguments are 0.0 in every entry.
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		
		String sql = "select ";
		sql += " ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ";
		sql += "ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') ";
		// UseYn and useYn name the same column, because SQLite ignores case in identifiers.
		sql += " from " + stationTableName + " where UseYn = 'Y' ";
		sql += " and stationQr is not null ";
		Logger.info(TAG, "selectStationListAll called.");
		Logger.info(TAG, "SQL " + sql);
		try {
			
			c = database.rawQuery(sql, null);   
		
			int numData = c.getCount();
		
			for(int i=0; i<numData; i++) {  //테이블의 행을 다 검색합니다.
				
				c.moveToNext();
	
				String region = c.getString(0);
				String stationId = c.getString(1);
				String stationIdSub = c.getString(2);
				String stationQr = c.getString(3);
				String stationName = c.getString(4);
				String stationArea = c.getString(5);
				String stationType = c.getString(6);
				String stationTemp = c.getString(7);
	
				inew = new BusInfo(i, region, stationId, stationIdSub, stationQr, 
	            					stationName, stationArea, stationType, 0.0, 0.0, 
	            					0.0, 0.0, 0.0, 0.0, stationTemp,
	            					null, null, null);
	
				arrayList.add(inew);
	
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			c.close();
		}
	
		return arrayList;
	}

	// 정류장명 검색 (region '000' 제외)
	public ArrayList<BusInfo> selectStationListNotMetro(String searchKeyword) throws InterruptedException, java.net.UnknownHostException {
		
		// Uses the same keyword matching and order as selectStationList, but rows in region '000'
		// are left out by the region != '000' test, which is ANDed with the whole OR group below.
		// Unlike selectStationNameList, there is no stationQr not-null requirement.
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String sql = "select ";
		sql += " ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ";
		sql += "ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') ";
		sql += " from " + stationTableName + " where UseYn = 'Y' ";
		sql += " and region != '000' ";
		// Three placeholders all bound to the same keyword: a name substring, a stationQr prefix,
		// and a stationQr substring limited to region '000'.
		sql += " and (stationName like '%'|| ? ||'%' or stationQr like ? ||'%' or (region = '000' and stationQr like '%' || ? ||'%' )) ";
		sql += "order by region, stationName ";
		
		// rawQuery binds the array to the ? markers in order, so its length must equal the number
		// of markers, three here.
		String[] sqlArgs = {searchKeyword, searchKeyword, searchKeyword};
		
		Logger.info(TAG, "selectStationNameList called. : " + searchKeyword);
		Logger.info(TAG, "SQL " + sql);
		try {
	
			c = database.rawQuery(sql, sqlArgs);   
	
			int numData = c.getCount();
	
			for(int i=0; i<numData; i++) {  //테이블의 행을 다 검색합니다.
				
				c.moveToNext();
	
				String region = c.getString(0);
				String stationId = c.getString(1);
				String stationIdSub = c.getString(2);
				String stationQr = c.getString(3);
				String stationName = c.getString(4);
				String stationArea = c.getString(5);
				String stationType = c.getString(6);
				String stationTemp = c.getString(7);
	
	
				inew = new BusInfo(i, region, stationId, stationIdSub, stationQr, 
	            					stationName, stationArea, stationType, 0.0, 0.0, 0.0, 0.0,
	            					0.0, 0.0, stationTemp, null, null, null);
	
				
	
				arrayList.add(inew);
	
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			c.close();
		}
	
		return arrayList;
	 
	}

	//정류장번호 매칭 검색
	public ArrayList<BusInfo> selectStationQrList(String searchKeyword) throws InterruptedException {
		
		// Prefix match on stationQr, so "12" becomes 12% and matches "120" and "1234" but not
		// "312". Results are ordered by region and then stationQr, compared as text because the
		// column is TEXT, so "100" sorts before "20".
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String sql = "select ";
		sql += " ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ";
		sql += "ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') ";
		sql += " from " + stationTableName + " where useYn = 'Y' ";
		sql += " and stationQr like ? ||'%' ";
		sql += " and stationQr is not null ";
		sql += " order by region, stationQr ";
		
		String[] sqlArgs = {searchKeyword};
		
		Logger.info(TAG, "selectStationQrList called. : " + searchKeyword);
		Logger.info(TAG, "SQL " + sql);
		try {
	
			c = database.rawQuery(sql, sqlArgs);   
	
			int numData = c.getCount();
	
			for(int i=0; i<numData; i++) {  //테이블의 행을 다 검색합니다.
				
				c.moveToNext();
				
				String region = c.getString(0);
				String stationId = c.getString(1);
				String stationIdSub = c.getString(2);
				String stationQr = c.getString(3);
				String stationName = c.getString(4);
				String stationArea = c.getString(5);
				String stationType = c.getString(6);
				String stationTemp = c.getString(7);
	
				inew = new BusInfo(i, region, stationId, stationIdSub, stationQr, 
	            					stationName, stationArea, stationType, 0.0, 0.0, 0.0, 0.0, 
	            					0.0, 0.0, stationTemp,
	            					null, null, null);	
				arrayList.add(inew);	
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			c.close();
		}
	
		return arrayList;
	 
	}

	//정류장명 매칭 검색
	public ArrayList<BusInfo> selectStationList(String searchKeyword) throws InterruptedException {
		
		// Matches a station when its name contains the keyword, its stationQr starts with it, or,
		// for region '000' only, its stationQr contains it anywhere. For example, keyword "45"
		// finds QR "4501" in any region but finds QR "1450" only in region '000'. Results are
		// ordered by region and then stationName.
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String sql = "select ";
		sql += " ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ";
		sql += "ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') ";
		sql += " from " + stationTableName + " where UseYn = 'Y' ";
		sql += " and (stationName like '%'|| ? ||'%' or stationQr like ? ||'%'";
		sql += " or (region = '000' and stationQr like '%' || ? ||'%' )) ";
		sql += "order by region, stationName ";

		String[] sqlArgs = {searchKeyword, searchKeyword, searchKeyword};

		Logger.info(TAG, "selectStationList called. : " + searchKeyword);
		Logger.info(TAG, "SQL " + sql);
		try {
			
			c = database.rawQuery(sql, sqlArgs);   
	
			int numData = c.getCount();
	
			for(int i=0; i<numData; i++) {  //테이블의 행을 다 검색합니다.
				
				c.moveToNext();
				
				String region = c.getString(0);
				String stationId = c.getString(1);
				String stationIdSub = c.getString(2);
				String stationQr = c.getString(3);
				String stationName = c.getString(4);
				String stationArea = c.getString(5);
				String stationType = c.getString(6);
				String stationTemp = c.getString(7);
	
				inew = new BusInfo(i, region, stationId, stationIdSub, stationQr, 
	            					stationName, stationArea, stationType, 0.0, 0.0, 0.0, 0.0, 
	            					0.0, 0.0, stationTemp,
	            					null, null, null);	
				arrayList.add(inew);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			c.close();
		}	
		return arrayList;	 
	}

	//정류장명 매칭 검색
	public ArrayList<BusInfo> selectStationNameList(String searchKeyword) throws InterruptedException, java.net.UnknownHostException {
		
		// Name-only substring search, limited to active stations that have a stationQr and ordered
		// by region and then stationName.
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String sql = "select ";
		sql += " ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ";
		sql += "ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') ";
		sql += " from " + stationTableName + " where UseYn = 'Y' ";
		sql += " and stationName like '%'|| ? ||'%' ";
		sql += " and stationQr is not null ";
		sql += " order by region, stationName ";
		
		String[] sqlArgs = {searchKeyword};
		
		Logger.info(TAG, "selectStationNameList called. : " + searchKeyword);
		Logger.info(TAG, "SQL " + sql);
		try {
	
			c = database.rawQuery(sql, sqlArgs);   
	
			int numData = c.getCount();
	
			for(int i=0; i<numData; i++) {  //테이블의 행을 다 검색합니다.
				
				c.moveToNext();
				
				String region = c.getString(0);
				String stationId = c.getString(1);
				String stationIdSub = c.getString(2);
				String stationQr = c.getString(3);
				String stationName = c.getString(4);
				String stationArea = c.getString(5);
				String stationType = c.getString(6);
				String stationTemp = c.getString(7);
	
				inew = new BusInfo(i, region, stationId, stationIdSub, stationQr, 
									stationName, stationArea, stationType, 0.0, 0.0, 0.0, 0.0, 
									0.0, 0.0, stationTemp,
									null, null, null);	
				arrayList.add(inew);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			c.close();
		}	
		return arrayList;	 
	}

	// 내 주변 정류장 조회
	public ArrayList<BusInfo> selectMyAround(double sLatX, double sLongY) throws InterruptedException, java.net.UnknownHostException {

		// Finds active stations with a stationQr around the given point in three passes: a SQL
		// bounding box, an exact circle test through GeoUtils, and a sort by the distance measured
		// with Location.distanceTo. The setLatitude and setLongitude calls show that sLatX is
		// latitude and sLongY is longitude.
		Logger.info(TAG, " selectMyAround called sLatX " + sLatX + " : sLongY " + sLongY );
		Cursor c = null; 
		Location lat = new Location("centerLocation");
		lat.setLatitude(sLatX);
		lat.setLongitude(sLongY);
		// Reused for every row; its coordinates are overwritten before each distanceTo call.
		Location latMin = new Location("targetLocation");
		SharedPreferences pref = context.getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		
		// Reads the radius saved under RADIUS in the "pref" file, or 500 when it has never been
		// written.
		int selectedRadius = pref.getInt("RADIUS", 500);
		Logger.info(TAG, "DbInfo.java | selectMyAround (line 992) | = " + selectedRadius);
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		// PointF holds floats, so x carries latitude and y longitude at float precision for the
		// GeoUtils calls.
		PointF centerMyPosition = new PointF((float) sLatX, (float) sLongY);
		
		// 반경계산 10% 버퍼
		double dDistance = 1.1 * selectedRadius;
		
		// The box is built on 1.1 times the radius, for example 550 for a radius of 500, so that
		// stations near the box edges are not cut before the exact circle test, which uses the
		// plain radius. Bearings 0, 90, 180 and 270 give the four points whose x and y the SQL
		// uses as latitude and longitude bounds.
		PointF v1 = GeoUtils.calculateDerivedPosition(centerMyPosition,
				dDistance, 0.0);
		PointF v2 = GeoUtils.calculateDerivedPosition(centerMyPosition,
				dDistance, 90.0);
		PointF v3 = GeoUtils.calculateDerivedPosition(centerMyPosition,
				dDistance, 180.0);
		PointF v4 = GeoUtils.calculateDerivedPosition(centerMyPosition,
				dDistance, 270.0);
		
		
		
		String sql = "select ";
		sql += "ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ";
		sql += "ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(stationTemp,''), ";
		sql += "ifnull(latX,0), ifnull(longY,0) ";
		sql += " from " + this.stationTableName + " where useYn = 'Y' ";
		sql += " and stationQr is not null ";
		// The bounds are inlined as numbers rather than bound as parameters. latX must lie
		// strictly between v3.x and v1.x and longY strictly between v4.y and v2.y, and stations
		// with NULL coordinates drop out here because any comparison with NULL is not true.
		sql += " and  latX  > " +  String.valueOf(v3.x) + " and  latX  < " +  String.valueOf(v1.x) + " and  longY  < " +  String.valueOf(v2.y) + " and  longY  > " +  String.valueOf(v4.y) +" ";

		try {
			Logger.info(TAG, sql);
		
			c = database.rawQuery(sql, null);
		
			int numData = c.getCount();
		
			for (int i = 0; i < numData; i++) {  //테이블의 행을 다 검색합니다.
				c.moveToNext();
				
				String region = c.getString(0);
				String stationId = c.getString(1);
				String stationIdSub = c.getString(2);
				String stationQr = c.getString(3);
				String stationName = c.getString(4);
				String stationArea = c.getString(5);
				String stationType = c.getString(6);
				String stationTemp = c.getString(7);
				double latX = c.getDouble(8);
				double longY = c.getDouble(9);
				
				latMin.setLatitude(latX);
				latMin.setLongitude(longY);
				// distanceTo returns the distance in metres as a float, and it becomes the station
				// distance that the final sort uses.
				float distance = lat.distanceTo(latMin);
				// This eleven-argument constructor carries coordinates and distance, unlike the
				// constructors used by the list queries above.
				BusInfo inew = new BusInfo(region, stationId, stationIdSub, stationQr, 
												stationName, stationArea, stationType, latX, longY, stationTemp, 
												distance);
				arrayList.add(inew); 
			}
		
		
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			c.close();
		}
		
		Logger.info(TAG, "DbInfo.java | selectMyAround (line 1059) 조회된 정류장수 | = " + arrayList.size());		
		
		// 원 내부 판별
		for (int i = arrayList.size() - 1 ; i >= 0 ; i--) {
			try {
				BusInfo busStationInfo = arrayList.get(i);
				double latX = busStationInfo.getLatX();
				double longY = busStationInfo.getLongY();
				
				PointF targetPoint = new PointF((float) latX, (float) longY);
				
				// Keeps a station only if GeoUtils places it within selectedRadius of the centre.
				// With a radius of 500, a station 520 away passes the 550 box but is dropped here.
				if (!GeoUtils.pointIsInCircle(centerMyPosition, targetPoint, (double) selectedRadius)) {
					arrayList.remove(i);
				}
			} catch (Exception e)  {
				e.printStackTrace();
				// A station whose check throws is dropped, so one bad entry does not fail the
				// whole search.
				arrayList.remove(i);
			}
		}
		
		Logger.info(TAG, "DbInfo.java | selectMyAround (line 1075) 범위안의 정류장수 | = " + arrayList.size());
		// 거리순 소트
		Collections.sort(arrayList, distanceComparator);
		
		// The list comes back nearest first; Collections.sort is stable, so stations at equal
		// distances keep their cursor order.
		return arrayList;
	}
	
	/**
	 * Uses the same query and sub handling as getRouteInfo, but builds every matching row and lets
	 * each overwrite the last. The result is therefore the final row the cursor yields, with its
	 * row index as the position argument, and no match leaves the default BusInfo. The rethrow in
	 * the catch compiles without a throws clause because the try block throws only unchecked
	 * exceptions.
	 */
	public BusInfo getRouteIdPk(String region, String routeId, String routeIdSub) {
		
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String[] sqlArgs;

		String sql = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from ";
		sql += routeTableName + " where region = ? and routeId = ? and useYn = 'Y' ";

		if(!TextUtils.isEmpty(routeIdSub)) {
			sql += " and routeIdSub = ?";
			sqlArgs = new String[] {region, routeId, routeIdSub};
		} else {
			sqlArgs = new String[] {region, routeId};
		}

		Logger.info(TAG, "getRouteIdPk called. " + region + ":" + routeId + ":" + routeIdSub + ":");

		try {			
			c = database.rawQuery(sql, sqlArgs);
			
			int recordCount = c.getCount();
			Logger.info(TAG, "recordCount " + recordCount);
			
				for (int i = 0; i < recordCount ; i++) {
					 c.moveToNext(); 
					 String region1 = c.getString(0);
					 String routeType1 = c.getString(1);	
					 String routeId1 = c.getString(2);				     
					 String routeIdSub1 = c.getString(3);
					 String routeNumber1 = c.getString(4);		
					 String routeNumberSub1 = c.getString(5);	
					 String routeClass1 = c.getString(6);	
					 String routeDirection1 = c.getString(7);	
					 String routeArea1 = c.getString(8);	
					 String distance1 = c.getString(9);	
					 String drivingCount1 = c.getString(10);	
					 String weekInterval1 = c.getString(11);	
					 String saturInterval1 = c.getString(12);	
					 String holiInterval1 = c.getString(13);	
					 String startStationId1 = c.getString(14);	
					 String startStation1 = c.getString(15);	
					 String lastStationId1 = c.getString(16);	
					 String lastStation1 = c.getString(17);	
					 String turnStationId1 = c.getString(18);	
					 String turnStation1 = c.getString(19);	
					 String weekStartTime1 = c.getString(20);	
					 String weekLastTime1 = c.getString(21);	
					 String saturStartTime1 = c.getString(22);	
					 String saturLastTime1 = c.getString(23);	
					 String holiStartTime1 = c.getString(24);	
					 String holiLastTime1 = c.getString(25);	
					 String company1 = c.getString(26);	
					 String tel1 = c.getString(27);	
					 String fax1 = c.getString(28);	
					 String routeTemp1 = c.getString(29);			 
					
					 inew = new BusInfo(i, region1, routeType1, routeId1, routeIdSub1, 
					 			routeNumber1, routeNumberSub1, routeClass1, routeDirection1, routeArea1,  
					 			distance1, drivingCount1, weekInterval1, saturInterval1, holiInterval1, 
					 			startStationId1, startStation1, lastStationId1, lastStation1, turnStationId1, 
					 			turnStation1, weekStartTime1, weekLastTime1, saturStartTime1, saturLastTime1, 
					 			holiStartTime1, holiLastTime1, company1, tel1, fax1, routeTemp1,
					 			null, null, null);

			}

	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   } finally {
		  c.close();
	   }

       return inew;
	}
	
	/**
	 * Going by the binding order, Sregion fills the region column, region fills routeNumber, and
	 * sRouteNumberSub fills routeNumberSub, which is added only when non-empty. As in
	 * getRouteIdPk, the last matching row wins and no match returns a default BusInfo.
	 */
	public BusInfo getRouteNumberPk(String Sregion, String region, String sRouteNumberSub) {
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String[] sqlArgs;

		String sql = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from ";
		sql += routeTableName + " where region = ? and routeNumber = ? and useYn = 'Y' ";

		if(!TextUtils.isEmpty(sRouteNumberSub)) {
			sql += " and routeNumberSub = ?";
			sqlArgs = new String[] {Sregion, region, sRouteNumberSub};
		} else {
			sqlArgs = new String[] {Sregion, region};
		}
		
		try {			
			c = database.rawQuery(sql, sqlArgs);
			int recordCount = c.getCount();
			for (int i = 0; i < recordCount ; i++) {
					 c.moveToNext(); 
					 String region1 = c.getString(0);
					 String routeType1 = c.getString(1);	
					 String routeId1 = c.getString(2);				     
					 String routeIdSub1 = c.getString(3);
					 String routeNumber1 = c.getString(4);		
					 String routeNumberSub1 = c.getString(5);	
					 String routeClass1 = c.getString(6);	
					 String routeDirection1 = c.getString(7);	
					 String routeArea1 = c.getString(8);	
					 String distance1 = c.getString(9);	
					 String drivingCount1 = c.getString(10);	
					 String weekInterval1 = c.getString(11);	
					 String saturInterval1 = c.getString(12);	
					 String holiInterval1 = c.getString(13);	
					 String startStationId1 = c.getString(14);	
					 String startStation1 = c.getString(15);	
					 String lastStationId1 = c.getString(16);	
					 String lastStation1 = c.getString(17);	
					 String turnStationId1 = c.getString(18);	
					 String turnStation1 = c.getString(19);	
					 String weekStartTime1 = c.getString(20);	
					 String weekLastTime1 = c.getString(21);	
					 String saturStartTime1 = c.getString(22);	
					 String saturLastTime1 = c.getString(23);	
					 String holiStartTime1 = c.getString(24);	
					 String holiLastTime1 = c.getString(25);	
					 String company1 = c.getString(26);	
					 String tel1 = c.getString(27);	
					 String fax1 = c.getString(28);	
					 String routeTemp1 = c.getString(29);			 
					
					 inew = new BusInfo(i, region1, routeType1, routeId1, routeIdSub1, 
					 			routeNumber1, routeNumberSub1, routeClass1, routeDirection1, routeArea1,  
					 			distance1, drivingCount1, weekInterval1, saturInterval1, holiInterval1, 
					 			startStationId1, startStation1, lastStationId1, lastStation1, turnStationId1, 
					 			turnStation1, weekStartTime1, weekLastTime1, saturStartTime1, saturLastTime1, 
					 			holiStartTime1, holiLastTime1, company1, tel1, fax1, routeTemp1,
					 			null, null, null);
			}

	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   } finally {
		  c.close();
	   }

       return inew;
	}

	/**
	 * Returns the first active station matching region and stationId, plus stationIdSub when it is
	 * non-empty. With ifnull(latX,0) and ifnull(longY,0), a station without coordinates reads as
	 * 0.0, 0.0. No match returns a BusInfo of empty strings with zero coordinates and distance
	 * rather than null, so callers must test fields, not the reference.
	 */
	public BusInfo getStationIdPk(String region, String stationId, String stationIdSub) {
		
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String[] sqlArgs;

		String sql = "select ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') from ";
		sql += stationTableName + " where region = ? and stationId = ? and useYn = 'Y' ";

		if(!TextUtils.isEmpty(stationIdSub)) {
			sql += " and stationIdSub = ?";
			sqlArgs = new String[] {region, stationId, stationIdSub};
		} else {
			sqlArgs = new String[] {region, stationId};
		}
		
		try {
			c = database.rawQuery(sql, sqlArgs);
			int recordCount = c.getCount();
			if (recordCount > 0) {
				c.moveToNext();  
				 String region1 = c.getString(0);
				 String stationId1 = c.getString(1);
				 String stationIdSub1 = c.getString(2);
				 String stationQr1 = c.getString(3);
				 String stationName1 = c.getString(4);
				 String stationArea1 = c.getString(5);
				 String stationType1 = c.getString(6);
				 
				 // Indices 7 and 8 are the coordinate columns, and stationTemp moves to index 9 in
				 // this column list, unlike the list queries where it sits at 7.
				 double latX1 = c.getDouble(7);
				 double longY1 = c.getDouble(8);
				 String stationTemp1 = c.getString(9);	
				 
				 inew = new BusInfo(region1, stationId1, stationIdSub1, stationQr1, 
			            					stationName1, stationArea1, stationType1, latX1, longY1, stationTemp1, 0);	
			} else {
				 inew = new BusInfo("", "", "", "", "", "", "", 0, 0, "", 0);	
			}
	
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   } finally {
		  c.close();
	   }
	
       return inew;
	}

	/**
	 * Exact stationQr match within one region, reading the first row only; unlike the prefix
	 * search in selectStationQrList, "12" does not match "123". The empty-result fallback is the
	 * same as in getStationIdPk.
	 */
	public BusInfo getStationQrPk(String region, String stationQr) {
		
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String[] sqlArgs;

		String sql = "select ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') from ";
		sql += stationTableName + " where region = ? and stationQr = ? and useYn = 'Y' ";

		sqlArgs = new String[] {region, stationQr};

		try {
			c = database.rawQuery(sql, sqlArgs);
			int recordCount = c.getCount();
			if (recordCount > 0) {
					 c.moveToNext();  
					 String region1 = c.getString(0);
					 String stationId1 = c.getString(1);
					 String stationIdSub1 = c.getString(2);
					 String stationQr1 = c.getString(3);
					 String stationName1 = c.getString(4);
					 String stationArea1 = c.getString(5);
					 String stationType1 = c.getString(6);
					 
					 double latX1 = c.getDouble(7);
					 double longY1 = c.getDouble(8);
					 String stationTemp1 = c.getString(9);	
					 
					 inew = new BusInfo(region1, stationId1, stationIdSub1, stationQr1, 
				            					stationName1, stationArea1, stationType1, latX1, longY1, stationTemp1, 0);	
			}	else {
				 inew = new BusInfo("", "", "", "", "", "", "", 0, 0, "", 0);	
			}
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   } finally {
		  c.close();
	   }
	
       return inew;
	}
	
	/**
	 * Uses the same filter as getStationIdPk but returns every matching row as a list, each with
	 * distance 0, or an empty list when none match.
	 */
	public ArrayList<BusInfo> getStationLocationStationId(String sRegion, String stationId, String stationIdSub) throws InterruptedException, java.net.UnknownHostException {
		
		Logger.info(TAG, "getStationLocationStationId  called. " + stationId + " : " + stationIdSub + " : sRegion." + sRegion);
		
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String[] sqlArgs;

		String sql = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') ";
		sql += " from " + this.stationTableName + " where region = ? " +
				" and stationId = ? " +
				" and useYn = 'Y' ";
		
		// The statement is logged before the optional stationIdSub clause is appended, so the
		// logged SQL can lack that condition.
		Logger.info(TAG, "SQLSQLSQL " + sql);
		
		if(!TextUtils.isEmpty(stationIdSub)) {
			sql += " and stationIdSub = ?";
			sqlArgs = new String[] {sRegion, stationId, stationIdSub};
		} else {
			sqlArgs = new String[] {sRegion, stationId};
		}
		   
		try {
			c = database.rawQuery(sql, sqlArgs);
			int numdata = c.getCount();
			for(int i=0;i<numdata;i++){
					c.moveToNext();  
					 String region1 = c.getString(0);
					 String stationId1 = c.getString(1);
					 String stationIdSub1 = c.getString(2);
					 String stationQr1 = c.getString(3);
					 String stationName1 = c.getString(4);
					 String stationArea1 = c.getString(5);
					 String stationType1 = c.getString(6);
					 
					 double latX1 = c.getDouble(7);
					 double longY1 = c.getDouble(8);
					 String stationTemp1 = c.getString(9);	
					 
					 inew = new BusInfo(region1, stationId1, stationIdSub1, stationQr1, 
				            					stationName1, stationArea1, stationType1, latX1, longY1, stationTemp1, 0);	
					arrayList.add(inew);		
			}
	
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   } finally {
		  c.close();
	   }
	
       return arrayList;
	}

	/**
	 * Returns every active station with exactly this region and stationQr, in cursor order and
	 * each with distance 0; an empty list means no match.
	 */
	public ArrayList<BusInfo> getStationLocationStationQr(String sRegion, String sStationQr) {
		
		Logger.info(TAG, "\n getStationLocationStationQr  called. " + sStationQr + " >>>> sRegion." + sRegion);
		
		ArrayList<BusInfo> arrayList = new ArrayList<BusInfo>();
		BusInfo inew = new BusInfo();
		Cursor c = null;
		String[] sqlArgs;

		String sql = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') ";
		sql += " from " + this.stationTableName + " where region = ? " +
				" and stationQr = ? " +
				" and useYn = 'Y' ";
		
		Logger.info(TAG, "SQLSQLSQL " + sql);
		
		sqlArgs = new String[] {sRegion, sStationQr};
		   
		try {
			c = database.rawQuery(sql, sqlArgs);
			int numdata = c.getCount();
			for(int i=0;i<numdata;i++){
					c.moveToNext();  
					 String region1 = c.getString(0);
					 String stationId1 = c.getString(1);
					 String stationIdSub1 = c.getString(2);
					 String stationQr1 = c.getString(3);
					 String stationName1 = c.getString(4);
					 String stationArea1 = c.getString(5);
					 String stationType1 = c.getString(6);
					 
					 double latX1 = c.getDouble(7);
					 double longY1 = c.getDouble(8);
					 String stationTemp1 = c.getString(9);	
					 
					 inew = new BusInfo(region1, stationId1, stationIdSub1, stationQr1, 
				            					stationName1, stationArea1, stationType1, latX1, longY1, stationTemp1, 0);	
					arrayList.add(inew);		
			}
	
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   } finally {
		  c.close();
	   }

       return arrayList;
	}
	
	// 쿼리(관리자 모드)
	public void queryExcute(String sql) {
		// Runs the given text as one statement through execSQL, with no parameters and no result.
		// Errors are logged and swallowed, so the caller cannot tell whether the statement took
		// effect; execSQL returns no rows, so it suits statements such as UPDATE or INSERT rather
		// than SELECT.
		Logger.info(TAG, " \n관리자 DbInfo query 실행\n" + sql + " \n ");
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			Logger.info(TAG, " \n관리자 DbInfo query 실행 오류발생\n ");
			e.printStackTrace();
		}

	} 
	
	/**
	 * A non-static inner class so it can read the outer instance's file name, version and SQL
	 * strings; dbOpen creates one for each open.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, dbName, null, dbVersion);
		}
	
		/**
		 * Runs only when the database file is first created. Tables are made before the indices
		 * that need them, and the warning row right after its table. One try covers all the steps,
		 * so a failure skips the rest and is only printed; onCreate then returns normally and the
		 * helper records the version, so it is not retried on the next open.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.info(TAG, "creating table ");
	
			try {
                db.execSQL(createRouteTableSql);
                db.execSQL(createStationTableSql);
                
                db.execSQL(createWarningTableSql);
                db.execSQL(insertWarningSql);
                
                db.execSQL(createRouteIndex01Sql);
                db.execSQL(createRouteIndex02Sql);
                db.execSQL(createStationIndex01Sql);
                db.execSQL(createStationIndex02Sql);
               
	
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		
		/**
		 * Called on every open, after any create or upgrade; it only logs.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			Logger.info(TAG, "dbInfo opened database [" + dbName + "].");
		}

		/**
		 * Called when dbVersion is higher than the version stored in the file; it only logs, so
		 * the schema and data are left as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info(TAG, "dbInfo Upgrading database from version " + oldVersion + " to "
                        + newVersion + ".");
		}
	}

}
