package com.bravitra.agplove53.y2014.jinjubus.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

    // 진주 시내 (x 위도, y 경도)
    private final PointF center = new PointF(35.18f, 128.08f);

    // 1000 m on the mean-radius sphere: 1000 / 6371000 rad = 0.0089932 deg of latitude,
    // and 0.0089932 / cos(35.18 deg) = 0.0110071 deg of longitude.
    @Test
    public void derivedPositionsMoveNorthEastSouthWest() {
        PointF north = GeoUtils.calculateDerivedPosition(center, 1000, 0);
        PointF east = GeoUtils.calculateDerivedPosition(center, 1000, 90);
        PointF south = GeoUtils.calculateDerivedPosition(center, 1000, 180);
        PointF west = GeoUtils.calculateDerivedPosition(center, 1000, 270);
        assertEquals(35.18 + 0.0089932, north.x, 1e-5);
        assertEquals(128.08, north.y, 1e-5);
        assertEquals(128.08 + 0.0110071, east.y, 1e-5);
        assertEquals(35.18, east.x, 1e-4);
        assertEquals(35.18 - 0.0089932, south.x, 1e-5);
        assertEquals(128.08 - 0.0110071, west.y, 1e-5);
    }

    // 0.004 deg north is 444.8 m; 0.005 deg east at 35.18 deg is 454.6 m.
    @Test
    public void circleHoldsPointsWithinTheRadiusOnly() {
        PointF north = new PointF(35.184f, 128.08f);
        PointF east = new PointF(35.18f, 128.085f);
        assertTrue(GeoUtils.pointIsInCircle(center, north, 500));
        assertFalse(GeoUtils.pointIsInCircle(center, north, 400));
        assertTrue(GeoUtils.pointIsInCircle(center, east, 500));
        assertFalse(GeoUtils.pointIsInCircle(center, east, 400));
    }
}
