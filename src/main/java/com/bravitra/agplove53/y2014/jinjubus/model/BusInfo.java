package com.bravitra.agplove53.y2014.jinjubus.model;

import java.util.ArrayList;

/**
 * @project y2014.jinjubus
 * @file BusInfo.java
 */
public class BusInfo {

	/*
	 * 기본
	 */
	// ID
	public int id;
	// 지역
	public String region;
	// 노선 종류
	public String routeType;
	// 노선ID
	public String routeId;
	// 노선ID(서브)
	public String routeIdSub;
	// 노선번호
	public String routeNumber;
	// 노선번호(서브)
	public String routeNumberSub;
	// 노선종별
	public String routeClass;
	// 노선방향
	public String routeDirection;
	// 노선 지리구분
	public String routeArea;
	// 기점~종점 거리(km)
	public String distance;
	// 배차대수
	public String drivingCount;
	// 평일 배차시간(분)
	public String weekInterval;
	// 토요일 배차시간(분)
	public String saturInterval;
	// 공휴(일) 배차시간(분)
	public String holiInterval;
	// 기점ID
	public String startStationId;
	// 기점명
	public String startStation;
	// 종점ID
	public String lastStationId;
	// 종점명
	public String lastStation;
	// 회차지ID
	public String turnStationId;
	// 회차지명
	public String turnStation;
	// 평일 첫차시간
	public String weekStartTime;
	// 평일 막차시간
	public String weekLastTime;
	// 토요일 첫차시간
	public String saturStartTime;
	// 토요일 막차시간
	public String saturLastTime;
	// 공휴(일) 첫차시간
	public String holiStartTime;
	// 공휴(일) 막차시간
	public String holiLastTime;
	// 회사명
	public String company;
	// 회사 전화번호
	public String tel;
	// 회사 팩스번호
	public String fax;
	// 사용여부
	public String useYn;
	// 노선 임시코드
	public String routeTemp;
	// 등록일
	public String regDate;
	// 선택일자
	public String regSelectDate;
	// 선택시간
	public String regSelectTime;
	// 정류소 순번
	public String stationOrder;
	// 현재정류소 기준 운행중 버스정보 유무
	public String drivingYn;
	// 첫번째 도착예정 버스 정류소명
	public String stationName1;
	// 두번째 도착예정 버스 정류소명
	public String stationName2;
	// 첫번째 도착예정 버스 도착예정 시간(분)
	public String arrivalTime1;
	// 두번째 도착예정 버스 도착예정 시간(분)
	public String arrivalTime2;
	// 첫번째 도착예정 버스 현재 위치(정류소 순번)
	public String currentPosition1;
	// 두번째 도착예정 버스 현재 위치(정류소 순번)
	public String currentPosition2;
	// 첫번째 도착예정 버스ID
	public String vehicleId1;
	// 두번째 도착예정 버스ID
	public String vehicleId2;
	// 첫번째 도착예정 버스 차량번호
	public String vehicleNumber1;
	// 두번째 도착예정 버스 차량번호
	public String vehicleNumber2;
	// 첫번째 도착예정 버스 차량구분
	public String routeCategory1;
	// 두번째 도착예정 버스 차량구분
	public String routeCategory2;
	// 첫번째 도착예정 버스 막차 여부
	public String isLast1;
	// 두번째 도착예정 버스 막차 여부
	public String isLast2;
	// 첫번째 도착예정 버스 정차 여부
	public String stopFlag1;
	// 두번째 도착예정 버스 정차 여부
	public String stopFlag2;
	// 첫번째 도착예정 버스 잔여좌석 수
	public String remainSeatCnt1;
	// 두번째 도착예정 버스 잔여좌석 수
	public String remainSeatCnt2;
	// 도착예정 버스 종점
	public String routeDestName;
	// 현재 정류소 => 종점 구간 정류소 수
	public String routeDiff;
	/*
	 * 노선현황
	 */
	// 정류소번호
	public String stationId;
	// 정류소ID
	public String stationIdSub;
	// 정류소 QR코드
	public String stationQr;
	// 버스정류소명
	public String stationName;
	// 정류소 지리정보
	public String stationArea;
	// 정류소 종류
	public String stationType;
	// GPS LatX
	public double latX;
	// GPS LongY
	public double longY;
	// 코사인 변환 GPS LatX
	public double cosLatX;
	// 사인 변환 GPS LatX
	public double sinLatX;
	// 코사인 변환 GPS LongY
	public double cosLongY;
	// 사인 변환 GPS LongY
	public double sinLongY;
	// 정류소 임시코드
	public String stationTemp;
	// 기점~정류장 정류소 수
	public String sectionId;
	// 기점~정류장 구간 거리(km)
	public String stationDiff;
	// 선택한 정류소까지 남은거리(m)
	public double stationDistance;
	/*
	 * 관심노선/관심정류소
	 */
	// 저장구분
	public String saveType;
	// 저장키값
	public String saveKey;
	// 저장명칭
	public String viewName;
	// 순서
	public int sort;
	/*
	 * 스케줄링
	 */
	// 휴대폰 알람 울릴 시간
	public String alarmTime;
	// 월요일
	public String day1;
	// 화요일
	public String day2;
	// 수요일
	public String day3;
	// 목요일
	public String day4;
	// 금요일
	public String day5;
	// 토요일
	public String day6;
	// 일요일
	public String day7;
	// 스케줄링 임시코드
	public String scheduleTemp;
	// 방향
	public String upDown;
	/*
	 * 리스트
	 */
	public ArrayList<BusInfo> list;
	/*
	 * 에러(json)
	 */
	// 에러타입
	public String errorType;
	// 에러메세지
	public String errorMessage;
	// 에러타입1
	public String errorType1;
	// 에러메세지1
	public String errorMessage1;
	// 에러타입2
	public String errorType2;
	// 에러메세지2
	public String errorMessage2;

