/*
 * Operations a channel module supplies to NafCommonSdk: setup with the game's listener, login,
 * logout, role reports, payment and exit, each given the current Activity, plus the channel's id,
 * name and version and the game package id; naming comes from IModule.
 */
package naf.sdk.shell.module;

import android.app.Activity;

import naf.sdk.shell.callback.INafsdkListener;
import naf.sdk.shell.proxy.NafPayParams;
import naf.sdk.shell.proxy.NafUserExtraData;

/** What a channel module does for NafCommonSdk. */
public interface ICommonInterface extends IModule {
    void initModule(Activity activity, INafsdkListener listener);

    void login(Activity activity);

    void logout(Activity activity, boolean isCallChannel);

    void submitData(Activity activity, NafUserExtraData params);

    void pay(Activity activity, NafPayParams params);

    void exit(Activity activity);

    int getChannelId();

    String getChannelName();

    String getChannelVersion();

    String getGamePackageId();
}
