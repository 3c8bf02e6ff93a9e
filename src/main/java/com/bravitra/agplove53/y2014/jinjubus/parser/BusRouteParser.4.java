package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds live arrival lists for one stop from the Seoul and Gyeonggi mobile bus services, returned
 * sorted by route type.
 */
public class BusRouteParser extends HtmlFetcher {
	public static String TAG = "HTMLParser";
	
	/**
	 * 서울 실시간 정보 (모바일)
	 * @param stationNo 정류소 번호 (arsId)
	 * @throws ErrorException 
	 */
	public static ArrayList<BusInfo> seoulStationRealMobile(String stationNo) throws ErrorException {
		String url = "http://m.bus.go.kr/mBus/bus/getStationByUid.bms?arsId=" + stationNo;
		
		ArrayList<BusInfo> busList = new ArrayList<BusInfo>();
		
		try {
			boolean isBlock = false;			

			String dataUrl = "";
			
			
			//jsonArray파싱하기
			JSONObject jsonData = new JSONObject();
			JSONArray jarray = new JSONArray();
			int iCnt = 1;
			// Up to three fetch attempts with a 500 ms pause between them. iCnt goes 1 to 2 to 3,
			// and a failure at 3 throws instead of retrying.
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

						// Thrown inside the outer try, so the outer catch rethrows it with the
						// same "1001" code.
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
				    // stationNm1 and stationNm2 may be absent from a row. The name then stays "".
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
					// Empty or negative ordinals stay 0. A non-numeric value throws
					// NumberFormatException and fails the whole call.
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
			// Two attempts with a 500 ms pause. After that, other sources are tried in order.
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
					
					if( iCntup < 2 ) {
						iCntup++;
						SystemClock.sleep(500);
					}
					else 
					{
						isBlock = false;
						
						// 다른 경로로 정보 가져오기
						try {
							// This result is returned as is, so it skips the via list, the DB
							// enrichment and the sorting.
							return gyeonggiStationRealMobile_New_temp(stationId);
						} catch (Exception ee) {
							try {
								// On the homepage or API fallback, jarray stays empty and the loop
								// ends with isBlock false, so only the fallback rows carry on into
								// the later steps.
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
				    String routeId = jObj.getString("routeId");
				    String routeName = jObj.getString("routeName");
				    // routeTypeCd is trimmed because the length check at the enrichment step
				    // compares its length to 2.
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

			boolean _isBlockVia = false;			
			int _iCntVia = 1;
			// Same two-attempt retry. On final failure _listVia stays empty and no via routes are
			// added.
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
				// The href holds quoted arguments. With the call prefix removed and the text split
				// on "','", index 0 is the route id, 1 the route number and 3 the route type.
				// Fewer than four pieces throws and stops the remaining via additions.
				splitTemp = element2.getAllElements("a").get(0).getAttributeValue("href").toString()
				.replace("javascript:detailBusStaionArrivalInfo('", "").split("','");
				
				String routeNumber = TextUtils.isEmpty(splitTemp[0]) ? "" : splitTemp[0].trim();
				String routeNumberSub = TextUtils.isEmpty(splitTemp[1]) ? "" : splitTemp[1].trim();
				// An empty route type defaults to "99", the same default used at enrichment.
				String routeCity = TextUtils.isEmpty(splitTemp[3]) ? "99" : splitTemp[3].trim();
				
				
				// 원본에서 없는 정보만 추가하기, 중복 방지
				boolean isNewAdd = true;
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
					// Via rows carry no arrival data. Only the id, number and type are set.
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
					
					// Region "002" for Gyeonggi. getRouteIdPk must return non-null, or the whole
					// step fails and rethrows.
					BusInfo pk = MainActivity.dbInfoHelper.getRouteIdPk("002", routeNum, subRouteNum);
					
					busList.get(i).setRegion("002");
					
					busList.get(i).setWeekInterval((TextUtils.isEmpty(pk.getWeekInterval()) == true ? "0" : pk.getWeekInterval()));
					busList.get(i).setStartStation(
							(TextUtils.isEmpty(pk.getStartStation()) == true ? "" : pk.getStartStation()));
					busList.get(i).setLastStation(
							(TextUtils.isEmpty(pk.getLastStation()) == true ? "" : pk.getLastStation()));
					busList.get(i).setRouteArea(
							(TextUtils.isEmpty(pk.getRouteArea()) == true ? "" : pk.getRouteArea()));
					// Here the route type is also replaced when it is not exactly two characters,
					// with "99" as the fallback.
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

}
