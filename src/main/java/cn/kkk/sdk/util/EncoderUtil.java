/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 lower-case hex characters; ApiClient
 * uses it on a seconds timestamp to derive its AES key.
 */
package cn.kkk.sdk.util;

import java.security.MessageDigest;

public class EncoderUtil {

    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String encodeByMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns the signed byte into 0 to 255, so -1 prints as ff rather than
                // ffffffff, and %02x pads single digits, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
