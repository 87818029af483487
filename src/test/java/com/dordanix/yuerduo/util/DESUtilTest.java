package com.dordanix.yuerduo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DESUtilTest {
    @Test
    public void tokenRoundTripsAsHex() {
        String plain = "user=张三&password=123456&1700000000000";
        String token = DESUtil.INSTANCE.encrypt(DESUtil.key, plain);
        assertTrue(token.matches("([0-9A-F]{16})+"));
        assertEquals(plain, DESUtil.INSTANCE.decrypt(DESUtil.key, token));
        assertNotEquals(token, DESUtil.INSTANCE.encrypt("otherKey", plain));
    }
}