	/**
	 * routeInfo is declared below these accessors. Java lets a method use a field declared later
	 * in the class, so the position of the declaration does not affect behaviour. No constructor
	 * sets routeInfo; it stays null until setRouteInfo or a direct write.
	 */
	public String getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(String routeInfo) {
		this.routeInfo = routeInfo;
	}

	/*
	 * 노선정보 -- 저장값
	 */
	public String routeInfo;

	/**
	 * One flat holder serves routes, stations, saved favourites, schedules, nested lists and error
	 * results. Each constructor fills only its own group of fields and leaves every other String
	 * null, every int 0 and every double 0.0. This no-arg constructor leaves all fields at those
	 * defaults, including list as null. All fields are public, so direct field writes and the
	 * setters below change the same state. The getters and setters add no checks, defaults or
	 * copies.
	 */
	public BusInfo() {
	}

	/**
	 * Fills only the route group and the three reg fields; station, arrival, favourite, schedule
	 * and error fields stay null. useYn is not a parameter here either. Values such as distance,
	 * intervals and first or last times are kept as the strings given, with no parsing or
	 * validation. An empty or non-numeric string is stored as is and only causes trouble where
	 * some caller parses it.
	 */
	public BusInfo(int id, String region, String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub, String routeClass, String routeDirection, String routeArea,
			String distance, String drivingCount, String weekInterval, String saturInterval, String holiInterval, String startStationId, String startStation, String lastStationId, String lastStation,
			String turnStationId, String turnStation, String weekStartTime, String weekLastTime, String saturStartTime, String saturLastTime, String holiStartTime, String holiLastTime, String company,
			String tel, String fax, String routeTemp, String regDate, String regSelectDate, String regSelectTime) {
		// The explicit super() here and in the other constructors calls Object's constructor,
		// which Java would insert anyway. Keeping or dropping it changes nothing.
		super();
		this.id = id;
		this.region = region;
		this.routeType = routeType;
		this.routeId = routeId;
		this.routeIdSub = routeIdSub;
		this.routeNumber = routeNumber;
		this.routeNumberSub = routeNumberSub;
		this.routeClass = routeClass;
		this.routeDirection = routeDirection;
		this.routeArea = routeArea;
		this.distance = distance;
		this.drivingCount = drivingCount;
		this.weekInterval = weekInterval;
		this.saturInterval = saturInterval;
		this.holiInterval = holiInterval;
		this.startStationId = startStationId;
		this.startStation = startStation;
		this.lastStationId = lastStationId;
		this.lastStation = lastStation;
		this.turnStationId = turnStationId;
		this.turnStation = turnStation;
		this.weekStartTime = weekStartTime;
		this.weekLastTime = weekLastTime;
		this.saturStartTime = saturStartTime;
		this.saturLastTime = saturLastTime;
		this.holiStartTime = holiStartTime;
		this.holiLastTime = holiLastTime;
		this.company = company;
		this.tel = tel;
		this.fax = fax;
		this.routeTemp = routeTemp;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}

	/**
	 * The four cosine and sine values are stored exactly as passed. Nothing in this class derives
	 * them from latX and longY or checks that they match. A caller that builds or changes a
	 * coordinate must supply the matching values as well.
	 */
	public BusInfo(int id, String region, String stationId, String stationIdSub, String stationQr, String stationName, String stationArea, String stationType, double latX, double longY,
			double cosLatX, double sinLatX, double cosLongY, double sinLongY, String stationTemp, String regDate, String regSelectDate, String regSelectTime) {
		super();
		this.id = id;
		this.region = region;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		this.latX = latX;
		this.longY = longY;
		this.cosLatX = cosLatX;
		this.sinLatX = sinLatX;
		this.cosLongY = cosLongY;
		this.sinLongY = sinLongY;
		this.stationTemp = stationTemp;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}

	/**
	 * This constructor has no id parameter, so id stays 0. cosLatX, sinLatX, cosLongY and sinLongY
	 * are not taken and stay 0.0. Code that reads those four fields on an object built here gets
	 * 0.0, not values derived from latX and longY. It is the only constructor that fills
	 * stationDistance.
	 */
	public BusInfo(String region, String stationId, String stationIdSub, String stationQr, String stationName, String stationArea, String stationType, double latX, double longY, String stationTemp,
			double stationDistance) {
		super();
		this.region = region;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		this.stationTemp = stationTemp;
		this.latX = latX;
		this.longY = longY;
		this.stationDistance = stationDistance;
	}

