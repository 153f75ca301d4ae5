/*
 * Stand-in for the 360 game SDK: the callback the SDK reports its own events through (2091 init
 * done, 258 the user asked to switch account).
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }
}
