package com.dordanix.yuerduo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps2d.model.LatLng;
import java.util.Arrays;
import org.junit.Test;

public class MapUtilTest {
    private final MapUtil map = MapUtil.INSTANCE;

    @Test
    public void distanceIsGreatCircleKm() {
        assertEquals(111.195, map.GetDistance(0, 0, 0, 1), 0.001); // one degree on the equator
        assertEquals(1067.0, map.GetDistance(39.9087, 116.3975, 31.2304, 121.4737), 5.0); // Beijing - Shanghai
        assertEquals(222.39, map.getCuriseDis(Arrays.asList(new LatLng(0, 0), new LatLng(0, 1), new LatLng(0, 2))), 0.001);
    }

    @Test
    public void pointInPolygon() {
        LatLng[] square = {new LatLng(30, 120), new LatLng(30, 121), new LatLng(31, 121), new LatLng(31, 120)};
        assertTrue(map.isPtInPoly(120.5, 30.5, square));
        assertFalse(map.isPtInPoly(121.5, 30.5, square));
        assertFalse(map.isPtInPoly(120.5, 31.5, square));
    }

    @Test
    public void bd09AndGcj02RoundTrip() {
        Gps bd = map.gcj02_To_Bd09(39.9087, 116.3975);
        Gps back = map.bd09_To_Gcj02_New(bd.getWgLat(), bd.getWgLon());
        assertEquals(39.9087, back.getWgLat(), 1e-8);
        assertEquals(116.3975, back.getWgLon(), 1e-8);
        assertEquals(39.9087, map.bd09_To_Gcj02(bd.getWgLat(), bd.getWgLon()).getWgLat(), 1e-4);
    }
}
