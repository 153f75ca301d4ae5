/*
 * Reports either a successful initialisation, with a map of extra strings, or a failure with a
 * message.
 */
package naf.sdk.common.abs.innercallbacks;

import java.util.Map;

public interface IinitListener {
    void initSuc(Map<String, String> ext);

    void initFailed(String errMsg);
}
