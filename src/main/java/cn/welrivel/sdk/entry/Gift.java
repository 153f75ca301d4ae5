/*
 * Models one gift package and also serves as the holder of two parsed lists. pareJson reads the
 * decrypted JSON, filling sdkGifts from "sdk" and otherGifts from "other". If an array is missing,
 * its list stays empty, while one malformed item makes the whole parse return null.
 */
package cn.welrivel.sdk.entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A gift package, or (from pareJson) the lists of the SDK's and other gifts. */
public class Gift {
    public String id;
    public String name;
    public String intro;
    public int residual;
    public int status;
    public String start_time;
    public String get_end;
    public String price;
    public String get_desc;
    public String url;
    public List<Gift> sdkGifts = new ArrayList<Gift>();
    public List<Gift> otherGifts = new ArrayList<Gift>();

    /** The decrypted package list: {"sdk":[…],"other":[…]}; null for no or bad data. */
    public static Gift pareJson(String decrypted) {
        try {
            JSONObject o = new JSONObject(decrypted);
            Gift gift = new Gift();
            list(o.optJSONArray("sdk"), gift.sdkGifts);
            list(o.optJSONArray("other"), gift.otherGifts);
            return gift;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * id, name and intro are required and throw if absent; the other fields default to 0 or an
     * empty string.
     */
    private static void list(JSONArray array, List<Gift> into) throws Exception {
        // A null array runs no iterations, so an absent key adds nothing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Gift g = new Gift();
            g.id = o.getString("id");
            g.name = o.getString("name");
            g.intro = o.getString("intro");
            g.residual = o.optInt("residual");
            g.status = o.optInt("status");
            g.start_time = o.optString("start_time");
            g.get_end = o.optString("get_end");
            g.price = o.optString("price");
            g.get_desc = o.optString("get_desc");
            g.url = o.optString("url");
            into.add(g);
        }
    }
}
