package com.bravitra.agplove53.y2014.jinjubus.parser;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BusRouteParser extends HtmlFetcher {
	public static String		TAG	= "HTMLParser";

	/**
	 * Fetches a URL and returns the body decoded with sCharsetName, with every line ending turned
	 * into "\n". A non-empty sParam is sent as a POST body; otherwise the request is a GET. Any
	 * status other than 200 throws an ErrorException.
	 */
	public static String getStringFromURL(String sURL, String sCharsetName, String sParam) throws ErrorException, IOException {
		StringBuilder strHTML = null;
		HttpURLConnection http = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			URL url = null;
			Logger.info(TAG, "********** HTMLParser.getStringFromURL sURL : "+sURL+"\n sCharsetName : "+sCharsetName+"\n sParam : "+sParam);
			url = new URL(sURL);
			http = (HttpURLConnection) url.openConnection();
			// 타임아웃 5초
			http.setConnectTimeout(5 * 1000);
			http.setReadTimeout(5 * 1000);

			// Caches 해제.
			http.setUseCaches(false);
			http.setDefaultUseCaches(false);

			http.setDoInput(true);

			if (!TextUtils.isEmpty(sParam)) {
				Logger.info(TAG, "POST 방식\n");
				http.setRequestMethod("POST");

				// The POST body is encoded with the same charset that is used to decode the
				// response.
				OutputStreamWriter out = new OutputStreamWriter(http.getOutputStream(), sCharsetName);
				PrintWriter pw = new PrintWriter(out);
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
			switch (resCode) {
				case 200:
					// Only a 200 response gets this far, so strHTML is non-null at the final
					// return. Every other path has already thrown.
					isr = new InputStreamReader(http.getInputStream(), sCharsetName);
					br = new BufferedReader(isr);
					strHTML = new StringBuilder();

					String thisLine;
					while (true) {
						thisLine = br.readLine();
						if (thisLine == null)
							break;
						strHTML.append(thisLine + "\n");
					}
					break;
				case 500:
					// The status is mapped to an error code: 500 gives "1500", 503 gives "1503",
					// and anything else gives "1003".
					throw new ErrorException("1500");
				case 503:
					throw new ErrorException("1503");
				default:
					throw new ErrorException("1003");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The exception is logged, then rethrown unchanged, so callers still receive the
			// original ErrorException or IOException.
			throw e;
		} finally {
			// HttpURLConnection 을 사용한 이후에는 반드시 disconnect 를 해줌
			if (http != null) {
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
		String surl = "http://m.bus.go.kr/mBus/bus/getRttpRouteAndPos.bms?stRttp=2&busRouteId=" + sRouteId;

		BusInfo busInfo = null;
		String station = "";
		String seq = "";
		String stationNm = "";
		String stationNo = "";
		String trnstnid = "";

		ArrayList<BusInfo> busInfoList = new ArrayList<BusInfo>();
		try {
			int iCnt = 1;
			boolean bCnt = true;
			JSONObject jobj;
			JSONArray array = new JSONArray();
			String result = null;
			do {
				try {
					result = getStringFromURL(surl, "EUC-KR", null);
					Source source = new Source(result);
					source.fullSequentialParse();
					jobj = new JSONObject(source.toString());

					array = jobj.getJSONArray("resultList");
					bCnt = false;
				} catch (Exception e) {
					if (iCnt >= 4) {
						try {
							// If the fallback also fails, the message comes from the last feed
							// failure, not from the fallback.
							return seoulRouteRealShuttleHomepage(sRouteId, routeType);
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

			for (int i = 0; i < array.length(); i++) {

				JSONObject itemList = array.getJSONObject(i);

				// getString throws JSONException when a key is absent, so one incomplete item
				// aborts the whole list.
				station = itemList.getString("station");
				seq = itemList.getString("seq");
				stationNm = itemList.getString("stationNm");
				stationNo = itemList.getString("stationNo");
				trnstnid = itemList.getString("trnstnid");
				String driving = itemList.getString("existYn");
				
				busInfo = new BusInfo();
				busInfo.setRegion("001");
				busInfo.setStationId(station);
				busInfo.setStationName(stationNm);
				busInfo.setStationQr(stationNo);
				busInfo.setStationOrder(seq);
				busInfo.setTurnStationId(trnstnid);
				busInfo.setRouteType("2");
				// An existYn of "Y" marks a bus at this stop. The slot-1 vehicle fields are set to
				// "" because this feed carries no vehicle details.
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
			// When isInfoOpen is set, each stop is enriched from the local station table. The
			// lookup key is region "001", the station id, and the sub id when one is already set.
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
					try {
						// A failure here is swallowed, so the stop list is still returned without
						// bus positions.
						gisCoord = source.getAllElementsByClass("hCursor");
					} catch (Exception e) {
						e.printStackTrace();
					}
					bCnt = false;

				} catch (Exception e) {
					
					if (iCnt >= 2) {
						throw new ErrorException("1001");
					}else{
						iCnt++;
						SystemClock.sleep(( 500));
					}
				}
				Logger.info(TAG, bCnt + "  iCnt   " + iCnt);

			} while (bCnt);
			
			for (int i = 0; i < stationNms.size(); i++) {
				Element element = (Element) stationNms.get(i);

				// The onclick value is unwrapped and split on commas. For example,
				// "busRoutePopup('3','a','77','b','c','Main St');" becomes "3,a,77,b,c,Main St".
				// That gives order 3 (index 0), station id 77 (index 2) and name "Main St" (index
				// 5). A comma inside any field shifts these indices.
				String stationS = element.getAttributeValue("onclick").replace("busRoutePopup(", "").replace(");", "").replace("'", "");
				String[] arrInfos = stationS.split(",");

				Logger.info(TAG, stationS);
				String src = "";
				try {
					src = element.getAttributeValue("src");
				} catch (Exception e) {
				}
				busInfo = new BusInfo();
				busInfo.setStationId(arrInfos[2]);
				busInfo.setStationName(arrInfos[5]);
				busInfo.setStationOrder(arrInfos[0]);
				// Only the Change.png image marks a turning stop. Its own station id then becomes
				// the turn station id.
				if ("image/bus/Change.png".equals(src)) {
					busInfo.setTurnStationId(arrInfos[2]);
				} else {
					busInfo.setTurnStationId("");
				}
				busInfoList.add(busInfo);

			}

			for (int i = 0; i < gisCoord.size(); i++) {
				Element element = (Element) gisCoord.get(i);

				// The first helpOn argument is the stop order a bus is at. It is matched against
				// getStationOrder below.
				String stationS = element.getAttributeValue("onMouseOver").replace("helpOn(", "").replace(")", "");
				String[] arrInfos = stationS.split(",");

				Logger.info(TAG, stationS);

				busInfo2 = new BusInfo();
				busInfo2.setStationDiff(arrInfos[0]);
				busInfoList2.add(busInfo2);

			}

			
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
			// Region, route type and stationQr are assigned only inside this block. When
			// isInfoOpen is false they stay unset for this source.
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
					// The page gives no stop number, so stationQr comes from the local table.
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
			String tag = "";
			// Text is captured only after a msgHeader or itemList start tag. It is assigned by the
			// name of the most recent tag.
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
					if (tag.equals("itemList")) {
						// Each closing itemList emits one stop. The fields are then reset so that
						// a value missing from the next item is "" rather than carried over.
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
						switch (tag) {
						case "headerCd":

							String resultCode = xpp.getText();
							// A nonzero result code means the API refused the request, so the rest
							// of this document is not parsed.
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

			BusInfo busInfoSub = null;
			ArrayList<BusInfo> busInfoSubList = new ArrayList<BusInfo>();
			// Live vehicle positions come from a separate call. A stop counts as occupied only
			// when both its order and its section id match a position entry. If several entries
			// match, the last one wins.
			busInfoSubList = seoulRouteRealPositionApi(sRouteId);
			Iterator<BusInfo> it = busInfoList.iterator();
			while (it.hasNext()) {
				busInfo = it.next();
				busInfo.setRegion("001");
				busInfo.setRouteType(routeType);
				Iterator<BusInfo> it2 = busInfoSubList.iterator();
				while (it2.hasNext()) {
					busInfoSub = it2.next();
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

			// When isInfoOpen is set, each stop is enriched from the local station table, keyed as
			// in the other two sources.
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

}
