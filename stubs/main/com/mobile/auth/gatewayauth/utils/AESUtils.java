// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): AES decryption of the
// vendor query's fields. The callers pass only a text and a key (no IV), so the mode is
// AES/ECB/PKCS5Padding over the Base64 text, with the key's UTF-8 bytes (16, 24 or 32) as the key.
package com.mobile.auth.gatewayauth.utils;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
