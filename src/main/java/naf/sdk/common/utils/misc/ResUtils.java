/*
 * Resolves resource ids by name and type against the package of the context NafCommonSdk holds,
 * and loads a drawable through that id; the singleton keeps no state of its own.
 */
package naf.sdk.common.utils.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;

import naf.sdk.shell.proxy.NafCommonSdk;

/** Resources by name in the app package. */
public class ResUtils {
    private static final ResUtils instance = new ResUtils();

    public static ResUtils getInstance() {
        return instance;
    }

    /**
     * getIdentifier returns 0 when nothing matches; getDrawable turns that 0 into null, while the
     * layout and id lookups hand the 0 straight back to the caller.
     */
    private int id(String name, String type) {
        Context c = NafCommonSdk.getInstance().getContext();
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    /** null when absent. */
    public Drawable getDrawable(String name) {
        int id = id(name, "drawable");
        return id == 0 ? null : NafCommonSdk.getInstance().getContext().getResources().getDrawable(id);
    }

    public int getLayoutResByName(String name) {
        return id(name, "layout");
    }

    public int getIdResByName(String name) {
        return id(name, "id");
    }
}
