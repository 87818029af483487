// Server stand-in: checks `token` params, "user=<memberName>&password=<password>&<millis>" encrypted as util.DESUtil
// does (DES/ECB/PKCS5Padding, upper-case hex) with the same key.
package server;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Token {
    /** Must equal DESUtil.key in the app. */
    static final String KEY = "Yd7kQ2vR";

    /** The users row the token names, or null if it does not decrypt or the password is wrong. */
    static Map<String, Object> user(String token) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            String[] parts = new String(cipher.doFinal(HexFormat.of().parseHex(token)), StandardCharsets.UTF_8).split("&");
            if (parts.length < 2 || !parts[0].startsWith("user=") || !parts[1].startsWith("password=")) return null;
            Map<String, Object> user = Store.find("users", "memberName", parts[0].substring(5));
            return user != null && Store.same(user.get("password"), parts[1].substring(9)) ? user : null;
        } catch (Exception e) {
            return null;
        }
    }
}
