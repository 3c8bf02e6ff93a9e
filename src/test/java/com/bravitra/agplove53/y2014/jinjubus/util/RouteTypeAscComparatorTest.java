package com.bravitra.agplove53.y2014.jinjubus.util;

import static org.junit.Assert.assertEquals;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteTypeAscComparatorTest {

    private static List<String> sortedTypes(Comparator<BusInfo> comparator, String... types) {
        List<BusInfo> buses = new ArrayList<>();
        for (String type : types) {
            BusInfo bus = new BusInfo();
            bus.setRouteType(type);
            buses.add(bus);
        }
        Collections.sort(buses, comparator);
        List<String> result = new ArrayList<>();
        for (BusInfo bus : buses) {
            result.add(bus.getRouteType());
        }
        return result;
    }

    @Test
    public void sortsByRouteTypeNumbersFirstEmptyLast() {
        List<String> expected = java.util.Arrays.asList("1", "9", "11", "13", "", null);
        assertEquals(expected, sortedTypes(new RouteTypeAscComparator(), "13", "", "9", null, "1", "11"));
        assertEquals(expected, sortedTypes(new CommonUtil.RouteTypeAscComparator(), "13", "", "9", null, "1", "11"));
    }
}
