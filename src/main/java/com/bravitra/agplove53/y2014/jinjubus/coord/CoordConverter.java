package com.bravitra.agplove53.y2014.jinjubus.coord;

/**
 * 좌표계 변환.
 *
 * The app converts in one direction only: the Incheon bus site's stop positions (posx, posy,
 * BusRouteParser.incheonGoogleMapViewHomepage) from projected metres to WGS84 degrees, as
 * convert(GRS80_TM, GEO, point). The systems are numbered 0 geographic, 1 KATEC, 2 Bessel TM and
 * 3 GRS80 TM.
 *
 * GRS80_TM: GRS80 ellipsoid, origin 38°N 127°E, scale 1.0, false easting 200,000 m, false
 * northing 500,000 m. GRS80 and WGS84 differ by less than a millimetre here, so no datum shift is
 * applied. The inverse uses the transverse Mercator series of USGS Professional Paper 1395
 * (Snyder), good to well under a metre across Korea.
 */
public class CoordConverter {

    /** 경위도 (x = 경도, y = 위도) */
    public static final int GEO = 0;
    /** GRS80 중부원점 TM (x = 동향, y = 북향, 미터) */
    public static final int GRS80_TM = 3;

    private static final double A = 6378137.0;                   // GRS80 장반경
    private static final double F = 1 / 298.257222101;           // GRS80 편평률
    private static final double E2 = F * (2 - F);                // 이심률 제곱
    private static final double EP2 = E2 / (1 - E2);             // 제2이심률 제곱
    private static final double LAT0 = Math.toRadians(38.0);
    private static final double LON0 = Math.toRadians(127.0);
    private static final double K0 = 1.0;
    private static final double FALSE_EASTING = 200000.0;
    private static final double FALSE_NORTHING = 500000.0;

    /**
     * Converts point from srcType to dstType. Only GRS80_TM to GEO is supported; any other pair
     * throws IllegalArgumentException.
     */
    public static GeoPoint convert(int srcType, int dstType, GeoPoint point) {
        if (srcType == GRS80_TM && dstType == GEO) {
            return tmToGeo(point);
        }
        throw new IllegalArgumentException("unsupported conversion " + srcType + " -> " + dstType);
    }

    // TM(미터) -> 경위도(도)
    private static GeoPoint tmToGeo(GeoPoint tm) {
        double m = meridianArc(LAT0) + (tm.getY() - FALSE_NORTHING) / K0;
        double mu = m / (A * (1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * E2 * E2 * E2 / 256));
        double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
        double phi1 = mu
                + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

        double sin1 = Math.sin(phi1);
        double cos1 = Math.cos(phi1);
        double c1 = EP2 * cos1 * cos1;
        double t1 = Math.tan(phi1) * Math.tan(phi1);
        double w = 1 - E2 * sin1 * sin1;
        double n1 = A / Math.sqrt(w);
        double r1 = A * (1 - E2) / Math.pow(w, 1.5);
        double d = (tm.getX() - FALSE_EASTING) / (n1 * K0);

        double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lon = LON0 + (d
                - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos1;

        return new GeoPoint(Math.toDegrees(lon), Math.toDegrees(lat));
    }

    // 적도에서 위도 phi 까지의 자오선 호 길이
    private static double meridianArc(double phi) {
        double e4 = E2 * E2;
        double e6 = e4 * E2;
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }
}
