/*
 * Downloads bus data over HTTP and turns it into lists of BusInfo for three kinds of query: the
 * stations and running buses of a route, the buses arriving at a station, and station coordinates
 * for a map, plus one weather icon. Every text fetch goes through getStringFromURL, and most
 * methods wrap it in a loop of two to four attempts 500 ms apart before handing the work to a
 * sibling method that reads another source, so methods form fallback chains such as
 * seoulRouteRealApi to seoulRouteRealMobile, or gyeonggiStationRealOnlyMobile to three further
 * sources in turn. Replies are read as JSON after passing through a Jericho Source, as XML through
 * a pull parser, as scraped HTML tables and anchors, or as a delimited text format. When the
 * shared static flag MainActivity.isInfoOpen is set, each row is completed from
 * MainActivity.dbInfoHelper, looked up by a region code string and a station or route ID. All
 * methods are static and share only the log tag and the key fields.
 */
package com.bravitra.agplove53.y2014.jinjubus.parser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.coord.CoordConverter;
import com.bravitra.agplove53.y2014.jinjubus.coord.GeoPoint;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.RouteTypeAscComparator;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static, so the class is used without instances; the only state the methods touch
 * besides their locals is the string fields below and the static flag and database helper on
 * MainActivity.
 */
public class BusRouteParser extends HtmlFetcher {
	/**
	 * Log tag passed to every Logger call in this class; it is public and not final, so any code
	 * can reassign it.
	 */
	public static String		TAG	= "HTMLParser";

	// Keys of the Seoul (ws.bus.go.kr) and Gyeonggi (openapi.gbis.go.kr) open APIs that the methods
	// below send. They are not part of the source and stay empty; the Jinju jobs use none of them.
	static String serviceKey = "";
	static String SEOUL_API_KEY = "";
	static String apiKey = "";
	static String ServiceKey = "";

