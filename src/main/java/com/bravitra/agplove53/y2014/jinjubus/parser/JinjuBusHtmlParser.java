/*
 * Fetches live route, arrival, map and timetable data for the "011" region from the bus
 * information service over HTTP and turns each JSON response into a list of BusInfo objects. Each
 * public method builds a form parameter and calls the inherited getOkHttpClient. It passes the
 * reply through a Jericho Source, then reads it back as JSON, making at most two attempts with a
 * 500 ms pause between them. It then maps rows to BusInfo fields. When MainActivity.isInfoOpen is
 * set, the route, station and map methods also fill extra fields from MainActivity.dbInfoHelper,
 * so they depend on that static state being ready.
 */
package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;

import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a log tag, and calls the static getOkHttpClient inherited from
 * HtmlFetcher without qualification.
 */
public class JinjuBusHtmlParser extends HtmlFetcher {
	
	/**
	 * Log tag passed to every Logger.info call in this class; it is public and not final, so any
	 * caller can change it.
	 */
	public static String TAG = "OtherHTMLParser011";

	/**
	 * Returns the route's stops in server order, each tagged up or down, with the vehicle number
	 * and low-floor type of any bus the server reports at that stop.
	 */
	public static ArrayList<BusInfo> jinjuRouteRealHomepage(String routeId) throws ErrorException, JSONException {
		// Only the route id is sent, e.g. routeId "123" gives the body "brt_id=123".
		String param = "brt_id=" + routeId;
		
		ArrayList<BusInfo> _buses = new ArrayList<>();
		ArrayList<BusInfo> _buses2 = new ArrayList<>();

		try {

			// Starts as null, but the retry loop exits only after an attempt has assigned both
			// arrays, so the loops below never see null.
			JSONArray joArr = null;
			JSONArray joArr2 = new JSONArray();
			int iCnt = 1; boolean isError = false;
			
			// Retry trace: iCnt starts at 1; a first failure raises it to 2 and sleeps 500 ms; a
			// second failure finds iCnt >= 2 and throws, so there are at most two requests.
			do {
				// "rows" 또는 "location"이 없으면 실패로 보고 재시도
				try {
					// An attempt succeeds only if the reply parses as JSON and has both "rows" and
					// "location"; a missing key throws JSONException and counts as a failed
					// attempt.
					String xmlString = getOkHttpClient(5, "http://bis.jinju.go.kr/MainBusRouteListAjax.do", param, null);
					Source source2 = new Source(xmlString);
					source2.fullSequentialParse(); 
					
					// Source.toString() gives back the text it was built from, so the JSON is
					// parsed from the response body.
					JSONObject jObj = new JSONObject(source2.toString());
							
					joArr = jObj.getJSONArray("rows");
					joArr2 = jObj.getJSONArray("location");
					
					isError = false;
				} catch (Exception e) {
					isError = true;

					// After the second failure the caught exception is dropped and
					// ErrorException("1000") is thrown in its place; the outer catch prints and
					// rethrows it.
					if (iCnt >= 2) { throw new ErrorException("1000");	//에러처리
					} else { iCnt++;	SystemClock.sleep(500);	}
				}
				
				Logger.info( TAG, isError + "  iCnt   " + iCnt);
			} while (isError);
			
			// Holds the previous row's brt_direction, so each row can be compared with the one
			// before it.
			String _stationIdTemp = "";
			// Every stop is "up" until the first change of brt_direction; after that it stays
			// "down" for the rest of the list.
			String _starStation_direction = "up";

			// Builds one BusInfo per entry of "rows", in the order the server sent them, so list
			// index i matches row i.
			for (int i = 0; i < joArr.length(); i++) {
				JSONObject routeJSONObject = joArr.getJSONObject(i);
				
				String brn_seqno = routeJSONObject.isNull("brn_seqno") ? "" : routeJSONObject.getString("brn_seqno"); 
				String stop_name = routeJSONObject.isNull("stop_name") ? "" : routeJSONObject.getString("stop_name"); 
				String stop_service_id = routeJSONObject.isNull("stop_service_id") ? "" : routeJSONObject.getString("stop_service_id"); 
				String stop_id = routeJSONObject.isNull("stop_id") ? "" : routeJSONObject.getString("stop_id"); 
				String brt_direction = routeJSONObject.isNull("brt_direction") ? "" : routeJSONObject.getString("brt_direction"); 
			    BusInfo busInfo = new BusInfo();
				// stop_service_id goes into both stationId and stationQr; stationQr is the key
				// that the bus matching and the DB lookup below use.
				busInfo.setStationId(stop_service_id);							// stopId				정류소ID
				busInfo.setStationName(stop_name);								// stationName			정류소명
				busInfo.setStationQr(stop_service_id);							// stationId			정류소ID
				busInfo.setStationOrder(brn_seqno);								// stationOrder			정류소순번
				busInfo.setSectionId("");										// sectionId			
				
				
				
				// Direction trace: brt_direction values A, A, B, B give up, up, down, down, and
				// the stop at index 1 gets turnStationId "true". A later change back to A marks
				// another turn stop but keeps "down".
				if(!(i==0) ) {
					if( !_stationIdTemp.equals(brt_direction) ) {
						// get(i-1) is the previous row's object because each pass adds exactly one
						// element to _buses.
						_buses.get(i-1).setTurnStationId("true");
						_starStation_direction = "down";
					}
				}
				busInfo.setUpDown(_starStation_direction);						// upDown  				상하행구분
				_buses.add(busInfo);

				
				_stationIdTemp = brt_direction;
			}

			
			
			// Builds one BusInfo per reported vehicle in "location". Only stationQr (the last stop
			// passed), vehicle number and low-floor type carry data. The other copied fields are
			// set to "".
			for (int i = 0; i < joArr2.length(); i++) {
				JSONObject localRoutes = joArr2.getJSONObject(i);

				String Bus_NO = localRoutes.isNull("Bus_NO") ? "" : localRoutes.getString("Bus_NO");				//	String	Bus_NO			차량 번호
				String Low_TYPE = localRoutes.isNull("Low_TYPE") ? "" : localRoutes.getString("Low_TYPE");			//	String	Low_TYPE		저상버스여부
				String Stop_ID = localRoutes.isNull("Stop_ID") ? "" : localRoutes.getString("Stop_ID");				//	String	Stop_ID			마지막 경유 정류소
				
				BusInfo _busInfo = new BusInfo();
				_busInfo.setStationId("");											// stopId				정류소ID
				_busInfo.setStationQr(Stop_ID);										// 마지막경유정류소				
				_busInfo.setVehicleNumber1(Bus_NO);									// plateNumber1			차량번호1
				_busInfo.setRouteCategory1(Low_TYPE);								// routeCategory1 		노선종류(저상,일반..)1
				_busInfo.setIsLast1("");									// isLast1 				막차여부1
				_busInfo.setStopFlag1("");											// stopFlag1			경유 정류소 도착여부1
				_busInfo.setArrivalTime1("");										// arrivalTime1			도착예정시간1
				_busInfo.setRemainSeatCnt1("");				// remainSeatCnt1		빈자리 수1
				
				_buses2.add(_busInfo);
				
			}

			// Stops and buses are matched on stationQr, which is stop_service_id on one side and
			// Stop_ID on the other. Null ids become "", and a stop without an id matches no bus.
			// When several buses share a stop, the last one in "location" wins.
			for(BusInfo a : _buses) {
				for(BusInfo b : _buses2) {
					if(!TextUtils.isEmpty(a.getStationQr()) && a.getStationQr().equals(b.getStationQr())){
						// drivingYn is set to "true" only on stops that matched a bus; unmatched
						// stops keep whatever the BusInfo constructor gives them.
						a.setDrivingYn("true");
						a.setVehicleNumber1(b.getVehicleNumber1());
						a.setRouteCategory1(b.getRouteCategory1());
						a.setIsLast1(b.getIsLast1());
						a.setStopFlag1(b.getStopFlag1());
						a.setArrivalTime1(b.getArrivalTime1());
						a.setRemainSeatCnt1(b.getRemainSeatCnt1());
					}
				}				
			}
			

			// Region and route type are set only inside this block, so with isInfoOpen false the
			// returned stops have neither.
			if(MainActivity.isInfoOpen) {
				for (BusInfo busInfo : _buses) {
					busInfo.setRegion("011");			// 행정구역코드				[공통]	지역코드
					busInfo.setRouteType("1");					// 버스종류(시내, 직행 등)	[공통]	노선구분
					
					String _QrCd = busInfo.getStationQr();		// 단축Id값을 정류소Id로 변경
					// Looks up the station by region "011" and its stationQr; the four fields
					// below are copied from the result without a null check, so this relies on the
					// helper returning an object.
					BusInfo _busInfoTemp = MainActivity.dbInfoHelper.getStationQrPk("011", _QrCd);		// DB에 조회요청
					
					busInfo.setStationIdSub(_busInfoTemp.getStationIdSub());					// stationIdSub			정류소ID_sub
					busInfo.setStationArea(_busInfoTemp.getStationArea());						// stationArea        	정류소지역
					busInfo.setStationType(_busInfoTemp.getStationType());						// stationType        	정류소종류
					busInfo.setStationTemp(_busInfoTemp.getStationTemp());						// stationTemp        	정류소예비사용
					
				}
			}
		} catch (Exception e) {
			// Prints and rethrows unchanged; Java's precise rethrow lets this compile against the
			// narrower throws clause, because the try body throws only ErrorException,
			// JSONException or unchecked exceptions.
			e.printStackTrace();
			throw e;
		}

		return _buses;
	}
	