	/**
	 * The parameter order here differs from the other constructors: saveType, saveKey and viewName
	 * come before region, and routeTemp and stationTemp come after stationOrder. Almost every
	 * argument is a String, so a call that shifts or swaps two of them still compiles and fills
	 * the wrong fields. Only errorType1 and errorType2 are taken; errorMessage1 and errorMessage2
	 * stay null.
	 */
	public BusInfo(int id, String saveType, String saveKey, String viewName, String region, String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub,
			String routeClass, String routeDirection, String routeArea, String stationId, String stationIdSub, String stationQr, String stationName, String stationArea, String stationType,
			String stationOrder, String routeTemp, String stationTemp, int sort, String regDate, String regSelectDate, String regSelectTime, String errorType1, String errorType2) {
		super();
		this.id = id;
		this.saveType = saveType;
		this.saveKey = saveKey;
		this.viewName = viewName;
		this.region = region;
		this.routeType = routeType;
		this.routeId = routeId;
		this.routeIdSub = routeIdSub;
		this.routeNumber = routeNumber;
		this.routeNumberSub = routeNumberSub;
		this.routeClass = routeClass;
		this.routeDirection = routeDirection;
		this.routeArea = routeArea;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		this.stationOrder = stationOrder;
		this.routeTemp = routeTemp;
		this.stationTemp = stationTemp;
		this.sort = sort;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
		this.errorType1 = errorType1;
		this.errorType2 = errorType2;
	}

	/**
	 * Here the station fields come before the route fields, the reverse of the first constructor.
	 * Arguments reused from a route-style call will land in station fields without any compile
	 * error. The timetable fields (weekStartTime through holiLastTime), company, tel, fax, the
	 * arrival fields and the error fields are not taken and stay null. This is the only
	 * constructor that fills alarmTime, day1 to day7 and useYn.
	 */
	public BusInfo(int id, String viewName, String region, String stationId, String stationIdSub, String stationQr, String stationName, String stationArea, String stationType, String stationOrder,
			String stationTemp, String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub, String routeClass, String routeDirection, String routeArea,
			String distance, String drivingCount, String weekInterval, String saturInterval, String holiInterval, String startStationId, String startStation, String lastStationId, String lastStation,
			String turnStationId, String turnStation, String routeTemp, String alarmTime, String day1, String day2, String day3, String day4, String day5, String day6, String day7, String useYn,
			String scheduleTemp, int sort, String regDate, String regSelectDate, String regSelectTime) {
		super();
		this.id = id;
		this.viewName = viewName;
		this.region = region;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		this.stationOrder = stationOrder;
		this.stationTemp = stationTemp;
		this.routeType = routeType;
		this.routeId = routeId;
		this.routeIdSub = routeIdSub;
		this.routeNumber = routeNumber;
		this.routeNumberSub = routeNumberSub;
		this.routeClass = routeClass;
		this.routeDirection = routeDirection;
		this.routeArea = routeArea;
		this.distance = distance;
		this.drivingCount = drivingCount;
		this.weekInterval = weekInterval;
		this.saturInterval = saturInterval;
		this.holiInterval = holiInterval;
		this.startStationId = startStationId;
		this.startStation = startStation;
		this.lastStationId = lastStationId;
		this.lastStation = lastStation;
		this.turnStationId = turnStationId;
		this.turnStation = turnStation;
		this.routeTemp = routeTemp;
		this.alarmTime = alarmTime;
		this.day1 = day1;
		this.day2 = day2;
		this.day3 = day3;
		this.day4 = day4;
		this.day5 = day5;
		this.day6 = day6;
		this.day7 = day7;
		this.useYn = useYn;
		this.scheduleTemp = scheduleTemp;
		this.sort = sort;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		// id is 0 for objects from the no-arg constructor and from the station-distance
		// constructor, so 0 does not tell an unset id from a stored one.
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return the routeType
	 */
	public String getRouteType() {
		return routeType;
	}

	/**
	 * @param routeType the routeType to set
	 */
	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}

	/**
	 * @return the routeId
	 */
	public String getRouteId() {
		return routeId;
	}

	/**
	 * @param routeId the routeId to set
	 */
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	/**
	 * @return the routeIdSub
	 */
	public String getRouteIdSub() {
		return routeIdSub;
	}

	/**
	 * @param routeIdSub the routeIdSub to set
	 */
	public void setRouteIdSub(String routeIdSub) {
		this.routeIdSub = routeIdSub;
	}

	/**
	 * @return the routeNumber
	 */
	public String getRouteNumber() {
		return routeNumber;
	}

