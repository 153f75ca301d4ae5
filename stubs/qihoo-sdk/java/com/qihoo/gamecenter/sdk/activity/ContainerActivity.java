/*
 * Stand-in for the 360 game SDK: the screen its intents name. Only named here; the stand-in
 * Matrix answers without opening it.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