	/**
	 * Returns every arrival the server lists for one stop, one BusInfo per approaching bus, in
	 * server order.
	 */
	public static ArrayList<BusInfo> jinjuStationRealHomepage(String stationId) throws ErrorException, JSONException, InterruptedException {
		String param = "stop_id=" + stationId;
		
		ArrayList<BusInfo> _buses = new ArrayList<>();

		try {

			JSONArray joArr = new JSONArray();
			int iCnt = 1; boolean isError = false;
			do {
				try {
					// Uses the arrival endpoint with "stop_id=" plus the stop id; the retry rules
					// match the route method, but each failure's stack trace is printed first.
					String xmlString = getOkHttpClient(5, "http://bis.jinju.go.kr/MainBusArrivalListAjax.do", param, null);
					Source source2 = new Source(xmlString);
					source2.fullSequentialParse(); 

					JSONObject jObj = new JSONObject(source2.toString());
					// Any missing level on this path throws and counts as a failed attempt. A
					// missing "list" under the last level does not, because the inner catch
					// absorbs it.
					JSONObject jObj2 = jObj.getJSONObject("AllBusArrivalInfoResult").getJSONObject("AllBusArrivalInfo").getJSONObject("MsgBody").getJSONObject("BUSINFO").getJSONObject("CurrentAllBusArrivalInfo");
					try {
						// If "list" is absent, joArr stays the empty array from its declaration,
						// so the method returns an empty list without error.
						joArr = jObj2.getJSONArray("list");
					} catch (Exception e2) {

					}
					isError = false;
				} catch (Exception e) {
					e.printStackTrace();
					isError = true;

					if (iCnt >= 2) { throw new ErrorException("1000");	//에러처리
					} else { iCnt++;	SystemClock.sleep(500);	}
				}
				Logger.info( TAG, isError + "  iCnt   " + iCnt);
			} while (isError);

			// Each list entry is logged in full before mapping; null JSON values become "".
			for (int i = 0; i < joArr.length(); i++) {
				JSONObject localRoutes = joArr.getJSONObject(i);
				Logger.info( TAG, localRoutes.toString());
				
				String seq = localRoutes.isNull("seq") ? "" : localRoutes.getString("seq");
				String busNo = localRoutes.isNull("busNo") ? "" : localRoutes.getString("busNo");
				String lineNo = localRoutes.isNull("lineNo") ? "" : localRoutes.getString("lineNo");
				String busType = localRoutes.isNull("busType") ? "" : localRoutes.getString("busType");
				String lowType = localRoutes.isNull("lowType") ? "" : localRoutes.getString("lowType");
				String status = localRoutes.isNull("status") ? "" : localRoutes.getString("status");
				String stopId = localRoutes.isNull("stopId") ? "" : localRoutes.getString("stopId");
				String stopName = localRoutes.isNull("stopName") ? "" : localRoutes.getString("stopName");
				String routeId = localRoutes.isNull("routeId") ? "" : localRoutes.getString("routeId");
				String remainStopCnt = localRoutes.isNull("remainStopCnt") ? "" : localRoutes.getString("remainStopCnt");
				String remainTime = localRoutes.isNull("remainTime") ? "" : localRoutes.getString("remainTime");
				String emergencyCd = localRoutes.isNull("emergencyCd") ? "" : localRoutes.getString("emergencyCd");
				String stopRemark = localRoutes.isNull("stopRemark") ? "" : localRoutes.getString("stopRemark");
				String first_stop_name = localRoutes.isNull("first_stop_name") ? "" : localRoutes.getString("first_stop_name");
				String last_stop_name = localRoutes.isNull("last_stop_name") ? "" : localRoutes.getString("last_stop_name");
		

			    BusInfo busInfo = new BusInfo();
				busInfo.setRouteId(routeId);				// routeId						[공통]	노선ID(JSON)
				busInfo.setRouteIdSub("");					// routeIdSub					[공통]	노선ID_sub
				busInfo.setRouteNumber(lineNo);		 		// routeNumber					[공통]	노선번호(JSON)
				busInfo.setRouteNumberSub("");				// routeNumberSub				[공통]	노선번호_sub
				busInfo.setRouteClass("");					// routeClass()					[공통]	노선종류
				busInfo.setRouteDirection("");				// routeDirection				노선방면명
				busInfo.setRouteType("");					// routeType					[공통]	버스종류(시내, 직행좌석 등)
				busInfo.setRouteCategory1(lowType);			// routeCategory1				노선종류(저상,일반..)1(JSON)
				busInfo.setRouteCategory2("");				// routeCategory2 				노선종류(저상,일반..)2
				busInfo.setIsLast1("");				// isLast1 						막차여부1
				busInfo.setIsLast2("");				// isLast2 						막차여부2
				busInfo.setStopFlag1("");					// stopFlag1					경유 정류소 도착여부1
				busInfo.setStopFlag2("");					// stopFlag2					경유 정류소 도착여부2
				busInfo.setStationName1(stopName);			// stationName1					정류소명1(JSON)
				busInfo.setStationName2("");				// stationName2					정류소명2
				// remainTime goes into arrivalTime1 and remainStopCnt into currentPosition1; both
				// are kept as the server's strings with no unit conversion.
				busInfo.setArrivalTime1(remainTime);		// arrivalTime1					도착예정시간1(JSON)
				busInfo.setCurrentPosition1(remainStopCnt);	// currentPosition1				현재정류장
				busInfo.setArrivalTime2("");				// arrivalTime2					도착예정시간2
				busInfo.setCurrentPosition2("");			// currentPosition2				현재정류장
				busInfo.setRemainSeatCnt1("");				// remainSeatCnt1				빈자리 수1
				busInfo.setRemainSeatCnt2("");				// remainSeatCnt2				빈자리 수2
				busInfo.setRouteTemp("");					// routeTemp					노선예비사용
				busInfo.setRouteDestName(stopRemark);		// routeDestName				방면명
				busInfo.setStartStation(first_stop_name);	// startStation					기점
				busInfo.setLastStation(last_stop_name);		// lastStation					종점
				// busNo fills both vehicleId1 and vehicleNumber1.
				busInfo.setVehicleId1(busNo);				// vehicleId1					차량ID1
				busInfo.setVehicleId2("");					// vehicleId2					차량ID2
				busInfo.setVehicleNumber1(busNo);			// vehicleNumber1				차량번호1(JSON)
				busInfo.setVehicleNumber2("");				// vehicleNumber2				차량번호2
				busInfo.setStationOrder("");				// stationOrder					정류소 순번

				_buses.add(busInfo);
			}

			// Enriches each arrival with route data from the DB, looked up by region "011", route
			// id and routeIdSub.
			if(MainActivity.isInfoOpen) {
				for (BusInfo busInfo : _buses) {
					String routeId = busInfo.getRouteId();								// 단축Id값을 노선Id로 변경
					// routeIdSub is always "" at this point, because the mapping loop set it so
					// for every entry.
					String routeIdSub = busInfo.getRouteIdSub();						// 단축Id값을 노선Id로 변경
					
					BusInfo _busInfoTemp = MainActivity.dbInfoHelper.getRouteIdPk("011", routeId, routeIdSub);		// DB에 조회요청
					
					busInfo.setRegion("011");																			// 행정구역코드			[공통]	지역코드
					// This "1" is always overwritten below by the DB routeType, or by "1" again if
					// that is empty.
					busInfo.setRouteType("1");																					// 버스종류				[공통]	노선구분
					
					busInfo.setRouteClass(TextUtils.isEmpty(_busInfoTemp.getRouteClass()) ? "" : _busInfoTemp.getRouteClass());			// routeClass()			[공통]	노선종류
					// An empty DB value becomes "0" for weekInterval but "" for routeClass and
					// routeArea.
					busInfo.setWeekInterval(TextUtils.isEmpty(_busInfoTemp.getWeekInterval()) ? "0" : _busInfoTemp.getWeekInterval());					// weekInterval			[공통]	주중평균배차시간
					busInfo.setRouteArea(TextUtils.isEmpty(_busInfoTemp.getRouteArea()) ? "" : _busInfoTemp.getRouteArea());					// routeArea			[공통]	운행지역
					// Start and last station names from the JSON win; the DB only fills them when
					// the server sent none.
					if (TextUtils.isEmpty(busInfo.getStartStation())) {
						busInfo.setStartStation(TextUtils.isEmpty(_busInfoTemp.getStartStation()) ? "" : _busInfoTemp.getStartStation());			// startStation			[공통]	기점
					}
					if (TextUtils.isEmpty(busInfo.getLastStation())) {
						busInfo.setLastStation(TextUtils.isEmpty(_busInfoTemp.getLastStation()) ? "" : _busInfoTemp.getLastStation());			// lastStation			[공통]	종점
					}
					busInfo.setRouteType(TextUtils.isEmpty(_busInfoTemp.getRouteType()) ? "1" : _busInfoTemp.getRouteType());		// routeType			[공통]	버스종류				

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return _buses;
	}
	
	/**
	 * Same request and mapping as jinjuStationRealHomepage, but keeps only arrivals whose routeId
	 * equals the given routeId.
	 */
	public static ArrayList<BusInfo> jinjuStationRealOnlyHomepage(String stationId, String routeId) throws ErrorException, JSONException, InterruptedException {
		// The route id is not sent to the server; the reply covers every route at the stop and the
		// filtering happens locally.
		String param = "stop_id=" + stationId;
		
		ArrayList<BusInfo> _buses = new ArrayList<>();

		try {

			JSONArray joArr = new JSONArray();
			int iCnt = 1; boolean isError = false;
			do {
				try {
					String xmlString = getOkHttpClient(5, "http://bis.jinju.go.kr/MainBusArrivalListAjax.do", param, null);
					Source source2 = new Source(xmlString);
					source2.fullSequentialParse();
					
					JSONObject jObj = new JSONObject(source2.toString());
					JSONObject jObj2 = jObj.getJSONObject("AllBusArrivalInfoResult").getJSONObject("AllBusArrivalInfo").getJSONObject("MsgBody").getJSONObject("BUSINFO").getJSONObject("CurrentAllBusArrivalInfo");
					try {
						joArr = jObj2.getJSONArray("list");
					} catch (Exception e2) {}
					isError = false;
				} catch (Exception e) {
					e.printStackTrace();
					isError = true;
					
					if (iCnt >= 2) {
						throw new ErrorException("1000");	//에러처리
					} else {
						iCnt++;
						SystemClock.sleep(500);
					}
				}
				Logger.info( TAG, isError + "  iCnt   " + iCnt);
			} while (isError);
			
			for (int i = 0; i < joArr.length(); i++) {
				JSONObject localRoutes = joArr.getJSONObject(i);
				Logger.info( TAG, localRoutes.toString());
				
				String seq = localRoutes.isNull("seq") ? "" : localRoutes.getString("seq");
				String busNo = localRoutes.isNull("busNo") ? "" : localRoutes.getString("busNo");
				String lineNo = localRoutes.isNull("lineNo") ? "" : localRoutes.getString("lineNo");
				String busType = localRoutes.isNull("busType") ? "" : localRoutes.getString("busType");
				String lowType = localRoutes.isNull("lowType") ? "" : localRoutes.getString("lowType");
				String status = localRoutes.isNull("status") ? "" : localRoutes.getString("status");
				String stopId = localRoutes.isNull("stopId") ? "" : localRoutes.getString("stopId");
				String stopName = localRoutes.isNull("stopName") ? "" : localRoutes.getString("stopName");
				String routeId2 = localRoutes.isNull("routeId") ? "" : localRoutes.getString("routeId");
				String remainStopCnt = localRoutes.isNull("remainStopCnt") ? "" : localRoutes.getString("remainStopCnt");
				String remainTime = localRoutes.isNull("remainTime") ? "" : localRoutes.getString("remainTime");
				String emergencyCd = localRoutes.isNull("emergencyCd") ? "" : localRoutes.getString("emergencyCd");
				String stopRemark = localRoutes.isNull("stopRemark") ? "" : localRoutes.getString("stopRemark");
				String first_stop_name = localRoutes.isNull("first_stop_name") ? "" : localRoutes.getString("first_stop_name");
				String last_stop_name = localRoutes.isNull("last_stop_name") ? "" : localRoutes.getString("last_stop_name");
				
				
				BusInfo busInfo = new BusInfo();
				busInfo.setRouteId(routeId2);				// routeId						[공통]	노선ID(JSON)
				busInfo.setRouteIdSub("");					// routeIdSub					[공통]	노선ID_sub
				busInfo.setRouteNumber(lineNo);		 		// routeNumber					[공통]	노선번호(JSON)
				busInfo.setRouteNumberSub("");				// routeNumberSub				[공통]	노선번호_sub
				busInfo.setRouteClass("");					// routeClass()					[공통]	노선종류
				busInfo.setRouteDirection("");				// routeDirection				노선방면명
				busInfo.setRouteType("");					// routeType					[공통]	버스종류(시내, 직행좌석 등)
				busInfo.setRouteCategory1(lowType);			// routeCategory1				노선종류(저상,일반..)1(JSON)
				busInfo.setRouteCategory2("");				// routeCategory2 				노선종류(저상,일반..)2
				busInfo.setIsLast1("");				// isLast1 						막차여부1
				busInfo.setIsLast2("");				// isLast2 						막차여부2
				busInfo.setStopFlag1("");					// stopFlag1					경유 정류소 도착여부1
				busInfo.setStopFlag2("");					// stopFlag2					경유 정류소 도착여부2
				busInfo.setStationName1(stopName);			// stationName1					정류소명1(JSON)
				busInfo.setStationName2("");				// stationName2					정류소명2
				busInfo.setArrivalTime1(remainTime);		// arrivalTime1					도착예정시간1(JSON)
				busInfo.setCurrentPosition1(remainStopCnt);	// currentPosition1				현재정류장
				busInfo.setArrivalTime2("");				// arrivalTime2					도착예정시간2
				busInfo.setCurrentPosition2("");			// currentPosition2				현재정류장
				busInfo.setRemainSeatCnt1("");				// remainSeatCnt1				빈자리 수1
				busInfo.setRemainSeatCnt2("");				// remainSeatCnt2				빈자리 수2
				busInfo.setRouteTemp("");					// routeTemp					노선예비사용
				busInfo.setRouteDestName(stopRemark);		// routeDestName				방면명
				busInfo.setStartStation(first_stop_name);	// startStation					기점
				busInfo.setLastStation(last_stop_name);		// lastStation					종점
				busInfo.setStationOrder("");				// stationOrder					정류소 순번
				
				busInfo.setVehicleId1(busNo);				// vehicleId1					차량ID1
				busInfo.setVehicleId2("");					// vehicleId2					차량ID2
				busInfo.setVehicleNumber1(busNo);			// vehicleNumber1				차량번호1(JSON)
				busInfo.setVehicleNumber2("");				// vehicleNumber2				차량번호2
				
				// Exact string match, e.g. routeId "350" keeps entries with routeId "350" and
				// drops "3500". Dropped entries never reach the DB lookup below.
				if(routeId.equals(routeId2)) {
					_buses.add(busInfo);
				}
			}
			
			if(MainActivity.isInfoOpen) {
				for (BusInfo busInfo : _buses) {
					String routeId2 = busInfo.getRouteId();								// 단축Id값을 노선Id로 변경
					String routeIdSub = busInfo.getRouteIdSub();						// 단축Id값을 노선Id로 변경
					
					BusInfo _busInfoTemp = MainActivity.dbInfoHelper.getRouteIdPk("011", routeId2, routeIdSub);		// DB에 조회요청
					
					busInfo.setRegion("011");																			// 행정구역코드			[공통]	지역코드
					busInfo.setRouteType("1");																					// 버스종류				[공통]	노선구분
					
					busInfo.setRouteClass(TextUtils.isEmpty(_busInfoTemp.getRouteClass()) ? "" : _busInfoTemp.getRouteClass());			// routeClass()			[공통]	노선종류
					busInfo.setWeekInterval(TextUtils.isEmpty(_busInfoTemp.getWeekInterval()) ? "0" : _busInfoTemp.getWeekInterval());					// weekInterval			[공통]	주중평균배차시간
					busInfo.setRouteArea(TextUtils.isEmpty(_busInfoTemp.getRouteArea()) ? "" : _busInfoTemp.getRouteArea());					// routeArea			[공통]	운행지역
					if (TextUtils.isEmpty(busInfo.getStartStation())) {
						busInfo.setStartStation(TextUtils.isEmpty(_busInfoTemp.getStartStation()) ? "" : _busInfoTemp.getStartStation());			// startStation			[공통]	기점
					}
					if (TextUtils.isEmpty(busInfo.getLastStation())) {
						busInfo.setLastStation(TextUtils.isEmpty(_busInfoTemp.getLastStation()) ? "" : _busInfoTemp.getLastStation());			// lastStation			[공통]	종점
					}
					busInfo.setRouteType(TextUtils.isEmpty(_busInfoTemp.getRouteType()) ? "1" : _busInfoTemp.getRouteType());		// routeType			[공통]	버스종류				
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return _buses;
	}
	
	/**
	 * Returns the route's stops with coordinates and up/down tags for map display; the direction
	 * and turn-stop logic is the same as in jinjuRouteRealHomepage.
	 */
	public static ArrayList<BusInfo> jinjuGoogleMapViewHomepage(String routeId, String viewType) throws ErrorException, JSONException, InterruptedException  {
		String param = "brt_id=" + routeId;
		ArrayList<BusInfo> _buses = new ArrayList<>();

		try {

			JSONArray joArr = new JSONArray();
			int iCnt = 1; boolean isError = false;
			do {
				try {
					String xmlString = getOkHttpClient(5, "http://bis.jinju.go.kr/MainBusRouteListAjax.do", param, null);
					Source source2 = new Source(xmlString);
					source2.fullSequentialParse();
					
					JSONObject jObj = new JSONObject(source2.toString());
							
					// Only "rows" is required here; a reply without "location" still counts as a
					// success.
					joArr = jObj.getJSONArray("rows");
					isError = false;
				} catch (Exception e) {
					isError = true;

					if (iCnt >= 2) { throw new ErrorException("1000");	//에러처리
					} else { iCnt++;	SystemClock.sleep(500);	}
				}
				
				Logger.info( TAG, isError + "  iCnt   " + iCnt);
			} while (isError);
			
			String _stationIdTemp = "";
			String _starStation_direction = "up";

			for (int i = 0; i < joArr.length(); i++) {
				JSONObject routeJSONObject = joArr.getJSONObject(i);
				
				String brn_seqno = routeJSONObject.isNull("brn_seqno") ? "" : routeJSONObject.getString("brn_seqno"); 
				String stop_name = routeJSONObject.isNull("stop_name") ? "" : routeJSONObject.getString("stop_name"); 
				String stop_x = routeJSONObject.isNull("stop_x") ? "" : routeJSONObject.getString("stop_x"); 
				String stop_y = routeJSONObject.isNull("stop_y") ? "" : routeJSONObject.getString("stop_y");
				
				String stop_service_id = routeJSONObject.isNull("stop_service_id") ? "" : routeJSONObject.getString("stop_service_id"); 
				String stop_id = routeJSONObject.isNull("stop_id") ? "" : routeJSONObject.getString("stop_id"); 
				String brt_direction = routeJSONObject.isNull("brt_direction") ? "" : routeJSONObject.getString("brt_direction"); 

				BusInfo busInfo = new BusInfo();
				busInfo.setStationId(stop_service_id);							// stopId				정류소ID
				busInfo.setStationName(stop_name);								// stationName			정류소명
				busInfo.setStationQr(stop_service_id);							// stationId			정류소ID
				busInfo.setStationOrder(brn_seqno);								// stationOrder			정류소순번
				// turnStationId is cleared first, so only stops just before a direction change
				// carry "true".
				busInfo.setTurnStationId("");
				busInfo.setSectionId("");										// sectionId			
				
				if(!(i==0) ) {
					if( !_stationIdTemp.equals(brt_direction) ) {
						_buses.get(i-1).setTurnStationId("true");
						_starStation_direction = "down";
					}
				}
				busInfo.setUpDown(_starStation_direction);						// upDown  				상하행구분
                			
				Logger.info( TAG, stop_x + " : " + stop_y);
                 
                // The JSON's stop_y goes into latX and stop_x into longY. An empty or non-numeric
                // value makes parseDouble throw NumberFormatException, which the outer catch
                // prints and rethrows, so the whole call fails.
                busInfo.setLatX(Double.parseDouble(stop_y));			// 1. x좌표
                busInfo.setLongY(Double.parseDouble(stop_x));					// 2. y좌표

				_buses.add(busInfo);
				
				_stationIdTemp = brt_direction;

			}
			
			if(MainActivity.isInfoOpen) {
				// Walks backwards so that remove(i) shifts only entries already visited and no
				// index is skipped.
				for(int i=_buses.size()-1; i>=0; i--) {
					BusInfo busInfo = _buses.get(i);
					
					busInfo.setRegion("011");			// 행정구역코드				[공통]	지역코드
					busInfo.setRouteType("1");					// 버스종류(시내, 직행 등)	[공통]	노선구분
					
					String _QrCd = busInfo.getStationQr();		// 단축Id값을 정류소Id로 변경
					BusInfo _busInfoTemp = MainActivity.dbInfoHelper.getStationQrPk("011", _QrCd);		// DB에 조회요청
					
					busInfo.setStationIdSub(_busInfoTemp.getStationIdSub());					// stationIdSub			정류소ID_sub
					busInfo.setStationArea(_busInfoTemp.getStationArea());						// stationArea        	정류소지역
					busInfo.setStationType(_busInfoTemp.getStationType());						// stationType        	정류소종류
					busInfo.setStationTemp(_busInfoTemp.getStationTemp());						// stationTemp        	정류소예비사용
					
					// 좌표조회가 안될경우 삭제
					if(busInfo.getLatX()==0 || busInfo.getLongY()==0) {
						// Drops a stop when either coordinate is exactly 0. This happens only
						// inside the isInfoOpen block, so with the flag off, zero-coordinate stops
						// are returned.
						_buses.remove(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return _buses;
	}

	/**
	 * Returns one BusInfo per departure in the route's timetable, carrying only a formatted start
	 * time.
	 */
	public static ArrayList<BusInfo> jinjuRouteTimeTableHomepage(String routeId, String dayType) throws Exception {
		// The body holds the route id and a fixed btt_type=0, e.g. "brt_id=123&btt_type=0".
		String param = "brt_id=" + routeId + "&btt_type=0";

		ArrayList<BusInfo> _buses = new ArrayList<BusInfo>();

		try {
			String xmlString;
			JSONObject jObj2 = null;
			JSONArray joArr = null ;
			int iCnt = 1; boolean isError = false;
			do {
				// "timeTable"이 없으면 실패로 보고 재시도
				try {
					// A reply counts as a success only if it parses as JSON and has a "timeTable"
					// array.
					xmlString = getOkHttpClient(5, "http://bis.jinju.go.kr/bimsRoute/BusRouteTimeTable.do", param, null);
					Source source2 = new Source(xmlString);
					source2.fullSequentialParse();
					
					jObj2 = new JSONObject(source2.toString());
					
					joArr = jObj2.getJSONArray("timeTable") ;
					
					isError = false;
				} catch (Exception e) {
					isError=true;
					// Unlike the other methods, the second failure rethrows the original exception
					// rather than ErrorException.
					if (iCnt >= 2) { throw e;
					} else { iCnt++;	SystemClock.sleep(500);	}
				}
				
				Logger.info( TAG, isError + "  iCnt   " + iCnt);
			} while (isError);

			if (jObj2 != null)
			for (int i = 0; i < joArr.length(); i++) {
				JSONObject routeJSONObject = joArr.getJSONObject(i);

				// The value is cast to String, then trimmed; null gives "".
				String _startTime = routeJSONObject.isNull("btt_starttime") ? "" : ((String) routeJSONObject.get("btt_starttime")).trim();
				// Start times are written as "HH:MM": "530" gives "05:30", "1345" gives "13:45",
				// and any other length, or empty, gives "".
				_startTime = "".equals(_startTime) ? "" : _startTime.length() == 3
						? "0" + _startTime.substring(0, 1) + ":" + _startTime.substring(1, 3)
						: _startTime.length() == 4 ? _startTime.substring(0, 2) + ":" + _startTime.substring(2, 4) : "";
				
				Logger.info( TAG, _startTime + " :");
				
                BusInfo busInfo = new BusInfo();
                // Only the start time is filled; weekLastTime is always "" from this method.
                busInfo.setWeekStartTime(_startTime);								// weekStartTime		평일기점출발시간모음
                busInfo.setWeekLastTime("");										// weekLastTime			평일막차시간모음

				_buses.add(busInfo);
			}

		} catch (Exception e) {
			throw e;
		}

		return _buses;
	}
	

	

}
