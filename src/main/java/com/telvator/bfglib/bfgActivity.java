package com.telvator.bfglib;

import android.app.Activity;

/**
 * The library's base activity. bfgManager follows the app's activities through the application's
 * lifecycle callbacks, so nothing more is needed here.
 */
public class bfgActivity extends Activity
{
}
