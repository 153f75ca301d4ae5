package naf.sdk.common.abs.innercallbacks;

import java.util.Map;

import naf.sdk.common.bean.ServerLoginResult;

public interface IverifyListener {
    /** Extra entries for the login result the CP gets; may be null. */
    Map<String, String> onVerifySuccess(ServerLoginResult result);
}
