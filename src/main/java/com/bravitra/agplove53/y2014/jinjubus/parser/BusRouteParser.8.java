package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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
 * Static parsers for three arrival sources. Each returns one BusInfo per bus entry, and fields a
 * source does not supply are set to the empty string.
 */
public class BusRouteParser extends HtmlFetcher {

	public static String TAG = "HTMLParser";
	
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
					// There are at most two attempts, 500 ms apart. The second failure's exception
					// propagates to the caller.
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
	                
            // parser is set here, because the retry loop only exits after a successful setInput.
            int eventType = parser.getEventType();
            String tag = "";
            boolean inQuote = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
            	switch (eventType) {
            	
            	case XmlPullParser.START_TAG:
            		tag = parser.getName();
            		// Turning on parsing at msgHeader lets resultCode be checked before any bus
            		// item.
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
            			// Any result code other than "0" or "4" aborts the whole call with
            			// ErrorException("1003"), even if items were already parsed.
            			if (!("0".equals(resultCode) || "4".equals(resultCode)))
            				throw new ErrorException("1003");
            			break;
	            	case "routeId":
	            		routeid = parser.getText();
	            		break;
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
            		// Closing a busArrivalItem emits one bus. All fields and inQuote are then
            		// reset, so values never carry over into the next item.
            		if (tag.equals("busArrivalItem")) {
            			
            			// 1개 버스 object 생성
            			BusInfo bus = new BusInfo();
            			
            			bus.setRouteId(routeid);
            			bus.setRouteIdSub("");

            			// The XML carries no route number, so it stays empty until the database
            			// lookup below fills it.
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
					// Region "002" is used for Gyeonggi routes. Empty database values fall back to
					// "" or, for week interval, "0".
					bus.setRouteNumber (TextUtils.isEmpty(infoDb.getRouteNumber()) 	  ? ""  : infoDb.getRouteNumber());
					bus.setWeekInterval(TextUtils.isEmpty(infoDb.getWeekInterval()) 	  ? "0" : infoDb.getWeekInterval());
					bus.setStartStation(TextUtils.isEmpty(infoDb.getStartStation()) 	  ? ""  : infoDb.getStartStation());
					bus.setLastStation (TextUtils.isEmpty(infoDb.getLastStation()) 	  ? ""  : infoDb.getLastStation());
					bus.setRouteArea (TextUtils.isEmpty(infoDb.getRouteArea()) 	  ? ""  : infoDb.getRouteArea());
					// A route type is kept only if it is exactly two characters long. Otherwise
					// the database value is used, or "99" if that is empty. In this method the
					// type is always "", so it is always replaced.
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
					// The response goes through a Jericho Source and back to a string before JSON
					// parsing.
					Source result1 = new Source(getStringFromURL(requestURL, "UTF-8", null));				
	        		result1.fullSequentialParse();

	        		result = new JSONObject(result1.toString());
			    	JSONObject result2 = result.getJSONObject("result");
			    	// A missing "result" or "busStationInfo" throws JSONException inside the try,
			    	// so it triggers the retry.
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
					// These keys are required. If one is missing, getString throws and the whole
					// call fails.
					routeid = child.getString("ROUTE_ID");	// 노선 Id
					routeNumber = child.getString("ROUTE_NM");	// 노선 번호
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
				
				// Seat counts are optional. A missing key leaves "".
				try {
					remainSeatCnt1 = child.getString("remainSeatCnt1");	// 첫번째 차량 남은 좌석 수
				} catch(Exception e) {
				}
				
				remainSeatCnt2 = "";								// 두번째 차량 남은 좌석 수
				try {
					remainSeatCnt2 = child.getString("remainSeatCnt2");	// 두번째 차량 남은 좌석 수
				} catch(Exception e) {
				}
				
            			
				// Terminal name, direction and plate numbers are also required, because this block
				// rethrows. The end-of-service flags inside it are optional.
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
					// routeType was already trimmed when it was read, so it has two characters
					// when the site sends two.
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
		            // Unlike the API variant, the route number is not taken from the database
		            // here, because ROUTE_NM already supplies it.
		            bus.setWeekInterval(TextUtils.isEmpty(infoDb.getWeekInterval()) 	  ? "0" : infoDb.getWeekInterval());
		            bus.setStartStation(TextUtils.isEmpty(infoDb.getStartStation()) 	  ? ""  : infoDb.getStartStation());
		            bus.setLastStation (TextUtils.isEmpty(infoDb.getLastStation()) 	  ? ""  : infoDb.getLastStation());
		            bus.setRouteArea (TextUtils.isEmpty(infoDb.getRouteArea()) 	  ? ""  : infoDb.getRouteArea());
		            // The same two-character rule applies here: a site type of a different length
		            // is replaced by the database value, or by "99".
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
					
					// This page is decoded as EUC-KR, while the Gyeonggi sources use UTF-8.
					result = new Source(getStringFromURL(requestURL, "EUC-KR", null));
					
					result.fullSequentialParse();
					
					// Uses the first div, then the second table inside it. A page without them
					// throws inside the try and counts as a failed attempt.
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
				
				// The page gives six td cells per row, so a BusInfo is built only on column 5. For
				// example, 18 cells give 3 buses, and 20 cells give 3 buses with the last two
				// cells ignored. Columns 2 and 3 are read but not kept.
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
						
						// The route id comes from the argument, not the page, so every row gets
						// the same id.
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

			// This check runs before the first entry is removed, so a matching route number in
			// that first row still counts.
			boolean isContainCurbusnm = false;
			for (BusInfo curbus : listBusInfo) {
				// routeNumber must be non-null here.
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
				
		    	// This reads the fourth table in the whole document, not inside the first div, and
		    	// takes its tr rows.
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
					// Each row replaces busTopInfo, so after the loop it holds only the last row's
					// values. A row without two font elements gives position "-1" and an empty
					// time.
					busTopInfo = new BusInfo();
					
					busTopInfo.setCurrentPosition1(currentPosition);
					busTopInfo.setArrivalTime1(arrivalTime);
				}
				
				// 현재 차량리스트와 현재 버스이름, 차량번호가 없으면 삭제
				for(int n = listBusInfo.size() -1; n >= 0;n--){
					BusInfo curbus = listBusInfo.get(n);
					
					if(routeNumber.equals(curbus.getRouteNumber())) {
						// Every matching bus gets the same position, taken from the last tr row.
						// Its arrival time stays as the column 5 text.
						curbus.setCurrentPosition1(busTopInfo.getCurrentPosition1());
					} else {
						listBusInfo.remove(n);
					}
				}
			} else {
				// If no row carries the requested route number, the caller gets an empty list.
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
		            // Region "003" is used for Incheon. The type is always replaced, since it was
		            // set to "" above, and its fallback is "999", not "99".
		            bus.setRouteType    (TextUtils.isEmpty(infoDb.getRouteType())  ? "999" : infoDb.getRouteType());
				}
			}
			
			return listBusInfo;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw e;
			
		} 
	}
	
}
