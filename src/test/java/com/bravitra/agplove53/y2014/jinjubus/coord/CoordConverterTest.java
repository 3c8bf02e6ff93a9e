package com.bravitra.agplove53.y2014.jinjubus.coord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordConverterTest {

    // Expected values from PROJ: +proj=tmerc +lat_0=38 +lon_0=127 +k=1 +x_0=200000 +y_0=500000
    // +ellps=GRS80 to geographic degrees.
    @Test
    public void grs80TmMetresBecomeWgs84Degrees() {
        GeoPoint origin = CoordConverter.convert(3, 0, new GeoPoint(200000, 500000));
        assertEquals(127.0, origin.getX(), 1e-9);
        assertEquals(38.0, origin.getY(), 1e-9);

        GeoPoint incheon = CoordConverter.convert(3, 0, new GeoPoint(173000, 440000));
        assertEquals(126.694825088, incheon.getX(), 1e-7);
        assertEquals(37.459023396, incheon.getY(), 1e-7);
    }
}
