package com.dordanix.yuerduo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaUtilTest {
    @Test
    public void bundledAreasAndCharacterTable() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<AreaUtil.AreaNode> areas = AreaUtil.INSTANCE.getAreaList(ctx);
        AreaUtil.AreaNode beijing = areas.get(0);
        assertEquals("北京市", beijing.toString());
        for (AreaUtil.AreaNode a : areas) {
            if (a.getAreaDeep() > 1) assertFalse(a.getAreaName(), areas.stream().noneMatch(p -> p.getAreaId() == a.getAreaParentId() && p.getAreaDeep() == a.getAreaDeep() - 1));
        }
        AreaUtil.Character c = AreaUtil.INSTANCE.convert(ctx);
        assertEquals(c.getComplex().length(), c.getSimple().length());
        assertEquals('区', c.getSimple().charAt(c.getComplex().indexOf('區')));
    }
}
