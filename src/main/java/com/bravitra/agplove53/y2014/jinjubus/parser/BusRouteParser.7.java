package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import java.io.IOException;
import java.util.ArrayList;
import lombok.SneakyThrows;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns real-time arrival responses from the Seoul and Gyeonggi mobile endpoints into BusInfo
 * lists. getStringFromURL comes from HtmlFetcher.
 */
public class BusRouteParser extends HtmlFetcher {
    public static String TAG = "HTMLParser";

    // 버스 도착 시간 정보 (실시간 정류장별 버스 도착 정보)
    public static ArrayList<BusInfo> seoulStationRealOnlyMobile(String stationId, String busRouterId, String ord) throws ErrorException {

        // Returns one BusInfo per resultList entry. An entry that lacks a required key is dropped,
        // and the call still succeeds.
        String url = "http://m.bus.go.kr/mBus/bus/getArrInfoByRoute.bms?stId=" + stationId + "&busRouteId=" + busRouterId + "&ord=" + ord;

        ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        boolean isRetry = false;
        // iCnt counts attempts, so the loop makes at most 4 requests with 500 ms pauses between
        // them. The fourth failure leaves the loop by exception and becomes ErrorException "1001".
        int iCnt = 1;

        try {
            do {
                try {
                    Source source = new Source(getStringFromURL(url, "EUC-KR", null));
                    // The EUC-KR body is run through Jericho and its text is handed to JSONObject.
                    // A parse failure or a missing resultList counts as a failed attempt.
                    source.fullSequentialParse();
                    jsonObject = new JSONObject(source.toString());
                    jsonArray = jsonObject.getJSONArray("resultList");
                    // Reset so that a success after a failed attempt ends the loop.
                    isRetry = false;
                } catch (Exception e) {
                    if (iCnt < 4) {
                        iCnt++;
                        isRetry = true;
                        SystemClock.sleep(500);
                    } else {
                        throw e;
                    }
                }

                // Logged once per attempt, whatever the outcome.
                Logger.info(TAG, isRetry + "  iCnt   " + iCnt);

            } while (isRetry);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    // 값이 없거나 형식이 맞지 않는 항목은 건너뜀
                    try {
                        // getString throws when a key is absent, which sends the whole entry to
                        // the empty catch below and skips it. The locals are named independently
                        // of the keys they hold, and the setters below follow the keys.
                        String mobileAPIarrivalTime1 = item.getString("isLast1");
                        String mobileAPIarrivalTime2 = item.getString("busType2");
                        String mobileAPIratainSeatCnt = item.getString("busRouteId");
                        String mobileAPIsaveSeatCnt = item.getString("vehId2");
                        String mobileAPIturnAroundStation = "";

                        // stationNm1, plainNo1, stationNm2 and plainNo2 are optional, and absent
                        // ones stay "".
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

                        // Empty or negative values become 0. A non-numeric value throws
                        // NumberFormatException and the entry is skipped.
                        iStaOrd = TextUtils.isEmpty(staOrd) ? 0 : Integer.parseInt(staOrd) < 0 ? 0 : Integer.parseInt(staOrd);
                        iSectOrd1 = TextUtils.isEmpty(sectOrd1) ? 0 : Integer.parseInt(sectOrd1) < 0 ? 0 : Integer.parseInt(sectOrd1);
                        iSectOrd2 = TextUtils.isEmpty(sectOrd2) ? 0 : Integer.parseInt(sectOrd2) < 0 ? 0 : Integer.parseInt(sectOrd2);

                        // A section order of 0 falls back to the station order, so the matching
                        // position below comes out as "0".
                        iSectOrd1 = iSectOrd1 == 0 ? iStaOrd : iSectOrd1;
                        iSectOrd2 = iSectOrd2 == 0 ? iStaOrd : iSectOrd2;

                        // Position is station order minus section order, e.g. staOrd 15 and
                        // sectOrd1 12 give "3". A section order above staOrd gives a negative
                        // string.
                        String mobileAPIcurrentPosition1 = (iStaOrd - iSectOrd1) + "";
                        String mobileAPIcurrentPosition2 = (iStaOrd - iSectOrd2) + "";

                        // bus information 객체 선언 및 값 설정
                        BusInfo busInfo = new BusInfo();

                        busInfo.setRouteId(mobileAPIratainSeatCnt);
                        // Fields this response does not supply are set to "" rather than left
                        // unset.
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
            // Every failure, including running out of retries, surfaces as code "1001". The cause
            // is only printed.
            throw new ErrorException("1001");
        }
    }

    // 버스 도착 시간 정보 (실시간 정류장별 버스 도착 정보)
    @SneakyThrows
    public static ArrayList<BusInfo> gyeonggiStationRealOnlyMobile(String stationId, String routeId, String ord) {

        // Gyeonggi arrivals for one station and route. ord is used only by the last fallback.
        // @SneakyThrows lets the checked exceptions from the fallbacks escape without a throws
        // clause.
        String url = "http://m.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId=" + routeId + "&stationId=" + stationId;

        ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonArray = null;

        try {
            boolean isRetry = false;
            // Two attempts here, then the fallbacks take over instead of a third request.
            int iCnt = 1;
            do {
                // Reset on each pass so that a success ends the loop.
                isRetry = false;
                try {
                    Source source = new Source(getStringFromURL(url, "UTF-8", null));
                    source.fullSequentialParse();
                    jsonObject = new JSONObject(source.toString());
                    jsonObject = jsonObject.getJSONObject("busStationArrivalInfo");
                    Logger.info(TAG, "resultCode " + jsonObject.getString("resultCode"));

                    // A resultCode other than "0" is handled like a network failure: it is caught
                    // below, retried, and then falls through to the fallbacks.
                    if (!"0".equals(jsonObject.getString("resultCode"))) {
                        throw new ErrorException("1003");
                    }

                    // arrivalItem is a single object, so this path yields at most one BusInfo.
                    jsonArray = jsonObject.getJSONObject("arrivalItem");
                } catch (Exception e) {
                    if (iCnt < 2) {
                        iCnt++;
                        isRetry = true;
                        SystemClock.sleep(500);
                    } else {
                        // 다른 조회 방식으로 차례로 재시도
                        try {

                            // Fallbacks are tried in order: mobile host, homepage, API. The first
                            // to return fills _list, and if all three throw, the API's exception
                            // propagates. jsonArray stays null on this path, so no item is added
                            // below.
                            try {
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

            // Null only when a fallback produced the list.
            if (jsonArray != null) {
                String id1 = jsonArray.getString("routeId"); // 노선 아이디
                Logger.info(TAG, "routeId " + id1);

                String arrivalTime1 = jsonArray.getString("routeName"); // 노선 이름
                // Trimmed here and again when set. The length check further down sees the trimmed
                // value.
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

            // Runs only when MainActivity.isInfoOpen. Each item, including ones from a fallback,
            // is completed from the local route table under region "002". The object from
            // getRouteIdPk is read without a null check.
            if (MainActivity.isInfoOpen) {
                for (BusInfo item : _list) {
                    String routeID = item.getRouteId();
                    String routeIDSub = item.getRouteIdSub();

                    BusInfo busInfo = MainActivity.dbInfoHelper.getRouteIdPk("002", routeID, routeIDSub);

                    item.setRegion("002");
                    // Missing DB values become "0" for the week interval and "" for the other
                    // fields.
                    item.setWeekInterval((TextUtils.isEmpty(busInfo.getWeekInterval()) ? "0" : busInfo.getWeekInterval()));
                    item.setStartStation((TextUtils.isEmpty(busInfo.getStartStation()) ? "" : busInfo.getStartStation()));
                    item.setLastStation((TextUtils.isEmpty(busInfo.getLastStation()) ? "" : busInfo.getLastStation()));
                    item.setRouteArea((TextUtils.isEmpty(busInfo.getRouteArea()) ? "" : busInfo.getRouteArea()));

                    // A route type that is empty or not exactly two characters is replaced by the
                    // DB value, or by "99" if that is empty too.
                    if (TextUtils.isEmpty(item.getRouteType()) || item.getRouteType().length() != 2)
                        item.setRouteType((TextUtils.isEmpty(busInfo.getRouteType()) ? "99" : busInfo.getRouteType()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchanged after printing, with no error code attached here.
            throw e;
        }
        Logger.info(TAG, "_list.size() " + _list.size());

        return _list;
    }

    /**
     * Same request and mapping as gyeonggiStationRealOnlyMobile, against the mobile.gbis.go.kr
     * host, with two attempts and no further fallback: the second failure is rethrown. When called
     * as a fallback, its items are enriched here and again by the caller.
     */
    public static ArrayList<BusInfo> gyeonggiStationRealOnlyMobile_New_Temp(String stationId, String routeId) throws ErrorException, IOException, JSONException {

        String url = "http://mobile.gbis.go.kr/search/getBusStationArrivalItem.do?osInfoType=M&routeId=" + routeId + "&stationId=" + stationId;

        ArrayList<BusInfo> _list = new ArrayList<BusInfo>();
        JSONObject jsonObject = new JSONObject();
        // Starts as an empty object, so the null check below always passes once the loop ends
        // normally.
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

                    if (!"0".equals(jsonObject.getString("resultCode"))) {
                        throw new ErrorException("1003");
                    }

                    jsonArray = jsonObject.getJSONObject("arrivalItem");
                    // Cleared on success so the loop does not repeat after an earlier failed
                    // attempt.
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

            if (jsonArray != null) {
                String id1 = jsonArray.getString("routeId"); // 노선 아이디
                Logger.info(TAG, "routeId " + id1);

                String arrivalTime1 = jsonArray.getString("routeName"); // 노선 이름
                // Unlike the caller, this value is trimmed only once, when it is set.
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

}
