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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static fetch-and-parse helpers that turn bus service responses into BusInfo lists. The page
 * fetching (getStringFromURL) comes from HtmlFetcher.
 */
public class BusRouteParser extends HtmlFetcher {

	public static String TAG = "HTMLParser";

	/**
	 * Lists the routes serving Incheon stop nodeid. It fills arrival data from the arrival page,
	 * adds database details when MainActivity.isInfoOpen is set, and returns the list sorted. If
	 * the second attempt fails, the error is thrown to the caller.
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
					// This page is decoded as EUC-KR, not UTF-8.
					strParser = getStringFromURL(strURL, "EUC-KR", null);
					XmlPullParserFactory parserCreator = XmlPullParserFactory
							.newInstance();
					parserCreator.setNamespaceAware(true);
					parser = parserCreator.newPullParser();
					parser.setInput(new StringReader(strParser));
					isError = false;
				} catch (Exception e) {
					// The first failure sleeps and loops again. The second failure rethrows that
					// attempt's exception.
					if (iCntup >= 2) {
						throw e;
					}
					isError = true;
					iCntup++;
					SystemClock.sleep(500);
				}
				Logger.i(TAG, isError + "  iCntup   " + iCntup);
			} while (isError);

			// The parser is never null here, because the loop exits only after setInput succeeded.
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
			// Each field tag appends to its own list, so index i across all lists is meant to
			// describe the same route.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("LMultiData")) {
						isLMultiData = true;
					}
					break;
				case XmlPullParser.TEXT:
					// Text is only collected between the LMultiData start and end tags.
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
					// Rows are built when the block closes. The routeid list drives the loop, so
					// every other list read by index must hold at least as many entries, or get(i)
					// throws.
					if (tag.equals("LMultiData")) {
						for (int i = 0; i < odsayRouteIdArr.size(); i++) {
							// Entries whose routeid is blank after trimming produce no row.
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
						// Text after the block is no longer collected.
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

			// This is a second network request. A failure there propagates out of this method.
			ArrayList<BusInfo> returnVal2 = incheonStationRealTimeByArriveHomepage(nodeid);

			for (BusInfo homeBusVo : returnVal) {
				for (BusInfo lineVo : returnVal2) {
					Logger.i(TAG, "lineVo.getRouteNumber() " +homeBusVo.getRouteNumber() + " : " + lineVo.getRouteNumber());
					// Both route numbers were trimmed when built, so this compares trimmed text.
					// The first match wins. Routes with no match keep empty station, arrival time
					// and destination.
					if (homeBusVo.getRouteNumber().equals(lineVo.getRouteNumber())) {
						homeBusVo.setStationName1(lineVo.getStationName1());
						homeBusVo.setArrivalTime1(lineVo.getArrivalTime1());
						homeBusVo.setRouteDestName(lineVo.getRouteDestName());
						
						break;
					}
				}
			}
			
			// Region "003" is used for these lookups. Missing database values become "0" for the
			// week interval, "999" for the route type and "" otherwise.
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
					lineVo.setRouteType(TextUtils.isEmpty(optionBusInfoVo
							.getRouteType()) ?
							"999" : optionBusInfoVo.getRouteType().trim());
				}
			}
			// Sorting is done last so that route types set from the database above are already in
			// place.
			Collections.sort(returnVal, new CommonUtil.RouteTypeAscComparator());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Logger.i(TAG, ">>>>>>>>>>>size> " +returnVal.size());
		return returnVal;
	}

	/**
	 * Scrapes the arrival page for stopId and returns one BusInfo per six-cell table row. Each
	 * holds a route number, destination, station name and arrival time, all trimmed.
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

					List<Element> tElementDiv = source.getAllElements("div");
					// This uses the cells of the second table inside the first div. Any other page
					// layout throws IndexOutOfBoundsException, which counts as a failed attempt
					// and triggers the retry.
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
				// Cells 0 to 5 form row one, 6 to 11 row two, and so on. For example, cell 11
				// gives remainder 5 and completes row two. If the cell count is not a multiple of
				// six, the cells after the last complete row are dropped.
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
					// Columns 2 and 3 are read only for logging and are not stored.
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
				// This removes the row built from cells 0 to 5.
				returnVal2.remove(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return returnVal2;
	}
	
	/**
	 * Fetches Seoul arrival info for one route at stationId. After two failed attempts, or on a
	 * non-zero headerCd, it returns the seoulStationRealOnlyMobile result instead. Errors from
	 * that fallback are rethrown as ErrorException carrying only the message.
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
					// There is no sleep after the second failure. The fallback runs at once.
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
						// The flag is cleared only at the end of an itemList, so header text and
						// item text are both collected.
						isStartTag = true;
					}
					if (currnetTag.equals("itemList")) {
						isStartTag = true;
					}
					break;
				case XmlPullParser.TEXT:
					if (isStartTag) {
						if ("headerCd".equals(currnetTag)) {
							itemresultCode = parser.getText();
							// Any result code other than "0" stops XML parsing. The mobile result
							// replaces anything already collected.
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
					// Integer.parseInt throws NumberFormatException on non-numeric text. That
					// aborts the whole parse through the outer catch.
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
						// The position is stops remaining: staOrd minus the bus's section order.
						// For example, staOrd 12 and sectOrd1 9 give "3". A section order of 0,
						// empty or negative gives "0".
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
						lineVo.setVehicleId1(itemList_vehId1);
						lineVo.setVehicleId2(itemList_vehId2);
						lineVo.setVehicleNumber1(itemList_plainNo1);
						lineVo.setVehicleNumber2(itemList_plainNo2);

						returnVal.add(lineVo);

						// Every field is reset so that a tag missing from the next itemList does
						// not inherit this item's value.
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

			// Region "001" is used for these lookups. Missing database values become "0" for the
			// week interval and "" for the station and area fields.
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
					// The database route type fills in only when the API left it empty. It
					// defaults to "9" here, not "999" as in the Incheon path.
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

}
