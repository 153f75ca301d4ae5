/*
 * Receives a login success with its result map and a verify listener, a login failure, and a
 * logout with a boolean flag.
 */
package naf.sdk.common.abs.innercallbacks;

import java.util.Map;

public interface IloginStateListener {
    void onLoginSuc(Map<String, String> result, IverifyListener listener);

    void onLoginFailed(String msg);

    void onLogout(boolean isCallChannel);
}
