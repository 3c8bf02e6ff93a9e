package com.bravitra.agplove53.y2014.jinjubus.parser;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.RouteTypeAscComparator;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static parsers that turn each region's response into a list of BusInfo.
 */
public class BusRouteParser extends HtmlFetcher {

    public static String TAG = "HTMLParser";

    /**
     * Returns one BusInfo per busLocationList element of the route and never throws.
     */
    public static ArrayList<BusInfo> gyeonggiRouteRealPositionApi(String routeId) {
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
                    // iCnt starts at 1, so there are at most two attempts, 500 ms apart. A second
                    // failure returns the empty list.
                    if (iCnt >= 2) {
                        return list;
                    } else {
                        iCnt++;
                        SystemClock.sleep(500);
                    }
                }
                Logger.i(TAG, isNeetReq + "  iCnt   " + iCnt);
            }

            // xpp is set here: the loop only exits after setInput succeeds or by returning.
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
                        // The header turns capture on so resultCode is read. The flag is cleared
                        // only when a busLocationList closes.
                        if (tag_name.equals("msgHeader")) {
                            isLocationList = true;
                        }
                        if (tag_name.equals("busLocationList")) {
                            isLocationList = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = xpp.getName();
                        if (tag_name.equals("busLocationList")) {
                            BusInfo busInfo = new BusInfo();

                            busInfo.setStationOrder(stationSeq);

                            busInfo.setRouteCategory1(lowPlate);
                            busInfo.setStationId(stationId);
                            busInfo.setVehicleNumber1(plateNo);
                            busInfo.setIsLast1(endBus);

                            list.add(busInfo);
                            // Cleared so a field missing from the next element does not inherit
                            // this one's value.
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
                                // Only "0" and "4" are accepted; any other code aborts parsing.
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
     * Turns the route's plain-text page into stations in route order, with running buses placed on
     * them. Only rows flagged "2" are returned.
     */
    public static ArrayList<BusInfo> incheonRouteRealHomepage(String routeId, String iUd, String lineType) throws ErrorException, IOException {
        ArrayList<BusInfo> list = new ArrayList<BusInfo>();
        try {
            String url = "http://bus.incheon.go.kr/iwcm/retrieverouteruninfolist.laf?routeid=" + routeId;

            String xmlString = getStringFromURL(url, "EUC-KR", null);
            // Newlines are removed first so they cannot end up inside fields.
            xmlString = xmlString.replace("\n", "");

            // Sections are split on "||", records inside a section on "|", and fields inside a
            // record on ";".
            String[] strResult = xmlString.split("\\|\\|");

            String[] resultCode = strResult[0].replace("routeData=", "").split("\\|");
            String[] runVehicleInfo = null;
            String[] lastStation = null;
            if (strResult.length == 6) {
                runVehicleInfo = strResult[4].split("\\|");
                lastStation = strResult[5].split(";");
            } else if (strResult.length == 5) {
                lastStation = strResult[4].split(";");
            }
            Logger.i(TAG, "lastStop " + lastStation[1]);
            for (int i = 0; i < resultCode.length; i++) {
                // Station fields: [0] order, [1] id, [2] name, [3] the flag that decides whether
                // the row is kept.
                String[] stationInfo = resultCode[i].split(";");
                BusInfo info = new BusInfo();
                info.setStationId(stationInfo[1]);
                info.setStationName(stationInfo[2]);
                info.setStationQr("");

                info.setStationOrder(stationInfo[0]);

                // Every station carries the same turn station id, taken from the last-station
                // section.
                info.setTurnStationId(lastStation[1]);
                info.setSectionId("");

                info.setStationDiff(stationInfo[3]);
                list.add(info);
            }

            if (runVehicleInfo != null) {
                for (String string : runVehicleInfo) {
                    // Vehicle fields: [0] plate code, [2] order of the station the bus is at. A
                    // code whose length is neither 7 nor 9 leaves the plate empty.
                    String[] infosplit = string.split(";");
                    String vehicle = "";
                    // A 7-digit code turns into a plate number; its third digit picks the Hangul syllable
                    if (infosplit[0].length() == 7) {
                        // Example: "1234567" has third digit "3" and becomes "인천12아4567". A third
                        // character of "9" or a non-digit gives "X".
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
                        // Nine-character codes keep only their last four characters, e.g.
                        // "123456789" becomes "인천 6789".
                        vehicle = "인천 " + infosplit[0].substring(infosplit[0].length() - 4);
                    }
                    boolean isFound = false;
                    // Only the first matching station takes the bus, and a later vehicle placed on
                    // the same station overwrites vehicleNumber1, so each station shows at most
                    // one vehicle.
                    for (BusInfo tmp : list) {
                        if (infosplit[2].equals(tmp.getStationOrder())) {
                            if (!"2".equals(tmp.getStationDiff())) {
                                // Not a station kept in the list: put the bus on the next one that is
                                isFound = true;
                                continue;
                            }
                            Logger.i(TAG, "routeReal122 BBB : " + infosplit[2] + " : " + tmp.getStationOrder() + " : " + tmp.getStationDiff() + " : " + isFound);
                            // Marks the station as having a bus. The other first-slot fields are
                            // set empty.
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
            // Runs backwards so removals don't shift indexes not yet visited. It must come after
            // vehicle placement, which relies on the non-"2" rows to carry a bus forward to the
            // next kept station.
            for (int i = list.size() - 1; i > -1; i--) {
                if (!"2".equals(list.get(i).getStationDiff())) {
                    list.remove(i);
                }
            }

            // Rows are enriched from the local database only while MainActivity.isInfoOpen.
            // Otherwise region, route type and the station extras stay as parsed.
            if (MainActivity.isInfoOpen) {
                for (BusInfo busInfo : list) {
                    busInfo.setRegion("003");
                    busInfo.setRouteType(lineType);

                    String stationId = busInfo.getStationId();
                    // A null or empty sub id is passed to the lookup as "".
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
            // Unlike the other two methods, failures propagate to the caller. Precise rethrow lets
            // a catch of Exception compile against the narrower throws clause.
            throw e;
        }
        Logger.i(TAG, ">>>>>>>>>>>size> " + list.size());
        return list;
    }


    /**
     * Returns one BusInfo per itemList for the station, sorted by route type. It fails only with
     * ErrorException.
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
                    // Same two-attempt limit as the Gyeonggi fetch. After the second failure the
                    // mobile page is tried.
                    if (iCnt >= 2) {
                        try {
                            // Returns the mobile result as it is, skipping the database lookup and
                            // the sort below.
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
                            // Empty or negative values count as 0. Non-numeric text throws and
                            // ends as code "1001".
                            int staOrder = TextUtils.isEmpty(staOrd) || Integer.parseInt(staOrd) < 0 ? 0 : Integer.parseInt(staOrd);
                            int sectOrder1 = TextUtils.isEmpty(sectOrd1) || Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
                            int sectOrder2 = TextUtils.isEmpty(sectOrd2) || Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

                            // Number of stations between each bus and this station
                            sectOrder1 = sectOrder1 == 0 ? staOrder : sectOrder1;
                            // Example: staOrd 15 and sectOrd1 12 give "3"; a missing or zero
                            // sectOrd1 gives "0".
                            String currentPosition1 = String.valueOf(staOrder - sectOrder1);

                            sectOrder2 = sectOrder2 == 0 ? staOrder : sectOrder2;
                            String currentPosition2 = String.valueOf(staOrder - sectOrder2);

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

                            // Cleared so fields absent from the next itemList do not carry over
                            // from this one.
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
                                        // Any non-zero header code switches the whole result to
                                        // the mobile page.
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
                    // A route type from the API wins. The database fills it only when empty,
                    // defaulting to "9".
                    if (TextUtils.isEmpty(busInfo.getRouteType())) {
                        busInfo.setRouteType(TextUtils.isEmpty(routeIdPk.getRouteType()) ? "9" : routeIdPk.getRouteType());
                    }
                }
            }
            // Sorting comes after the lookup because route types filled from the database affect
            // the order.
            Collections.sort(list, new RouteTypeAscComparator());
        } catch (Exception e) {
            // Every failure in this method ends here, including the ErrorExceptions raised when
            // the mobile page fails too, so callers only ever see code "1001" and the earlier
            // message is lost.
            throw new ErrorException("1001");
        }
        Logger.i(TAG, ">>>>>>>>>>>size> " + list.size());
        return list;
    }

}
