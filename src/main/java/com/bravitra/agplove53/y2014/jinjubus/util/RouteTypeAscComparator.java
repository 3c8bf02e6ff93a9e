package com.bravitra.agplove53.y2014.jinjubus.util;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import java.util.Comparator;

/**
 * 노선 종류(routeType) 오름차순 정렬.
 * Codes that are both numbers compare as numbers ("9" before "11"); otherwise as text. An empty or
 * null type sorts last. Equal types keep their order, since Collections.sort is stable.
 */
public class RouteTypeAscComparator implements Comparator<BusInfo> {

    @Override
    public int compare(BusInfo a, BusInfo b) {
        String typeA = a.getRouteType() == null ? "" : a.getRouteType().trim();
        String typeB = b.getRouteType() == null ? "" : b.getRouteType().trim();
        if (typeA.isEmpty() || typeB.isEmpty()) {
            return Boolean.compare(typeA.isEmpty(), typeB.isEmpty());
        }
        try {
            return Long.compare(Long.parseLong(typeA), Long.parseLong(typeB));
        } catch (NumberFormatException e) {
            return typeA.compareTo(typeB);
        }
    }
}
