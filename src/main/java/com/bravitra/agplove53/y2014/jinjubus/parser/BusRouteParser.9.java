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
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// Fetches and reads bus route and station data for several regions,
// turning the results into BusInfo lists.
public class BusRouteParser extends HtmlFetcher {

	public static String TAG = "HTMLParser";

	/**
	 * Reads the Seoul station list from the mobile JSON endpoint. A failed fetch or parse is tried
	 * up to 4 times, 500 ms apart; the fourth failure throws ErrorException("1001").
	 */
	public static ArrayList<BusInfo> seoulGoogleMapViewMobile(String routeId, String busNo) throws ErrorException, JSONException {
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
					// iCnt starts at 1, so attempts 1 to 3 retry and attempt 4 throws.
					if (iCnt < 4) {
						iCnt++;
						isRetry = true;
						SystemClock.sleep(500);
					} else {
						throw new ErrorException("1001");
					}
				}
				// Logged after every attempt, including the final successful one.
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
				// The Y value is stored as latitude and X as longitude. The other readers keep the
				// same pairing.
				busInfo.setLatX(Double.parseDouble(gpsY));
				busInfo.setLongY(Double.parseDouble(gpsX));

				retArrayList.add(busInfo);
			}

			// DB enrichment runs only while isInfoOpen is set. Otherwise region, route type and
			// station extras stay unset. "001" is the region key used both here and in the lookup.
			if (MainActivity.isInfoOpen) {
				for (int i = 0; i < retArrayList.size(); i++) {
					BusInfo busInfo = (BusInfo) retArrayList.get(i);
					busInfo.setRegion("001");
					busInfo.setRouteType("2");

					String STATION_ID = busInfo.getStationId();
					String STATION_ID_SUB = busInfo.getStationIdSub();
					// A null sub id becomes "" so the lookup always receives a string.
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
	 * Reads the Seoul station list from the XML API. A failed fetch or parser setup is tried
	 * twice, 500 ms apart, before ErrorException("1001"). A non-zero headerCd ends parsing early
	 * and returns whatever has been collected, which is empty when the header precedes the items.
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
						// msgHeader also switches capture on, so headerCd text is seen before any
						// itemList and can stop the parse.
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

							// Fields are cleared after each itemList so values never carry into
							// the next item. An item without gpsX or gpsY then reaches
							// parseDouble("") and throws, failing the whole call.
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
	 * Reads a Gyeonggi route from the up and down lists in one response. Fetch or parse is tried
	 * twice, 500 ms apart, then ErrorException("1000"). Entries carry no coordinates of their own.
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
					// count is only logged; the loop length comes from the list itself.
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
				// The last station of the up list is marked as the turn station.
				if (i == jsonArray.length() - 1) {
					busInfo.setTurnStationId(stationId);
				} else {
					busInfo.setTurnStationId("");
				}
				busInfo.setSectionId("");
				busInfo.setStationArea(gnm);

				retArrayList.add(busInfo);
			}

			// jobj still holds the response from the successful attempt, so "down" comes from the
			// same payload as "up".
			JSONArray downArray = jobj.getJSONObject("result").getJSONObject("gg").getJSONObject("down").getJSONArray("list");
			// Starts at 1, so the first entry of the down list is never added.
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
				if (i == jsonArray.length() - 1) {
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
					BusInfo tempInfo = MainActivity.dbInfoHelper.getStationIdPk("002", STATION_ID, STATION_ID_SUB);
					busInfo.setStationIdSub(tempInfo.getStationIdSub());
					busInfo.setStationType(tempInfo.getStationType());
					busInfo.setStationTemp(tempInfo.getStationTemp());

					// Coordinates come only from the DB. A station whose stored latitude or
					// longitude is 0 is dropped, so the result can be shorter than the two lists
					// combined. With isInfoOpen off, no coordinates are set at all.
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
	 * Reads the Incheon stop list. There is no retry: any failure, including a bad coordinate,
	 * becomes ErrorException("1002").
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
			// These lists pair up by index. Every record must supply each field once, or a later
			// get(i) misaligns or goes out of range.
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
								// Records whose routeid is blank after trimming are skipped. Their
								// other fields still occupy index i in the parallel lists.
								if (!TextUtils.isEmpty(routeIds.get(i).trim())) {
									BusInfo busInfo = new BusInfo();
									busInfo.setStationId((String) nodeIds.get(i).trim());
									busInfo.setStationName(nodeNms.get(i).trim());
									busInfo.setStationQr(shortBstopids.get(i));
									busInfo.setStationOrder(bstopseqs.get(i));
									busInfo.setTurnStationId("");
									busInfo.setSectionId("");
									double posX = Double.parseDouble(posxs.get(i));
									double posY = Double.parseDouble(posys.get(i));

									GeoPoint geo = new GeoPoint(posX, posY);
									// Source coordinates are converted before storing. The
									// converted Y becomes latitude and X becomes longitude.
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
	 * Returns the icon bitmap, or null on a non-200 response, any connection error or a decode
	 * failure. Only an IOException from closing the stream leaves this method.
	 */
	public static Bitmap getWeatherImage(String icon) throws IOException {

		Bitmap bitmap = null;

		HttpURLConnection conn = null;
		BufferedInputStream bis = null;

		try {
			Logger.i(TAG, "getWeatherImage " + "http://openweathermap.org/img/w/" + icon + ".png");
			conn = (HttpURLConnection) (new URL("http://openweathermap.org/img/w/" + icon + ".png")).openConnection();

			if (conn == null) return bitmap;

			// 5 s to connect, 20 s for reading the body.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);

			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return bitmap;

			bis = new BufferedInputStream(conn.getInputStream());
			bitmap = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
			if (bis != null) bis.close();
		}

		return bitmap;

	}
}
