/*
 * Keeps every second character starting at index 0, which halves the length rounded up: "abcde"
 * gives "ace".
 */
package cn.kkk.sdk.util;

public class StrUtil {

    /** The characters at even positions (0, 2, 4, ...). */
    public static String getEvenStr(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += 2) {
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }
}
