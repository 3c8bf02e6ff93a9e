package com.bravitra.agplove53.y2014.jinjubus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.bravitra.agplove53.y2014.jinjubus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void namesRegionsRouteTypesAndStationTypes() {
        assertEquals("진주", CommonUtil.getRegionName("011"));
        assertEquals("서울", CommonUtil.getRegionName("001"));
        assertEquals("경기", CommonUtil.getRegionName("002"));
        assertEquals("인천", CommonUtil.getRegionName("003"));
        assertEquals("", CommonUtil.getRegionName("00000"));

        assertEquals("시내", CommonUtil.getRouteTypeName("1"));
        assertEquals("직행좌석", CommonUtil.getRouteTypeName("11"));
        assertEquals("기타", CommonUtil.getRouteTypeName("999"));
        assertEquals("", CommonUtil.getRouteTypeName(""));
        // every type, the empty and unknown ones too, gives a colour Color.parseColor accepts
        for (String type : new String[]{"1", "11", "", null, "x"}) {
            Color.parseColor(CommonUtil.getRouteTypeColor(type));
        }
        assertEquals(R.drawable.ic_custom_route_color_ffff0000, CommonUtil.getRouteRealTypeIcon("11"));
        assertEquals(R.drawable.ic_custom_route_color_ff0054ff, CommonUtil.getRouteRealTypeIcon("1"));

        assertEquals("마을", CommonUtil.getStationTypeName("7"));
        assertEquals("", CommonUtil.getStationTypeName("x"));
    }

    @Test
    public void secondsBecomeTimeMinutesAndArrivalClock() {
        assertEquals("3분 20초", CommonUtil.parserSecondtoTime("200"));
        assertEquals("5분", CommonUtil.parserSecondtoTime("300"));
        assertEquals("1시간 2분", CommonUtil.parserSecondtoTime("3725"));
        assertEquals("45초", CommonUtil.parserSecondtoTime("45"));
        assertEquals("", CommonUtil.parserSecondtoTime("-1"));
        assertEquals("5", CommonUtil.parserSecondToMinute("359"));
        assertEquals("0", CommonUtil.parserSecondToMinute("59"));
        assertEquals("", CommonUtil.parserSecondToMinute(""));

        for (String code : new String[]{"-1", "-3", "-4", "-5", "", "x"}) {
            assertEquals(code, "", CommonUtil.addMinuteToTime(code));
        }
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.KOREA);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MINUTE, 10);
        String clock = CommonUtil.addMinuteToTime("10");
        Calendar after = Calendar.getInstance();
        after.add(Calendar.MINUTE, 10);
        assertTrue(clock, clock.equals(hhmm.format(before.getTime())) || clock.equals(hhmm.format(after.getTime())));
    }

    @Test
    public void diffOfDateCountsCalendarDays() throws Exception {
        assertEquals(0, CommonUtil.diffOfDate("20180301", "20180301"));
        assertEquals(1, CommonUtil.diffOfDate("20171231", "20180101"));
        assertEquals(2, CommonUtil.diffOfDate("20160228", "20160301"));
        assertEquals(-1, CommonUtil.diffOfDate("20180302", "20180301"));
    }

    @Test
    public void alightDistanceIndexFollowsRadiusValues() {
        String[] values = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.radiusValues);
        for (int i = 0; i < values.length; i++) {
            assertEquals(Arrays.toString(values), i, CommonUtil.getAlightDistanceDialogSelectValue(values[i]));
        }
        assertEquals(-1, CommonUtil.getAlightDistanceDialogSelectValue("123"));
    }
}
