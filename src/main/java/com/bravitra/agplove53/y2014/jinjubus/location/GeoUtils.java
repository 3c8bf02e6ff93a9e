package com.bravitra.agplove53.y2014.jinjubus.location;

import android.graphics.PointF;

/**
 * 좌표 계산 (내 주변 정류장 조회용, DbInfo.selectMyAround).
 * A PointF holds the latitude in x and the longitude in y, in degrees. Distances are metres on a
 * sphere of the earth's mean radius.
 */
public class GeoUtils {

    // 지구 평균 반경 (미터)
    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * The point range metres away from point in the direction bearing (degrees clockwise from
     * north: 0 north, 90 east, 180 south, 270 west).
     */
    public static PointF calculateDerivedPosition(PointF point, double range, double bearing) {
        double lat1 = Math.toRadians(point.x);
        double lon1 = Math.toRadians(point.y);
        double angle = range / EARTH_RADIUS;
        double brg = Math.toRadians(bearing);

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(brg));
        double lon2 = lon1 + Math.atan2(Math.sin(brg) * Math.sin(angle) * Math.cos(lat1),
                Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        // 경도를 -180 ~ 180 으로 맞춘다
        lon2 = (lon2 + 3 * Math.PI) % (2 * Math.PI) - Math.PI;

        return new PointF((float) Math.toDegrees(lat2), (float) Math.toDegrees(lon2));
    }

    /**
     * True when point lies within radius metres (great-circle distance) of center.
     */
    public static boolean pointIsInCircle(PointF center, PointF point, double radius) {
        return distance(center, point) <= radius;
    }

    // 두 지점 간 거리 (haversine, 미터)
    private static double distance(PointF p1, PointF p2) {
        double lat1 = Math.toRadians(p1.x);
        double lat2 = Math.toRadians(p2.x);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(p2.y - p1.y);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
