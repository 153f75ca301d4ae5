/*
 * Callbacks for the Application lifecycle that a channel module may implement;
 * NafPlatformLifecycle calls them with the game's Application and, on attach, with the base
 * context.
 */
package naf.sdk.shell.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/** Application events a channel module wants. */
public interface IAppication {
    void onCreate(Application application);

    void onAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration config);

    void onTerminate(Application application);
}
