package naf.sdk.common.utils.misc;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String GsonToString(Object object) {
        return gson.toJson(object);
    }

    /** null when the text is not JSON of that shape. */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            FLogger.Ex("naf_sdk", e);
            return null;
        }
    }
}
