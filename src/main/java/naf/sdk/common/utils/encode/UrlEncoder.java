/*
 * A lazily created singleton that URL-encodes and URL-decodes strings with java.net URLEncoder and
 * URLDecoder in UTF-8, returning an empty string for null or empty input.
 */
package naf.sdk.common.utils.encode;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import naf.sdk.common.utils.misc.FLogger;

public class UrlEncoder {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile UrlEncoder instance = null;
    private String DEFAULT_ENC = "UTF-8";

    private UrlEncoder() {
    }

    public static UrlEncoder getInstance() {
        if (instance == null) {
            synchronized (UrlEncoder.class) {
                if (instance == null) {
                    instance = new UrlEncoder();
                }
            }
        }
        return instance;
    }

    /**
     * Uses form encoding: spaces become '+', and other unsafe characters become %XX for each UTF-8
     * byte, so "a b&c" gives "a+b%26c". Returns null only after logging an unsupported-encoding
     * failure.
     */
    public String encode(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        String result = null;
        try {
            result = URLEncoder.encode(source, DEFAULT_ENC);
        } catch (UnsupportedEncodingException e) {
            FLogger.Ex("naf_utils", e);
        }
        return result;

    }

    /**
     * Turns '+' back into a space and decodes %XX sequences as UTF-8. A malformed % sequence
     * throws IllegalArgumentException, which this method does not catch.
     */
    public String decode(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        String result = null;
        try {
            result = URLDecoder.decode(source, DEFAULT_ENC);
        } catch (UnsupportedEncodingException e) {
            FLogger.Ex("naf_utils", e);
        }
        return result;
    }

}