	/**
	 * Sends one request and returns the whole body as text decoded with sCharsetName. A non-empty
	 * sParam is written as a POST body in that charset; null or "" makes a GET, which is what
	 * every caller in this class passes. Every method here blocks on network I/O, and many also on
	 * SystemClock.sleep, so callers must run them off the main thread, where Android refuses
	 * network access. Status 500, 503 and any other non-200 code raise ErrorException with codes
	 * 1500, 1503 and 1003; network failures pass through as IOException after the stack trace is
	 * printed.
	 */
	public static String getStringFromURL(String sURL, String sCharsetName, String sParam) throws ErrorException, IOException {
		StringBuilder strHTML = null;
		HttpURLConnection http = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			URL url = null;
			// The URL, charset and parameters are logged on every call, before the connection is
			// opened.
			Logger.info(TAG, "********** HTMLParser.getStringFromURL sURL : "+sURL+"\n sCharsetName : "+sCharsetName+"\n sParam : "+sParam);
			url = new URL(sURL);
			http = (HttpURLConnection) url.openConnection();
			// 타임아웃 5초
			http.setConnectTimeout(5 * 1000);
			// Connect and read limits are both five seconds, so a stalled server fails this
			// attempt quickly and the caller's retry loop can pause and try again.
			http.setReadTimeout(5 * 1000);

			// Caches 해제.
			http.setUseCaches(false);
			// Caching is turned off for this request and as the default for later connections, so
			// each poll of real-time data goes to the server instead of being answered from a
			// cache.
			http.setDefaultUseCaches(false);

			http.setDoInput(true);

			// TextUtils.isEmpty treats null and "" alike, so either value selects GET.
			if (!TextUtils.isEmpty(sParam)) {
				Logger.info(TAG, "POST 방식\n");
				http.setRequestMethod("POST");

				// The body is written and flushed before getResponseCode below, which completes
				// the request and reads the status line.
				OutputStreamWriter out = new OutputStreamWriter(http.getOutputStream(), sCharsetName);
				PrintWriter pw = new PrintWriter(out);
				// sParam is written exactly as given, with no encoding added, so a caller wanting
				// POST must pass an already formed body.
				pw.write(sParam.toString());
				pw.flush();

			} else {
				// 만일 파라메타가 없으면 GET 방식으로 조회.
				Logger.info(TAG, "GET 방식 \n");
				http.setRequestMethod("GET");
			}

			// Response Code 가 200 인 경우에만 처리
			int resCode = http.getResponseCode();
			
			Logger.info(TAG, "status " + resCode);
			// getResponseCode sends the request if it has not gone yet and blocks for the status.
			// Only the 200 branch leaves the switch normally, so strHTML is never null when the
			// return at the end runs; every other code throws.
			switch (resCode) {
				case 200:
					// The reply is decoded with the same charset name as the request, which lets
					// each caller pick UTF-8 or EUC-KR per server.
					isr = new InputStreamReader(http.getInputStream(), sCharsetName);
					br = new BufferedReader(isr);
					strHTML = new StringBuilder();

					String thisLine;
					// Reads until readLine returns null at end of stream and appends "\n" after
					// every line, whatever line ending the server used. Trace: a body "a\r\nb"
					// comes back as "a\nb\n"; an empty body leaves the builder empty and the
					// method returns "".
					while (true) {
						thisLine = br.readLine();
						if (thisLine == null)
							break;
						strHTML.append(thisLine + "\n");
					}
					break;
				case 500:
					throw new ErrorException("1500");
				case 503:
					throw new ErrorException("1503");
				default:
					throw new ErrorException("1003");
			}

		} catch (Exception e) {
			// The same exception is printed and rethrown; the try can only throw ErrorException,
			// IOException or unchecked exceptions, so the rethrow fits the declared throws clause.
			e.printStackTrace();
			throw e;
		} finally {
			// HttpURLConnection 을 사용한 이후에는 반드시 disconnect 를 해줌
			if (http != null) {
				// The connection is released first, then both readers are closed; a failing close
				// is only printed, so it never replaces the result or the exception leaving the
				// method.
				http.disconnect();
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strHTML.toString();
	}

	/**
	 * 버스노선의 순환버스 정보를 파싱해온다.
	 * 
	 * sRouteId를 이용하여 버스노선의 순환버스 정보를 가져온다
	 * 
	 * @param sRouteId
	 *            String
	 * @return ArrayList
	 * @throws ErrorException
	 */
	public static ArrayList<BusInfo> seoulRouteRealShuttleMobile(String sRouteId, String routeType) throws ErrorException, JSONException {
		// Builds a route's station list from the mobile JSON resultList, one row per entry, and
		// marks stations whose existYn is "Y" as having a bus. Up to four fetches are made 500 ms
		// apart; after the fourth failure the result of seoulRouteRealShuttleHomepage is returned
		// instead. Every row gets region "001" and route type "2" whatever routeType holds; that
		// argument only reaches the fallback.
		String surl = "http://m.bus.go.kr/mBus/bus/getRttpRouteAndPos.bms?stRttp=2&busRouteId=" + sRouteId;

		BusInfo busInfo = null;
		String station = "";
		String seq = "";
		String stationNm = "";
		String stationNo = "";
		String trnstnid = "";

		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {
			// iCnt counts attempts from 1, and bCnt stays true until a reply parses, so the
			// do-while repeats only after a failure.
			int iCnt = 1;
			boolean bCnt = true;
			JSONObject jobj;
			JSONArray array = new JSONArray();
			String result = null;
			do {
				try {
					result = getStringFromURL(surl, "EUC-KR", null);
					// The body passes through a Jericho Source and a full sequential parse, and
					// the source text is then read as a JSON object; a reply that is not JSON or
					// has no resultList throws and counts as a failed attempt.
					Source source = new Source(result);
					source.fullSequentialParse();
					jobj = new JSONObject(source.toString());

					array = jobj.getJSONArray("resultList");
					bCnt = false;
				} catch (Exception e) {
					// Trace: failures with iCnt at 1, 2 and 3 each add one and sleep 500 ms; the
					// fourth failure, with iCnt at 4, switches to the homepage source instead of
					// retrying.
					if (iCnt >= 4) {
						try {
							return seoulRouteRealShuttleHomepage(sRouteId, routeType);
						} catch (Exception e2) {
							// The message comes from e, the last mobile failure, not from the
							// homepage failure e2.
							throw new ErrorException(e.getMessage());
						}
					}else{
						iCnt++;
						SystemClock.sleep(( 500));
					}
				}
				Logger.info(TAG, bCnt + "  iCnt   " + iCnt);

			} while (bCnt);

			// Every entry must carry all six keys read below; getString throws JSONException on a
			// missing key, which the outer catch rethrows, so one bad entry aborts the whole list.
			for (int i = 0; i < array.length(); i++) {

				JSONObject itemList = array.getJSONObject(i);

				station = itemList.getString("station");
				seq = itemList.getString("seq");
				stationNm = itemList.getString("stationNm");
				stationNo = itemList.getString("stationNo");
				trnstnid = itemList.getString("trnstnid");
				String driving = itemList.getString("existYn");
				
				busInfo = new BusInfo();
				// Region and route type are fixed strings here; station ID, name, StationQr, order
				// and turn-station ID come from the entry's own keys.
				busInfo.setRegion("001");
				busInfo.setStationId(station);
				busInfo.setStationName(stationNm);
				busInfo.setStationQr(stationNo);
				busInfo.setStationOrder(seq);
				busInfo.setTurnStationId(trnstnid);
				busInfo.setRouteType("2");
				// For a station with a bus only the driving flag carries information; vehicle
				// number, category, last-bus flag, stop flag and arrival time are set to "" since
				// nothing about the vehicle is read from this reply.
				if ("Y".equals(driving)) {
					busInfo.setDrivingYn("true");
					busInfo.setVehicleNumber1("");
					busInfo.setRouteCategory1("");
					busInfo.setIsLast1("");
					busInfo.setStopFlag1("");
					busInfo.setArrivalTime1("");
				}
				busInfoList.add(busInfo);
			}
			// With MainActivity.isInfoOpen set, each row's sub ID, area, type and extra field are
			// replaced from the station table, looked up by region "001", the station ID and the
			// row's sub ID, or "" when it has none.
			if (MainActivity.isInfoOpen) {
				// 정류장 정보 변경

				Iterator<BusInfo> it = busInfoList.iterator();
				while (it.hasNext()) {
					BusInfo busInfo2 = it.next();
					String stationIdSt = busInfo2.getStationId();
					
					String turnId ="";
					if(!TextUtils.isEmpty(busInfo2.getStationIdSub())){
						turnId = busInfo2.getStationIdSub();
					} 

					// The lookup runs once per station, and its result is dereferenced directly,
					// so getStationIdPk must return a BusInfo object for every key it is given.
					BusInfo busInfo_Sub = MainActivity.dbInfoHelper.getStationIdPk("001", stationIdSt, turnId);
					busInfo2.setStationIdSub(busInfo_Sub.getStationIdSub());
					busInfo2.setStationArea(busInfo_Sub.getStationArea());
					busInfo2.setStationType(busInfo_Sub.getStationType());
					busInfo2.setStationTemp(busInfo_Sub.getStationTemp());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return busInfoList;
	}

	/**
	 * 버스노선의 순환버스 정보를 파싱해온다.
	 * 
	 * sRouteId를 이용하여 버스노선의 순환버스 정보를 가져온다
	 * 
	 * @param sRouteId
	 *            String
	 * @return ArrayList
	 * @throws ErrorException
	 */
	public static ArrayList<BusInfo> seoulRouteRealShuttleHomepage(String sRouteId, String routeType) throws ErrorException{
		// Scrapes the route page instead of the JSON list: stations come from elements with class
		// pointerCursor and bus markers from elements with class hCursor. Two fetch attempts 500
		// ms apart, then ErrorException "1001". Region "001" and route type "2" are set only
		// inside the MainActivity.isInfoOpen block, so with the flag off rows carry neither.
		String surl = "http://bus.go.kr/realBusLine6.jsp?wbustp=N&strbusid=" + sRouteId;

		BusInfo busInfo = null;
		BusInfo busInfo2 = null;
		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		ArrayList<BusInfo> busInfoList2 = new ArrayList<BusInfo>();
		try {
			int iCnt = 1;
			boolean bCnt = true;
			List<Element> stationNms = new ArrayList<Element>();
			List<Element> gisCoord = new ArrayList<Element>();
			do {
				try{
					String result = getStringFromURL(surl, "EUC-KR", null);

					Source source = new Source(result);
					source.fullSequentialParse();
					stationNms = source.getAllElementsByClass("pointerCursor");
					// A failure while collecting hCursor elements is only printed, so the page
					// still counts as read and the stations are returned with no buses marked.
					try {
						gisCoord = source.getAllElementsByClass("hCursor");
					} catch (Exception e) {
						e.printStackTrace();
					}
					bCnt = false;

				} catch (Exception e) {
					
					// Trace: the first failure raises iCnt to 2 and sleeps 500 ms; a second
					// failure throws, so the page is fetched at most twice.
					if (iCnt >= 2) {
						throw new ErrorException("1001");
					}else{
						iCnt++;
						SystemClock.sleep(( 500));
					}
				}
				Logger.info(TAG, bCnt + "  iCnt   " + iCnt);

			} while (bCnt);
			
			// Rows are built in page order, and each row's stationOrder is the popup's first
			// argument, which is what the bus markers are matched against below.
			for (int i = 0; i < stationNms.size(); i++) {
				Element element = (Element) stationNms.get(i);

				// The onclick text loses its busRoutePopup( prefix, its ); suffix and every quote,
				// and is split on commas; index 0 becomes the order, 2 the station ID and 5 the
				// name. Trace: busRoutePopup('7','x','300','y','z','Name'); gives order 7, ID 300
				// and name Name. A comma inside any argument shifts the indexes, since the split
				// ignores quotes.
				String stationS = element.getAttributeValue("onclick").replace("busRoutePopup(", "").replace(");", "").replace("'", "");
				String[] arrInfos = stationS.split(",");

				Logger.info(TAG, stationS);
				String src = "";
				try {
					// The src attribute decides whether the station is a turning point: exactly
					// image/bus/Change.png copies the station ID into the turn-station ID, any
					// other value, or a failure reading it, leaves "".
					src = element.getAttributeValue("src");
				} catch (Exception e) {
				}
				busInfo = new BusInfo();
				busInfo.setStationId(arrInfos[2]);
				busInfo.setStationName(arrInfos[5]);
				busInfo.setStationOrder(arrInfos[0]);
				if ("image/bus/Change.png".equals(src)) {
					busInfo.setTurnStationId(arrInfos[2]);
				} else {
					busInfo.setTurnStationId("");
				}
				busInfoList.add(busInfo);

			}

			for (int i = 0; i < gisCoord.size(); i++) {
				Element element = (Element) gisCoord.get(i);

				// helpOn( and every ) are removed and only the first comma-separated argument is
				// kept, stored in stationDiff as the station order where a bus is.
				String stationS = element.getAttributeValue("onMouseOver").replace("helpOn(", "").replace(")", "");
				String[] arrInfos = stationS.split(",");

				Logger.info(TAG, stationS);

				busInfo2 = new BusInfo();
				// These marker objects carry only stationDiff; they exist for the matching below
				// and are never returned.
				busInfo2.setStationDiff(arrInfos[0]);
				busInfoList2.add(busInfo2);

			}

			
			// Each station is compared with every marker, so n stations and m markers cost n times
			// m string comparisons; any equal order string marks the station as driving with empty
			// vehicle details.
			Iterator<BusInfo> it = busInfoList.iterator();
			while(it.hasNext()){
				BusInfo busInfo3 = it.next();
				Iterator<BusInfo> it2 = busInfoList2.iterator();
				while(it2.hasNext()){
					BusInfo busInfo4 = it2.next();
					if (busInfo3.getStationOrder().equals(busInfo4.getStationDiff())) {
						busInfo3.setDrivingYn("true");
						busInfo3.setVehicleNumber1("");
						busInfo3.setRouteCategory1("");
						busInfo3.setIsLast1("");
						busInfo3.setStopFlag1("");
						busInfo3.setArrivalTime1("");
					}
				}
			}
			// Region, route type, StationQr, sub ID, area, type and extra field are all set here,
			// inside the flag check, from fixed values and the station table.
			if (MainActivity.isInfoOpen) {
				//정류장 정보 변경
				it=busInfoList.iterator();
				while (it.hasNext()) {
					busInfo = it.next();
					busInfo.setRegion("001");
					busInfo.setRouteType("2");
					String stationIdSt = busInfo.getStationId();
					String turnId ="";
					
					if(!TextUtils.isEmpty(busInfo.getStationIdSub())){
						turnId = busInfo.getStationIdSub();
					} 
					
					BusInfo busInfo_Sub = MainActivity.dbInfoHelper.getStationIdPk("001", stationIdSt,turnId);
					busInfo.setStationQr(busInfo_Sub.getStationQr());
					busInfo.setStationIdSub(busInfo_Sub.getStationIdSub());
					busInfo.setStationArea(busInfo_Sub.getStationArea());
					busInfo.setStationType(busInfo_Sub.getStationType());
					busInfo.setStationTemp(busInfo_Sub.getStationTemp());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return busInfoList;
	}

	/**
	 * 서울용 버스노선의 경로,위치,전환 정보를 가져온다.
	 * 
	 * sRouteId를 이용하여 XML 파싱 분석작업 후에 가져옴.
	 * 
	 * @param sRouteId
	 *            String
	 * @return ArrayList
	 * @throws ErrorException
	 */
	public static ArrayList<BusInfo> seoulRouteRealApi(String sRouteId, String turnSeq, String routeType) throws ErrorException, IOException, XmlPullParserException {
		// Reads a route's stations from the XML open API, one row per itemList, then marks the
		// stations that a bus occupies using seoulRouteRealPositionApi. Two fetch attempts 500 ms
		// apart; after the second failure, or when headerCd is anything but "0",
		// seoulRouteRealMobile takes over, and a failure there is wrapped in ErrorException with
		// the message of the error that triggered the switch. Every row gets region "001" and the
		// routeType argument.
		String surl = "http://ws.bus.go.kr/api/rest/busRouteInfo/getStaionByRoute?ServiceKey=" + serviceKey + "&busRouteId=" + sRouteId;

		BusInfo busInfo = null;
		String stationId = ""; // station
		String sectionId = ""; // section
		String stationOrder = ""; // seq
		String stationNm = ""; // stationNm
		String stationQr = ""; // stationNo
		String turnStationId = ""; // trnstnid

		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {

			int iCnt = 1;
			boolean bCnt = true;
			XmlPullParser xpp = null;
			String result = null;
			do {
				try {
					// The retry covers only the fetch and parser setup; an error met while walking
					// the events below is outside this loop and reaches the outer catch, which
					// prints and rethrows it.
					result = getStringFromURL(surl, "UTF-8", null);

					/** Pull Parser 생성하기 */
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					xpp = factory.newPullParser();

					/**
					 * 파싱할 xml문서 지정하기
					 */
					xpp.setInput(new StringReader(result));
					bCnt = false;
				} catch (Exception e) {
					// Trace: the first failure raises iCnt to 2 and sleeps; the second returns the
					// mobile result directly, so the API is tried at most twice.
					if (iCnt >= 2) {
						try {
							return seoulRouteRealMobile(sRouteId, routeType);
						} catch (Exception e2) {
							throw new ErrorException(e.getMessage());
						}
					}else{
						iCnt++;
						SystemClock.sleep(( 500));
					}
				}
				Logger.info(TAG, bCnt + "  iCnt   " + iCnt);

			} while (bCnt);

			/** 이벤트 타입 가져오기 */
			int eventType = xpp.getEventType();
			// A text event is stored under the name of the most recent start or end tag, and only
			// while bTag is on; a msgHeader or itemList start turns it on and an itemList end
			// turns it off.
			String tag = "";
			boolean bTag = false;

			/**
			 * XML문서의 마지막까지 읽기
			 * 
			 */
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.END_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					tag = xpp.getName();// 태그 이름 얻어오기
					if (tag.equals("msgHeader")) {
						bTag = true;
					}
					if (tag.equals("itemList")) {
						bTag = true;
					}

					break;

				case XmlPullParser.END_TAG:
					tag = xpp.getName();// 태그 이름 얻어오기
					// The end of an itemList turns the collected text into one BusInfo and resets
					// every field to "", so a tag missing from the next item leaves "" instead of
					// repeating the previous item's value.
					if (tag.equals("itemList")) {
						busInfo = new BusInfo();
						busInfo.setStationId(stationId);
						busInfo.setStationName(stationNm);
						busInfo.setStationQr(stationQr);
						busInfo.setStationOrder(stationOrder);
						busInfo.setTurnStationId(turnStationId);
						busInfo.setSectionId(sectionId);
						busInfoList.add(busInfo);

						// 다시 변수 초기화
						stationQr = "";
						stationOrder = "";
						turnStationId = "";
						sectionId = "";
						stationId = "";
						stationNm = "";
						bTag = false;
					}

					break;

				case XmlPullParser.TEXT:
					if (bTag) {
						// A switch on a String compares with equals, so tag names must match
						// exactly, case included.
						switch (tag) {
						case "headerCd":

							// headerCd text other than "0" abandons the XML and returns the mobile
							// result, dropping any items already collected here.
							String resultCode = xpp.getText();
							if (!"0".equals(resultCode)) {
								try {
									return seoulRouteRealMobile(sRouteId, routeType);
								} catch (Exception e) {
									Logger.info(TAG, "resultCode " + e.getMessage());
									throw new ErrorException(e.getMessage());
								}

							}

							break;

						case "section":

							sectionId = xpp.getText();

							break;

						case "station":

							stationId = xpp.getText();

							break;

						case "stationNm":

							stationNm = xpp.getText();
							break;

						case "trnstnid":

							turnStationId = xpp.getText();

							break;

						case "stationNo":

							stationQr = xpp.getText();

							break;

						case "seq":

							stationOrder = xpp.getText();

							break;

						}
					}

					break;
				}
				eventType = xpp.next();
			}

			// Positions come from a second request; seoulRouteRealPositionApi never throws, so a
			// failure there only leaves every station unmarked.
			BusInfo busInfoSub = null;
			ArrayList<BusInfo> busInfoSubList = new ArrayList<BusInfo>();
			busInfoSubList = seoulRouteRealPositionApi(sRouteId);
			Iterator<BusInfo> it = busInfoList.iterator();
			while (it.hasNext()) {
				busInfo = it.next();
				busInfo.setRegion("001");
				// Region and route type are set on every row here, before and regardless of the
				// flag check below.
				busInfo.setRouteType(routeType);
				Iterator<BusInfo> it2 = busInfoSubList.iterator();
				while (it2.hasNext()) {
					busInfoSub = it2.next();
					// Both order and section ID must be equal as strings. Trace: a station with
					// seq 15 and section 100 is marked by a bus reported at sectOrd 15 with
					// sectionId 100; when two buses match one station, the later one's plate,
					// category, last-bus flag, stop flag and time overwrite the earlier.
					if (busInfo.getStationOrder().equals(busInfoSub.getStationOrder()) && busInfo.getSectionId().equals(busInfoSub.getSectionId())) {
						busInfo.setDrivingYn("true");
						busInfo.setVehicleNumber1(busInfoSub.getVehicleNumber1());
						busInfo.setRouteCategory1(busInfoSub.getRouteCategory1());
						busInfo.setIsLast1(busInfoSub.getIsLast1());
						busInfo.setStopFlag1(busInfoSub.getStopFlag1());
						busInfo.setArrivalTime1(busInfoSub.getArrivalTime1());
					}
				}
			}

			// Same station-table completion as in the other route methods; region and StationQr
			// keep the values set from the reply.
			if (MainActivity.isInfoOpen) {
				// 정류장 정보 변경

				it = busInfoList.iterator();
				while (it.hasNext()) {
					busInfo = it.next();
					String stationIdSt = busInfo.getStationId();
					
					String turnId ="";
					if(!TextUtils.isEmpty(busInfo.getStationIdSub())){
						turnId = busInfo.getStationIdSub();
					} 

					BusInfo busInfo_Sub = MainActivity.dbInfoHelper.getStationIdPk("001", stationIdSt, turnId);
					busInfo.setStationIdSub(busInfo_Sub.getStationIdSub());
					busInfo.setStationArea(busInfo_Sub.getStationArea());
					busInfo.setStationType(busInfo_Sub.getStationType());
					busInfo.setStationTemp(busInfo_Sub.getStationTemp());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		Logger.info(TAG, ">>>>>>>>>>>size> " + busInfoList.size());
		return busInfoList;
	}


	/**
	 * 서울시 실시간 버스위치 조회.
	 * @param routeId 노선 아이디
	 * @return ArrayList<BusInfo>
	 */
	public static ArrayList<BusInfo> seoulRouteRealPositionApi(String routeId) {
		// Lists the buses on a route from the XML position API, one BusInfo per itemList with
		// order, section, plate number, bus type, last-bus flag, stop flag and next-station time.
		// It never throws: two failed fetches or a headerCd other than "0" hand over to
		// seoulRouteRealPositionMobile, and any other error ends the parse with the buses
		// collected so far.
		String sUrl = "http://ws.bus.go.kr/api/rest/buspos/getBusPosByRtid?ServiceKey="+ SEOUL_API_KEY +"&busRouteId=" + routeId;
		ArrayList<BusInfo> busPositions = new ArrayList<BusInfo>();
		try {
			String Html = null;
			XmlPullParserFactory factory = null;
			XmlPullParser xpp = null;
			
			// The loop condition caps the work at two attempts, and the second failure returns the
			// mobile result before iCount could pass 2.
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
			// flag holds the name of the most recent start or end tag, and text events are stored
			// under it.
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

					case XmlPullParser.TEXT:
						if (!readText)
							break;

						if (flag.equals("headerCd")) {
							// A headerCd text other than "0" abandons XML parsing and returns the
							// mobile-page result instead.
							if (!"0".equals(xpp.getText())) {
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

					case XmlPullParser.END_TAG:
						flag = xpp.getName();
						// Closing an itemList emits one bus and clears every field and readText,
						// so text between items is ignored until the next itemList or msgHeader
						// starts.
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

		// Fallback for bus positions: one fetch of the mobile JSON with no retry, keeping entries
		// whose busType is not "N", each giving station ID, order, section, plate number, type and
		// stop flag. It never throws; a failed fetch or a body that is not JSON yields an empty
		// list, and a missing key in an entry ends the loop with the rows gathered so far.
		String sUrl = "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId=" +routeId;
		ArrayList<BusInfo> busPositions = new ArrayList<BusInfo>();
		try {

			String Html = getStringFromURL(sUrl, "UTF-8", null);
			Source source= new Source(Html);
			source.fullSequentialParse();


			// Starting from empty objects lets a JSON error fall through to an empty array, so the
			// loop below runs zero times.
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

				// busType "N" is the value the station-list methods treat as no running vehicle,
				// so those entries are skipped; arrival time is never set on these rows and the
				// last-bus flag is "".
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
		
		// Reads the same mobile JSON as seoulRouteRealPositionMobile but keeps every entry as a
		// station of the route, with routeSubId written as each row's route type. No retry: a
		// failed fetch or a missing key in any entry becomes ErrorException "1001".
		String sUrl = "http://m.seoul.go.kr/mobile/traffic/GetRouteInfoAndPos.do?busRouteId=" +routeId;
		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {
			String Html = getStringFromURL(sUrl, "UTF-8", null);
			Source source= new Source(Html);
			source.fullSequentialParse();
			
			JSONObject jsonObject_all = new JSONObject();
			JSONArray jsonArray_example = new JSONArray();
			String resultList = "resultList";
			// A body that does not parse as JSON, or lacks resultList, is only printed here, so
			// the method returns an empty list rather than an error.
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


				// Any busType other than "N", including "", marks the station as driving with
				// plate number, type and stop flag; last-bus flag and arrival time stay "".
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

			if (MainActivity.isInfoOpen) {
				for(final BusInfo item : busInfoList) {
					String stationId = item.getStationId();
					// A null or empty sub ID is passed as "", so the lookup always receives a
					// string.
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
		// Builds both directions of a route from one homepage JSON reply: the whole up list, then
		// the down list from its second entry, then marks stations from the realTime list by
		// matching the from-station ID. Two attempts 500 ms apart; after the second failure the
		// result of gyeonggiRouteRealMobile is returned. Every row gets region "002" and the
		// routeType argument.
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
					
					// An up count of zero or less throws ErrorException "1000" inside the try, so
					// an empty route is retried and then handed to the mobile source just like a
					// network failure.
					int iCount_up = jsonObject_all.getJSONObject("result").getJSONObject("gg").getJSONObject("up").getInt("count");
					Logger.info(TAG, "iCount " + iCount_up);
					if (iCount_up <= 0) {
						throw new ErrorException("1000");
					}
					retryConn = false;
				}
				catch (Exception e_01) {
					// The fallback receives routeType in its second parameter, which it writes as
					// every row's route type.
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
				// Only the last up station gets its own ID as turn-station ID; all others get "".
				// Trace: with 20 up stations, index 19 is the turning point.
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

			// The down list is read from the object parsed above, with no second request; a
			// missing down or list key throws and is rethrown by the outer catch.
			jsonArray_example = new JSONArray();
			//실시간 정보 제외한 정류장 정보 조회
			//하행 처리
			jsonArray_example = jsonObject_all.getJSONObject("result").getJSONObject("gg").getJSONObject("down").getJSONArray("list");
				
			// Starting at index 1 drops the first down entry, and down rows get no turn-station ID
			// at all.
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
				// Only element 0 of busPosition, busNo and lowBusYn is read, so each realTime
				// entry yields exactly one bus.
				String stopFlag = each.getJSONArray("busPosition").get(0).toString();
				String vehicleNumber1 = each.getJSONArray("busNo").get(0).toString();//	<!!>차량번호 두개인데 한개만 받을 수 있음
				String routeCategory1 = each.getJSONArray("lowBusYn").get(0).toString();//저상버스 여부
				// Trace: lowBusYn ["Y"] gives category "1" and anything else "0"; further down,
				// busPosition ["2"] gives stop flag "1" and anything else "0".
				routeCategory1 = "Y".equals(routeCategory1) ? "1" : "0";

				String remainSeatCnt1 = "";
				// Seat data is optional: a missing busSapceList, an empty array or a non-string
				// value is swallowed and leaves "", and "-1" is also turned into "".
				try {
					JSONArray busSapceArray = each.getJSONArray("busSapceList");
					JSONObject busSpace = busSapceArray.getJSONObject(0);
					String seatCnt = (String) busSpace.get("remainSeatCnt1");
					if ("-1".equals(seatCnt)) {
						seatCnt = "";
					}
					remainSeatCnt1 = seatCnt;
				}
				catch (Exception busSpace_e) { }


				BusInfo busInfo = new BusInfo();
				busInfo.setStationId(stationId);
				busInfo.setStopFlag1("2".equals(stopFlag) ? "1" : "0");
				busInfo.setVehicleNumber1(vehicleNumber1);
				busInfo.setRouteCategory1(routeCategory1);
				busInfo.setIsLast1("");
				busInfo.setRemainSeatCnt1(remainSeatCnt1);
				busRealPositionList.add(busInfo);
			}

			// Matching is by station ID alone, so a station ID present in both directions is
			// marked in both, and when two buses share a from-station the later one's details win.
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

			// The table lookup replaces sub ID, type and extra field but not the area, which keeps
			// the gnm value from the reply.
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

		// Scrapes the mobile route page for stations and takes bus positions from
		// gyeonggiRouteRealPositionApi, matched by station ID. A station's order is the anchor's
		// 1-based position in the list, not a value from the page. No retry; any failure outside
		// the per-anchor try becomes ErrorException "1000".
		String sUrl = "http://mobile.gbis.go.kr/search/getBusRouteStaionList.do?routeName=&regionName=&routeType=&stationId=&osInfoType=M&mode=realTimeMap&routeId=" + routeId;
		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {

			// The replace only matches this exact text, so a change in that div's markup leaves it
			// in the page.
			String Html = getStringFromURL(sUrl, "UTF-8", null).replace("<div id=\"startBus\"class=\"busline-type02\"></div>", "");
			Source source= new Source(Html);
			source.fullSequentialParse();
			

			// get(1) needs at least two ul elements; fewer throw IndexOutOfBoundsException, which
			// becomes error 1000.
			net.htmlparser.jericho.Element firstList = source.getAllElements("ul").get(1);//0은 categori , 1이 정류장리스트임.
			
			List<net.htmlparser.jericho.Element> liStationElements = firstList.getAllElements("a");

			for(int i=0; i<liStationElements.size(); i++) {
				net.htmlparser.jericho.Element liStationElement = liStationElements.get(i);
	
				try {
					// href의 detailBusStationInfo(...) 인자를 쉼표로 분리
					String testUrl = liStationElement.getAttributeValue("href").toString().replace("javascript:detailBusStationInfo(", "");
					String[] testArray = testUrl.split(",");
						
					String stationId = testArray[0].replace("'", "");//정류장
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

			// The new list is replaced at once by the API result; gyeonggiRouteRealPositionApi
			// returns an empty list instead of throwing, so a failed position lookup only leaves
			// every station unmarked.
			ArrayList<BusInfo> busPositions = new ArrayList<BusInfo>();
			busPositions = gyeonggiRouteRealPositionApi(routeId);

			for (BusInfo busInfo : busInfoList) {
				busInfo.setRegion("002");//지역
				busInfo.setRouteType(routeSubId);

				// Every row with the matching station ID is marked, and the last matching bus
				// decides plate number, category and last-bus flag.
				for (BusInfo item : busPositions) {
					if (busInfo.getStationId().equals(item.getStationId())) {
						busInfo.setDrivingYn("true");//운행하는 차량 표시
						busInfo.setVehicleNumber1(item.getVehicleNumber1());//차량번호
						busInfo.setRouteCategory1(item.getRouteCategory1());//차량타입
						busInfo.setIsLast1(item.getIsLast1());
						// Stop flag, arrival time and seats are blanked because the position API
						// supplies none of them.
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
			e.printStackTrace();
			throw new ErrorException("1000");
		}
		return busInfoList;
	}


    public static ArrayList<BusInfo> gyeonggiRouteRealPositionApi(String routeId) {
        // Lists the buses on a route from the XML location service, one BusInfo per
        // busLocationList with station ID, order, plate number, low-plate flag and end-bus flag. A
        // second fetch failure returns the empty list. It never throws: a resultCode other than
        // "0" or "4" throws ErrorException "1000" inside, the outer catch prints it, and the buses
        // parsed before it are returned.
        String url = "http://openapi.gbis.go.kr/ws/rest/buslocationservice?serviceKey=" + serviceKey + "&routeId="
                + routeId;

        ArrayList<BusInfo> list = new ArrayList<BusInfo>();
        StringReader reader = null;
        try {
            boolean isNeetReq = true;
            XmlPullParser xpp = null;
            int iCnt = 1;
            // Fetch and prepare the parser, retrying once after a short pause
            while (isNeetReq) {
                try {
                    String xmlString = getStringFromURL(url, "UTF-8", null);

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);

                    xpp = factory.newPullParser();
                    reader = new StringReader(xmlString);
                    xpp.setInput(reader);
                    isNeetReq = false;
                } catch (Exception e) {
                    // Trace: iCnt 1 fails, becomes 2 and sleeps 500 ms; the second failure returns
                    // the still empty list.
                    if (iCnt >= 2) {
                        return list;
                    } else {
                        iCnt++;
                        SystemClock.sleep(500);
                    }
                }
                Logger.i(TAG, isNeetReq + "  iCnt   " + iCnt);
            }

            int eventType = xpp.getEventType();

            String resultCode = "";

            String stationSeq = "";
            String lowPlate = "";
            String plateNo = "";
            String endBus = "";
            String stationId = "";

            boolean isLocationList = false;
            String tag_name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag_name = xpp.getName();
                        // Entering msgHeader or a busLocationList turns text capture on; only the
                        // end of a busLocationList turns it off.
                        if (tag_name.equals("msgHeader")) {
                            isLocationList = true;
                        }
                        if (tag_name.equals("busLocationList")) {
                            isLocationList = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = xpp.getName();
                        // Closing a busLocationList emits one bus and clears every field, so a tag
                        // missing from the next entry leaves "" rather than the previous value.
                        if (tag_name.equals("busLocationList")) {
                            BusInfo busInfo = new BusInfo();

                            busInfo.setStationOrder(stationSeq);

                            busInfo.setRouteCategory1(lowPlate);
                            busInfo.setStationId(stationId);
                            busInfo.setVehicleNumber1(plateNo);
                            busInfo.setIsLast1(endBus);

                            list.add(busInfo);
                            plateNo = "";
                            endBus = "";

                            stationId = "";
                            lowPlate = "";
                            stationSeq = "";

                            isLocationList = false;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isLocationList) {
                            if (tag_name.equals("resultCode")) {
                                resultCode = xpp.getText();
                                Logger.i(TAG, "resultCode " + resultCode);
                                // resultCode "4" is accepted like "0"; any other code throws, and
                                // the list parsed up to that point is returned.
                                if (!"0".equals(resultCode) && !"4".equals(resultCode)) {
                                    throw new ErrorException("1000");
                                }
                            } else if (tag_name.equals("stationSeq")) {
                                stationSeq = xpp.getText();
                            } else if (tag_name.equals("stationId")) {
                                stationId = xpp.getText();
                            } else if (tag_name.equals("lowPlate")) {
                                lowPlate = xpp.getText();
                            } else if (tag_name.equals("plateNo")) {
                                plateNo = xpp.getText();
                            } else if (tag_name.equals("endBus")) {
                                endBus = xpp.getText();
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
            Logger.i(TAG, ">>>>>>>>>>>size33333333333> " + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Parses a delimited text reply for a route into stations and running buses. The body is split
     * on "||": part 0, after dropping "routeData=", holds station records separated by "|" with
     * fields separated by ";" (order, ID, name, and a fourth field stored as stationDiff); a
     * six-part reply carries buses in part 4 and the last station in part 5, a five-part reply has
     * only the last station in part 4. Buses are placed on stations, then every station whose
     * stationDiff is not "2" is removed. No retry; every exception is printed and rethrown.
     */
    public static ArrayList<BusInfo> incheonRouteRealHomepage(String routeId, String iUd, String lineType) throws ErrorException, IOException {
        ArrayList<BusInfo> list = new ArrayList<BusInfo>();
        try {
            String url = "http://bus.incheon.go.kr/iwcm/retrieverouteruninfolist.laf?routeid=" + routeId;

            String xmlString = getStringFromURL(url, "EUC-KR", null);
            // Newlines are removed first so the "||" and "|" splits see one continuous record
            // string.
            xmlString = xmlString.replace("\n", "");

            String[] strResult = xmlString.split("\\|\\|");

            String[] resultCode = strResult[0].replace("routeData=", "").split("\\|");
            String[] runVehicleInfo = null;
            String[] lastStation = null;
            // With any other part count lastStation stays null, and reading lastStation[1] below
            // throws NullPointerException, which the catch rethrows.
            if (strResult.length == 6) {
                runVehicleInfo = strResult[4].split("\\|");
                lastStation = strResult[5].split(";");
            } else if (strResult.length == 5) {
                lastStation = strResult[4].split(";");
            }
            Logger.i(TAG, "lastStop " + lastStation[1]);
            for (int i = 0; i < resultCode.length; i++) {
                // Each station record needs at least four fields; a shorter record throws
                // ArrayIndexOutOfBoundsException and ends the call.
                String[] stationInfo = resultCode[i].split(";");
                BusInfo info = new BusInfo();
                info.setStationId(stationInfo[1]);
                info.setStationName(stationInfo[2]);
                info.setStationQr("");

                info.setStationOrder(stationInfo[0]);

                // The second field of the last-station part becomes the same turn-station ID on
                // every station of the route.
                info.setTurnStationId(lastStation[1]);
                info.setSectionId("");

                info.setStationDiff(stationInfo[3]);
                list.add(info);
            }

            if (runVehicleInfo != null) {
                // Each bus record is split on ";": field 0 is the vehicle code and field 2 the
                // order of the station the bus is at.
                for (String string : runVehicleInfo) {
                    String[] infosplit = string.split(";");
                    String vehicle = "";
                    // A 7-digit code turns into a plate number; its third digit picks the Hangul syllable
                    if (infosplit[0].length() == 7) {
                        String ima = infosplit[0].substring(2, 3);

                        if ("0".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "마" + infosplit[0].substring(3);
                        } else if ("1".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "바" + infosplit[0].substring(3);
                        } else if ("2".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "사" + infosplit[0].substring(3);
                        } else if ("3".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "아" + infosplit[0].substring(3);
                        } else if ("4".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "자" + infosplit[0].substring(3);
                        } else if ("5".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "차" + infosplit[0].substring(3);
                        } else if ("6".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "카" + infosplit[0].substring(3);
                        } else if ("7".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "타" + infosplit[0].substring(3);
                        } else if ("8".equals(ima)) {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "파" + infosplit[0].substring(3);
                        } else {
                            vehicle = "인천" + infosplit[0].substring(0, 2) + "X" + infosplit[0].substring(3);
                        }
                    } else if (infosplit[0].length() == 9) {
                        vehicle = "인천 " + infosplit[0].substring(infosplit[0].length() - 4);
                    }
                    // Trace: stations with order 5 (stationDiff "1") and 6 (stationDiff "2") and a
                    // bus at order 5: the match at 5 sets isFound, the scan continues, and 6 gets
                    // the bus. A bus whose order matches no station, or matches one with no kept
                    // station after it, is placed nowhere; a second bus on the same station
                    // overwrites the first.
                    boolean isFound = false;
                    for (BusInfo tmp : list) {
                        if (infosplit[2].equals(tmp.getStationOrder())) {
                            if (!"2".equals(tmp.getStationDiff())) {
                                // Not a station kept in the list: put the bus on the next one that is
                                isFound = true;
                                continue;
                            }
                            Logger.i(TAG, "routeReal122 BBB : " + infosplit[2] + " : " + tmp.getStationOrder() + " : " + tmp.getStationDiff() + " : " + isFound);
                            tmp.setDrivingYn("true");
                            tmp.setVehicleNumber1(vehicle);
                            tmp.setRouteCategory1("");
                            tmp.setIsLast1("");
                            tmp.setStopFlag1("");
                            tmp.setArrivalTime1("");
                            tmp.setRemainSeatCnt1("");
                            break;
                        } else if (isFound && "2".equals(tmp.getStationDiff())) {
                            Logger.i(TAG, "routeReal133 BBB : " + infosplit[2] + " : " + tmp.getStationOrder() + " : " + tmp.getStationDiff() + " : " + isFound);
                            tmp.setDrivingYn("true");
                            tmp.setVehicleNumber1(vehicle);
                            tmp.setRouteCategory1("");
                            tmp.setIsLast1("");
                            tmp.setStopFlag1("");
                            tmp.setArrivalTime1("");
                            tmp.setRemainSeatCnt1("");
                            break;
                        }
                    }
                }
            }
            // Walking from the end keeps indexes valid while removing; afterwards only rows with
            // stationDiff "2" remain, which is why buses were moved onto such rows first.
            for (int i = list.size() - 1; i > -1; i--) {
                if (!"2".equals(list.get(i).getStationDiff())) {
                    list.remove(i);
                }
            }

            // Region, route type and StationQr are set only here, so with the flag off rows carry
            // no region, no route type and StationQr "".
            if (MainActivity.isInfoOpen) {
                for (BusInfo busInfo : list) {
                    busInfo.setRegion("003");
                    busInfo.setRouteType(lineType);

                    String stationId = busInfo.getStationId();
                    String stationIdSub = (TextUtils.isEmpty(busInfo.getStationIdSub())) ? "" : busInfo.getStationIdSub();
                    BusInfo stationIdPk = MainActivity.dbInfoHelper.getStationIdPk("003", stationId, stationIdSub);
                    busInfo.setStationIdSub(stationIdPk.getStationIdSub());
                    busInfo.setStationArea(stationIdPk.getStationArea());
                    busInfo.setStationType(stationIdPk.getStationType());
                    busInfo.setStationTemp(stationIdPk.getStationTemp());
                    busInfo.setStationQr(stationIdPk.getStationQr());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        Logger.i(TAG, ">>>>>>>>>>>size> " + list.size());
        return list;
    }


    /**
     * Lists the routes serving a station from the XML open API, each with its two next buses:
     * type, last-bus flag, arrival flag, station name, travel time and a position counted in
     * stations. Two fetch attempts 500 ms apart; after that, or when headerCd is not "0",
     * seoulStationRealMobile takes over. The list is sorted with RouteTypeAscComparator, and every
     * error raised inside, including a non-numeric order or a failed fallback, ends as
     * ErrorException "1001".
     */
    public static ArrayList<BusInfo> seoulStationRealApi(String stationId) throws ErrorException {
        String url = "http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid?ServiceKey=" + serviceKey + "&arsId="
                + stationId;

        ArrayList<BusInfo> list = new ArrayList<BusInfo>();
        StringReader reader = null;
        try {
            XmlPullParser xpp = null;
            boolean isNeetReq = true;
            int iCnt = 1;
            // Fetch and prepare the parser; after a second failure fall back to the mobile page
            while (isNeetReq) {
                try {
                    String xmlString = getStringFromURL(url, "UTF-8", null);

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);

                    xpp = factory.newPullParser();
                    reader = new StringReader(xmlString);
                    xpp.setInput(reader);
                    isNeetReq = false;
                } catch (Exception e) {
                    if (iCnt >= 2) {
                        try {
                            // If the mobile source fails too, its error is printed and an
                            // ErrorException with the API error's message is thrown, which the
                            // outer catch turns into code 1001.
                            return seoulStationRealMobile(stationId);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        throw new ErrorException(e.getMessage());
                    } else {
                        iCnt++;
                        SystemClock.sleep(500);
                    }
                }
                Logger.i(TAG, isNeetReq + "  iCnt   " + iCnt);
            }
            int eventType = xpp.getEventType();
            String resultCode = "";

            String staOrd = "";            //역순서

            String sectOrd1 = "";
            String sectOrd2 = "";
            String busRouteId = "";
            String busType1 = "";
            String busType2 = "";
            String rtNm = "";
            String traTime1 = "";
            String traTime2 = "";
            String stationNm1 = "";
            String stationNm2 = "";
            String routeType = "";
            String isLast1 = "";
            String isLast2 = "";
            String isArrive1 = "";
            String isArrive2 = "";

            boolean isLocationList = false;
            String tag_name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag_name = xpp.getName();

                        if (tag_name.equals("msgHeader")) {
                            isLocationList = true;
                        }
                        if (tag_name.equals("itemList")) {
                            isLocationList = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = xpp.getName();

                        if (tag_name.equals("itemList")) {
                            // Empty or negative orders count as 0; a non-numeric order throws
                            // NumberFormatException and ends the whole call.
                            int staOrder = TextUtils.isEmpty(staOrd) || Integer.parseInt(staOrd) < 0 ? 0 : Integer.parseInt(staOrd);
                            int sectOrder1 = TextUtils.isEmpty(sectOrd1) || Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
                            int sectOrder2 = TextUtils.isEmpty(sectOrd2) || Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

                            // Number of stations between each bus and this station
                            sectOrder1 = sectOrder1 == 0 ? staOrder : sectOrder1;
                            // Trace: staOrd 12 and sectOrd1 9 give "3" stations away; an empty
                            // sectOrd2 becomes 0, is replaced by 12, and gives "0".
                            String currentPosition1 = String.valueOf(staOrder - sectOrder1);

                            sectOrder2 = sectOrder2 == 0 ? staOrder : sectOrder2;
                            String currentPosition2 = String.valueOf(staOrder - sectOrder2);

                            BusInfo busInfo = new BusInfo();
                            busInfo.setRouteId(busRouteId);
                            busInfo.setRouteIdSub("");
                            busInfo.setRouteNumber(rtNm);
                            busInfo.setRouteNumberSub("");
                            busInfo.setRouteClass("");
                            // Fields this reply does not carry are set to "" so every row holds a
                            // string in each of them.
                            busInfo.setRouteDirection("");
                            busInfo.setRouteType(routeType);
                            busInfo.setRouteCategory1(busType1);
                            busInfo.setRouteCategory2(busType2);

                            busInfo.setIsLast1(isLast1);
                            busInfo.setIsLast2(isLast2);
                            busInfo.setStopFlag1(isArrive1);
                            busInfo.setStopFlag2(isArrive2);

                            busInfo.setStationName1(stationNm1);
                            busInfo.setStationName2(stationNm2);

                            busInfo.setArrivalTime1(traTime1);
                            busInfo.setCurrentPosition1(currentPosition1);
                            busInfo.setArrivalTime2(traTime2);
                            busInfo.setCurrentPosition2(currentPosition2);

                            busInfo.setRemainSeatCnt1("");
                            busInfo.setRemainSeatCnt2("");

                            busInfo.setRouteTemp("");
                            busInfo.setRouteDestName("");

                            busInfo.setStationOrder(staOrd);
                            list.add(busInfo);

                            // Every item field, the route type and the capture flag are reset, so
                            // no value leaks into the next itemList.
                            traTime1 = "";
                            traTime2 = "";
                            busType1 = "";
                            busType2 = "";
                            isLast1 = "";
                            isLast2 = "";
                            isArrive1 = "";
                            isArrive2 = "";
                            stationNm1 = "";
                            stationNm2 = "";
                            busRouteId = "";
                            staOrd = "";
                            sectOrd1 = "";
                            sectOrd2 = "";
                            isLocationList = false;
                            rtNm = "";
                            routeType = "";
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isLocationList) {
                            if (tag_name.equals("headerCd")) {
                                resultCode = xpp.getText();
                                if (!"0".equals(resultCode)) {
                                    try {
                                        return seoulStationRealMobile(stationId);
                                    } catch (Exception e) {
                                        Logger.i(TAG, "resultCode " + e.getMessage());
                                        throw new ErrorException(e.getMessage());
                                    }
                                }
                            } else if (tag_name.equals("busRouteId")) {
                                busRouteId = xpp.getText();
                            } else if (tag_name.equals("rtNm")) {
                                rtNm = xpp.getText();
                            } else if (tag_name.equals("routeType")) {
                                routeType = xpp.getText();
                            } else if (tag_name.equals("staOrd")) {
                                // The three orders are trimmed because they are parsed as integers
                                // later; other texts are kept as sent.
                                staOrd = xpp.getText().trim();
                            } else if (tag_name.equals("busType1")) {
                                busType1 = xpp.getText();
                            } else if (tag_name.equals("busType2")) {
                                busType2 = xpp.getText();
                            } else if (tag_name.equals("traTime1")) {
                                traTime1 = xpp.getText();
                            } else if (tag_name.equals("isLast1")) {
                                isLast1 = xpp.getText();
                            } else if (tag_name.equals("isLast2")) {
                                isLast2 = xpp.getText();
                            } else if (tag_name.equals("isArrive1")) {
                                isArrive1 = xpp.getText();
                            } else if (tag_name.equals("isArrive2")) {
                                isArrive2 = xpp.getText();
                            } else if (tag_name.equals("traTime2")) {
                                traTime2 = xpp.getText();
                            } else if (tag_name.equals("sectOrd1")) {
                                sectOrd1 = xpp.getText().trim();
                            } else if (tag_name.equals("sectOrd2")) {
                                sectOrd2 = xpp.getText().trim();
                            } else if (tag_name.equals("stationNm1")) {
                                stationNm1 = xpp.getText();
                            } else if (tag_name.equals("stationNm2")) {
                                stationNm2 = xpp.getText();
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
            // The route table supplies interval, start, last station and area, with "0" or "" when
            // empty; the route type comes from the table, or "9", only when the reply gave none.
            if (MainActivity.isInfoOpen) {
                for (BusInfo busInfo : list) {
                    String routeId = busInfo.getRouteId();
                    String routeIdSub = busInfo.getRouteIdSub();
                    BusInfo routeIdPk = MainActivity.dbInfoHelper.getRouteIdPk("001", routeId, routeIdSub);

                    busInfo.setRegion("001");
                    busInfo.setWeekInterval(TextUtils.isEmpty(routeIdPk.getWeekInterval()) ? "0" : routeIdPk.getWeekInterval());
                    busInfo.setStartStation(TextUtils.isEmpty(routeIdPk.getStartStation()) ? "" : routeIdPk.getStartStation());
                    busInfo.setLastStation(TextUtils.isEmpty(routeIdPk.getLastStation()) ? "" : routeIdPk.getLastStation());
                    busInfo.setRouteArea(TextUtils.isEmpty(routeIdPk.getRouteArea()) ? "" : routeIdPk.getRouteArea());
                    if (TextUtils.isEmpty(busInfo.getRouteType())) {
                        busInfo.setRouteType(TextUtils.isEmpty(routeIdPk.getRouteType()) ? "9" : routeIdPk.getRouteType());
                    }
                }
            }
            // Sorting runs after completion, so route types filled in from the table take part in
            // the order.
            Collections.sort(list, new RouteTypeAscComparator());
        } catch (Exception e) {
            throw new ErrorException("1001");
        }
        Logger.i(TAG, ">>>>>>>>>>>size> " + list.size());
        return list;
    }


	/**
	 * 서울 실시간 정보 (모바일)
	 * @param stationNo 정류소 번호 (arsId)
	 * @throws ErrorException 
	 */
	public static ArrayList<BusInfo> seoulStationRealMobile(String stationNo) throws ErrorException {
		// Mobile JSON counterpart of seoulStationRealApi that builds the same fields from
		// resultList. Up to three fetches 500 ms apart, then ErrorException "1001", which is also
		// what any later error becomes. The position is station order minus bus order, or "0" when
		// the bus order is 0, empty or negative.
		String url = "http://m.bus.go.kr/mBus/bus/getStationByUid.bms?arsId=" + stationNo;
		
		ArrayList<BusInfo> busList = new ArrayList<BusInfo>();
		
		try {
			boolean isBlock = false;			

			String dataUrl = "";
			
			
			//jsonArray파싱하기
			JSONObject jsonData = new JSONObject();
			JSONArray jarray = new JSONArray();
			int iCnt = 1;
			// Trace: failures with iCnt at 1 and 2 raise it and sleep; the third failure throws,
			// so there are at most three fetches.
			do {							
				isBlock = false;
				try {
					
					dataUrl = getStringFromURL(url, "EUC-KR", null);
					Source source = new Source(dataUrl);
					source.fullSequentialParse();

					
					jsonData = new JSONObject(source.toString());
					jarray = jsonData.getJSONArray("resultList");							
				} catch(Exception e) {
					isBlock = true;
					
					if( iCnt < 3 ) iCnt++;
					else {
						isBlock = false;

						throw new ErrorException("1001");
					}
					
					SystemClock.sleep(500);
				}
				
				Logger.i(TAG, isBlock + "  iCnt   " + iCnt);

			} while(isBlock);
	
			

			for (int i = 0; i < jarray.length(); i++)
			{
				JSONObject jData = jarray.getJSONObject(i);
				if (jsonData != null) {
				    String isLast1 = jData.getString("isLast1");
				    String busType2 = jData.getString("busType2");
				    String busRouteId = jData.getString("busRouteId");
				    String nm = "";
				    // Station names are optional and default to ""; every other key is required,
				    // and a missing one aborts the call as error 1001.
				    try {
				    	nm = jData.getString("stationNm1");
				    } catch(Exception e) {}
				    String busType1 = jData.getString("busType1");
				    String sectOrd1 = jData.getString("sectOrd1");
				    String traTime1 = jData.getString("traTime1");
				    String traTime2 = jData.getString("traTime2");
				    String rtNm = jData.getString("rtNm");
				    String isLast2 = jData.getString("isLast2");
				    String nm2 = "";
				    try {
				    	nm2 = jData.getString("stationNm2");
				    } catch(Exception e) {}
				    String isArrive1 = jData.getString("isArrive1");
				    String routeType = jData.getString("routeType");
				    String staOrd = jData.getString("staOrd");
				    String sectOrd2 = jData.getString("sectOrd2");
				    String isArrive2 = jData.getString("isArrive2");
				    
				    
				    int nStaOrd = 0;
					int nSectOrd1 = 0;
					int nSectOrd2 = 0;
					// Negative or empty values stay 0; a non-numeric value throws and ends as
					// error 1001.
					if(TextUtils.isEmpty(staOrd) != true 
							&& Integer.parseInt(staOrd) >=0 ) {
						nStaOrd = Integer.parseInt(staOrd);
					}
					if(TextUtils.isEmpty(sectOrd1) != true 
							&& Integer.parseInt(sectOrd1) >= 0 ) {
						nSectOrd1 = Integer.parseInt(sectOrd1);
					}
					if(TextUtils.isEmpty(sectOrd2) != true 
							&& Integer.parseInt(sectOrd2) >=0 ) {
						nSectOrd2 = Integer.parseInt(sectOrd2);
					}
					
					
					// 현재위치 계산하기
					String currentPos1 ="";
					// Trace: staOrd 20 and sectOrd1 17 give "3"; sectOrd1 0 gives staOrd minus
					// itself, "0".
					if(nSectOrd1 != 0) {
						currentPos1 = String.valueOf(nStaOrd-nSectOrd1);
					} else {
						currentPos1 = String.valueOf(nStaOrd-nStaOrd);
					}

					String currentPos2 ="";
					if(nSectOrd2 != 0) {
						currentPos2 = String.valueOf(nStaOrd-nSectOrd2);
					} else {
						currentPos2 = String.valueOf(nStaOrd-nStaOrd);
					}

					BusInfo busInfo = new BusInfo();
					busInfo.setRouteId(busRouteId);
					busInfo.setRouteIdSub("");
					busInfo.setRouteNumber(rtNm);
					busInfo.setRouteNumberSub("");
					busInfo.setRouteClass("");
					busInfo.setRouteDirection("");
					busInfo.setRouteType(routeType);
					busInfo.setRouteCategory1(busType1);
					busInfo.setRouteCategory2(busType2);
					busInfo.setIsLast1(isLast1);
					busInfo.setIsLast2(isLast2);
					busInfo.setStopFlag1(isArrive1);
					busInfo.setStopFlag2(isArrive2);
					busInfo.setStationName1(nm);
					busInfo.setStationName2(nm2);
					busInfo.setArrivalTime1(traTime1);
					busInfo.setArrivalTime2(traTime2);
					busInfo.setCurrentPosition1(currentPos1);
					busInfo.setCurrentPosition2(currentPos2);
					busInfo.setRemainSeatCnt1("");
					busInfo.setRemainSeatCnt2("");
					busInfo.setRouteTemp("");
					busInfo.setRouteDestName("");
					busInfo.setStationOrder(staOrd);
					
					busList.add(busInfo);
				}
			}

			//운행정보,노선구분용
			if(MainActivity.isInfoOpen) {
				for(int i = 0; i < busList.size(); i++) {
					String routeNum = busList.get(i).getRouteId();
					String subRouteNum = busList.get(i).getRouteIdSub();
					
					BusInfo pk = MainActivity.dbInfoHelper.getRouteIdPk("001", routeNum, subRouteNum);
					
					busList.get(i).setRegion("001");
					
					// Same completion as in seoulStationRealApi: table values with "0" or ""
					// defaults, and route type from the table or "9" only when the reply left it
					// empty.
					busList.get(i).setWeekInterval((TextUtils.isEmpty(pk.getWeekInterval()) == true ? "0" : pk.getWeekInterval()));
					busList.get(i).setStartStation(
							(TextUtils.isEmpty(pk.getStartStation()) == true ? "" : pk.getStartStation()));
					busList.get(i).setLastStation(
							(TextUtils.isEmpty(pk.getLastStation()) == true ? "" : pk.getLastStation()));
					busList.get(i).setRouteArea(
							(TextUtils.isEmpty(pk.getRouteArea()) == true ? "" : pk.getRouteArea()));
					if(TextUtils.isEmpty(busList.get(i).getRouteType())) {
						busList.get(i).setRouteType((TextUtils.isEmpty(pk.getRouteType()) == true ? "9" : pk.getRouteType()));
					}
					
				}
			}
			
			//노선 정렬
			Collections.sort(busList, new CommonUtil.RouteTypeAscComparator());	
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorException("1001");
		}
	    
	    return busList;
	}

	/**
	 * 경기버스 정보 (모바일)
	 * @param stationId 정류소 아이디
	 * @param stationNo 정류소 번호
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealMobile(String stationId, String stationNo) {

		// Lists the routes at a station with their two next buses from the mobile JSON
		// arrivalList, then appends routes from the via page that the list lacks, completes rows
		// from the route table and sorts them. It declares no checked exceptions. On the second
		// failure of the arrival fetch it returns gyeonggiStationRealMobile_New_temp's result; if
		// that throws it tries gyeonggiStationRealHomepage and then gyeonggiStationRealAPI, and a
		// list from either of those still goes through the via, completion and sort steps below.
		String url = "http://mobile.gbis.go.kr/search/getBusStationArrival.do?osInfoType=M&stationId=" + stationId;
		String urlVia = "http://mobile.gbis.go.kr/search/StationArrivalViaList.do?districtCd=&mobileNo=&mobileNoSi=&regionName=&stationName=&x=&y=&search=&osInfoType=M&stationId=" + stationId;

		ArrayList<BusInfo> busList = new ArrayList<BusInfo>();
		
		boolean isBlock = false;			

        String dataUrl = "";
		
		
		//jsonArray파싱하기
		JSONObject jData = new JSONObject();
		JSONObject jInfo = new JSONObject();
		JSONArray jarray = new JSONArray();
		
		try
		{
			int iCntup = 1;
			do {
				isBlock = false;
				try
				{					
					dataUrl = getStringFromURL(url, "UTF-8", null);
					Source source = new Source(dataUrl);
					source.fullSequentialParse();
					
					
					jData = new JSONObject(source.toString());
					jInfo = jData.getJSONObject("busStationArrivalInfo");
					jarray = jInfo.getJSONArray("arrivalList");
				}
				catch(Exception e) 
				{
					isBlock = true;	
					
					// Trace: the first failure raises iCntup to 2 and sleeps; the second switches
					// to the other sources, so the arrival page is fetched at most twice.
					if( iCntup < 2 ) {
						iCntup++;
						SystemClock.sleep(500);
					}
					else 
					{
						isBlock = false;
						
						// 다른 경로로 정보 가져오기
						try {
							return gyeonggiStationRealMobile_New_temp(stationId);
						} catch (Exception ee) {
							try {
								busList = gyeonggiStationRealHomepage(stationId);
							} catch (Exception eee) {
								try {
									busList = gyeonggiStationRealAPI(stationId);
								} catch (Exception eeee) {
								}
							}
						}
					}
				}
				
				
				Logger.i(TAG, isBlock + "  iCntup   " + iCntup);
			} while(isBlock);
					

			for (int i = 0; i < jarray.length(); i++) 
			{
				JSONObject jObj = jarray.getJSONObject(i);
				
				if(jData != null) {
				    // Every key below is required; a missing one throws, the outer catch prints
				    // it, and the rows built before it are kept.
				    String routeId = jObj.getString("routeId");
				    String routeName = jObj.getString("routeName");
				    // The route type is trimmed here because the completion step keeps a type of
				    // exactly two characters.
				    String routeTypeCd = jObj.getString("routeTypeCd").trim();
				    String lowPlate1 = jObj.getString("lowPlate1");
				    String lowPlate2 = jObj.getString("lowPlate2");
				    String predictTime1 = jObj.getString("predictTime1");
				    String predictTime2 = jObj.getString("predictTime2");
				    String locationNo1 = jObj.getString("locationNo1");
				    String locationNo2 = jObj.getString("locationNo2");
				    String remainSeatCnt1 = jObj.getString("remainSeatCnt1");
				    String remainSeatCnt2 = jObj.getString("remainSeatCnt2");
				    String stationNm1 = jObj.getString("stationNm1");
				    String stationNm2 = jObj.getString("stationNm2");				    
				    String routeDestName = jObj.getString("routeDestName");				    
				    
					BusInfo busInfo = new BusInfo();
					busInfo.setRouteId(routeId);
					busInfo.setRouteIdSub("");
					busInfo.setRouteNumber(routeName);
					busInfo.setRouteNumberSub("");
					busInfo.setRouteClass("");
					busInfo.setRouteDirection("");
					busInfo.setRouteType(routeTypeCd);
					busInfo.setRouteCategory1(lowPlate1);
					busInfo.setRouteCategory2(lowPlate2);
					busInfo.setIsLast1("");
					busInfo.setIsLast2("");
					busInfo.setStopFlag1("");
					busInfo.setStopFlag2("");
					busInfo.setStationName1(stationNm1);
					busInfo.setStationName2(stationNm2);
					busInfo.setArrivalTime1(predictTime1);
					busInfo.setArrivalTime2(predictTime2);
					busInfo.setCurrentPosition1(locationNo1);
					busInfo.setCurrentPosition2(locationNo2);
					busInfo.setRemainSeatCnt1(remainSeatCnt1);
					busInfo.setRemainSeatCnt2(remainSeatCnt2);
					busInfo.setRouteTemp("");
					busInfo.setRouteDestName(routeDestName);
					busInfo.setStationOrder("");
				    
					busList.add(busInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.i(TAG, "\uacbd\uc720 \uc815\ubcf4 \uac00\uc838\uc624\uae30 \uc2e4\ud589 \uc2dc\uc791");

		// 경유 노선 정보 추가
		try {					
			List<Element> _listVia = new ArrayList<Element>();

			// The via page gets its own two attempts; a second failure is printed and leaves
			// _listVia empty, so no routes are added.
			boolean _isBlockVia = false;			
			int _iCntVia = 1;
			do {			
				_isBlockVia = false;
				try {
					Source source = new Source(getStringFromURL(urlVia, "UTF-8", null));
					source.fullSequentialParse();
					_listVia = source.getAllElementsByClass("favinfor-list01");
				} catch(Exception e) {
					_isBlockVia = true;
					
					if( _iCntVia < 2 ) {
						_iCntVia++;
						SystemClock.sleep(500);
					} else {
						_isBlockVia = false;
						e.printStackTrace();
					}
				}
				
				Logger.i(TAG, _isBlockVia + "  iCntVia   " + _iCntVia);
			} while(_isBlockVia);

			Logger.i(TAG, " _listVia " + _listVia.size());
			String[] splitTemp;
			for(int m = 0; m < _listVia.size(); m++) {

				Element element2 = _listVia.get(m);
				// The first anchor's href loses its call prefix and is split on "','"; part 0 is
				// the route ID, part 1 the route number and part 3 the route type, "99" when that
				// part is empty.
				splitTemp = element2.getAllElements("a").get(0).getAttributeValue("href").toString()
				.replace("javascript:detailBusStaionArrivalInfo('", "").split("','");
				
				String routeNumber = TextUtils.isEmpty(splitTemp[0]) ? "" : splitTemp[0].trim();
				String routeNumberSub = TextUtils.isEmpty(splitTemp[1]) ? "" : splitTemp[1].trim();
				String routeCity = TextUtils.isEmpty(splitTemp[3]) ? "99" : splitTemp[3].trim();
				
				
				// 원본에서 없는 정보만 추가하기, 중복 방지
				boolean isNewAdd = true;
				// Comparison is on route ID only; an added via row carries just ID, number and
				// type, with every arrival field "".
				for(BusInfo info : busList) {
					String orgRouteNumber = info.getRouteId();							
					if(routeNumber.equals(orgRouteNumber) == true) {
						isNewAdd = false;
						break;
					}
				}
				
				if(isNewAdd) {
					BusInfo busInfo = new BusInfo();
					busInfo.setRouteId(routeNumber);
					busInfo.setRouteIdSub("");
					busInfo.setRouteNumber(routeNumberSub);
					busInfo.setRouteNumberSub("");
					busInfo.setRouteClass("");
					busInfo.setRouteDirection("");
					busInfo.setRouteType(routeCity);
					busInfo.setRouteCategory1("");
					busInfo.setRouteCategory2("");
					busInfo.setIsLast1("");
					busInfo.setIsLast2("");
					busInfo.setStopFlag1("");
					busInfo.setStopFlag2("");
					busInfo.setStationName1("");
					busInfo.setStationName2("");
					busInfo.setArrivalTime1("");
					busInfo.setCurrentPosition1("");
					busInfo.setArrivalTime2("");
					busInfo.setCurrentPosition2("");
					busInfo.setRemainSeatCnt1("");
					busInfo.setRemainSeatCnt2("");
					busInfo.setRouteTemp("");
					busInfo.setRouteDestName("");
					busInfo.setStationOrder("");
					
					
					busList.add(busInfo);
				}
			}
		
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		
		try {
			//운행정보,노선구분용
			if(MainActivity.isInfoOpen) {
				for(int i = 0; i < busList.size(); i++) {
					String routeNum = busList.get(i).getRouteId();
					String subRouteNum = busList.get(i).getRouteIdSub();
					
					BusInfo pk = MainActivity.dbInfoHelper.getRouteIdPk("002", routeNum, subRouteNum);
					
					busList.get(i).setRegion("002");
					
					busList.get(i).setWeekInterval((TextUtils.isEmpty(pk.getWeekInterval()) == true ? "0" : pk.getWeekInterval()));
					busList.get(i).setStartStation(
							(TextUtils.isEmpty(pk.getStartStation()) == true ? "" : pk.getStartStation()));
					busList.get(i).setLastStation(
							(TextUtils.isEmpty(pk.getLastStation()) == true ? "" : pk.getLastStation()));
					busList.get(i).setRouteArea(
							(TextUtils.isEmpty(pk.getRouteArea()) == true ? "" : pk.getRouteArea()));
					// A route type of exactly two characters is kept; an empty one or one of any
					// other length is replaced from the table, or by "99".
					if(TextUtils.isEmpty(busList.get(i).getRouteType()) || busList.get(i).getRouteType().length() != 2) {
						busList.get(i).setRouteType((TextUtils.isEmpty(pk.getRouteType()) == true ? "99" : pk.getRouteType()));
					}
					
				}
			}

			//노선 정렬
			Collections.sort(busList, new CommonUtil.RouteTypeAscComparator());	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	    
	    return busList;
	}

	/**
	 * @description 웹페이지 크롤링 작업
	 */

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

		// Same result as gyeonggiStationRealMobile, read from the other mobile host: arrivals
		// first, then via routes not yet present, then completion from the route table and a sort.
		// The arrival page gets two attempts and then its error is rethrown, so the caller can
		// move on to its next source; the via page gets two attempts and after that the method
		// goes on without via routes.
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

						// Trace: iCnt 1 fails, becomes 2 and sleeps; the second failure is
						// rethrown, and the surrounding catch prints and rethrows it again.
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

						// Each entry must carry every key read here; a missing one throws, and the
						// surrounding catch rethrows it so the caller tries its next source.
						String routeId = jsonObject2.getString("routeId");
						String routeNumber = jsonObject2.getString("routeName");

						String routeTypeCd = jsonObject2.getString("routeTypeCd");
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

	
				// Each via element's first anchor holds the route data; an element without an
				// anchor throws, which the catch below only prints, keeping the rows already added
				// but skipping the rest of the via list.
				for (int i = 0; i < listRoute.size(); i++) {
					el = listRoute.get(i);

					List<Element> elements = el.getAllElements("a");
					el = elements.get(0);

					String returnValue = el.getAttributeValue("href").toString();
					returnValue = returnValue.replace("javascript:detailBusStaionArrivalInfo('", "");
					String[] tmpArray = returnValue.split("','");

					// Same href split as in gyeonggiStationRealMobile: route ID, route number, and
					// route type or "99".
					String RouteId = TextUtils.isEmpty(tmpArray[0]) ? "" : tmpArray[0].trim();
					String RouteNumber = TextUtils.isEmpty(tmpArray[1]) ? "" : tmpArray[1].trim();
					String RouteType = TextUtils.isEmpty(tmpArray[3]) ? "99" : tmpArray[3].trim();

					boolean isAdd = true;

					// 이미 호출되어 담겨진 내용인지 체크
					// 중복을 체크한다.
					for (BusInfo busInfoTmp : busInfo) {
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

			if (MainActivity.isInfoOpen) {
				for (BusInfo temp : busInfo) {

					String routeId = temp.getRouteId();
					String routeIdSub = temp.getRouteIdSub();

					// Region "002" is both the lookup key and the value stored on every row.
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

		// Fallback for station arrivals from the homepage JSON: one row per busStationInfo entry
		// with uppercase keys, giving both buses' low-plate flags, predicted times, positions and
		// seat counts, their last-station names and the first direction text. The argument goes
		// into the stationId query field. Two attempts 500 ms apart, then the error is rethrown;
		// rows are not completed from the route table and not sorted.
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

					// All keys except the two seat counts are required, and a missing one ends the
					// call through the rethrowing catch.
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

					// Seat counts are optional and reset to "" before each read, so a missing key
					// does not keep the previous entry's value.
					remainSeatCnt1 = "";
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

		// Last station-arrival fallback: reads the XML arrival service with the apiKey field as
		// service key and the argument as stationId, one row per busArrivalList. Two attempts,
		// then the error is rethrown. Rows carry route ID, low-plate flags, predicted times and
		// positions; route number and route type come from the table only when
		// MainActivity.isInfoOpen is on.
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

			boolean inside_msgBody = false;

			String currentTag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();

					// A msgHeader or busArrivalList start turns capture on; only a busArrivalList
					// end turns it off, after emitting one row and clearing the fields.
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

							// The ErrorException "1000" for any code other than "0" or "4" reaches
							// the outer catch, which prints and rethrows it.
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
					// Every row's route type was set to "", so this always applies and yields the
					// table type or "99".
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


	/**
	 * Lists the routes at a station from the XML route list and adds arrival details from
	 * incheonStationRealTimeByArriveHomepage. Inside each LMultiData the text of each tag is
	 * appended to its own list, and at its end one row is made per non-blank routeid, with route
	 * number and stop sequence taken at the same index. Rows are then matched to arrival rows by
	 * route number, completed from the route table when MainActivity.isInfoOpen is on, and sorted.
	 * Two fetch attempts 500 ms apart; every error is rethrown.
	 */
	public static ArrayList<BusInfo> incheonStationRealHomepage(String nodeid,
			String routeNumber) throws ErrorException, IOException,
			XmlPullParserException {
		String strURL = "http://bus.incheon.go.kr/iw/jsp/mapService/retrieveBstopRouteCmd.ajax?BeforeAction=bstopResultData&nodeid="
				+ nodeid;
		ArrayList<BusInfo> returnVal = new ArrayList<BusInfo>();
		try {
			String strParser = "";

			boolean isError = true;
			int iCntup = 1;
			XmlPullParser parser = null;
			// at most two attempts, 500 ms apart
			do {
				try {
					strParser = getStringFromURL(strURL, "EUC-KR", null);
					XmlPullParserFactory parserCreator = XmlPullParserFactory
							.newInstance();
					parserCreator.setNamespaceAware(true);
					parser = parserCreator.newPullParser();
					parser.setInput(new StringReader(strParser));
					isError = false;
				} catch (Exception e) {
					// Trace: a first failure raises iCntup to 2 and sleeps; a second failure is
					// rethrown.
					if (iCntup >= 2) {
						throw e;
					}
					isError = true;
					iCntup++;
					SystemClock.sleep(500);
				}
				Logger.i(TAG, isError + "  iCntup   " + iCntup);
			} while (isError);

			int parserEvent = parser.getEventType();
			boolean isLMultiData = false;

			ArrayList<String> odsayRouteIdArr = new ArrayList<String>();
			ArrayList<String> odsayDircdArr = new ArrayList<String>();
			ArrayList<String> odsayCntArr = new ArrayList<String>();
			ArrayList<String> odsayRouteNoArr = new ArrayList<String>();
			ArrayList<String> odsayRouteNodeidArr = new ArrayList<String>();
			ArrayList<String> odsayRouteNodenmArr = new ArrayList<String>();
			ArrayList<String> odsayRouteRoutetpcdArr = new ArrayList<String>();
			ArrayList<String> odsayRouteNodePosyArr = new ArrayList<String>();
			ArrayList<String> odsayRouteNodePosxArr = new ArrayList<String>();
			ArrayList<String> odsayRouteNodeDestBstopidArr = new ArrayList<String>();
			ArrayList<String> odsayRouteNodeBstopseqArr = new ArrayList<String>();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("LMultiData")) {
						isLMultiData = true;
					}
					break;
				case XmlPullParser.TEXT:
					// Text is stored under the most recent start or end tag name, and each tag's
					// values are appended in arrival order.
					if (isLMultiData) {
						if ("routeid".equals(tag)) {
							odsayRouteIdArr.add(parser.getText());
						} else if ("dircd".equals(tag)) {
							odsayDircdArr.add(parser.getText());
						} else if ("cnt".equals(tag)) {
							odsayCntArr.add(parser.getText());
						} else if ("routeno".equals(tag)) {
							odsayRouteNoArr.add(parser.getText());
						} else if ("nodeid".equals(tag)) {
							odsayRouteNodeidArr.add(parser.getText());
						} else if ("nodenm".equals(tag)) {
							odsayRouteNodenmArr.add(parser.getText());
						} else if ("routetpcd".equals(tag)) {
							odsayRouteRoutetpcdArr.add(parser.getText());
						} else if ("posy".equals(tag)) {
							odsayRouteNodePosyArr.add(parser.getText());
						} else if ("posx".equals(tag)) {
							odsayRouteNodePosxArr.add(parser.getText());
						} else if ("destBstopid".equals(tag)) {
							odsayRouteNodeDestBstopidArr.add(parser.getText());
						} else if ("bstopseq".equals(tag)) {
							odsayRouteNodeBstopseqArr.add(parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.equals("LMultiData")) {
						// Index i must line up across the lists, so every item needs its routeno
						// and bstopseq; a shorter list makes get(i) throw and ends the call.
						for (int i = 0; i < odsayRouteIdArr.size(); i++) {
							if (!TextUtils.isEmpty(odsayRouteIdArr.get(i).trim())) {
								BusInfo lineVo = new BusInfo();
								lineVo.setRouteId(odsayRouteIdArr.get(i));
								lineVo.setRouteIdSub("");
								lineVo.setRouteNumber(odsayRouteNoArr.get(i)
										.trim());
								lineVo.setRouteNumberSub("");
								lineVo.setRouteClass("");
								lineVo.setRouteDirection("");
								lineVo.setRouteType("");

								lineVo.setRouteCategory1("");
								lineVo.setRouteCategory2("");
								lineVo.setIsLast1("");
								lineVo.setIsLast2("");
								lineVo.setStopFlag1("");
								lineVo.setStopFlag2("");
								lineVo.setStationName1("");
								lineVo.setStationName2("");
								lineVo.setArrivalTime1("");
								lineVo.setCurrentPosition1("");
								lineVo.setArrivalTime2("");
								lineVo.setCurrentPosition2("");
								lineVo.setRemainSeatCnt1("");
								lineVo.setRemainSeatCnt2("");
								lineVo.setRouteTemp("");
								lineVo.setRouteDestName("");
								lineVo.setStationOrder(odsayRouteNodeBstopseqArr.get(i));
								returnVal.add(lineVo);
							}
						}
						isLMultiData = false;
					}
					break;
				default:
					break;
				}

				// 아래는 XmlPullParser가 다음 태그로 이동하고, END_DOCUMENT(문서의 끝)일 때
				// while 루프를 탈출하는 부분입니다.

				parserEvent = parser.next();
			}

			// Arrival rows come from a separate page fetch; the first arrival row with the same
			// route number supplies the first bus's station name, arrival time and destination.
			ArrayList<BusInfo> returnVal2 = incheonStationRealTimeByArriveHomepage(nodeid);

			for (BusInfo homeBusVo : returnVal) {
				for (BusInfo lineVo : returnVal2) {
					Logger.i(TAG, "lineVo.getRouteNumber() " +homeBusVo.getRouteNumber() + " : " + lineVo.getRouteNumber());
					// Both route numbers were trimmed when their rows were built, so the
					// comparison is on trimmed text.
					if (homeBusVo.getRouteNumber().equals(lineVo.getRouteNumber())) {
						homeBusVo.setStationName1(lineVo.getStationName1());
						homeBusVo.setArrivalTime1(lineVo.getArrivalTime1());
						homeBusVo.setRouteDestName(lineVo.getRouteDestName());
						
						break;
					}
				}
			}
			
			if (MainActivity.isInfoOpen) {
				for (BusInfo lineVo : returnVal) {
					String routeId = lineVo.getRouteId();
					String routeIdSub = lineVo.getRouteIdSub();
					
					BusInfo optionBusInfoVo = MainActivity.dbInfoHelper
							.getRouteIdPk("003", routeId, routeIdSub);
					lineVo.setRegion("003");
					lineVo.setWeekInterval(TextUtils.isEmpty(optionBusInfoVo
							.getWeekInterval()) ? "0" : optionBusInfoVo
							.getWeekInterval());
					lineVo.setStartStation(TextUtils.isEmpty(optionBusInfoVo
							.getStartStation()) ? "" : optionBusInfoVo
							.getStartStation());
					lineVo.setLastStation(TextUtils.isEmpty(optionBusInfoVo
							.getLastStation()) ? "" : optionBusInfoVo
							.getLastStation());
					lineVo.setRouteArea(TextUtils.isEmpty(optionBusInfoVo
							.getRouteArea()) ? "" : optionBusInfoVo
							.getRouteArea());
					// Route type is always replaced here, by the trimmed table value or "999".
					lineVo.setRouteType(TextUtils.isEmpty(optionBusInfoVo
							.getRouteType()) ?
							"999" : optionBusInfoVo.getRouteType().trim());
				}
			}
			Collections.sort(returnVal, new CommonUtil.RouteTypeAscComparator());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Logger.i(TAG, ">>>>>>>>>>>size> " +returnVal.size());
		return returnVal;
	}

	/**
	 * Scrapes a station's arrival table: cells come from the second table inside the first div,
	 * read in groups, where cell 0 is the route number, 1 the destination, 4 the station name and
	 * 5 the arrival time. Two attempts 500 ms apart, then the error is rethrown.
	 */
	public static ArrayList<BusInfo> incheonStationRealTimeByArriveHomepage(
			String stationId) throws ErrorException, IOException {
		String url = "http://bus.incheon.go.kr/iwcm/retrievebusstopcararriveinfo.laf?routeid=000000000&bstopid="
				+ stationId;
		ArrayList<BusInfo> returnVal2 = new ArrayList<BusInfo>();
		try {
			boolean isError = true;
			int iCntup = 1;
			List<Element> tElementTBody = null;
			// at most two attempts, 500 ms apart
			do {
				try {
					String data = getStringFromURL(url, "EUC-KR", null);

					Source source = new Source(data);
					source.fullSequentialParse();

					// The first div and a second table inside it must exist; otherwise get throws
					// and the attempt counts as failed.
					List<Element> tElementDiv = source.getAllElements("div");
					tElementTBody = tElementDiv.get(0).getAllElements("table")
							.get(1).getAllElements("td");
					isError = false;
				} catch (Exception e) {
					if (iCntup >= 2) {
						throw e;
					}
					isError = true;
					iCntup++;
					SystemClock.sleep(500);
				}
				Logger.i(TAG, isError + "  iCntup   " + iCntup);
			} while (isError);
			String tempBusNumber = "";
			String tempDestNmae = "";
			String tempStationName = "";
			String tempBusArrivealtime = "";
			// every six cells make one row
			for (int i = 0; i < tElementTBody.size(); i++) {
				Element tElementTd = tElementTBody.get(i);
				// Trace: 18 cells give rows at indexes 5, 11 and 17, so three rows, of which the
				// first is removed, leaving two; trailing cells short of a full group make no row.
				int remainder = i % 6;
				switch (remainder) {
				case 0:
					tempBusNumber = tElementTd.getContent().toString();
					Logger.i(TAG, "cccccc " + tElementTd.getContent().toString());
					break;
				case 1:
					tempDestNmae = tElementTd.getContent().toString();
					Logger.i(TAG, "AAA2 " + tElementTd.toString());
					break;
				case 2:
					String StationId = tElementTd.getContent().toString();
					Logger.i(TAG, "AAA3 " + tElementTd.getContent().toString());
					break;
				case 3:
					String StationOfTimeSequence = tElementTd.getContent()
							.toString();
					Logger.i(TAG, "AAA4 " + tElementTd.getContent().toString());
					break;
				case 4:
					tempStationName = tElementTd.getContent().toString();
					Logger.i(TAG, "AAA5 " + tElementTd.getContent().toString());
					break;
				case 5:
					Logger.i(TAG,
							"abcdtraTime1 "
									+ tElementTd.getContent().toString());
					tempBusArrivealtime = tElementTd.getContent().toString();
					BusInfo busInfo = new BusInfo();
					busInfo.setRouteNumber(tempBusNumber.trim());
					busInfo.setRouteDestName(tempDestNmae.trim());
					busInfo.setStationName1(tempStationName.trim());
					busInfo.setArrivalTime1(tempBusArrivealtime.trim());
					returnVal2.add(busInfo);
					
					// The arrival time is not cleared with the others, but case 5 always sets it
					// before building the row.
					tempBusNumber = "";
					tempDestNmae = "";
					tempStationName = "";

					Logger.i(TAG, "AAA0 " + busInfo.getRouteNumber());
					break;
				default:
					break;
				}
			}
			// skip the first parsed row
			if (returnVal2.size() > 0) {
				returnVal2.remove(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return returnVal2;
	}
	
	/**
	 * Gets the arrivals of one route at one station from the XML arrival API, with vehicle IDs and
	 * plate numbers in addition to the fields seoulStationRealApi gives. Two fetch attempts 500 ms
	 * apart; after that, or when headerCd is not "0", the result of seoulStationRealOnlyMobile is
	 * returned, and its failure is rethrown as ErrorException with its message. The list is
	 * completed from the route table but not sorted.
	 */
	public static ArrayList<BusInfo> seoulStationRealOnlyApi(String stationId,
			String searchRouteIdStr, String routeNoStr, String order)
			throws ErrorException, IOException, XmlPullParserException {
		String strURL = "http://ws.bus.go.kr/api/rest/arrive/getArrInfoByRoute"
				+ "?ServiceKey=" + serviceKey + "&stId="
				+ stationId + "&busRouteId=" + searchRouteIdStr + "&ord="
				+ order;
		ArrayList<BusInfo> returnVal = new ArrayList<BusInfo>();
		try {
			String strParser = "";

			boolean isError = true;
			int iCntup = 1;
			XmlPullParser parser = null;
			// at most two attempts, then fall back to the mobile source
			do {
				try {
					strParser = getStringFromURL(strURL, "UTF-8", null);
					XmlPullParserFactory parserCreator = XmlPullParserFactory
							.newInstance();
					parserCreator.setNamespaceAware(true);
					parser = parserCreator.newPullParser();
					parser.setInput(new StringReader(strParser));
					isError = false;
				} catch (Exception e) {
					if (iCntup >= 2) {
						try {
							returnVal = seoulStationRealOnlyMobile(stationId,
									searchRouteIdStr, order);
						} catch (Exception e1) {

							Logger.i(TAG, "resultCode " + e1.getMessage());
							throw new ErrorException(e1.getMessage());
						}
						return returnVal;
					}
					isError = true;
					iCntup++;
					SystemClock.sleep(500);
				}
				Logger.i(TAG, isError + "  iCnt   " + iCntup);
			} while (isError);

			int parserEvent = parser.getEventType();
			boolean isStartTag = false;

			String itemresultCode = "";
			String itemList_busType1 = "";
			String itemList_isLast1 = "";
			String itemList_vehId1 = "";
			String itemList_plainNo1 = "";
			String itemList_sectOrd1 = "";
			String itemList_stationNm1 = "";
			String itemList_traTime1 = "";
			String itemList_isArrive1 = "";
			String itemList_busType2 = "";
			String itemList_isLast2 = "";
			String itemList_vehId2 = "";
			String itemList_plainNo2 = "";
			String itemList_sectOrd2 = "";
			String itemList_stationNm2 = "";
			String itemList_traTime2 = "";
			String itemList_isArrive2 = "";
			String itemList_busRouteId = "";
			String itemList_rtNm = "";
			String itemList_routeType = "";
			String itemList_staOrd = "";

			String currnetTag = "";
			String currentPos1 = "";
			String currentPos2 = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					currnetTag = parser.getName();
					if (currnetTag.equals("msgHeader")) {
						isStartTag = true;
					}
					if (currnetTag.equals("itemList")) {
						isStartTag = true;
					}
					break;
				case XmlPullParser.TEXT:
					if (isStartTag) {
						// headerCd other than "0" abandons the XML and returns the mobile result
						// for the same station, route and order.
						if ("headerCd".equals(currnetTag)) {
							itemresultCode = parser.getText();
							if (!"0".equals(itemresultCode)) {
								try {
									returnVal = seoulStationRealOnlyMobile(
											stationId, searchRouteIdStr, order);
								} catch (Exception e) {

									Logger.i(TAG, "resultCode "
											+ e.getMessage());
									throw new ErrorException(e.getMessage());
								}
								return returnVal;
							}

						} else if ("busRouteId".equals(currnetTag)) {
							itemList_busRouteId = parser.getText();
						} else if ("rtNm".equals(currnetTag)) {
							itemList_rtNm = parser.getText();
						} else if ("routeType".equals(currnetTag)) {
							itemList_routeType = parser.getText();
						} else if ("staOrd".equals(currnetTag)) {
							itemList_staOrd = parser.getText();
						} else if ("vehId1".equals(currnetTag)) {
							itemList_vehId1 = parser.getText();
						} else if ("plainNo1".equals(currnetTag)) {
							itemList_plainNo1 = parser.getText();
						} else if ("sectOrd1".equals(currnetTag)) {
							itemList_sectOrd1 = parser.getText();
						} else if ("stationNm1".equals(currnetTag)) {
							itemList_stationNm1 = parser.getText();
						} else if ("traTime1".equals(currnetTag)) {
							itemList_traTime1 = parser.getText();
						} else if ("busType1".equals(currnetTag)) {
							itemList_busType1 = parser.getText();
						} else if ("isLast1".equals(currnetTag)) {
							itemList_isLast1 = parser.getText();
						} else if ("isArrive1".equals(currnetTag)) {
							itemList_isArrive1 = parser.getText();
						} else if ("vehId2".equals(currnetTag)) {
							itemList_vehId2 = parser.getText();
						} else if ("plainNo2".equals(currnetTag)) {
							itemList_plainNo2 = parser.getText();
						} else if ("sectOrd2".equals(currnetTag)) {
							itemList_sectOrd2 = parser.getText();
						} else if ("stationNm2".equals(currnetTag)) {
							itemList_stationNm2 = parser.getText();
						} else if ("traTime2".equals(currnetTag)) {
							itemList_traTime2 = parser.getText();
						} else if ("busType2".equals(currnetTag)) {
							itemList_busType2 = parser.getText();
						} else if ("isLast2".equals(currnetTag)) {
							itemList_isLast2 = parser.getText();
						} else if ("isArrive2".equals(currnetTag)) {
							itemList_isArrive2 = parser.getText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					currnetTag = parser.getName();
					if (currnetTag.equals("itemList")) {
						// empty or negative orders count as 0
						int staOrd = TextUtils.isEmpty(itemList_staOrd)
								|| Integer.parseInt(itemList_staOrd) < 0 ? 0
								: Integer.parseInt(itemList_staOrd);
						int sectionOrd1 = TextUtils.isEmpty(itemList_sectOrd1)
								|| Integer.parseInt(itemList_sectOrd1) < 0 ? 0
								: Integer.parseInt(itemList_sectOrd1);
						int sectionOrd2 = TextUtils.isEmpty(itemList_sectOrd2)
								|| Integer.parseInt(itemList_sectOrd2) < 0 ? 0
								: Integer.parseInt(itemList_sectOrd2);
						// A bus order of 0 is replaced by the station order, giving distance 0.
						// Trace: staOrd 8 and sectOrd1 5 give position "3".
						currentPos1 = String.valueOf((staOrd - (sectionOrd1 == 0 ? staOrd
								: sectionOrd1)));
						currentPos2 = String.valueOf((staOrd - (sectionOrd2 == 0 ? staOrd
								: sectionOrd2)));
						BusInfo lineVo = new BusInfo();
						lineVo.setRouteId(itemList_busRouteId);
						lineVo.setRouteIdSub("");
						lineVo.setRouteNumber(itemList_rtNm);
						lineVo.setRouteNumberSub("");
						lineVo.setRouteClass("");
						lineVo.setRouteDirection("");
						lineVo.setRouteType(itemList_routeType);

						lineVo.setRouteCategory1(itemList_busType1);
						lineVo.setRouteCategory2(itemList_busType2);
						lineVo.setIsLast1(itemList_isLast1);
						lineVo.setIsLast2(itemList_isLast2);
						lineVo.setStopFlag1(itemList_isArrive1);
						lineVo.setStopFlag2(itemList_isArrive2);
						lineVo.setStationName1(itemList_stationNm1);
						lineVo.setStationName2(itemList_stationNm2);
						lineVo.setArrivalTime1(itemList_traTime1);
						lineVo.setCurrentPosition1(currentPos1);
						lineVo.setArrivalTime2(itemList_traTime2);
						lineVo.setCurrentPosition2(currentPos2);
						

						lineVo.setRemainSeatCnt1("");
						lineVo.setRemainSeatCnt2("");

						lineVo.setRouteTemp("");
						lineVo.setRouteDestName("");
						lineVo.setStationOrder(itemList_staOrd);
						// Vehicle IDs and plate numbers come straight from the vehId and plainNo
						// tags of the item.
						lineVo.setVehicleId1(itemList_vehId1);
						lineVo.setVehicleId2(itemList_vehId2);
						lineVo.setVehicleNumber1(itemList_plainNo1);
						lineVo.setVehicleNumber2(itemList_plainNo2);

						returnVal.add(lineVo);

						itemList_busType1 = "";
						itemList_isLast1 = "";
						itemList_vehId1 = "";
						itemList_plainNo1 = "";
						itemList_sectOrd1 = "";
						itemList_stationNm1 = "";
						itemList_traTime1 = "";
						itemList_isArrive1 = "";
						itemList_busType2 = "";
						itemList_isLast2 = "";
						itemList_vehId2 = "";
						itemList_plainNo2 = "";
						itemList_sectOrd2 = "";
						itemList_stationNm2 = "";
						itemList_traTime2 = "";
						itemList_isArrive2 = "";
						itemList_busRouteId = "";
						itemList_rtNm = "";
						itemList_routeType = "";
						itemList_staOrd = "";

						isStartTag = false;
					}
					break;
				default:
					break;
				}

				// 아래는 XmlPullParser가 다음 태그로 이동하고, END_DOCUMENT(문서의 끝)일 때
				// while 루프를 탈출하는 부분입니다.

				parserEvent = parser.next();
			}

			// Route type comes from the table, or "9", only when the reply left it empty.
			if (MainActivity.isInfoOpen) {
				for (BusInfo lineVo : returnVal) {
					String routeId = lineVo.getRouteId();
					String routeIdSub = lineVo.getRouteIdSub();
					
					BusInfo optionBusInfoVo = MainActivity.dbInfoHelper
							.getRouteIdPk("001", routeId, routeIdSub);
					lineVo.setRegion("001");
					lineVo.setWeekInterval(TextUtils.isEmpty(optionBusInfoVo
							.getWeekInterval()) ? "0" : optionBusInfoVo
							.getWeekInterval());
					lineVo.setStartStation(TextUtils.isEmpty(optionBusInfoVo
							.getStartStation()) ? "" : optionBusInfoVo
							.getStartStation());
					lineVo.setLastStation(TextUtils.isEmpty(optionBusInfoVo
							.getLastStation()) ? "" : optionBusInfoVo
							.getLastStation());
					lineVo.setRouteArea(TextUtils.isEmpty(optionBusInfoVo
							.getRouteArea()) ? "" : optionBusInfoVo
							.getRouteArea());
					if (TextUtils.isEmpty(lineVo.getRouteType())) {
						lineVo.setRouteType(TextUtils.isEmpty(optionBusInfoVo
								.getRouteType()) ? "9" : optionBusInfoVo.getRouteType());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Logger.i(TAG, ">>>>>>>>>>>size> " + returnVal.size());
		return returnVal;
	}


    // 버스 도착 시간 정보 (실시간 정류장별 버스 도착 정보)
    public static ArrayList<BusInfo> seoulStationRealOnlyMobile(String stationId, String busRouterId, String ord) throws ErrorException {

        // Mobile JSON fallback for seoulStationRealOnlyApi. Up to four fetches 500 ms apart; the
        // fourth failure, or any error outside the per-entry block, becomes ErrorException "1001".
        // Entries that fail to read are skipped silently, so the list can be shorter than
        // resultList.
        String url = "http://m.bus.go.kr/mBus/bus/getArrInfoByRoute.bms?stId=" + stationId + "&busRouteId=" + busRouterId + "&ord=" + ord;

        ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        boolean isRetry = false;
        int iCnt = 1;

        try {
            do {
                try {
                    Source source = new Source(getStringFromURL(url, "EUC-KR", null));
                    source.fullSequentialParse();
                    jsonObject = new JSONObject(source.toString());
                    jsonArray = jsonObject.getJSONArray("resultList");
                    isRetry = false;
                } catch (Exception e) {
                    // Trace: failures with iCnt at 1, 2 and 3 retry after 500 ms; the fourth is
                    // thrown and turned into code 1001 by the outer catch.
                    if (iCnt < 4) {
                        iCnt++;
                        isRetry = true;
                        SystemClock.sleep(500);
                    } else {
                        throw e;
                    }
                }

                Logger.info(TAG, isRetry + "  iCnt   " + iCnt);

            } while (isRetry);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    // 값이 없거나 형식이 맞지 않는 항목은 건너뜀
                    try {
                        // The key in each getString call decides the field, not the local name:
                        // busRouteId becomes the route ID, rtNm the route number, isLast1 the
                        // first last-bus flag, vehId2 the second vehicle ID, plainNo1 the first
                        // vehicle number and stationNm2 the second station name.
                        String mobileAPIarrivalTime1 = item.getString("isLast1");
                        String mobileAPIarrivalTime2 = item.getString("busType2");
                        String mobileAPIratainSeatCnt = item.getString("busRouteId");
                        String mobileAPIsaveSeatCnt = item.getString("vehId2");
                        String mobileAPIturnAroundStation = "";

                        try {
                            mobileAPIturnAroundStation = item.getString("stationNm1");
                        } catch (Exception e) {
                        }

                        String mobileAPIrouteCategory1 = item.getString("busType1");
                        String sectOrd1 = item.getString("sectOrd1");
                        String mobileAPIroute_temp = item.getString("traTime1");
                        String mobileAPIroute_tempName = item.getString("traTime2");
                        String mobileAPIoverFifthStaion = item.getString("rtNm");
                        String mobileAPIoverSunSta = item.getString("isLast2");

                        String mobileAPIturnAroundStation2 = "";
                        try {
                            mobileAPIturnAroundStation2 = item.getString("plainNo1");
                        } catch (Exception e) {
                        }

                        String mobileAPIcurrentPosition1_2 = "";
                        try {
                            mobileAPIcurrentPosition1_2 = item.getString("stationNm2");
                        } catch (Exception e) {
                        }

                        String mobileAPIcurrentPosition2_2 = item.getString("isArrive1");
                        String mobileAPIroute_temp_2 = item.getString("routeType");
                        String mobileAPIstaIdOrd = item.getString("vehId1");

                        String mobileAPIturnAroundStation3 = "";
                        try {
                            mobileAPIturnAroundStation3 = item.getString("plainNo2");
                        } catch (Exception e) {
                        }

                        String staOrd = item.getString("staOrd");
                        String sectOrd2 = item.getString("sectOrd2");
                        String isArrival2 = item.getString("isArrive2");

                        int iStaOrd = 0;
                        int iSectOrd1 = 0;
                        int iSectOrd2 = 0;

                        // Empty or negative orders become 0 and a zero bus order becomes the
                        // station order, so a missing bus shows position "0"; a non-numeric order
                        // throws and only this entry is skipped.
                        iStaOrd = TextUtils.isEmpty(staOrd) ? 0 : Integer.parseInt(staOrd) < 0 ? 0 : Integer.parseInt(staOrd);
                        iSectOrd1 = TextUtils.isEmpty(sectOrd1) ? 0 : Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
                        iSectOrd2 = TextUtils.isEmpty(sectOrd2) ? 0 : Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

                        iSectOrd1 = iSectOrd1 == 0 ? iStaOrd : iSectOrd1;
                        iSectOrd2 = iSectOrd2 == 0 ? iStaOrd : iSectOrd2;

                        String mobileAPIcurrentPosition1 = (iStaOrd - iSectOrd1) + "";
                        String mobileAPIcurrentPosition2 = (iStaOrd - iSectOrd2) + "";

                        // bus information 객체 선언 및 값 설정
                        BusInfo busInfo = new BusInfo();

                        busInfo.setRouteId(mobileAPIratainSeatCnt);
                        busInfo.setRouteIdSub("");
                        busInfo.setRouteNumber(mobileAPIoverFifthStaion);
                        busInfo.setRouteNumberSub("");
                        busInfo.setRouteClass("");
                        busInfo.setRouteDirection("");
                        busInfo.setRouteType(mobileAPIroute_temp_2);
                        busInfo.setRouteCategory1(mobileAPIrouteCategory1);
                        busInfo.setRouteCategory2(mobileAPIarrivalTime2);
                        busInfo.setIsLast1(mobileAPIarrivalTime1);
                        busInfo.setIsLast2(mobileAPIoverSunSta);

                        busInfo.setStopFlag1(mobileAPIcurrentPosition2_2);
                        busInfo.setStopFlag2(isArrival2);

                        busInfo.setStationName1(mobileAPIturnAroundStation);
                        busInfo.setStationName2(mobileAPIcurrentPosition1_2);
                        busInfo.setArrivalTime1(mobileAPIroute_temp);
                        busInfo.setCurrentPosition1(mobileAPIcurrentPosition1);
                        busInfo.setArrivalTime2(mobileAPIroute_tempName);
                        busInfo.setCurrentPosition2(mobileAPIcurrentPosition2);
                        busInfo.setRemainSeatCnt1("");
                        busInfo.setRemainSeatCnt2("");
                        busInfo.setRouteTemp("");
                        busInfo.setRouteDestName("");
                        busInfo.setStationOrder(staOrd);

                        busInfo.setVehicleId1(mobileAPIstaIdOrd);
                        busInfo.setVehicleId2(mobileAPIsaveSeatCnt);
                        busInfo.setVehicleNumber1(mobileAPIturnAroundStation2);
                        busInfo.setVehicleNumber2(mobileAPIturnAroundStation3);

                        // result object 에 담기
                        _list.add(busInfo);
                    } catch (Exception e) {
                    }
                }
            }
            return _list;

        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorException("1001");
        }
    }

    // 버스 도착 시간 정보 (실시간 정류장별 버스 도착 정보)
    @SneakyThrows
    public static ArrayList<BusInfo> gyeonggiStationRealOnlyMobile(String stationId, String routeId, String ord) {

        // Gets one route's arrival at one station from the mobile arrivalItem object, as a list of
        // at most one row, completed from the route table. @SneakyThrows lets the checked
        // exceptions rethrown below leave the method without a throws clause. Two attempts, where
        // a resultCode other than "0" also counts as a failure; after that the list comes from
        // gyeonggiStationRealOnlyMobile_New_Temp, else gyeonggiStationRealOnlyHomepage, else
        // gyeonggiStationRealOnlyAPI.
        String url = "http://m.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId=" + routeId + "&stationId=" + stationId;

        ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonArray = null;

        try {
            boolean isRetry = false;
            int iCnt = 1;
            do {
                // isRetry is cleared at the start of each pass, so a pass that falls through to
                // the other sources ends the loop.
                isRetry = false;
                try {
                    Source source = new Source(getStringFromURL(url, "UTF-8", null));
                    source.fullSequentialParse();
                    jsonObject = new JSONObject(source.toString());
                    jsonObject = jsonObject.getJSONObject("busStationArrivalInfo");
                    Logger.info(TAG, "resultCode " + jsonObject.getString("resultCode"));

                    // ErrorException "1003" is caught just below and handled like a network
                    // failure, so a bad result code is retried once and then leads to the other
                    // sources.
                    if (!"0".equals(jsonObject.getString("resultCode"))) {
                        throw new ErrorException("1003");
                    }

                    jsonArray = jsonObject.getJSONObject("arrivalItem");
                } catch (Exception e) {
                    if (iCnt < 2) {
                        iCnt++;
                        isRetry = true;
                        SystemClock.sleep(500);
                    } else {
                        // 다른 조회 방식으로 차례로 재시도
                        try {

                            try {
                                // Each source runs only if the one before threw, the first that
                                // returns supplies _list, and the error of the last one goes up
                                // unchanged.
                                _list = gyeonggiStationRealOnlyMobile_New_Temp(stationId, routeId);
                            } catch (Exception eE) {
                                try {
                                    _list = gyeonggiStationRealOnlyHomepage(stationId, routeId);
                                } catch (Exception eEE) {
                                    try {
                                        _list = gyeonggiStationRealOnlyAPI(stationId, routeId, ord);
                                    } catch (Exception eEEE) {
                                        throw eEEE;
                                    }
                                }
                            }

                        } catch (Exception eE) {
                            throw eE;
                        }

                    }
                }

                Logger.info(TAG, isRetry + "  iCnt   " + iCnt);
            } while (isRetry);

            // jsonArray stays null when another source supplied the list, so this step adds
            // nothing and only the table completion below runs on those rows.
            if (jsonArray != null) {
                String id1 = jsonArray.getString("routeId"); // 노선 아이디
                Logger.info(TAG, "routeId " + id1);

                String arrivalTime1 = jsonArray.getString("routeName"); // 노선 이름
                // Fields map by key, not by local name: routeName is the route number, plateNo1/2
                // the vehicle numbers, vehId1/2 the vehicle IDs, predictTime1/2 the arrival times,
                // locationNo1/2 the positions, lowPlate1/2 the categories and endBus1/2 the
                // last-bus flags.
                String routeType = jsonArray.getString("routeTypeCd").trim(); // 노선 타입
                String currentPosition1 = jsonArray.getString("plateNo1"); // 차량 번호 (1번째)
                String currentPosition2 = jsonArray.getString("plateNo2"); // 차량 번호 (2번째)
                String overFifthStaion = jsonArray.getString("predictTime1"); // 도착 소요 시간 (1번째)
                String overFifthStation = jsonArray.getString("predictTime2"); // 도착 소요 시간 (2번째)
                String route_temp = jsonArray.getString("locationNo1"); // 현재 위치 (1번째)
                String route_tempName = jsonArray.getString("locationNo2"); // 현재 위치 (2번째)
                String route_destName = jsonArray.getString("stationNm1"); // 정류소 이름 (1번째)
                String destid = jsonArray.getString("stationNm2"); // 정류소 이름 (2번째)
                String isOftenStopStation1 = jsonArray.getString("vehId1"); // 차량 아이디 (1번째)
                String staOrder = jsonArray.getString("vehId2"); // 차량 아이디 (2번째)
                String guideDescription = jsonArray.getString("lowPlate1"); // 저상 버스 유무 (1번째)
                String interval = jsonArray.getString("lowPlate2"); // 저상 버스 유무 (2번째)
                String turnAroundStation = jsonArray.getString("endBus1");
                String overSEvenStaion = jsonArray.getString("endBus2");
                String remainSeatCnt1 = jsonArray.getString("remainSeatCnt1");
                String remainSeatCnt2 = jsonArray.getString("remainSeatCnt2");

                BusInfo busInfo = new BusInfo();

                busInfo.setRouteId(id1);
                busInfo.setRouteIdSub("");
                busInfo.setRouteNumber(arrivalTime1);
                busInfo.setRouteNumberSub("");
                busInfo.setRouteClass("");
                busInfo.setRouteDirection("");
                busInfo.setRouteType(routeType.trim());
                busInfo.setRouteCategory1(guideDescription);
                busInfo.setRouteCategory2(interval);
                busInfo.setIsLast1(turnAroundStation);
                busInfo.setIsLast2(overSEvenStaion);
                busInfo.setStopFlag1("");
                busInfo.setStopFlag2("");
                busInfo.setStationName1(route_destName);
                busInfo.setStationName2(destid);
                busInfo.setArrivalTime1(overFifthStaion);
                busInfo.setArrivalTime2(overFifthStation);
                busInfo.setCurrentPosition1(route_temp);
                busInfo.setCurrentPosition2(route_tempName);
                busInfo.setRemainSeatCnt1(remainSeatCnt1);
                busInfo.setRemainSeatCnt2(remainSeatCnt2);
                busInfo.setRouteTemp("");
                busInfo.setRouteDestName("");
                busInfo.setStationOrder("");
                busInfo.setVehicleId1(isOftenStopStation1);
                busInfo.setVehicleId2(staOrder);
                busInfo.setVehicleNumber1(currentPosition1);
                busInfo.setVehicleNumber2(currentPosition2);

                _list.add(busInfo);
            }

            if (MainActivity.isInfoOpen) {
                for (BusInfo item : _list) {
                    String routeID = item.getRouteId();
                    String routeIDSub = item.getRouteIdSub();

                    BusInfo busInfo = MainActivity.dbInfoHelper.getRouteIdPk("002", routeID, routeIDSub);

                    item.setRegion("002");
                    item.setWeekInterval((TextUtils.isEmpty(busInfo.getWeekInterval()) ? "0" : busInfo.getWeekInterval()));
                    item.setStartStation((TextUtils.isEmpty(busInfo.getStartStation()) ? "" : busInfo.getStartStation()));
                    item.setLastStation((TextUtils.isEmpty(busInfo.getLastStation()) ? "" : busInfo.getLastStation()));
                    item.setRouteArea((TextUtils.isEmpty(busInfo.getRouteArea()) ? "" : busInfo.getRouteArea()));

                    // A two-character route type is kept; an empty or differently sized one is
                    // replaced by the table type or "99".
                    if (TextUtils.isEmpty(item.getRouteType()) || item.getRouteType().length() != 2)
                        item.setRouteType((TextUtils.isEmpty(busInfo.getRouteType()) ? "99" : busInfo.getRouteType()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        Logger.info(TAG, "_list.size() " + _list.size());

        return _list;
    }

    public static ArrayList<BusInfo> gyeonggiStationRealOnlyMobile_New_Temp(String stationId, String routeId) throws ErrorException, IOException, JSONException {

        // Same request as gyeonggiStationRealOnlyMobile on the other mobile host, with two
        // attempts 500 ms apart and the second failure rethrown, so the caller can move on to its
        // next source.
        String url = "http://mobile.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId=" + routeId + "&stationId=" + stationId;

        ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonArray = new JSONObject();

        try {
            boolean isRetry = false;
            int iCnt = 1;
            do {
                try {
                    Source source = new Source(getStringFromURL(url, "UTF-8", null));
                    source.fullSequentialParse();
                    jsonObject = new JSONObject(source.toString());
                    jsonObject = jsonObject.getJSONObject("busStationArrivalInfo");
                    Logger.info(TAG, "resultCode " + jsonObject.getString("resultCode"));

                    // A resultCode other than "0" throws ErrorException "1003" and is retried like
                    // a network error.
                    if (!"0".equals(jsonObject.getString("resultCode"))) {
                        throw new ErrorException("1003");
                    }

                    jsonArray = jsonObject.getJSONObject("arrivalItem");
                    isRetry = false;
                } catch (Exception e) {
                    if (iCnt < 2) {
                        iCnt++;
                        isRetry = true;
                        SystemClock.sleep(500);
                    } else {
                        throw e;
                    }
                }

                Logger.info(TAG, isRetry + "  iCnt   " + iCnt);
            } while (isRetry);

            // Every key read below is required; a missing one throws JSONException, which the
            // catch rethrows.
            if (jsonArray != null) {
                String id1 = jsonArray.getString("routeId"); // 노선 아이디
                Logger.info(TAG, "routeId " + id1);

                String arrivalTime1 = jsonArray.getString("routeName"); // 노선 이름
                String routeType = jsonArray.getString("routeTypeCd"); // 노선 타입
                String currentPosition1 = jsonArray.getString("plateNo1"); // 차량 번호 (1번째)
                String currentPosition2 = jsonArray.getString("plateNo2"); // 차량 번호 (2번째)
                String overFifthStaion = jsonArray.getString("predictTime1"); // 도착 소요 시간 (1번째)
                String overFifthStation = jsonArray.getString("predictTime2"); // 도착 소요 시간 (2번째)
                String route_temp = jsonArray.getString("locationNo1"); // 현재 위치 (1번째)
                String route_tempName = jsonArray.getString("locationNo2"); // 현재 위치 (2번째)
                String route_destName = jsonArray.getString("stationNm1"); // 정류소 이름 (1번째)
                String destid = jsonArray.getString("stationNm2"); // 정류소 이름 (2번째)
                String isOftenStopStation1 = jsonArray.getString("vehId1"); // 차량 아이디 (1번째)
                String staOrder = jsonArray.getString("vehId2"); // 차량 아이디 (2번째)
                String guideDescription = jsonArray.getString("lowPlate1"); // 저상 버스 유무 (1번째)
                String interval = jsonArray.getString("lowPlate2"); // 저상 버스 유무 (2번째)
                String turnAroundStation = jsonArray.getString("endBus1");
                String overSEvenStaion = jsonArray.getString("endBus2");
                String remainSeatCnt1 = jsonArray.getString("remainSeatCnt1");
                String remainSeatCnt2 = jsonArray.getString("remainSeatCnt2");

                BusInfo busInfo = new BusInfo();

                busInfo.setRouteId(id1);
                busInfo.setRouteIdSub("");
                busInfo.setRouteNumber(arrivalTime1);
                busInfo.setRouteNumberSub("");
                busInfo.setRouteClass("");
                busInfo.setRouteDirection("");
                busInfo.setRouteType(routeType.trim());
                busInfo.setRouteCategory1(guideDescription);
                busInfo.setRouteCategory2(interval);
                busInfo.setIsLast1(turnAroundStation);
                busInfo.setIsLast2(overSEvenStaion);
                busInfo.setStopFlag1("");
                busInfo.setStopFlag2("");
                busInfo.setStationName1(route_destName);
                busInfo.setStationName2(destid);
                busInfo.setArrivalTime1(overFifthStaion);
                busInfo.setArrivalTime2(overFifthStation);
                busInfo.setCurrentPosition1(route_temp);
                busInfo.setCurrentPosition2(route_tempName);
                busInfo.setRemainSeatCnt1(remainSeatCnt1);
                busInfo.setRemainSeatCnt2(remainSeatCnt2);
                busInfo.setRouteTemp("");
                busInfo.setRouteDestName("");
                busInfo.setStationOrder("");
                busInfo.setVehicleId1(isOftenStopStation1);
                busInfo.setVehicleId2(staOrder);
                busInfo.setVehicleNumber1(currentPosition1);
                busInfo.setVehicleNumber2(currentPosition2);

                _list.add(busInfo);
            }

            if (MainActivity.isInfoOpen) {
                for (BusInfo item : _list) {
                    String routeID = item.getRouteId();
                    String routeIDSub = item.getRouteIdSub();

                    BusInfo busInfo = MainActivity.dbInfoHelper.getRouteIdPk("002", routeID, routeIDSub);

                    item.setRegion("002");
                    item.setWeekInterval((TextUtils.isEmpty(busInfo.getWeekInterval()) ? "0" : busInfo.getWeekInterval()));
                    item.setStartStation((TextUtils.isEmpty(busInfo.getStartStation()) ? "" : busInfo.getStartStation()));
                    item.setLastStation((TextUtils.isEmpty(busInfo.getLastStation()) ? "" : busInfo.getLastStation()));
                    item.setRouteArea((TextUtils.isEmpty(busInfo.getRouteArea()) ? "" : busInfo.getRouteArea()));

                    if (TextUtils.isEmpty(item.getRouteType()) || item.getRouteType().length() != 2)
                        item.setRouteType((TextUtils.isEmpty(busInfo.getRouteType()) ? "99" : busInfo.getRouteType()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return _list;
    }


	/**
	 * 정류소 별 실시간 정보만 호출(경기도 열린 api)
	 * 
	 * @param stationId 정류소 Id
	 * @param busRouteId 노선 Id
	 * @param order 사용하지 않음
	 * @return 도착 버스 리스트
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealOnlyAPI(String stationId, String busRouteId, String order) throws ErrorException, IOException, XmlPullParserException {

		// request url 생성
		String requestURL = "http://openapi.gbis.go.kr/ws/rest/busarrivalservice?"; 
		// Open-API source for one route at one station: builds the URL from the serviceKey field,
		// the station ID and the route ID, reads one BusInfo per busArrivalItem and completes it
		// from the route table. Two attempts 500 ms apart, then the error is rethrown; a
		// resultCode other than "0" or "4" throws ErrorException "1003".
		requestURL += "serviceKey=" + serviceKey;
		requestURL += "&stationId=" + stationId;
		requestURL += "&routeId=" + busRouteId;

		ArrayList<BusInfo> listBusInfo = new ArrayList<BusInfo>();

		try {
			String html = null;
			
			String routeid = "";
			
			String predictTime1 = "";				// 첫번째 차량 도착예정시간(분단위)
			String predictTime2 = "";				// 두번째 차량 도착예정시간(분단위)
				
			String lowPlate1 = "";		// 첫번째 차량 저상버스 유무
			String lowPlate2 = "";		// 두번째 차량 저상버스 유무
			
			String vehicleId1 = "";
			String vehicleId2 = "";
			
			String currentPosition1 = "";			// 첫번쨰 버스 위치
			String currentPosition2 = "";			// 두번쨰 버스 위치
			
			XmlPullParser parser = null;
			int iCnt = 1;
			boolean isRetry;

			// 실패하면 한 번만 다시 시도
			while (true) {
				try {
					html = getStringFromURL(requestURL, "UTF-8", null);
					
	        		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        		factory.setNamespaceAware(true);
	        		parser = factory.newPullParser();
	        		StringReader stringReader = new StringReader(html);
	        		parser.setInput(stringReader);
	        		isRetry = false;
					
				} catch (Exception e) {
					if(iCnt >= 2) {
						throw e;
					}
					iCnt++;
					SystemClock.sleep(500);
					isRetry = true;
				}
				
				Logger.i(TAG, isRetry + "  iCnt   " + iCnt);
				if(!isRetry) break;
			}
	                
            int eventType = parser.getEventType();
            String tag = "";
            // Text is stored under the most recent tag name, and only while inside msgHeader or a
            // busArrivalItem; the end of a busArrivalItem turns capture off.
            boolean inQuote = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
            	switch (eventType) {
            	
            	case XmlPullParser.START_TAG:
            		tag = parser.getName();
            		if (tag.equals("msgHeader")) // xml 최상단 오류 메세지
            			inQuote = true;
            		if (tag.equals("busArrivalItem")) // 운행하는 버스만 파싱
            			inQuote = true;
            		break;
            	case XmlPullParser.TEXT:
            		if (!inQuote) {
            			break;
            		}
            		switch (tag) {
            		case "resultCode":
            			// 에러코드
            			String resultCode = parser.getText();
            			Logger.i(TAG, "resultCode " + resultCode);
            			if (!("0".equals(resultCode) || "4".equals(resultCode)))
            				throw new ErrorException("1003");
            			break;
	            	case "routeId":
	            		routeid = parser.getText();
	            		break;
            		// plateNo values go to both vehicle ID and vehicle number below, since no
            		// separate vehicle ID is read.
            		case "plateNo1":	// 첫번째 차량 번호
            			vehicleId1 = parser.getText();
            			break;
            		case "plateNo2":	// 두번째 차량 번호 
            			vehicleId2 = parser.getText();
				    	break;
            		case "predictTime1":	// 첫번째 차량 도착예정시간(분단위)
				    	predictTime1 = parser.getText();
				    	break;
            		case "predictTime2":	// 두번째 차량 도착예정시간(분단위)
				    	predictTime2 = parser.getText();
				    	break;
            		case "locationNo1":	// 첫번째 차량 위치
            			currentPosition1 = parser.getText();
					    break;
            		case "locationNo2":	// 두번째 차량 위치 
            			currentPosition2 = parser.getText();
            			break;
					case "lowPlate1":	// 첫번째 차량 저상버스 유무
						lowPlate1 =  parser.getText();
						break;
            		case "lowPlate2":	// 두번째 차량 저상버스 유무
            			lowPlate2 =  parser.getText();
						break;
					default:
						break;
            		}
            		break;

            	case XmlPullParser.END_TAG: 
            		tag = parser.getName();
            		if (tag.equals("busArrivalItem")) {
            			
            			// 1개 버스 object 생성
            			BusInfo bus = new BusInfo();
            			
            			bus.setRouteId(routeid);
            			bus.setRouteIdSub("");

            			bus.setRouteNumber("");
            			bus.setRouteNumberSub("");
            			bus.setRouteClass("");
            			bus.setRouteDirection("");
            			bus.setRouteType("");
            			
            			bus.setRouteCategory1(lowPlate1);
            			bus.setRouteCategory2(lowPlate2);
            			bus.setIsLast1("");
            			bus.setIsLast2("");
            			
            			bus.setStopFlag1("");
            			bus.setStopFlag2("");
            			bus.setStationName1("");
            			bus.setStationName2("");
            			bus.setArrivalTime1(predictTime1);
            			bus.setArrivalTime2(predictTime2);

            			bus.setCurrentPosition1(currentPosition1);
            			bus.setCurrentPosition2(currentPosition2);
            			bus.setRemainSeatCnt1("");
            			bus.setRemainSeatCnt2("");
            			bus.setRouteTemp("");
            			bus.setRouteDestName("");
            			bus.setStationOrder("");
            			bus.setVehicleId1(vehicleId1);
            			bus.setVehicleId2(vehicleId2);
            			bus.setVehicleNumber1(vehicleId1);
            			bus.setVehicleNumber2(vehicleId2);
            			// 리스트에 추가
            			listBusInfo.add(bus);
            			
            			// clear
            			predictTime1 = "";
            			predictTime2 = "";
            			lowPlate1 = "";
            			lowPlate2 = "";
            			currentPosition1 = "";
            			currentPosition2 = "";
            			vehicleId1 = "";
            			vehicleId2 = "";
            			routeid = "";
            			inQuote = false;
            		}
            		break;
            	}

        		eventType = parser.next();
        	}

			// 데이터베이스에서 해당 버스 가져와서 region 넣어주기 위함.
			if(MainActivity.isInfoOpen) {
				for (BusInfo bus : listBusInfo) {
					String routeId = bus.getRouteId();
					String routeIdSub = bus.getRouteIdSub();
					
					BusInfo infoDb = MainActivity.dbInfoHelper.getRouteIdPk("002", routeId, routeIdSub);
		
					bus.setRegion("002");
					// Route number is always taken from the table, as this reply gives none; route
					// type is "" on every row and is always replaced by the table type or "99".
					bus.setRouteNumber (TextUtils.isEmpty(infoDb.getRouteNumber()) 	  ? ""  : infoDb.getRouteNumber());
					bus.setWeekInterval(TextUtils.isEmpty(infoDb.getWeekInterval()) 	  ? "0" : infoDb.getWeekInterval());
					bus.setStartStation(TextUtils.isEmpty(infoDb.getStartStation()) 	  ? ""  : infoDb.getStartStation());
					bus.setLastStation (TextUtils.isEmpty(infoDb.getLastStation()) 	  ? ""  : infoDb.getLastStation());
					bus.setRouteArea (TextUtils.isEmpty(infoDb.getRouteArea()) 	  ? ""  : infoDb.getRouteArea());
					if (TextUtils.isEmpty(bus.getRouteType()) || bus.getRouteType().length() != 2) {
						bus.setRouteType(TextUtils.isEmpty(infoDb.getRouteType()) ? "99" : infoDb.getRouteType());
					}
				}
			}
    			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw e;
			
		} 

		Logger.i(TAG, ">>>>>>>>>>>size> 4444444444444444444444 " + listBusInfo.size());
		
		return listBusInfo;
		
	}
	
	
	
	/**
	 * 정류소 도착 버스 리스트 불러오기(경기도 홈페이지 크롤링)
	 * 
	 * @param stationId 정류소 Id
	 * @param busRouteId 노선 Id
	 * @return 도착 버스 리스트
	 */
	public static ArrayList<BusInfo> gyeonggiStationRealOnlyHomepage(String stationId, String busRouteId) throws ErrorException, IOException, JSONException {

		// request url 생성
		String requestURL = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?"; 
		// Homepage JSON source for one route at one station, the same reply shape as
		// gyeonggiStationRealHomepage narrowed by routeId in the query, with plate numbers and
		// end-bus flags added. Two attempts 500 ms apart, then the error is rethrown; every later
		// error is rethrown as well.
		requestURL += "cmd=searchBusStationJson";// 정류소 쿼드로
		requestURL += "&stationId=" + stationId;
		requestURL += "&routeId=" + busRouteId;

		ArrayList<BusInfo> listBusInfo = new ArrayList<BusInfo>();
		
		try {			
			JSONObject result = new JSONObject();
			JSONArray jsonArrayList = new JSONArray();
			
			String routeid = "";
			String routeNumber = "";
			String routeType = "";
			String lowPlate1 = "";				// 일반차/저상버스 구분
			String lowPlate2 = "";				// 일반차/저상버스 구분
			
			String remainSeatCnt1 = "";			// 첫번째 차량 남은 좌석 수
			String remainSeatCnt2 = "";			// 두번째 차량 남은 좌석 수
			
			String endBus1 = "";					// 막차 유무
			String endBus2 = "";					// 막차 유무
			
			String plateNo1 = "";
			String plateNo2 = "";
			String vehicleNumber1 = "";
			String vehicleNumber2 = "";
			String lastStationName1 = "";		// 첫번째 차량 종점 명
			String lastStationName2 = "";		// 두번째 차량 종점 명
			String directionDesc1 = "";			// 첫번째 차량 진행 방향 명
			String predictTime1 = "";				// 첫번째 차량 도착예정시간(분단위)
			String predictTime2 = "";				// 두번째 차량 도착예정시간(분단위)
			String locationNo1 = "";				// 첫번째 차량 위치
			String locationNo2 = "";				// 두번쨰 버스 위치
			
			int iCnt = 1;
			boolean isRetry;
			
			// 실패하면 한 번만 다시 시도
			while (true) {
				try {
					Source result1 = new Source(getStringFromURL(requestURL, "UTF-8", null));				
	        		result1.fullSequentialParse();

	        		result = new JSONObject(result1.toString());
			    	JSONObject result2 = result.getJSONObject("result");
			    	jsonArrayList = result2.getJSONArray("busStationInfo");
			    	isRetry = false;
					
				} catch (Exception e) {
					if(iCnt >= 2) {
						throw e;
					}
					iCnt++;
					SystemClock.sleep(500);
					isRetry = true;
				}
				
				Logger.i(TAG, isRetry + "  iCntup   " + iCnt);
				if(!isRetry) break;
			}
				
	        
			for (int i1 = 0; i1 < jsonArrayList.length(); i1++) {

				JSONObject child = jsonArrayList.getJSONObject(i1);
		
				if (result != null) {
					routeid = child.getString("ROUTE_ID");	// 노선 Id
					routeNumber = child.getString("ROUTE_NM");	// 노선 번호
					// ROUTE_TP is trimmed here and again when set, so spaces never reach the
					// two-character check at the end.
					routeType = child.getString("ROUTE_TP").trim();
					lowPlate1 = child.getString("LOW_PLATE_1");
					lowPlate2 = child.getString("LOW_PLATE_2");
					
					predictTime1 = child.getString("PREDICTTRAVEL_TIME_1");
					predictTime2 = child.getString("PREDICTTRAVEL_TIME_2");
					
					locationNo1 = child.getString("LOCATION_NO_1");
					locationNo2 = child.getString("LOCATION_NO_2");
					remainSeatCnt1 = "";
				} else {
					continue;
				}
				
				try {
					remainSeatCnt1 = child.getString("remainSeatCnt1");	// 첫번째 차량 남은 좌석 수
				} catch(Exception e) {
				}
				
				remainSeatCnt2 = "";								// 두번째 차량 남은 좌석 수
				try {
					remainSeatCnt2 = child.getString("remainSeatCnt2");	// 두번째 차량 남은 좌석 수
				} catch(Exception e) {
				}
				
            			
				// Last-station names, direction and plate numbers are required; the end-bus flags
				// are optional and default to "".
				try {
					lastStationName1 = child.getString("LASTSTATION_NM_1");			// 종점 명		            			
					lastStationName2 = child.getString("LASTSTATION_NM_2");	
					directionDesc1= child.getString("DIRECTION_DESC_1");	
					plateNo1 = child.getString("PLATE_NO_1");	// 첫번째 차량
					plateNo2 = child.getString("PLATE_NO_2");	// 두번째 차량
					vehicleNumber1 = child.getString("PLATE_NO_1");				// 첫번째 차량 번호
					vehicleNumber2 = child.getString("PLATE_NO_2");				// 두번째 차량 번호
					
					endBus1 = "";
					try {
	            		endBus1 = child.getString("END_BUS_1");				// 막차 유무
					} catch(Exception e) {
					}
					
					endBus2 = "";
					try {
	            		endBus2 = child.getString("END_BUS_2");				// 막차 유무
					} catch(Exception e) {
					}
				} catch(Exception e) {
					throw e;
				}
            			
				try {
					
					BusInfo bus = new BusInfo();
	    			
					bus.setRouteId(routeid);	// 노선 Id
					bus.setRouteIdSub("");
					bus.setRouteNumber(routeNumber);
					bus.setRouteNumberSub("");
					bus.setRouteClass("");
					bus.setRouteDirection("");
					bus.setRouteType(routeType.trim());
					
					bus.setRouteCategory1(lowPlate1);
					bus.setRouteCategory2(lowPlate2);
					
					bus.setIsLast1(endBus1); // 막차 유무
					bus.setIsLast2(endBus2); // 막차 유무
					
					bus.setStopFlag1("");

					bus.setStopFlag2("");
					
					bus.setStationName1(lastStationName1);
					bus.setStationName2(lastStationName2);
					bus.setArrivalTime1(predictTime1);
					bus.setArrivalTime2(predictTime2);
		
					bus.setCurrentPosition1(locationNo1);
					bus.setCurrentPosition2(locationNo2);
					bus.setRemainSeatCnt1(remainSeatCnt1);
					bus.setRemainSeatCnt2(remainSeatCnt2);
					
					bus.setRouteTemp("");
					bus.setRouteDestName(directionDesc1);
					bus.setStationOrder("");
					bus.setVehicleId1(plateNo1);
					bus.setVehicleId2(plateNo2);
					bus.setVehicleNumber1(vehicleNumber1);
					bus.setVehicleNumber2(vehicleNumber2);
					
					bus.setStationOrder("");
					
					// 리스트에 추가
					listBusInfo.add(bus);
					
				} catch(Exception e) {
					throw e;
				}
				
				// clear
				predictTime1 = "";
				// Seat counts, names, direction and end-bus flags are not cleared here, but each
				// is reassigned for every entry before use.
				predictTime2 = "";
				lowPlate1 = "";
				lowPlate2 = "";
				
				locationNo1 = "";
				locationNo2 = "";
				vehicleNumber1 = "";
				vehicleNumber2 = "";
				routeid = "";
				plateNo1 = "";
				plateNo2 = "";
            			
			}
    		
            		
			if(MainActivity.isInfoOpen) {
				for (BusInfo bus : listBusInfo) {
					String routeId = bus.getRouteId();
					String routeIdSub = bus.getRouteIdSub();
					
					BusInfo infoDb = MainActivity.dbInfoHelper.getRouteIdPk("002", routeId, routeIdSub);
					bus.setRegion("002");
		            bus.setWeekInterval(TextUtils.isEmpty(infoDb.getWeekInterval()) 	  ? "0" : infoDb.getWeekInterval());
		            bus.setStartStation(TextUtils.isEmpty(infoDb.getStartStation()) 	  ? ""  : infoDb.getStartStation());
		            bus.setLastStation (TextUtils.isEmpty(infoDb.getLastStation()) 	  ? ""  : infoDb.getLastStation());
		            bus.setRouteArea (TextUtils.isEmpty(infoDb.getRouteArea()) 	  ? ""  : infoDb.getRouteArea());
		            // A two-character route type is kept; others are replaced by the table type or
		            // "99".
		            if (TextUtils.isEmpty(bus.getRouteType()) || bus.getRouteType().length() != 2) {
		            	bus.setRouteType(TextUtils.isEmpty(infoDb.getRouteType()) ? "99" : infoDb.getRouteType());
		            }
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw e;
	      } 

		Logger.i(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaaaaa " + listBusInfo.size());
		return listBusInfo;
	}
	
	
	/**
	 * 정류소 도착 버스 리스트 불러오기(인천 홈페이지 크롤링)
	 * 
	 * @param stationId 정류소 Id
	 * @param busRouteId 노선 Id
	 * @param order 사용하지 않음
	 * @param routeNumber 남길 노선 번호
	 * @return 도착 버스 리스트
	 */
	public static ArrayList<BusInfo> incheonStationRealOnlyHomepage(String stationId, String busRouteId, String order, String routeNumber) throws ErrorException, IOException {
		
		// request url 생성
		String requestURL = "http://bus.incheon.go.kr/iwcm/retrievebusstopcararriveinfo.laf?"; 
		// Scrapes a station's arrival table for one route and keeps only rows whose route number
		// equals routeNumber, setting their position from the fourth table of the page. Two
		// attempts 500 ms apart; every error is rethrown. When no row has that route number the
		// result is empty.
		requestURL += "bstopid=" + stationId;
		requestURL += "&routeid=" + busRouteId;
		
		ArrayList<BusInfo> listBusInfo = new ArrayList<BusInfo>();
		
		try {
    		
			int iCnt = 1;
			boolean isRetry;
			Source result = null;
			List<Element> listTag = null;
			
			// 실패하면 한 번만 다시 시도
			while (true) {
				try {
					
					result = new Source(getStringFromURL(requestURL, "EUC-KR", null));
					
					result.fullSequentialParse();
					
					// The arrival cells are in the second table of the first div; a page without
					// them fails the attempt.
					List<Element> dd = result.getAllElements("div");
					Element el = (Element) dd.get(0);
					dd = el.getAllElements("table");
					
					listTag = ((Element) dd.get(1)).getAllElements("td");
					isRetry = false;
					
				} catch (Exception e) {
					if(iCnt >= 2) {
						throw e;
					}
					iCnt++;
					SystemClock.sleep(500);
					isRetry = true;
				}
				
				Logger.i(TAG, isRetry + "  iCnt   " + iCnt);
				if(!isRetry) break;
			}

			String routeNum = "";
			String routedir = "";
			String stationName = "";
			String remainminute = "";
			
			// 한 줄에 td 6개
			for (int i1 = 0; i1 < listTag.size(); i1++ ) {
				
				Element el2 = (Element) listTag.get(i1);
				
				// Cells 0, 1, 4 and 5 give route number, direction, station name and remaining
				// time, and the row is emitted at cell 5. Trace: 12 cells make two rows, at
				// indexes 5 and 11.
				switch (i1 % 6)
				{
					case 0:
						routeNum = el2.getContent().toString().trim();
						break;
					case 1:
						routedir = el2.getContent().toString();
						break;
					case 2:
						el2.getContent().toString();
						break;
					case 3:
						el2.getContent().toString();
						break;
					case 4:
						stationName = el2.getContent().toString();
						break;
					case 5:
						remainminute = el2.getContent().toString();
						BusInfo bus = new BusInfo();
						
						bus.setRouteId(busRouteId); 	// 노선 Id
						bus.setRouteIdSub("");
						
						bus.setRouteNumber(routeNum.trim());
						bus.setRouteNumberSub("");
						
						bus.setRouteClass("");
						bus.setRouteDirection("");
						bus.setRouteType("");
						
						bus.setRouteCategory1("");
						bus.setRouteCategory2("");
						
						bus.setIsLast1("");
						bus .setIsLast2("");
						
						bus.setStopFlag1("");
						bus.setStopFlag2("");
						
						bus.setStationName1(stationName);
						bus.setStationName2("");
						bus.setArrivalTime1(remainminute);
						bus.setCurrentPosition1("");
						
						bus.setArrivalTime2("");
						bus.setCurrentPosition2("");
						bus.setRemainSeatCnt1("");
						bus.setRemainSeatCnt2("");
						
						bus.setRouteTemp("");
						bus.setRouteDestName(routedir.trim());
						bus.setStationOrder("");
						bus.setVehicleId1("");
						bus.setVehicleId2("");
						bus.setVehicleNumber1("");
						bus.setVehicleNumber2("");
						

						listBusInfo.add(bus);
						
						routeNum = "";
						routedir = ""; 
						stationName = "";
						break;
					default:
						break;
				}
				
			}

			boolean isContainCurbusnm = false;
			// The match test runs before the first row is removed, so a routeNumber found only in
			// that row still counts.
			for (BusInfo curbus : listBusInfo) {
				if(routeNumber.equals(curbus.getRouteNumber())) {
					isContainCurbusnm = true;
					break;
				}
			}
			
			// 맨첫번째 도착예정없음 지우기
			if(listBusInfo.size() > 0){
				listBusInfo.remove(0);
			}
			
			if(isContainCurbusnm) {
				List<Element> dd = result.getAllElements("table");
				
		    	// get(3) needs at least four tables. Each tr's first td must hold two font
		    	// elements, or that row gives position "-1" and an empty time; busTopInfo is
		    	// replaced per row, so only the last row's values survive the loop.
		    	listTag = ((Element) dd.get(3)).getAllElements("tr");
		    	
		    	BusInfo busTopInfo = new BusInfo();
				for (int i1 = 0; i1 < listTag.size(); i1++ ) {
					
					Element el2 = listTag.get(i1);
					
					String currentPosition = "";
					String arrivalTime = "";
					
					try {
						currentPosition = ((Element) ((Element) el2.getAllElements("td").get(0)).getAllElements("font").get(0)).getContent().toString();
						arrivalTime = ((Element) ((Element) el2.getAllElements("td").get(0)).getAllElements("font").get(1)).getContent().toString();
					} catch(Exception e) {
						e.printStackTrace();
						currentPosition = "-1";
						arrivalTime = "";
					}
					busTopInfo = new BusInfo();
					
					busTopInfo.setCurrentPosition1(currentPosition);
					busTopInfo.setArrivalTime1(arrivalTime);
				}
				
				// 현재 차량리스트와 현재 버스이름, 차량번호가 없으면 삭제
				for(int n = listBusInfo.size() -1; n >= 0;n--){
					// Matching rows get only the position from busTopInfo; their arrival time
					// stays the remaining-minute cell.
					BusInfo curbus = listBusInfo.get(n);
					
					if(routeNumber.equals(curbus.getRouteNumber())) {
						curbus.setCurrentPosition1(busTopInfo.getCurrentPosition1());
					} else {
						listBusInfo.remove(n);
					}
				}
			} else {
				listBusInfo.clear();
			}

			if(MainActivity.isInfoOpen) {
				for (BusInfo bus : listBusInfo) {
					String routeId = bus.getRouteId();
					String routeIdSub = bus.getRouteIdSub();
					
					BusInfo infoDb = MainActivity.dbInfoHelper.getRouteIdPk("003", routeId, routeIdSub);
					bus.setRegion("003");
					
		            bus.setWeekInterval(TextUtils.isEmpty(infoDb.getWeekInterval()) 	  ? "0" : infoDb.getWeekInterval());
		            bus.setStartStation(TextUtils.isEmpty(infoDb.getStartStation()) 	  ? ""  : infoDb.getStartStation());
		            bus.setLastStation (TextUtils.isEmpty(infoDb.getLastStation()) 	  ? ""  : infoDb.getLastStation());
		            bus.setRouteArea (TextUtils.isEmpty(infoDb.getRouteArea()) 	  ? ""  : infoDb.getRouteArea());
		            // Route type is always replaced: table value or "999".
		            bus.setRouteType    (TextUtils.isEmpty(infoDb.getRouteType())  ? "999" : infoDb.getRouteType());
				}
			}
			
			return listBusInfo;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw e;
			
		} 
	}

	// Fetches and reads bus route and station data for several regions,
	// turning the results into BusInfo lists.

	public static ArrayList<BusInfo> seoulGoogleMapViewMobile(String routeId, String busNo) throws ErrorException, JSONException {
		// Loads a route's stations with coordinates from the mobile JSON list, with gpsY going to
		// LatX and gpsX to LongY. Up to four attempts 500 ms apart, then ErrorException "1001"; a
		// missing key or non-numeric coordinate is rethrown. Region "001" and route type "2" are
		// set only inside the MainActivity.isInfoOpen block.
		String url = "http://m.bus.go.kr/mBus/bus/getRttpRouteAndPos.bms?stRttp=2&busRouteId=" + routeId;

		ArrayList<BusInfo> retArrayList = new ArrayList<BusInfo>();

		try {
			JSONArray jsonArray = new JSONArray();
			boolean isRetry = true;
			int iCnt = 1;
			do {
				try {
					String strHtml = getStringFromURL(url, "EUC-KR", null);
					Source source = new Source(strHtml);
					source.fullSequentialParse();

					JSONObject jsonObj = new JSONObject(source.toString());

					jsonArray = jsonObj.getJSONArray("resultList");
					isRetry = false;
				} catch (Exception e) {
					// Trace: failures with iCnt at 1 to 3 retry after 500 ms; the fourth throws.
					if (iCnt < 4) {
						iCnt++;
						isRetry = true;
						SystemClock.sleep(500);
					} else {
						throw new ErrorException("1001");
					}
				}
				Logger.i(TAG, isRetry + "  iCnt   " + iCnt);
			} while (isRetry);

			String station = "";
			String seq = "";
			String stationNm = "";
			String gpsY = "";
			String stationNo = "";
			String trnstnid = "";
			String gpsX = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				station = obj.getString("station");
				seq = obj.getString("seq");
				stationNm = obj.getString("stationNm");
				gpsY = obj.getString("gpsY");
				stationNo = obj.getString("stationNo");
				trnstnid = obj.getString("trnstnid");
				gpsX = obj.getString("gpsX");

				BusInfo busInfo = new BusInfo();
				busInfo.setStationId(station);
				busInfo.setStationName(stationNm);
				busInfo.setStationQr(stationNo);
				busInfo.setStationOrder(seq);
				busInfo.setTurnStationId(trnstnid);
				busInfo.setSectionId("");
				// Double.parseDouble rejects an empty or non-numeric string, so one station
				// without coordinates aborts the whole call.
				busInfo.setLatX(Double.parseDouble(gpsY));
				busInfo.setLongY(Double.parseDouble(gpsX));

				retArrayList.add(busInfo);
			}

			if (MainActivity.isInfoOpen) {
				for (int i = 0; i < retArrayList.size(); i++) {
					BusInfo busInfo = (BusInfo) retArrayList.get(i);
					busInfo.setRegion("001");
					// Region and route type are fixed strings here rather than taken from the
					// arguments.
					busInfo.setRouteType("2");

					String STATION_ID = busInfo.getStationId();
					String STATION_ID_SUB = busInfo.getStationIdSub();
					if (TextUtils.isEmpty(STATION_ID_SUB)) {
						STATION_ID_SUB = "";
					}

					BusInfo tempInfo = MainActivity.dbInfoHelper.getStationIdPk("001", STATION_ID, STATION_ID_SUB);
					busInfo.setStationIdSub(tempInfo.getStationIdSub());
					busInfo.setStationArea(tempInfo.getStationArea());
					busInfo.setStationType(tempInfo.getStationType());
					busInfo.setStationTemp(tempInfo.getStationTemp());
				}
			}
			return retArrayList;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * XML API version of the route map, using the ServiceKey field: one row per itemList with
	 * station, order, section, turn-station ID and coordinates, gpsY to LatX and gpsX to LongY.
	 * Two attempts 500 ms apart, then ErrorException "1001". A headerCd other than "0" returns the
	 * rows built so far instead of falling back.
	 */
	public static ArrayList<BusInfo> seoulGoogleMapViewApi(String routeId, String busNo, String routeType) throws ErrorException, IOException, XmlPullParserException {
		String url = "http://ws.bus.go.kr/api/rest/busRouteInfo/getStaionByRoute?ServiceKey=" + ServiceKey + "&busRouteId=" + routeId;

		ArrayList<BusInfo> retArrayList = new ArrayList<BusInfo>();
		
		try {
            boolean isRetry = false;
            int iCnt = 1;
            
            XmlPullParser parser = null;
            do {
            	try {
	                String strHtml = getStringFromURL(url, "UTF-8", null);
	                
	                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	                factory.setNamespaceAware(true);
	                parser = factory.newPullParser();
	                
	                StringReader stringReader = new StringReader(strHtml);
	                parser.setInput(stringReader);
	                isRetry = false;
            	}catch(Exception ex){
                    if (iCnt < 2) {
                    	iCnt++;
                    	isRetry = true;
                        SystemClock.sleep(500);
                    }else{
                        throw new ErrorException("1001");	
                    }            		
            	}
                Logger.i(TAG, isRetry + "  iCnt   " + iCnt);
            }while (isRetry);
            
            int eventType = parser.getEventType();
			// name of the most recent start or end tag; text events belong to it
			String temp = "";

			String gpsX = "";
			String gpsY = "";
			boolean isItemList = false;

			String section = "";
			String trnstnid = "";
			String seq = "";
			String stationNo = "";
			String stationNm = "";
			String station = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						temp = parser.getName();
						if (temp.equals("msgHeader")) {
							isItemList = true;
						}
						if (temp.equals("itemList")) {
							isItemList = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (isItemList) {
							if ("station".equals(temp)) {
								station = parser.getText();
							} else if ("seq".equals(temp)) {
								seq = parser.getText();
							} else if ("stationNm".equals(temp)) {
								stationNm = parser.getText();
							} else if ("gpsX".equals(temp)) {
								gpsX = parser.getText();
							} else if ("gpsY".equals(temp)) {
								gpsY = parser.getText();
							} else if ("section".equals(temp)) {
								section = parser.getText();
							} else if ("trnstnid".equals(temp)) {
								trnstnid = parser.getText();
							} else if ("stationNo".equals(temp)) {
								stationNo = parser.getText();
							} else if ("headerCd".equals(temp)) {
								if (!"0".equals(parser.getText())) {
									return retArrayList;
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						temp = parser.getName();
						if (temp.equals("itemList")) {
							// Coordinates are parsed only here, at the end of an item; an item
							// lacking gpsX or gpsY leaves "", and parseDouble then throws and
							// aborts the call.
							BusInfo busInfo = new BusInfo();
							busInfo.setStationId(station);
							busInfo.setStationName(stationNm);
							busInfo.setStationQr(stationNo);
							busInfo.setStationOrder(seq);
							busInfo.setTurnStationId(trnstnid);
							busInfo.setSectionId(section);
							busInfo.setLatX(Double.parseDouble(gpsY));
							busInfo.setLongY(Double.parseDouble(gpsX));

							retArrayList.add(busInfo);

							station = "";
							seq = "";
							stationNm = "";
							gpsX = "";
							gpsY = "";
							section = "";
							trnstnid = "";
							stationNo = "";
							isItemList = false;
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
			
			if (MainActivity.isInfoOpen) {
				for (int i = 0; i < retArrayList.size(); i++) {
					BusInfo busInfo = (BusInfo) retArrayList.get(i);
					// The routeType argument reaches the rows only inside this flag check.
					busInfo.setRegion("001");
					busInfo.setRouteType(routeType);

					String STATION_ID = busInfo.getStationId();
					String STATION_ID_SUB = busInfo.getStationIdSub();
					if (TextUtils.isEmpty(STATION_ID_SUB)) {
						STATION_ID_SUB = "";
					}

					BusInfo tempInfo = MainActivity.dbInfoHelper.getStationIdPk("001", STATION_ID, STATION_ID_SUB);
					busInfo.setStationIdSub(tempInfo.getStationIdSub());
					busInfo.setStationArea(tempInfo.getStationArea());
					busInfo.setStationType(tempInfo.getStationType());
					busInfo.setStationTemp(tempInfo.getStationTemp());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Logger.i(TAG, ">>>>>>>>>>>size> " + retArrayList.size());
		return retArrayList;
	}

	/**
	 * Homepage JSON version of the route map: stations of the up list, then of the down list from
	 * its second entry, with each direction's last station getting its own ID as turn-station ID.
	 * Two attempts 500 ms apart, then ErrorException "1000". Coordinates come only from the
	 * station table: with MainActivity.isInfoOpen off none are set, and with it on, rows lacking
	 * either coordinate are removed.
	 */
	public static ArrayList<BusInfo> gyeonggiGoogleMapViewHomepage(String routeId, String busNo, String routeType) throws ErrorException, JSONException {
		String url = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchRouteJson&routeId=" + routeId;

		ArrayList<BusInfo> retArrayList = new ArrayList<BusInfo>();

		try {
			JSONObject jobj = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			boolean isRetry = false;
			int iCnt = 1;
			do {
				try {
					String strHtml = getStringFromURL(url, "UTF-8", null);
					Source source = new Source(strHtml);
					source.fullSequentialParse();

					jobj = new JSONObject(source.toString());
					JSONObject jResult = jobj.getJSONObject("result").getJSONObject("gg").getJSONObject("up");
					jsonArray = jResult.getJSONArray("list");
					// The count is only logged; unlike gyeonggiRouteRealHomepage, a zero count is
					// not treated as a failure.
					int iCount = jResult.getInt("count");
					Logger.i(TAG, "iCount " + iCount);

					isRetry = false;
				} catch (Exception e) {
					if (iCnt < 2) {
						iCnt++;
						isRetry = true;
						SystemClock.sleep(500);
					} else {
						throw new ErrorException("1000");
					}
				}
				Logger.i(TAG, isRetry + "  iCnt   " + iCnt);
			} while (isRetry);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				String stationId = obj.getString("stationId");
				String stationSeq = obj.getString("stationSeq");
				String stationNm = obj.getString("stationNm");
				String stationNo = obj.getString("stationNo");
				String gnm = obj.getString("gnm");

				BusInfo busInfo = new BusInfo();
				busInfo.setRegion("002");
				busInfo.setStationId(stationId);
				busInfo.setStationName(stationNm);

				busInfo.setStationQr(stationNo);
				busInfo.setStationOrder(stationSeq);
				if (i == jsonArray.length() - 1) {
					busInfo.setTurnStationId(stationId);
				} else {
					busInfo.setTurnStationId("");
				}
				busInfo.setSectionId("");
				busInfo.setStationArea(gnm);

				retArrayList.add(busInfo);
			}

			// The down list is read from the reply parsed above; a missing key here is rethrown by
			// the outer catch.
			JSONArray downArray = jobj.getJSONObject("result").getJSONObject("gg").getJSONObject("down").getJSONArray("list");
			for (int i = 1; i < downArray.length(); i++) {
				JSONObject obj = downArray.getJSONObject(i);

				String stationId = obj.getString("stationId");
				String stationSeq = obj.getString("stationSeq");
				String stationNm = obj.getString("stationNm");
				String stationNo = obj.getString("stationNo");
				String gnm = obj.getString("gnm");

				BusInfo busInfo = new BusInfo();
				busInfo.setRegion("002");
				busInfo.setStationId(stationId);
				busInfo.setStationName(stationNm);

				busInfo.setStationQr(stationNo);
				busInfo.setStationOrder(stationSeq);
				// Unlike the route method, the last down station also gets a turn-station ID.
				if (i == downArray.length() - 1) {
					busInfo.setTurnStationId(stationId);
				} else {
					busInfo.setTurnStationId("");
				}
				busInfo.setSectionId("");
				busInfo.setStationArea(gnm);

				retArrayList.add(busInfo);
			}

			if (MainActivity.isInfoOpen) {
				// walk backwards so stations without coordinates can be removed in place
				for (int i = retArrayList.size() - 1; i >= 0; i--) {
					BusInfo busInfo = (BusInfo) retArrayList.get(i);
					busInfo.setRegion("002");
					busInfo.setRouteType(routeType);

					String STATION_ID = busInfo.getStationId();
					String STATION_ID_SUB = busInfo.getStationIdSub();
					if (TextUtils.isEmpty(STATION_ID_SUB)) {
						STATION_ID_SUB = "";
					}
					// Sub ID, type and extra field come from the table, while the area keeps the
					// gnm value from the reply.
					BusInfo tempInfo = MainActivity.dbInfoHelper.getStationIdPk("002", STATION_ID, STATION_ID_SUB);
					busInfo.setStationIdSub(tempInfo.getStationIdSub());
					busInfo.setStationType(tempInfo.getStationType());
					busInfo.setStationTemp(tempInfo.getStationTemp());

					// A zero in either table coordinate drops the station from the result;
					// otherwise both coordinates replace the row's values.
					if (tempInfo.getLatX() != 0 && tempInfo.getLongY() != 0) {
						busInfo.setLatX(tempInfo.getLatX());
						busInfo.setLongY(tempInfo.getLongY());
					} else {
						retArrayList.remove(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return retArrayList;
	}

	/**
	 * Loads a route's stops for the map from the XML stop list in one fetch with no retry; any
	 * failure becomes ErrorException "1002". Each LMultiData gathers the text of each tag into its
	 * own list and, at its end, makes one row per non-blank routeid with node ID, name, short stop
	 * ID as StationQr, stop sequence and a position passed through CoordConverter.
	 */
	public static ArrayList<BusInfo> incheonGoogleMapViewHomepage(String routeId, String busNo, String routeType) throws ErrorException {
		String url = "http://bus.incheon.go.kr/iw/jsp/mapService/retrieveBstopResult.ajax?BeforeAction=listBstopResult&routeid=" + routeId;

		ArrayList<BusInfo> retArrayList = new ArrayList<BusInfo>();

		try {
			String strHtml = getStringFromURL(url, "EUC-KR", null);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			StringReader stringReader = new StringReader(strHtml);
			parser.setInput(stringReader);

			int eventType = parser.getEventType();
			// name of the most recent start or end tag; text events belong to it
			String temp = "";
			ArrayList<String> routeIds = new ArrayList<String>();
			ArrayList<String> nodeIds = new ArrayList<String>();
			ArrayList<String> nodeNms = new ArrayList<String>();
			ArrayList<String> posys = new ArrayList<String>();
			ArrayList<String> posxs = new ArrayList<String>();
			ArrayList<String> bstopseqs = new ArrayList<String>();
			ArrayList<String> shortBstopids = new ArrayList<String>();
			boolean isLMultiData = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						temp = parser.getName();
						if (temp.equals("LMultiData")) {
							isLMultiData = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (isLMultiData) {
							if ("routeid".equals(temp)) {
								routeIds.add(parser.getText());
							} else if ("nodeid".equals(temp)) {
								nodeIds.add(parser.getText());
							} else if ("nodenm".equals(temp)) {
								nodeNms.add(parser.getText());
							} else if ("posy".equals(temp)) {
								posys.add(parser.getText());
							} else if ("posx".equals(temp)) {
								posxs.add(parser.getText());
							} else if ("bstopseq".equals(temp)) {
								bstopseqs.add(parser.getText());
							} else if ("shortBstopid".equals(temp)) {
								shortBstopids.add(parser.getText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						temp = parser.getName();
						if (temp.equals("LMultiData")) {
							for (int i = 0; i < routeIds.size(); i++) {
								// Blank route IDs are skipped, yet i still indexes every list, so
								// all lists must line up entry for entry or get(i) throws.
								if (!TextUtils.isEmpty(routeIds.get(i).trim())) {
									BusInfo busInfo = new BusInfo();
									busInfo.setStationId((String) nodeIds.get(i).trim());
									busInfo.setStationName(nodeNms.get(i).trim());
									busInfo.setStationQr(shortBstopids.get(i));
									busInfo.setStationOrder(bstopseqs.get(i));
									busInfo.setTurnStationId("");
									busInfo.setSectionId("");
									// posx and posy at the same index become the point's x and y;
									// after conversion, the point's y goes to LatX and its x to
									// LongY.
									double posX = Double.parseDouble(posxs.get(i));
									double posY = Double.parseDouble(posys.get(i));

									GeoPoint geo = new GeoPoint(posX, posY);
									GeoPoint geoP2 = CoordConverter.convert(3, 0, geo);

									busInfo.setLatX(geoP2.getY());
									busInfo.setLongY(geoP2.getX());
									retArrayList.add(busInfo);
								}
							}

							isLMultiData = false;
						}

						break;
					default:
						break;
				}
				eventType = parser.next();
			}

			// Region and route type are set only when the flag is on, together with the station
			// table fields.
			if (MainActivity.isInfoOpen) {
				for (int i = 0; i < retArrayList.size(); i++) {
					BusInfo busInfo = (BusInfo) retArrayList.get(i);
					busInfo.setRegion("003");
					busInfo.setRouteType(routeType);

					String STATION_ID = busInfo.getStationId();
					String STATION_ID_SUB = busInfo.getStationIdSub();
					if (TextUtils.isEmpty(STATION_ID_SUB)) {
						STATION_ID_SUB = "";
					}
					BusInfo tempInfo = MainActivity.dbInfoHelper.getStationIdPk("003", STATION_ID, STATION_ID_SUB);
					busInfo.setStationIdSub(tempInfo.getStationIdSub());
					busInfo.setStationArea(tempInfo.getStationArea());
					busInfo.setStationType(tempInfo.getStationType());
					busInfo.setStationTemp(tempInfo.getStationTemp());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorException("1002");
		}

		Logger.i(TAG, ">>>>>>>>>>>size> " + retArrayList.size());

		return retArrayList;
	}

	/**
	 * Downloads the PNG icon named by icon and decodes it into a Bitmap. It returns null when the
	 * status is not 200 or when any exception occurs, since errors are only printed, and
	 * BitmapFactory.decodeStream also gives null for data it cannot decode. Only closing the
	 * stream in finally can throw IOException out of the method.
	 */
	public static Bitmap getWeatherImage(String icon) throws IOException {

		Bitmap bitmap = null;

		HttpURLConnection conn = null;
		BufferedInputStream bis = null;

		try {
			Logger.i(TAG, "getWeatherImage " + "http://openweathermap.org/img/w/" + icon + ".png");
			// The icon name is joined into the path as given, without escaping.
			conn = (HttpURLConnection) (new URL("http://openweathermap.org/img/w/" + icon + ".png")).openConnection();

			if (conn == null) return bitmap;

			conn.setConnectTimeout(5000);
			// Reads may take up to 20 seconds, four times the connect limit, unlike the five
			// seconds getStringFromURL allows for both.
			conn.setReadTimeout(20000);

			// Asks for gzip and keep-alive and bypasses caches for this connection only.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return bitmap;

			bis = new BufferedInputStream(conn.getInputStream());
			bitmap = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is released before the stream is closed; a failing close propagates
			// as the declared IOException.
			if (conn != null) conn.disconnect();
			if (bis != null) bis.close();
		}

		return bitmap;

	}
}