	/**
	 * @param routeNumber the routeNumber to set
	 */
	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}

	/**
	 * @return the routeNumberSub
	 */
	public String getRouteNumberSub() {
		return routeNumberSub;
	}

	/**
	 * @param routeNumberSub the routeNumberSub to set
	 */
	public void setRouteNumberSub(String routeNumberSub) {
		this.routeNumberSub = routeNumberSub;
	}

	/**
	 * @return the routeClass
	 */
	public String getRouteClass() {
		return routeClass;
	}

	/**
	 * @param routeClass the routeClass to set
	 */
	public void setRouteClass(String routeClass) {
		this.routeClass = routeClass;
	}

	/**
	 * @return the routeDirection
	 */
	public String getRouteDirection() {
		return routeDirection;
	}

	/**
	 * @param routeDirection the routeDirection to set
	 */
	public void setRouteDirection(String routeDirection) {
		this.routeDirection = routeDirection;
	}

	/**
	 * @return the routeArea
	 */
	public String getRouteArea() {
		return routeArea;
	}

	/**
	 * @param routeArea the routeArea to set
	 */
	public void setRouteArea(String routeArea) {
		this.routeArea = routeArea;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * @return the drivingCount
	 */
	public String getDrivingCount() {
		return drivingCount;
	}

	/**
	 * @param drivingCount the drivingCount to set
	 */
	public void setDrivingCount(String drivingCount) {
		this.drivingCount = drivingCount;
	}

	/**
	 * @return the weekInterval
	 */
	public String getWeekInterval() {
		return weekInterval;
	}

	/**
	 * @param weekInterval the weekInterval to set
	 */
	public void setWeekInterval(String weekInterval) {
		this.weekInterval = weekInterval;
	}

	/**
	 * @return the saturInterval
	 */
	public String getSaturInterval() {
		return saturInterval;
	}

	/**
	 * @param saturInterval the saturInterval to set
	 */
	public void setSaturInterval(String saturInterval) {
		this.saturInterval = saturInterval;
	}

	/**
	 * @return the holiInterval
	 */
	public String getHoliInterval() {
		return holiInterval;
	}

	/**
	 * @param holiInterval the holiInterval to set
	 */
	public void setHoliInterval(String holiInterval) {
		this.holiInterval = holiInterval;
	}

	/**
	 * @return the startStationId
	 */
	public String getStartStationId() {
		return startStationId;
	}

	/**
	 * @param startStationId the startStationId to set
	 */
	public void setStartStationId(String startStationId) {
		this.startStationId = startStationId;
	}

	/**
	 * @return the startStation
	 */
	public String getStartStation() {
		return startStation;
	}

	/**
	 * @param startStation the startStation to set
	 */
	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	/**
	 * @return the lastStationId
	 */
	public String getLastStationId() {
		return lastStationId;
	}

	/**
	 * @param lastStationId the lastStationId to set
	 */
	public void setLastStationId(String lastStationId) {
		this.lastStationId = lastStationId;
	}

	/**
	 * @return the lastStation
	 */
	public String getLastStation() {
		return lastStation;
	}

	/**
	 * @param lastStation the lastStation to set
	 */
	public void setLastStation(String lastStation) {
		this.lastStation = lastStation;
	}

	/**
	 * @return the turnStationId
	 */
	public String getTurnStationId() {
		return turnStationId;
	}

	/**
	 * @param turnStationId the turnStationId to set
	 */
	public void setTurnStationId(String turnStationId) {
		this.turnStationId = turnStationId;
	}

	/**
	 * @return the turnStation
	 */
	public String getTurnStation() {
		return turnStation;
	}

	/**
	 * @param turnStation the turnStation to set
	 */
	public void setTurnStation(String turnStation) {
		this.turnStation = turnStation;
	}

	/**
	 * @return the weekStartTime
	 */
	public String getWeekStartTime() {
		return weekStartTime;
	}

	/**
	 * @param weekStartTime the weekStartTime to set
	 */
	public void setWeekStartTime(String weekStartTime) {
		this.weekStartTime = weekStartTime;
	}

	/**
	 * @return the weekLastTime
	 */
	public String getWeekLastTime() {
		return weekLastTime;
	}

	/**
	 * @param weekLastTime the weekLastTime to set
	 */
	public void setWeekLastTime(String weekLastTime) {
		this.weekLastTime = weekLastTime;
	}

	/**
	 * @return the saturStartTime
	 */
	public String getSaturStartTime() {
		return saturStartTime;
	}

	/**
	 * @param saturStartTime the saturStartTime to set
	 */
	public void setSaturStartTime(String saturStartTime) {
		this.saturStartTime = saturStartTime;
	}

	/**
	 * @return the saturLastTime
	 */
	public String getSaturLastTime() {
		return saturLastTime;
	}

	/**
	 * @param saturLastTime the saturLastTime to set
	 */
	public void setSaturLastTime(String saturLastTime) {
		this.saturLastTime = saturLastTime;
	}

	/**
	 * @return the holiStartTime
	 */
	public String getHoliStartTime() {
		return holiStartTime;
	}

	/**
	 * @param holiStartTime the holiStartTime to set
	 */
	public void setHoliStartTime(String holiStartTime) {
		this.holiStartTime = holiStartTime;
	}

	/**
	 * @return the holiLastTime
	 */
	public String getHoliLastTime() {
		return holiLastTime;
	}

	/**
	 * @param holiLastTime the holiLastTime to set
	 */
	public void setHoliLastTime(String holiLastTime) {
		this.holiLastTime = holiLastTime;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @return the tel
	 */
	public String getTel() {
		return tel;
	}

	/**
	 * @param tel the tel to set
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * @return the fax
	 */
	public String getFax() {
		return fax;
	}

	/**
	 * @param fax the fax to set
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * @return the useYn
	 */
	public String getUseYn() {
		return useYn;
	}

	/**
	 * @param useYn the useYn to set
	 */
	public void setUseYn(String useYn) {
		// useYn is filled only by the schedule constructor or this setter. Objects from every
		// other constructor hold null here.
		this.useYn = useYn;
	}

	/**
	 * @return the routeTemp
	 */
	public String getRouteTemp() {
		return routeTemp;
	}

	/**
	 * @param routeTemp the routeTemp to set
	 */
	public void setRouteTemp(String routeTemp) {
		this.routeTemp = routeTemp;
	}

	/**
	 * @return the regDate
	 */
	public String getRegDate() {
		return regDate;
	}

	/**
	 * @param regDate the regDate to set
	 */
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	/**
	 * @return the regSelectDate
	 */
	public String getRegSelectDate() {
		return regSelectDate;
	}

	/**
	 * @param regSelectDate the regSelectDate to set
	 */
	public void setRegSelectDate(String regSelectDate) {
		this.regSelectDate = regSelectDate;
	}

	/**
	 * @return the regSelectTime
	 */
	public String getRegSelectTime() {
		return regSelectTime;
	}

	/**
	 * @param regSelectTime the regSelectTime to set
	 */
	public void setRegSelectTime(String regSelectTime) {
		this.regSelectTime = regSelectTime;
	}

	public String getStationOrder() {
		return stationOrder;
	}

	public void setStationOrder(String stationOrder) {
		this.stationOrder = stationOrder;
	}

	/**
	 * @return the drivingYn
	 */
	public String getDrivingYn() {
		return drivingYn;
	}

	/**
	 * @param drivingYn the drivingYn to set
	 */
	public void setDrivingYn(String drivingYn) {
		this.drivingYn = drivingYn;
	}

	/**
	 * @return the stationName1
	 */
	public String getStationName1() {
		return stationName1;
	}

	/**
	 * @param stationName1 the stationName1 to set
	 */
	public void setStationName1(String stationName1) {
		this.stationName1 = stationName1;
	}

	/**
	 * @return the stationName2
	 */
	public String getStationName2() {
		return stationName2;
	}

	/**
	 * @param stationName2 the stationName2 to set
	 */
	public void setStationName2(String stationName2) {
		this.stationName2 = stationName2;
	}

	/**
	 * @return the arrivalTime1
	 */
	public String getArrivalTime1() {
		return arrivalTime1;
	}

	/**
	 * @param arrivalTime1 the arrivalTime1 to set
	 */
	public void setArrivalTime1(String arrivalTime1) {
		// Arrival times, positions, seat counts and the last-bus and stop flags are all plain
		// strings. No constructor takes them, so they are filled only through setters or direct
		// writes and stay null otherwise.
		this.arrivalTime1 = arrivalTime1;
	}

	/**
	 * @return the arrivalTime2
	 */
	public String getArrivalTime2() {
		return arrivalTime2;
	}

	/**
	 * @param arrivalTime2 the arrivalTime2 to set
	 */
	public void setArrivalTime2(String arrivalTime2) {
		this.arrivalTime2 = arrivalTime2;
	}

	/**
	 * @return the currentPosition1
	 */
	public String getCurrentPosition1() {
		return currentPosition1;
	}

	/**
	 * @param currentPosition1 the currentPosition1 to set
	 */
	public void setCurrentPosition1(String currentPosition1) {
		this.currentPosition1 = currentPosition1;
	}

	/**
	 * @return the currentPosition2
	 */
	public String getCurrentPosition2() {
		return currentPosition2;
	}

	/**
	 * @param currentPosition2 the currentPosition2 to set
	 */
	public void setCurrentPosition2(String currentPosition2) {
		this.currentPosition2 = currentPosition2;
	}

	/**
	 * @return the vehicleId1
	 */
	public String getVehicleId1() {
		return vehicleId1;
	}

	/**
	 * @param vehicleId1 the vehicleId1 to set
	 */
	public void setVehicleId1(String vehicleId1) {
		this.vehicleId1 = vehicleId1;
	}

	/**
	 * @return the vehicleId2
	 */
	public String getVehicleId2() {
		return vehicleId2;
	}

	/**
	 * @param vehicleId2 the vehicleId2 to set
	 */
	public void setVehicleId2(String vehicleId2) {
		this.vehicleId2 = vehicleId2;
	}

	/**
	 * @return the vehicleNumber1
	 */
	public String getVehicleNumber1() {
		return vehicleNumber1;
	}

	/**
	 * @param vehicleNumber1 the vehicleNumber1 to set
	 */
	public void setVehicleNumber1(String vehicleNumber1) {
		this.vehicleNumber1 = vehicleNumber1;
	}

	/**
	 * @return the vehicleNumber2
	 */
	public String getVehicleNumber2() {
		return vehicleNumber2;
	}

	/**
	 * @param vehicleNumber2 the vehicleNumber2 to set
	 */
	public void setVehicleNumber2(String vehicleNumber2) {
		this.vehicleNumber2 = vehicleNumber2;
	}

	/**
	 * @return the routeCategory1
	 */
	public String getRouteCategory1() {
		return routeCategory1;
	}

	/**
	 * @param routeCategory1 the routeCategory1 to set
	 */
	public void setRouteCategory1(String routeCategory1) {
		this.routeCategory1 = routeCategory1;
	}

	/**
	 * @return the routeCategory2
	 */
	public String getRouteCategory2() {
		return routeCategory2;
	}

	/**
	 * @param routeCategory2 the routeCategory2 to set
	 */
	public void setRouteCategory2(String routeCategory2) {
		this.routeCategory2 = routeCategory2;
	}

	/**
	 * @return the isLast1
	 */
	public String getIsLast1() {
		return isLast1;
	}

	/**
	 * @param isLast1 the isLast1 to set
	 */
	public void setIsLast1(String isLast1) {
		this.isLast1 = isLast1;
	}

	/**
	 * @return the isLast2
	 */
	public String getIsLast2() {
		return isLast2;
	}

	/**
	 * @param isLast2 the isLast2 to set
	 */
	public void setIsLast2(String isLast2) {
		this.isLast2 = isLast2;
	}

	/**
	 * @return the stopFlag1
	 */
	public String getStopFlag1() {
		return stopFlag1;
	}

	/**
	 * @param stopFlag1 the stopFlag1 to set
	 */
	public void setStopFlag1(String stopFlag1) {
		this.stopFlag1 = stopFlag1;
	}

	/**
	 * @return the stopFlag2
	 */
	public String getStopFlag2() {
		return stopFlag2;
	}

	/**
	 * @param stopFlag2 the stopFlag2 to set
	 */
	public void setStopFlag2(String stopFlag2) {
		this.stopFlag2 = stopFlag2;
	}

	/**
	 * @return the remainSeatCnt1
	 */
	public String getRemainSeatCnt1() {
		return remainSeatCnt1;
	}

	/**
	 * @param remainSeatCnt1 the remainSeatCnt1 to set
	 */
	public void setRemainSeatCnt1(String remainSeatCnt1) {
		this.remainSeatCnt1 = remainSeatCnt1;
	}

	/**
	 * @return the remainSeatCnt2
	 */
	public String getRemainSeatCnt2() {
		return remainSeatCnt2;
	}

	/**
	 * @param remainSeatCnt2 the remainSeatCnt2 to set
	 */
	public void setRemainSeatCnt2(String remainSeatCnt2) {
		this.remainSeatCnt2 = remainSeatCnt2;
	}

	/**
	 * @return the routeDestName
	 */
	public String getRouteDestName() {
		return routeDestName;
	}

	/**
	 * @param routeDestName the routeDestName to set
	 */
	public void setRouteDestName(String routeDestName) {
		this.routeDestName = routeDestName;
	}

	/**
	 * @return the routeDiff
	 */
	public String getRouteDiff() {
		return routeDiff;
	}

	/**
	 * @param routeDiff the routeDiff to set
	 */
	public void setRouteDiff(String routeDiff) {
		this.routeDiff = routeDiff;
	}

	/**
	 * @return the stationId
	 */
	public String getStationId() {
		return stationId;
	}

	/**
	 * @param stationId the stationId to set
	 */
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	/**
	 * @return the stationIdSub
	 */
	public String getStationIdSub() {
		return stationIdSub;
	}

	/**
	 * @param stationIdSub the stationIdSub to set
	 */
	public void setStationIdSub(String stationIdSub) {
		this.stationIdSub = stationIdSub;
	}

	/**
	 * @return the stationQr
	 */
	public String getStationQr() {
		return stationQr;
	}

	/**
	 * @param stationQr the stationQr to set
	 */
	public void setStationQr(String stationQr) {
		this.stationQr = stationQr;
	}

	/**
	 * @return the stationName
	 */
	public String getStationName() {
		return stationName;
	}

	/**
	 * @param stationName the stationName to set
	 */
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * @return the stationArea
	 */
	public String getStationArea() {
		return stationArea;
	}

	/**
	 * @param stationArea the stationArea to set
	 */
	public void setStationArea(String stationArea) {
		this.stationArea = stationArea;
	}

	/**
	 * @return the stationType
	 */
	public String getStationType() {
		return stationType;
	}

	/**
	 * @param stationType the stationType to set
	 */
	public void setStationType(String stationType) {
		this.stationType = stationType;
	}

	/**
	 * @return the latX
	 */
	public double getLatX() {
		return latX;
	}

	/**
	 * @param latX the latX to set
	 */
	public void setLatX(double latX) {
		// Changing latX here leaves cosLatX and sinLatX as they were, so the caller must update
		// them to keep the pair consistent.
		this.latX = latX;
	}

	/**
	 * @return the longY
	 */
	public double getLongY() {
		return longY;
	}

	/**
	 * @param longY the longY to set
	 */
	public void setLongY(double longY) {
		// Changing longY here leaves cosLongY and sinLongY as they were, so the caller must update
		// them too.
		this.longY = longY;
	}

	/**
	 * @return the cosLatX
	 */
	public double getCosLatX() {
		return cosLatX;
	}

	/**
	 * @param cosLatX the cosLatX to set
	 */
	public void setCosLatX(double cosLatX) {
		this.cosLatX = cosLatX;
	}

	/**
	 * @return the sinLatX
	 */
	public double getSinLatX() {
		return sinLatX;
	}

	/**
	 * @param sinLatX the sinLatX to set
	 */
	public void setSinLatX(double sinLatX) {
		this.sinLatX = sinLatX;
	}

	/**
	 * @return the cosLongY
	 */
	public double getCosLongY() {
		return cosLongY;
	}

	/**
	 * @param cosLongY the cosLongY to set
	 */
	public void setCosLongY(double cosLongY) {
		this.cosLongY = cosLongY;
	}

	/**
	 * @return the sinLongY
	 */
	public double getSinLongY() {
		return sinLongY;
	}

	/**
	 * @param sinLongY the sinLongY to set
	 */
	public void setSinLongY(double sinLongY) {
		this.sinLongY = sinLongY;
	}

	/**
	 * @return the stationTemp
	 */
	public String getStationTemp() {
		return stationTemp;
	}

	/**
	 * @param stationTemp the stationTemp to set
	 */
	public void setStationTemp(String stationTemp) {
		this.stationTemp = stationTemp;
	}

	/**
	 * @return the sectionId
	 */
	public String getSectionId() {
		return sectionId;
	}

	/**
	 * @param sectionId the sectionId to set
	 */
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	/**
	 * @return the stationDiff
	 */
	public String getStationDiff() {
		return stationDiff;
	}

	/**
	 * @param stationDiff the stationDiff to set
	 */
	public void setStationDiff(String stationDiff) {
		this.stationDiff = stationDiff;
	}

	/**
	 * @return the stationDistance
	 */
	public double getStationDistance() {
		return stationDistance;
	}

	/**
	 * @param stationDistance the stationDistance to set
	 */
	public void setStationDistance(double stationDistance) {
		// Only the third constructor and this setter put a real value here. Objects from any other
		// constructor report 0.0, the same value as a station at distance zero.
		this.stationDistance = stationDistance;
	}

	/**
	 * @return the saveType
	 */
	public String getSaveType() {
		return saveType;
	}

	/**
	 * @param saveType the saveType to set
	 */
	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	/**
	 * @return the saveKey
	 */
	public String getSaveKey() {
		return saveKey;
	}

	/**
	 * @param saveKey the saveKey to set
	 */
	public void setSaveKey(String saveKey) {
		this.saveKey = saveKey;
	}

	/**
	 * @return the viewName
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * @param viewName the viewName to set
	 */
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	/**
	 * @return the sort
	 */
	public int getSort() {
		// sort defaults to 0 when the constructor used does not take it. An unset order therefore
		// cannot be told from an explicit 0.
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * @return the alarmTime
	 */
	public String getAlarmTime() {
		return alarmTime;
	}

	/**
	 * @param alarmTime the alarmTime to set
	 */
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	/**
	 * @return the day1
	 */
	public String getDay1() {
		return day1;
	}

	/**
	 * @param day1 the day1 to set
	 */
	public void setDay1(String day1) {
		// day1 to day7 are set only by the schedule constructor or these setters. Each day is held
		// as its own String, and nothing here limits the values it may take.
		this.day1 = day1;
	}

	/**
	 * @return the day2
	 */
	public String getDay2() {
		return day2;
	}

	/**
	 * @param day2 the day2 to set
	 */
	public void setDay2(String day2) {
		this.day2 = day2;
	}

	/**
	 * @return the day3
	 */
	public String getDay3() {
		return day3;
	}

	/**
	 * @param day3 the day3 to set
	 */
	public void setDay3(String day3) {
		this.day3 = day3;
	}

	/**
	 * @return the day4
	 */
	public String getDay4() {
		return day4;
	}

	/**
	 * @param day4 the day4 to set
	 */
	public void setDay4(String day4) {
		this.day4 = day4;
	}

	/**
	 * @return the day5
	 */
	public String getDay5() {
		return day5;
	}

	/**
	 * @param day5 the day5 to set
	 */
	public void setDay5(String day5) {
		this.day5 = day5;
	}

	/**
	 * @return the day6
	 */
	public String getDay6() {
		return day6;
	}

	/**
	 * @param day6 the day6 to set
	 */
	public void setDay6(String day6) {
		this.day6 = day6;
	}

	/**
	 * @return the day7
	 */
	public String getDay7() {
		return day7;
	}

	/**
	 * @param day7 the day7 to set
	 */
	public void setDay7(String day7) {
		this.day7 = day7;
	}

	/**
	 * @return the scheduleTemp
	 */
	public String getScheduleTemp() {
		return scheduleTemp;
	}

	/**
	 * @param scheduleTemp the scheduleTemp to set
	 */
	public void setScheduleTemp(String scheduleTemp) {
		this.scheduleTemp = scheduleTemp;
	}

	/**
	 * @return the upDown
	 */
	public String getUpDown() {
		return upDown;
	}

	/**
	 * @param upDown the upDown to set
	 */
	public void setUpDown(String upDown) {
		// No constructor takes upDown, so it is null unless set here or written directly. toString
		// also leaves it out.
		this.upDown = upDown;
	}

	/**
	 * @return the list
	 */
	public ArrayList<BusInfo> getList() {
		// Returns the stored reference itself, so changes a caller makes to the returned list show
		// in this object. The value is null until setList or a direct write, so callers must check
		// for null before iterating.
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<BusInfo> list) {
		// Keeps the caller's list object rather than a copy, so later changes the caller makes to
		// it show in this object too. Nothing limits which group of fields the contained BusInfo
		// entries carry.
		this.list = list;
	}

	/**
	 * @return the errorType
	 */
	public String getErrorType() {
		return errorType;
	}

	/**
	 * @param errorType the errorType to set
	 */
	public void setErrorType(String errorType) {
		// errorType, errorType1 and errorType2 are independent fields. Setting one pair leaves the
		// others untouched, so a reader must know which pair the producer filled.
		this.errorType = errorType;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the errorType1
	 */
	public String getErrorType1() {
		return errorType1;
	}

	/**
	 * @param errorType1 the errorType1 to set
	 */
	public void setErrorType1(String errorType1) {
		this.errorType1 = errorType1;
	}

	/**
	 * @return the errorMessage1
	 */
	public String getErrorMessage1() {
		return errorMessage1;
	}

	/**
	 * @param errorMessage1 the errorMessage1 to set
	 */
	public void setErrorMessage1(String errorMessage1) {
		this.errorMessage1 = errorMessage1;
	}

	/**
	 * @return the errorType2
	 */
	public String getErrorType2() {
		return errorType2;
	}

	/**
	 * @param errorType2 the errorType2 to set
	 */
	public void setErrorType2(String errorType2) {
		this.errorType2 = errorType2;
	}

	/**
	 * @return the errorMessage2
	 */
	public String getErrorMessage2() {
		return errorMessage2;
	}

	/**
	 * @param errorMessage2 the errorMessage2 to set
	 */
	public void setErrorMessage2(String errorMessage2) {
		this.errorMessage2 = errorMessage2;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Output starts with the label BaseVo and covers id through scheduleTemp. upDown, list,
		// the error fields and routeInfo are not printed. Because list is left out, a list that
		// holds this same object cannot make the call recurse. String concatenation prints null
		// fields as "null" and unset doubles as "0.0". For example, new BusInfo().toString()
		// begins "BaseVo [id=0, region=null, routeType=null".
		return "BaseVo [id=" + id + ", region=" + region + ", routeType=" + routeType + ", routeId=" + routeId + ", routeIdSub=" + routeIdSub + ", routeNumber=" + routeNumber + ", routeNumberSub="
				+ routeNumberSub + ", routeClass=" + routeClass + ", routeDirection=" + routeDirection + ", routeArea=" + routeArea + ", distance=" + distance + ", drivingCount=" + drivingCount
				+ ", weekInterval=" + weekInterval + ", saturInterval=" + saturInterval + ", holiInterval=" + holiInterval + ", startStationId=" + startStationId + ", startStation=" + startStation
				+ ", lastStationId=" + lastStationId + ", lastStation=" + lastStation + ", turnStationId=" + turnStationId + ", turnStation=" + turnStation + ", weekStartTime=" + weekStartTime
				+ ", weekLastTime=" + weekLastTime + ", saturStartTime=" + saturStartTime + ", saturLastTime=" + saturLastTime + ", holiStartTime=" + holiStartTime + ", holiLastTime=" + holiLastTime
				+ ", company=" + company + ", tel=" + tel + ", fax=" + fax + ", useYn=" + useYn + ", routeTemp=" + routeTemp + ", regDate=" + regDate + ", regSelectDate=" + regSelectDate
				+ ", regSelectTime=" + regSelectTime + ", stationOrder=" + stationOrder + ", drivingYn=" + drivingYn + ", stationName1=" + stationName1 + ", stationName2=" + stationName2
				+ ", arrivalTime1=" + arrivalTime1 + ", arrivalTime2=" + arrivalTime2 + ", currentPosition1=" + currentPosition1 + ", currentPosition2=" + currentPosition2 + ", vehicleId1=" + vehicleId1
				+ ", vehicleId2=" + vehicleId2 + ", vehicleNumber1=" + vehicleNumber1 + ", vehicleNumber2=" + vehicleNumber2 + ", routeCategory1=" + routeCategory1 + ", routeCategory2=" + routeCategory2
				+ ", isLast1=" + isLast1 + ", isLast2=" + isLast2 + ", stopFlag1=" + stopFlag1 + ", stopFlag2=" + stopFlag2 + ", remainSeatCnt1=" + remainSeatCnt1 + ", remainSeatCnt2=" + remainSeatCnt2
				+ ", routeDestName=" + routeDestName + ", routeDiff=" + routeDiff + ", stationId=" + stationId + ", stationIdSub=" + stationIdSub + ", stationQr=" + stationQr + ", stationName="
				+ stationName + ", stationArea=" + stationArea + ", stationType=" + stationType + ", latX=" + latX + ", longY=" + longY + ", cosLatX=" + cosLatX + ", sinLatX=" + sinLatX + ", cosLongY="
				+ cosLongY + ", sinLongY=" + sinLongY + ", stationTemp=" + stationTemp + ", sectionId=" + sectionId + ", stationDiff=" + stationDiff + ", stationDistance=" + stationDistance
				+ ", saveType=" + saveType + ", saveKey=" + saveKey + ", viewName=" + viewName + ", sort=" + sort + ", alarmTime=" + alarmTime + ", day1=" + day1 + ", day2=" + day2 + ", day3=" + day3
				+ ", day4=" + day4 + ", day5=" + day5 + ", day6=" + day6 + ", day7=" + day7 + ", scheduleTemp=" + scheduleTemp + "]";
	}

}
