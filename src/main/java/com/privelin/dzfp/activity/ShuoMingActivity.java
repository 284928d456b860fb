/*
 * Displays the fixed content of the shuoming layout; the screen holds no state and handles no
 * input.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.privelin.dzfp.R;

public class ShuoMingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shuoming);
    }
}
