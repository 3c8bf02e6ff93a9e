package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each method fetches one region's route data and returns one BusInfo per station or per bus.
 * Region "001" is used for the Seoul methods and "002" for the Gyeonggi methods.
 */
public class BusRouteParser extends HtmlFetcher {
	public static String TAG = "HTMLParser";

	/**
	 * 서울시 실시간 버스위치 조회.
	 * @param routeId 노선 아이디
	 * @return ArrayList<BusInfo>
	 */
	public static ArrayList<BusInfo> seoulRouteRealPositionApi(String routeId) {
		String sUrl = "http://ws.bus.go.kr/api/rest/buspos/getBusPosByRtid?ServiceKey="+ SEOUL_API_KEY +"&busRouteId=" + routeId;
		ArrayList<BusInfo> busPositions = new ArrayList<BusInfo>();
		try {
			String Html = null;
			XmlPullParserFactory factory = null;
			XmlPullParser xpp = null;
			
			// There are at most two attempts, 500 ms apart. Any exception while fetching or
			// creating the parser counts as a failure, and the second failure hands the whole
			// request to the mobile method.
			boolean retryConn = true;
			int iCount = 1;
			// 최대 2회 시도하고, 모두 실패하면 모바일 페이지로 조회
			while (iCount <= 2 && retryConn) {

				try {
					Html = getStringFromURL(sUrl, "UTF-8", null);
					factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					xpp = factory.newPullParser();
					xpp.setInput( new StringReader( Html ) );
					retryConn = false;
				}
				catch (Exception xpp_e) {

					if(iCount >= 2) {
						return seoulRouteRealPositionMobile(routeId);
					}
					iCount++;
					SystemClock.sleep(500L);
					retryConn = true;
				}
				Logger.info(TAG, retryConn + "  iCnt   " +iCount);
			}

			String sVehicleNumber1 = "", sRouteCategory1 = "", sIsLast1 = "", sStopFlag1 = "", sArrivalTime1 = "";
			String sStationOrder = "", sSectionId = "";
			String flag = "";
			// msgHeader 또는 itemList 안에서만 텍스트를 읽음
			boolean readText = false;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						flag = xpp.getName();
						if (flag.equals("msgHeader")) {
							readText = true;
						}
						if (flag.equals("itemList")) {
							readText = true;
						}
						break;

					// Text is stored under the name of the most recent start or end tag. Text
					// outside msgHeader and itemList is ignored.
					case XmlPullParser.TEXT:
						if (!readText)
							break;

						if (flag.equals("headerCd")) {
							// A headerCd text equal to "!0" abandons XML parsing and returns the
							// mobile-page result instead.
							if ("!0".equals(xpp.getText())) {
								return seoulRouteRealPositionMobile(routeId);
							}
						} else if (flag.equals("sectionId")) {
							sSectionId = xpp.getText();
						} else if (flag.equals("sectOrd")) {
							sStationOrder = xpp.getText();
						} else if (flag.equals("lstbusyn")) {// 종점여부
							sIsLast1 = xpp.getText();
						} else if (flag.equals("nextStTm")) {// 도착예상소요시간
							sArrivalTime1 = xpp.getText();
						} else if (flag.equals("plainNo")) {// 차량번호
							sVehicleNumber1 = xpp.getText();
						} else if (flag.equals("stopFlag")) {
							sStopFlag1 = xpp.getText();
						} else if (flag.equals("busType")) {
							sRouteCategory1 = xpp.getText();
						}
						break;

					// Each closing itemList produces one BusInfo. The fields are then reset, so a
					// tag missing from the next item gives "" instead of the previous item's
					// value, and text reading stays off until the next msgHeader or itemList
					// opens.
					case XmlPullParser.END_TAG:
						flag = xpp.getName();
						if (flag.equals("itemList")) {
							
							BusInfo busInfo = new BusInfo();
							busInfo.setStationOrder(sStationOrder);
							busInfo.setRouteCategory1(sRouteCategory1);
							busInfo.setSectionId(sSectionId);
							busInfo.setVehicleNumber1(sVehicleNumber1);
							busInfo.setIsLast1(sIsLast1);
							busInfo.setStopFlag1(sStopFlag1);
							busInfo.setArrivalTime1(sArrivalTime1);
							busPositions.add(busInfo);

							sVehicleNumber1 = sRouteCategory1 = sIsLast1 = sStopFlag1 = sArrivalTime1 = "";
							sStationOrder = sSectionId = "";
							readText = false;
						}
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.info(TAG, ">>>>>>>>>>>size> "+busPositions.size());
		return busPositions;
	}

	/**
	 * 서울시 실시간 버스위치 조회.(모바일 이용)
	 * @param routeId 노선 아이디
	 * @return ArrayList<BusInfo>
	 */
	public static ArrayList<BusInfo> seoulRouteRealPositionMobile(String routeId){

		String sUrl = "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId=" +routeId;
		ArrayList<BusInfo> busPositions = new ArrayList<BusInfo>();
		try {

			String Html = getStringFromURL(sUrl, "UTF-8", null);
			Source source= new Source(Html);
			source.fullSequentialParse();


			JSONObject jsonObject_all = new JSONObject();
			JSONArray jsonArray_example = new JSONArray();
			String resultList = "resultList";
			// If the text is not JSON or has no resultList, the array stays empty and an empty
			// list is returned.
			try {
				jsonObject_all = new JSONObject( source.toString() );
				jsonArray_example = jsonObject_all.getJSONArray(resultList);
			}
			catch (Exception je) {
				je.printStackTrace();
			}

			for (int i = 0; i < jsonArray_example.length(); i++) {
				JSONObject each = jsonArray_example.getJSONObject(i);

				// Only entries whose busType is not "N" are kept, so this list holds bus
				// positions, not stations.
				if (jsonObject_all == null || "N".equals(each.getString("busType")))
					continue;


				BusInfo busInfo = new BusInfo();
				busInfo.setStationId(each.getString("station"));
				busInfo.setStationOrder(each.getString("seq"));
				busInfo.setSectionId(each.getString("section"));

				busInfo.setVehicleNumber1(each.getString("plainNo"));//차량번호
				busInfo.setRouteCategory1(each.getString("busType"));//차량타입
				busInfo.setIsLast1("");
				busInfo.setStopFlag1(each.getString("stopFlag"));
				busPositions.add(busInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return busPositions;
	}

	/**
	 * 서울시(모바일)
	 * @param routeId
	 * @param routeSubId
	 * @throws ErrorException 
	 */
	public static ArrayList<BusInfo> seoulRouteRealMobile(String routeId, String routeSubId) throws ErrorException {
		
		String sUrl = "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId=" +routeId;
		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {
			String Html = getStringFromURL(sUrl, "UTF-8", null);
			Source source= new Source(Html);
			source.fullSequentialParse();
			
			JSONObject jsonObject_all = new JSONObject();
			JSONArray jsonArray_example = new JSONArray();
			String resultList = "resultList";
			try {
				jsonObject_all = new JSONObject( source.toString() );
				jsonArray_example = jsonObject_all.getJSONArray(resultList);
			}
			catch (Exception je) {
				je.printStackTrace();
			}
			
			for (int i = 0; i < jsonArray_example.length(); i++) {
				JSONObject each = jsonArray_example.getJSONObject(i);

				if (jsonObject_all == null)
					continue;

				String stationId = each.getString("station");//정류장
				String stationOrder = each.getString("seq");//현재 정류장 순서
				String stationName = each.getString("stationNm");//정류장명
				String busType = each.getString("busType");//차량타입
				String stationQr = each.getString("stationNo");//정류장qr
				String sTurnStationId = each.getString("trnstnid");


				BusInfo busInfo = new BusInfo();

				busInfo.setRegion("001");//지역
				busInfo.setStationId(stationId);//정류장
				busInfo.setStationName(stationName);//정류장명
				busInfo.setStationQr(stationQr);//정류장qr
				busInfo.setStationOrder(stationOrder);//현재 정류장 순서
				busInfo.setTurnStationId(sTurnStationId);
				busInfo.setRouteType(routeSubId);


				// Every station is listed. Bus fields and DrivingYn "true" are set only when
				// busType is not "N".
				if (!"N".equals(busType)) {
					busInfo.setDrivingYn("true");//운행하는 차량 표시
					busInfo.setVehicleNumber1(each.getString("plainNo"));//차량번호
					busInfo.setRouteCategory1(busType);//차량타입
					busInfo.setIsLast1("");
					busInfo.setStopFlag1(each.getString("stopFlag"));
					busInfo.setArrivalTime1("");
				}

				busInfoList.add(busInfo);
			}

			// Station details are overwritten from the local database only while
			// MainActivity.isInfoOpen is set. An empty stationIdSub is passed as "".
			if (MainActivity.isInfoOpen) {
				for(final BusInfo item : busInfoList) {
					String stationId = item.getStationId();
					String stationIdSub = TextUtils.isEmpty(item.getStationIdSub()) ? "" : item.getStationIdSub();
					BusInfo busInfo = MainActivity.dbInfoHelper.getStationIdPk("001",
																						stationId, stationIdSub);

					item.setStationIdSub(busInfo.getStationIdSub());
					item.setStationArea(busInfo.getStationArea());
					item.setStationType(busInfo.getStationType());
					item.setStationTemp(busInfo.getStationTemp());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorException("1001");
		}

		
		return busInfoList;
	}
	
	/**
	 * 경기(홈페이지)
	 * @param routeId
	 * @param routeSubId
	 * @param routeType
	 * @throws ErrorException
	 * @throws JSONException
	 */
	public static ArrayList<BusInfo> gyeonggiRouteRealHomepage(final String routeId, final String routeSubId, final String routeType) throws ErrorException, JSONException {
		String STATION_URL = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchRouteJson&routeId=" + routeId;
		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {

			JSONObject jsonObject_all = new JSONObject();
			JSONArray jsonArray_example = new JSONArray();
			JSONArray jsonArray_real = new JSONArray();
			
			boolean retryConn = true;
			int iCount = 1;
			// 최대 2회 시도하고, 모두 실패하면 모바일 페이지로 조회
			while (iCount <= 2 && retryConn) {

				try {
					String Html = getStringFromURL(STATION_URL, "UTF-8", null);
					Source source = new Source(Html);
					source.fullSequentialParse();

					//실시간 정보 제외한 정류장 정보 조회
					jsonObject_all = new JSONObject(source.toString());
					//상행 처리
					jsonArray_example = jsonObject_all.getJSONObject("result").getJSONObject("gg").getJSONObject("up").getJSONArray("list");
					
					int iCount_up = jsonObject_all.getJSONObject("result").getJSONObject("gg").getJSONObject("up").getInt("count");
					Logger.info(TAG, "iCount " + iCount_up);
					// This throws inside the retry try block. An empty up list therefore counts as
					// a failed attempt: it is retried once, and after that the mobile page is
					// used.
					if (iCount_up <= 0) {
						throw new ErrorException("1000");
					}
					retryConn = false;
				}
				catch (Exception e_01) {
					if(iCount >= 2) {
						return gyeonggiRouteRealMobile(routeId, routeType);
					}
					iCount++;
					SystemClock.sleep(500L);
					retryConn = true;
				}
				Logger.info(TAG, retryConn + "  iCnt   " +iCount);
			}
				
			
			for (int i = 0; i < jsonArray_example.length(); i++) {
				JSONObject each = jsonArray_example.getJSONObject(i);
				String stationId = each.getString("stationId");//정류장
				String stationOrder = each.getString("stationSeq");//현재 정류장 순서
				String stationName = each.getString("stationNm");//정류장명
				String stationQr = each.getString("stationNo");//정류장qr
				
				String stationArea = each.getString("gnm");
				
				BusInfo busInfo = new BusInfo();
				busInfo.setRegion("002");//지역
				busInfo.setStationId(stationId);//정류장
				busInfo.setStationName(stationName);//정류장명
				busInfo.setStationQr(stationQr);//정류장qr
				busInfo.setStationOrder(stationOrder);//현재 정류장 순서
				// Only the last up station carries its own id as the turn station id. Every other
				// up station gets "".
				if (i == jsonArray_example.length() - 1) {
					busInfo.setTurnStationId(stationId);
				}
				else {
					busInfo.setTurnStationId("");
				}
				busInfo.setSectionId("");//현재 구간

				
				busInfo.setStationArea(stationArea);
				busInfoList.add(busInfo);
			}

			jsonArray_example = new JSONArray();
			//실시간 정보 제외한 정류장 정보 조회
			//하행 처리
			jsonArray_example = jsonObject_all.getJSONObject("result").getJSONObject("gg").getJSONObject("down").getJSONArray("list");
				
			// The loop starts at 1, so index 0 of the down list is never added. All other down
			// stations are appended after the up stations, and none of them gets a turn station
			// id.
			for (int i = 1; i < jsonArray_example.length(); i++) {
				JSONObject each = jsonArray_example.getJSONObject(i);
				
				String stationId = each.getString("stationId");//정류장
				String stationOrder = each.getString("stationSeq");//현재 정류장 순서
				String stationName = each.getString("stationNm");//정류장명
				String stationQr = each.getString("stationNo");//정류장qr
				
				String stationArea = each.getString("gnm");
				
				BusInfo busInfo = new BusInfo();
				busInfo.setRegion("002");//지역
				busInfo.setStationId(stationId);//정류장
				busInfo.setStationName(stationName);//정류장명
				busInfo.setStationQr(stationQr);//정류장qr
				busInfo.setStationOrder(stationOrder);//현재 정류장 순서
				busInfo.setSectionId("");//현재 구간

				busInfo.setStationArea(stationArea);
				busInfoList.add(busInfo);
			}

			
			jsonArray_example = new JSONArray();
			//차량의 실시간 버스 위치 데이터
			jsonArray_real = jsonObject_all.getJSONObject("result").getJSONObject("realTime").getJSONArray("list");
			
			ArrayList<BusInfo> busRealPositionList = new ArrayList<BusInfo>();
			for (int i = 0; i < jsonArray_real.length(); i++) {
				JSONObject each = jsonArray_real.getJSONObject(i);

				if (jsonObject_all == null)
					continue;

				String stationId = each.getString("fromStationId");//정류장
				// Only the first element of each array is used.
				String stopFlag = each.getJSONArray("busPosition").get(0).toString();
				String vehicleNumber1 = each.getJSONArray("busNo").get(0).toString();//	<!!>차량번호 두개인데 한개만 받을 수 있음
				String routeCategory1 = each.getJSONArray("lowBusYn").get(0).toString();//저상버스 여부
				// "Y" becomes "1", and anything else becomes "0".
				routeCategory1 = "Y".equals(routeCategory1) ? "1" : "0";

				String remainSeatCnt1 = "";
				try {
					JSONArray busSapceArray = each.getJSONArray("busSapceList");
					JSONObject busSpace = busSapceArray.getJSONObject(0);
					String seatCnt = (String) busSpace.get("remainSeatCnt1");
					// A count of "-1" is shown as "". A missing seat list or any error also leaves
					// "".
					if ("-1".equals(seatCnt)) {
						seatCnt = "";
					}
					remainSeatCnt1 = seatCnt;
				}
				catch (Exception busSpace_e) { }


				BusInfo busInfo = new BusInfo();
				busInfo.setStationId(stationId);
				// A busPosition of "2" maps to stop flag "1", and anything else maps to "0".
				busInfo.setStopFlag1("2".equals(stopFlag) ? "1" : "0");
				busInfo.setVehicleNumber1(vehicleNumber1);
				busInfo.setRouteCategory1(routeCategory1);
				busInfo.setIsLast1("");
				busInfo.setRemainSeatCnt1(remainSeatCnt1);
				busRealPositionList.add(busInfo);
			}

			// A station takes its bus data from every real-time entry with the same stationId, so
			// when several match, the last one wins. A stationId present in both the up and down
			// lists shows the bus twice.
			for(final BusInfo busInfo : busInfoList) {
				busInfo.setRegion("002");
				busInfo.setRouteType(routeType);
				
				for(final BusInfo busRealInfo : busRealPositionList) {
					if (busInfo.getStationId().equals(busRealInfo.getStationId())) {
						busInfo.setDrivingYn("true");//운행하는 차량 표시
						busInfo.setVehicleNumber1(busRealInfo.getVehicleNumber1());//차량번호
						busInfo.setRouteCategory1(busRealInfo.getRouteCategory1());//차량타입
						busInfo.setIsLast1(busRealInfo.getIsLast1());
						busInfo.setStopFlag1(busRealInfo.getStopFlag1());
						busInfo.setArrivalTime1(busRealInfo.getArrivalTime1());
						busInfo.setRemainSeatCnt1(busRealInfo.getRemainSeatCnt1());
					}
				}
			}

			// Station area is not copied here, so the gnm value from the route JSON is kept.
			if (MainActivity.isInfoOpen) {
				for(final BusInfo item : busInfoList) {
					String stationId = item.getStationId();
					String stationIdSub = TextUtils.isEmpty(item.getStationIdSub()) ? "" : item.getStationIdSub();
					BusInfo busInfo = MainActivity.dbInfoHelper.getStationIdPk("002",
																				stationId, stationIdSub);

					item.setStationIdSub(busInfo.getStationIdSub());
					item.setStationType(busInfo.getStationType());
					item.setStationTemp(busInfo.getStationTemp());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return busInfoList;
	}

	/**
	 * 경기(모바일)
	 * @param routeId
	 * @param routeSubId
	 * @throws ErrorException
	 */
	public static ArrayList<BusInfo> gyeonggiRouteRealMobile(String routeId, String routeSubId) throws ErrorException {

		String sUrl = "http://mobile.gbis.go.kr/search/getBusRouteStaionList.do?routeName=&regionName=&routeType=&stationId=&osInfoType=M&mode=realTimeMap&routeId=" + routeId;
		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {

			// This exact div markup is removed before parsing.
			String Html = getStringFromURL(sUrl, "UTF-8", null).replace("<div id=\"startBus\"class=\"busline-type02\"></div>", "");
			Source source= new Source(Html);
			source.fullSequentialParse();
			

			// The second ul element is taken as the station list. A page with fewer than two ul
			// elements throws and ends as ErrorException("1000").
			net.htmlparser.jericho.Element firstList = source.getAllElements("ul").get(1);//0은 categori , 1이 정류장리스트임.
			
			List<net.htmlparser.jericho.Element> liStationElements = firstList.getAllElements("a");

			for(int i=0; i<liStationElements.size(); i++) {
				net.htmlparser.jericho.Element liStationElement = liStationElements.get(i);
	
				try {
					// href의 detailBusStationInfo(...) 인자를 쉼표로 분리
					String testUrl = liStationElement.getAttributeValue("href").toString().replace("javascript:detailBusStationInfo(", "");
					String[] testArray = testUrl.split(",");
						
					String stationId = testArray[0].replace("'", "");//정류장
					// The order comes from the anchor position, so the third anchor gets "3". A
					// skipped anchor leaves a gap in the numbering.
					String stationOrder = "" +(i+1);//정류장 순번.
					String stationName = testArray[5].replace("'", "");//정류장명
					String stationQr = testArray[2].replace("'", "");
					
					String stationArea = testArray[4].replace("'", "");
					
					
					BusInfo busInfo = new BusInfo();
					
					busInfo.setStationId(stationId);//정류장
					busInfo.setStationName(stationName);//정류장명
					busInfo.setStationQr(stationQr);//정류장qr
					busInfo.setStationOrder(stationOrder);//현재 정류장 순서
					busInfo.setTurnStationId("");
					busInfo.setSectionId("");//현재 구간
					
					
					busInfo.setStationArea(stationArea);
					busInfo.setStationTemp("");
					
					busInfoList.add(busInfo);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}

			ArrayList<BusInfo> busPositions = new ArrayList<BusInfo>();
			busPositions = gyeonggiRouteRealPositionApi(routeId);

			for (BusInfo busInfo : busInfoList) {
				busInfo.setRegion("002");//지역
				busInfo.setRouteType(routeSubId);

				// On a match the bus is shown, but stop flag, arrival time and seats are cleared.
				for (BusInfo item : busPositions) {
					if (busInfo.getStationId().equals(item.getStationId())) {
						busInfo.setDrivingYn("true");//운행하는 차량 표시
						busInfo.setVehicleNumber1(item.getVehicleNumber1());//차량번호
						busInfo.setRouteCategory1(item.getRouteCategory1());//차량타입
						busInfo.setIsLast1(item.getIsLast1());
						busInfo.setStopFlag1("");
						busInfo.setArrivalTime1("");

						busInfo.setRemainSeatCnt1("");
					}
				}
			}

			if (MainActivity.isInfoOpen) {
				for(final BusInfo item : busInfoList) {
					String stationId = item.getStationId();
					String stationIdSub = TextUtils.isEmpty(item.getStationIdSub()) ? "" : item.getStationIdSub();
					BusInfo busInfo = MainActivity.dbInfoHelper.getStationIdPk("002",
																				stationId, stationIdSub);

					item.setStationIdSub(busInfo.getStationIdSub());
					item.setStationArea(busInfo.getStationArea());
					item.setStationType(busInfo.getStationType());
					item.setStationTemp(busInfo.getStationTemp());
				}
			}
			
		} catch (Exception e) {
			// Every failure in this method is reported as ErrorException("1000").
			e.printStackTrace();
			throw new ErrorException("1000");
		}
		return busInfoList;
	}
}
