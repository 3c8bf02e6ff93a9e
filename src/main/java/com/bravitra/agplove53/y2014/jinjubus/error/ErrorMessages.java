/*
 * Maps a result code string to a Korean message for the user through one switch; any code not
 * listed, such as "9" or "100", keeps the default failure message set before the switch.
 */
package com.bravitra.agplove53.y2014.jinjubus.error;

public class ErrorMessages {
	/**
	 * A null code throws NullPointerException, since a switch on a String calls its hashCode;
	 * codes match only as exact strings, so "08" or " 8" fall to the default.
	 */
	public static String getErrorMessage(String code) {
		String message = "요청한 정보를 가져오지 못했습니다.";

		switch (code) {
		case "0":
			message = "정상적으로 처리되었습니다.";
			break;
		case "1":
			message = "시스템 에러가 발생하였습니다.";
			break;
		case "2":
			message = "필수 요청 Parameter가 존재하지 않습니다.";
			break;
		case "3":
			message = "필수 요청 Parameter가 잘못되었습니다.";
			break;
		case "4":
			message = "결과가 존재하지 않습니다.";
			break;
		case "5":
			message = "필수 요청 Parameter(인증키)가 존재하지 않습니다.";
			break;
		case "6":
			message = "등록되지 않은 키 입니다.";
			break;
		case "7":
			message = "사용할 수 없는(등록은 되었으나, 일시적으로 사용중지된) 키입니다.";
			break;
		case "8":
			message = "요청 제한을 초과하였습니다.";
			break;

		case "20":
			message = "잘못된 위치로 요청하였습니다. 위경도 좌표값이 정확한지 확인하십시오.";
			break;
		case "21":
			message = "노선번호는 1자리 이상 입력하세요.";
			break;
		case "22":
			message = "정류소 명/번호는 1자리 이상 입력하세요.";
			break;
		case "23":
			message = "버스 도착 정보가 존재하지 않습니다.";
			break;
		case "31":
			message = "존재하지 않는 출발 정류소 아이디(ID)/번호 입니다.";
			break;
		case "32":
			message = "존재하지 않는 도착 정류소 아이디(ID)/번호 입니다.";
			break;
		case "99":
			message = "API서비스 준비중입니다.";
			break;
		// Codes 1000 to 1003 all give the same retry-later text, with 1000 also naming the city
		// bus system; 1500 and 1503 append the HTTP status 500 or 503.
		case "1000":
			message = "진주시 버스정보시스템(bis.jinju.go.kr)이\n"
					+ "일시적으로 데이터 처리가 지연되고 있습니다.\n"
					+ "잠시후 다시 시도하시기 바랍니다.";
			break;
		case "1001":
			message = "일시적으로 데이터 처리가 지연되고 있습니다.\n"
					+ "잠시후 다시 시도하시기 바랍니다.";
			break;
		case "1002":
			message = "일시적으로 데이터 처리가 지연되고 있습니다.\n"
					+ "잠시후 다시 시도하시기 바랍니다.";
			break;
		case "1003":
			message = "일시적으로 데이터 처리가 지연되고 있습니다.\n"
					+ "잠시후 다시 시도하시기 바랍니다.";
			break;

		case "1500":
			message = "일시적으로 데이터 처리가 지연되고 있습니다.\n"
					+ "잠시후 다시 시도하시기 바랍니다.\n" + "[ 에러 코드 : 500, Internal Server Error ]";
			break;

		case "1503":
			message = "일시적으로 데이터 처리가 지연되고 있습니다.\n"
					+ "잠시후 다시 시도하시기 바랍니다.\n" + "[ 에러 코드 : 503, Service Unavailable ]";
			break;
		default:
			break;
		}

		return message;
	}
}
