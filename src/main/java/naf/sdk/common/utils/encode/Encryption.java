/*
 * encrypt turns text into UTF-8 bytes, runs AES in ECB mode with PKCS5 padding, and returns
 * unwrapped Base64; decrypt reverses those steps. The key's UTF-8 bytes are used directly, and AES
 * accepts only 16, 24 or 32 bytes, so any other length fails in init and gives "". decrypt also
 * returns "" for an empty plaintext, so that value alone does not show whether the call failed.
 */
package naf.sdk.common.utils.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import naf.sdk.common.utils.misc.FLogger;

/** AES with the 16-character key the callers derive; Base64 text. "" when it fails. */
public class Encryption {
    public static String encrypt(String text, String key) {
        try {
            // Padding rounds the length up to the next multiple of 16: a 5-byte text becomes 16
            // bytes (24 Base64 characters), and a 16-byte text becomes 32 bytes (44 characters).
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
            return "";
        }
    }

    public static String decrypt(String text, String key) {
        try {
            // Text that is not valid Base64, or whose length is not a multiple of 16 after
            // decoding, throws and gives "".
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A new Cipher for each call, since Cipher objects keep state and are not meant to be
        // shared between threads.
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Sixteen ASCII characters give a 128-bit key, but each non-ASCII character adds more than
        // one byte.
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }
}
