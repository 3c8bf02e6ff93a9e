package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @description 웹페이지 크롤링 작업
 */
public class BusRouteParser extends HtmlFetcher {

	public static String TAG = "HTMLParser";

	/**
	 * 경기 실시간 정보
	 * 
	 * @param stationId
	 * @return
	 * @throws ErrorException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealMobile_New_temp(String stationId) throws ErrorException,
			IOException, JSONException {

		// Arrival rows come from the JSON at busStationArrivalInfo.arrivalList. Via routes are
		// then scraped from the HTML station page and added as rows with empty arrival fields.
		String routeUrl = "http://m.gbis.go.kr/search/getBusStationArrival.do?osInfoType=M&stationId=" + stationId;

		String viaUrl = "http://m.gbis.go.kr/search/StationArrivalViaList.do?districtCd=&mobileNo=&mobileNoSi=&regionName=&stationName=&x=&y=&search=&osInfoType=M&stationId="
				+ stationId;

		String routeStr = "";
		Source routeSource;
		Source viaSource;
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		ArrayList<BusInfo> busInfo = new ArrayList<BusInfo>();

		JSONObject jsonObject2 = new JSONObject();

		BusInfo bi = null;
		List<Element> listRoute = null;
		Element el = null;

		try {

			// 1. 정류소 기본 정보

			try {

				int iCnt = 1;
				boolean isError;
				do {

					try {
						
						routeStr = getStringFromURL(routeUrl, "UTF-8", null);

						routeSource = new Source(routeStr);

						routeSource.fullSequentialParse();

						routeStr = routeSource.toString();

						jsonObject = new JSONObject(routeStr).getJSONObject("busStationArrivalInfo");
						jsonArray = jsonObject.getJSONArray("arrivalList");

						isError = false;

					} catch (Exception e) {

						isError = true;

						// At most two attempts, 500 ms apart. The second failure is rethrown and
						// the whole call fails.
						if (iCnt >= 2) {
							throw e;
						}

						iCnt++;

						SystemClock.sleep(500);
					}

					Logger.info(TAG, isError + "  iCntup   " + iCnt);

					if (!isError) {
						break;
					}

				} while (true);

				for (int i = 0; i < jsonArray.length(); i++) {

					jsonObject2 = jsonArray.getJSONObject(i);

					if (jsonObject != null) {

						// getString throws JSONException when a key is missing. One incomplete
						// entry therefore fails the whole call, not just that row.
						String routeId = jsonObject2.getString("routeId");
						String routeNumber = jsonObject2.getString("routeName");

						String routeTypeCd = jsonObject2.getString("routeTypeCd");
						// Trimmed so that the two-character route type check further down sees the
						// bare code.
						routeTypeCd = routeTypeCd.trim();

						String lowPlate1 = jsonObject2.getString("lowPlate1");
						String lowPlate2 = jsonObject2.getString("lowPlate2");

						String predictTime1 = jsonObject2.getString("predictTime1");
						String predictTime2 = jsonObject2.getString("predictTime2");

						String locationNo1 = jsonObject2.getString("locationNo1");
						String locationNo2 = jsonObject2.getString("locationNo2");

						String remainSeatCnt1 = jsonObject2.getString("remainSeatCnt1");
						String remainSeatCnt2 = jsonObject2.getString("remainSeatCnt2");

						String stationNm1 = jsonObject2.getString("stationNm1");
						String stationNm2 = jsonObject2.getString("stationNm2");

						String routeDestName = jsonObject2.getString("routeDestName");

						bi = new BusInfo();
						bi.setRouteId(routeId);
						bi.setRouteIdSub("");
						bi.setRouteNumber(routeNumber);
						bi.setRouteNumberSub("");
						bi.setRouteClass("");
						bi.setRouteDirection("");

						bi.setRouteType(routeTypeCd);

						bi.setRouteCategory1(lowPlate1);
						bi.setRouteCategory2(lowPlate2);

						bi.setIsLast1("");
						bi.setIsLast2("");

						bi.setStopFlag1("");
						bi.setStopFlag2("");

						bi.setStationName1(stationNm1);
						bi.setStationName2(stationNm2);

						bi.setArrivalTime1(predictTime1);
						bi.setCurrentPosition1(locationNo1);

						bi.setArrivalTime2(predictTime2);
						bi.setCurrentPosition2(locationNo2);

						bi.setRemainSeatCnt1(remainSeatCnt1);
						bi.setRemainSeatCnt2(remainSeatCnt2);

						bi.setRouteTemp("");
						bi.setRouteDestName(routeDestName);

						bi.setStationOrder("");

						busInfo.add(bi);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			// Via routes are fetched second. Any failure in this part is logged and swallowed,
			// unlike the arrival part above.
			Logger.info(TAG, "경유 정보 가져오기 실행 kkkk");

			try {

				listRoute = new ArrayList<Element>();

				int iCnt = 1;
				boolean isError;
				do {

					try {
						viaSource = new Source(getStringFromURL(viaUrl, "UTF-8", null));

						viaSource.fullSequentialParse();
						listRoute = viaSource.getAllElementsByClass("favinfor-list01");

						isError = false;

					} catch (Exception e) {

						// 재시도 후에도 실패하면 경유 노선 없이 진행한다.
						if (iCnt >= 2) {
							// After the second failure the loop ends without an exception.
							// listRoute is still the empty list from above, so only the arrival
							// rows are returned.
							isError = false;
						} else {
							iCnt++;

							SystemClock.sleep(500);

							isError = true;
						}
					}

					Logger.info(TAG, isError + "  iCntVia   " + iCnt);

					if (!isError) {
						break;
					}

				} while (true);

	
				for (int i = 0; i < listRoute.size(); i++) {
					el = listRoute.get(i);

					List<Element> elements = el.getAllElements("a");
					el = elements.get(0);

					String returnValue = el.getAttributeValue("href").toString();
					returnValue = returnValue.replace("javascript:detailBusStaionArrivalInfo('", "");
					// The href has its call prefix removed and is split on "','". Pieces 0, 1 and
					// 3 are route id, number and type. For
					// "javascript:detailBusStaionArrivalInfo('a','b','c','d')" the pieces are a,
					// b, c and "d')", so the last piece keeps the closing characters.
					String[] tmpArray = returnValue.split("','");

					String RouteId = TextUtils.isEmpty(tmpArray[0]) ? "" : tmpArray[0].trim();
					String RouteNumber = TextUtils.isEmpty(tmpArray[1]) ? "" : tmpArray[1].trim();
					// With fewer than four pieces this throws. So does get(0) above when there is
					// no anchor. The catch below then stops adding via routes, but rows already
					// added stay.
					String RouteType = TextUtils.isEmpty(tmpArray[3]) ? "99" : tmpArray[3].trim();

					boolean isAdd = true;

					// 이미 호출되어 담겨진 내용인지 체크
					// 중복을 체크한다.
					for (BusInfo busInfoTmp : busInfo) {
						// Via routes whose id is already in the list are skipped. Added ones are
						// appended to busInfo, so repeated via entries are skipped too.
						if (RouteId.equals(busInfoTmp.getRouteId())) {
							isAdd = false;
							break;
						}
					}

					if (isAdd) {
						bi = new BusInfo();
						bi.setRouteId(RouteId);
						bi.setRouteIdSub("");

						bi.setRouteNumber(RouteNumber);
						bi.setRouteNumberSub("");
						bi.setRouteClass("");
						bi.setRouteDirection("");

						bi.setRouteType(RouteType);

						bi.setRouteCategory1("");
						bi.setRouteCategory2("");

						bi.setIsLast1("");
						bi.setIsLast2("");

						bi.setStopFlag1("");
						bi.setStopFlag2("");

						bi.setStationName1("");
						bi.setStationName2("");

						bi.setArrivalTime1("");
						bi.setCurrentPosition1("");

						bi.setArrivalTime2("");
						bi.setCurrentPosition2("");

						bi.setRemainSeatCnt1("");
						bi.setRemainSeatCnt2("");

						bi.setRouteTemp("");
						bi.setRouteDestName("");

						bi.setStationOrder("");

						busInfo.add(bi);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// DB details are looked up only while MainActivity.isInfoOpen is true, always under
			// region "002". Empty DB fields become "0" for the week interval and "" for the
			// others.
			if (MainActivity.isInfoOpen) {
				for (BusInfo temp : busInfo) {

					String routeId = temp.getRouteId();
					String routeIdSub = temp.getRouteIdSub();

					String region = "002";
					BusInfo DBroute = MainActivity.dbInfoHelper.getRouteIdPk(region, routeId, routeIdSub);

					temp.setRegion(region);

					temp.setWeekInterval(TextUtils.isEmpty(DBroute.getWeekInterval()) ? "0" : DBroute.getWeekInterval());
					temp.setStartStation(TextUtils.isEmpty(DBroute.getStartStation()) ? "" : DBroute.getStartStation());
					temp.setLastStation(TextUtils.isEmpty(DBroute.getLastStation()) ? "" : DBroute.getLastStation());
					temp.setRouteArea(TextUtils.isEmpty(DBroute.getRouteArea()) ? "" : DBroute.getRouteArea());

					// 두 자리 노선 타입 코드가 이미 있으면 그대로 둔다.
					if (TextUtils.isEmpty(temp.getRouteType()) || temp.getRouteType().length() != 2) {
						temp.setRouteType(TextUtils.isEmpty(DBroute.getRouteType()) ? "99" : DBroute.getRouteType());
					}

				}
			}

			// Sorting runs after the DB step so that route types filled in there take part in the
			// ordering.
			Collections.sort(busInfo, new CommonUtil.RouteTypeAscComparator());

		} catch (Exception e) {

			e.printStackTrace();

			throw e;
		}

		return busInfo;
	}

	/**
	 * 경기 실시간 정보
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealHomepage(String serviceKey) throws ErrorException,
			IOException, JSONException {

		// Arrivals are read from result.busStationInfo. Every key except the two seat counts must
		// be present.
		String gyeonggiUrl = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchBusStationJson&stationId="
				+ serviceKey;

		String jsonstr = "";
		Source OpenAPIsource;
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// 라우트 정보
		String route_id = ""; // 노선ID
		String route_nm = ""; // 노선이름
		String route_tp = ""; // 노선타입코드
		String low_plate_1 = ""; // 첫번째차량 저상버스 차량번호
		String low_plate_2 = ""; // 두번째차량 저상버스 차량번호
		String predicttravel_time_1 = ""; // 첫번째차량 예측시간
		String predicttravel_time_2 = ""; // 두번째차량 예측시간
		String location_no_1 = ""; // 첫번째차량 남은 정거장 수
		String location_no_2 = ""; // 두번째차량 남은 정거장 수
		String remainSeatCnt1 = ""; // 첫번째차량 빈자리 수
		String remainSeatCnt2 = ""; // 두번째차량 빈자리 수
		String laststation_nm_1 = ""; // 1 번째 차량 막차정류장명
		String laststation_nm_2 = ""; // 2 번째 차량 막차정류장명
		String direction_desc_1 = "";

		BusInfo bi = null;

		ArrayList<BusInfo> busInfo = new ArrayList<BusInfo>();

		try {

			int iCnt = 1;
			boolean isError;
			do {

				try {
					OpenAPIsource = new Source(getStringFromURL(gyeonggiUrl, "UTF-8", null));

					OpenAPIsource.fullSequentialParse();

					jsonstr = OpenAPIsource.toString();

					jsonObject = new JSONObject(jsonstr);
					jsonObject = jsonObject.getJSONObject("result");
					jsonArray = jsonObject.getJSONArray("busStationInfo");
					isError = false;

				} catch (Exception e) {
					isError = true;
					// Same two-attempt rule as the other fetches: the second failure is rethrown.
					if (iCnt >= 2) {
						throw e;
					}
					iCnt++;
					SystemClock.sleep(500);
				}
				Logger.info(TAG, isError + "  iCntup   " + iCnt);
				if (!isError) {
					break;
				}
			} while (true);

			for (int i = 0; i < jsonArray.length(); i++) {

				jsonObject = jsonArray.getJSONObject(i);

				if (jsonObject != null) {

					route_id = jsonObject.getString("ROUTE_ID");
					route_nm = jsonObject.getString("ROUTE_NM");

					route_tp = jsonObject.getString("ROUTE_TP");
					route_tp = route_tp.trim();

					low_plate_1 = jsonObject.getString("LOW_PLATE_1");
					low_plate_2 = jsonObject.getString("LOW_PLATE_2");

					predicttravel_time_1 = jsonObject.getString("PREDICTTRAVEL_TIME_1");
					predicttravel_time_2 = jsonObject.getString("PREDICTTRAVEL_TIME_2");

					location_no_1 = jsonObject.getString("LOCATION_NO_1");
					location_no_2 = jsonObject.getString("LOCATION_NO_2");

					remainSeatCnt1 = "";
					// The seat count keys are optional. When one is missing, the value stays ""
					// instead of failing the entry.
					try {
						remainSeatCnt1 = jsonObject.getString("remainSeatCnt1");
					} catch (Exception e) {
					}

					remainSeatCnt2 = "";
					try {
						remainSeatCnt2 = jsonObject.getString("remainSeatCnt2");
					} catch (Exception e) {
					}

					laststation_nm_1 = jsonObject.getString("LASTSTATION_NM_1");
					laststation_nm_2 = jsonObject.getString("LASTSTATION_NM_2");

					direction_desc_1 = jsonObject.getString("DIRECTION_DESC_1");

					bi = new BusInfo();
					bi.setRouteId(route_id);
					bi.setRouteIdSub("");
					bi.setRouteNumber(route_nm);
					bi.setRouteNumberSub("");
					bi.setRouteClass("");
					bi.setRouteDirection("");

					bi.setRouteType(route_tp);

					bi.setRouteCategory1(low_plate_1);
					bi.setRouteCategory2(low_plate_2);

					bi.setIsLast1("");
					bi.setIsLast2("");

					bi.setStopFlag1("");
					bi.setStopFlag2("");

					bi.setStationName1(laststation_nm_1);
					bi.setStationName2(laststation_nm_2);

					bi.setArrivalTime1(predicttravel_time_1);
					bi.setCurrentPosition1(location_no_1);

					bi.setArrivalTime2(predicttravel_time_2);
					bi.setCurrentPosition2(location_no_2);

					bi.setRemainSeatCnt1(remainSeatCnt1);
					bi.setRemainSeatCnt2(remainSeatCnt2);

					bi.setRouteTemp("");
					bi.setRouteDestName(direction_desc_1);

					bi.setStationOrder("");

					busInfo.add(bi);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return busInfo;
	}

	/**
	 * 경기 실시간 정보
	 * 
	 * @param serviceKey
	 * @return
	 * @throws ErrorException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealAPI(String serviceKey) throws ErrorException, IOException,
			XmlPullParserException {

		// The stationId query value is the serviceKey parameter, and apiKey is sent as the
		// serviceKey query value.
		String gyeonggiUrl = "http://openapi.gbis.go.kr/ws/rest/busarrivalservice/station?serviceKey=" + apiKey
				+ "&stationId=" + serviceKey;

		String xmlstr = "";
		XmlPullParser parser = null;

		ArrayList<BusInfo> busInfo = new ArrayList<BusInfo>();

		String resultCode = "";
		String routeId = ""; // 노선ID
		String lowPlate1 = ""; // 첫번째차량 저상버스 차량번호
		String lowPlate2 = ""; // 두번째차량 저상버스 차량번호
		String predictTime1 = ""; // 첫번째차량 예측시간
		String predictTime2 = ""; // 두번째차량 예측시간
		String locationNo1 = ""; // 첫번째차량 남은 정거장 수
		String locationNo2 = ""; // 두번째차량 남은 정거장 수

		try {

			int iCnt = 1;
			boolean isError;
			do {

				try {
					xmlstr = getStringFromURL(gyeonggiUrl, "UTF-8", null);

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					parser = factory.newPullParser();

					parser.setInput(new StringReader(xmlstr));

					isError = false;

				} catch (Exception e) {

					isError = true;

					// Two attempts at most. The second failure is rethrown, so parser is never
					// null once the loop exits.
					if (iCnt >= 2) {
						throw e;
					}

					iCnt++;

					SystemClock.sleep(500);
				}

				Logger.info(TAG, isError + "  iCnt   " + iCnt);

				if (!isError) {
					break;
				}

			} while (true);

			int eventType = parser.getEventType();

			// This flag turns on at msgHeader so that resultCode is read there. It turns on again
			// at each busArrivalList start and off at its end.
			boolean inside_msgBody = false;

			// Holds the name of the most recent start or end tag. TEXT events are matched against
			// it.
			String currentTag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();

					if (currentTag.equals("msgHeader"))
						inside_msgBody = true;

					if (currentTag.equals("busArrivalList"))
						inside_msgBody = true;

					break;

				case XmlPullParser.END_TAG:
					currentTag = parser.getName();

					if (currentTag.equals("busArrivalList")) {

						BusInfo bi = new BusInfo();

						bi.setRouteId(routeId);
						bi.setRouteIdSub("");
						bi.setRouteNumber("");
						bi.setRouteNumberSub("");
						bi.setRouteClass("");
						bi.setRouteDirection("");

						// The XML gives no route number or type. Both are filled from the DB
						// below, and only while the info DB is open.
						bi.setRouteType("");

						bi.setRouteCategory1(lowPlate1);
						bi.setRouteCategory2(lowPlate2);

						bi.setIsLast1("");
						bi.setIsLast2("");

						bi.setStopFlag1("");
						bi.setStopFlag2("");

						bi.setStationName1("");
						bi.setStationName2("");

						bi.setArrivalTime1(predictTime1);
						bi.setCurrentPosition1(locationNo1);

						bi.setArrivalTime2(predictTime2);
						bi.setCurrentPosition2(locationNo2);

						bi.setRemainSeatCnt1("");
						bi.setRemainSeatCnt2("");

						bi.setRouteTemp("");
						bi.setRouteDestName("");

						bi.setStationOrder("");

						busInfo.add(bi);

						// The fields are reset after each item so that a value missing from the
						// next item stays "" and does not carry over.
						routeId = "";
						lowPlate1 = "";
						lowPlate2 = "";
						predictTime1 = "";
						predictTime2 = "";
						locationNo1 = "";
						locationNo2 = "";

						inside_msgBody = false;
					}

					break;

				case XmlPullParser.TEXT:
					if (inside_msgBody) {

						switch (currentTag) {
						case "resultCode":
							resultCode = parser.getText();
							Logger.info(TAG, "resultCode " + resultCode);

							// Any result code other than "0" or "4" aborts parsing with
							// ErrorException("1000"). Rows collected so far are dropped.
							if (!"0".equals(resultCode) && !"4".equals(resultCode)) {
								throw new ErrorException("1000");
							}

							break;

						case "routeId":
							routeId = parser.getText();
							break;

						case "lowPlate1":
							lowPlate1 = parser.getText();
							break;

						case "lowPlate2":
							lowPlate2 = parser.getText();
							break;

						case "predictTime1":
							predictTime1 = parser.getText();
							break;

						case "predictTime2":
							predictTime2 = parser.getText();
							break;

						case "locationNo1":
							locationNo1 = parser.getText();
							break;

						case "locationNo2":
							locationNo2 = parser.getText();
							break;
						}
					}

					break;
				case XmlPullParser.END_DOCUMENT:

					break;
				}
				eventType = parser.next();
			}

			if (MainActivity.isInfoOpen) {
				for (BusInfo temp : busInfo) {

					routeId = temp.getRouteId();
					String routeIdSub = temp.getRouteIdSub();

					String region = "002";
					BusInfo DBroute = MainActivity.dbInfoHelper.getRouteIdPk(region, routeId, routeIdSub);

					temp.setRegion(region);
					temp.setRouteNumber(TextUtils.isEmpty(DBroute.getRouteNumber()) ? "" : DBroute.getRouteNumber());
					// The type is always empty here, so it always comes from the DB, or "99" when
					// the DB has none.
					if (TextUtils.isEmpty(temp.getRouteType())) {
						temp.setRouteType(TextUtils.isEmpty(DBroute.getRouteType()) ? "99" : DBroute
								.getRouteType());
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Logger.info(TAG, ">>>>>>>>>>>size1234> " + busInfo.size());

		return busInfo;
	}
}
