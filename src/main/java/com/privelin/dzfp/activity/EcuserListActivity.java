/*
 * An empty Activity subclass that inherits all behavior from android.app.Activity unchanged.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;

public class EcuserListActivity extends Activity {
}
