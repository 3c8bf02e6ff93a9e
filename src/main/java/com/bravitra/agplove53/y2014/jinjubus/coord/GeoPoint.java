package com.bravitra.agplove53.y2014.jinjubus.coord;

/**
 * 좌표 한 쌍. For geographic coordinates x is the longitude and y the latitude (degrees); for
 * projected ones x is the easting and y the northing (metres).
 */
public class GeoPoint {

    private final double x;
    private final double y;

    public GeoPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
