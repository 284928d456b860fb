/*
 * Shows six company fields, copied once in onCreate from static fields of MyApplication into
 * matching text views. Nothing refreshes them while the screen is open, so a change to those
 * fields appears only when the screen is opened again.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;

/**
 * The company bound for invoicing, read-only. The enterprise login and ChoseEcuOpenActivity fill
 * these fields.
 */
public class CurrentActivity extends Activity {
	RelativeLayout back_rl;
	TextView qymc, nsrsbh, qydz, qydh, qyyh, qyyhzh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current);
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_current);
		qymc = (TextView) findViewById(R.id.current_qymc_tx);
		nsrsbh = (TextView) findViewById(R.id.current_nsrsbh_tx);
		qydz = (TextView) findViewById(R.id.current_qydz_tx);
		qydh = (TextView) findViewById(R.id.current_qydh_tx);
		qyyh = (TextView) findViewById(R.id.current_qyyh_tx);
		qyyhzh = (TextView) findViewById(R.id.current_qyyhzh_tx);
		// A null static field shows as an empty view, since TextView.setText treats null as empty
		// text.
		qymc.setText(MyApplication.qymc);
		nsrsbh.setText(MyApplication.nsrsbh);
		qydz.setText(MyApplication.qydz);
		qydh.setText(MyApplication.qydh);
		qyyh.setText(MyApplication.qyyh);
		qyyhzh.setText(MyApplication.qyyhzh);
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
