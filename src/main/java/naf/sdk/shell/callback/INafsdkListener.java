package naf.sdk.shell.callback;

/**
 * The game's callbacks from the naf SDK, set with nafInit.
 */
public interface INafsdkListener {
    void initSuc(String msg);

    void initFailed(String msg);

    void onLoginSuc(String result);

    void onLoginFailed(String msg);

    void onLogout(boolean isCallChannel);

    void onPaySuc(String msg);

    void onPayFail(String msg);

    void onExit();
}
