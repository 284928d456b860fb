package com.privelin.dzfp.activity;

import android.app.Activity;

/**
 * 部门
 *
 */
public class DepartmentActivity extends Activity{
}
