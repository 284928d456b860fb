package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;

/**
 * The launcher: scan to issue an invoice, my invoices, and the Mine screen. The first two need a
 * login; without one they open the login screen instead.
 */
public class MyMainActivity extends Activity {
	/** 1 when a login was asked for from this screen. */
	public static int loginforindex = 0;
	Button scan, invoice, mine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		scan = (Button) findViewById(R.id.main_scan_btn);
		invoice = (Button) findViewById(R.id.main_invoice_btn);
		mine = (Button) findViewById(R.id.main_mine_btn);
		scan.setOnClickListener(listener);
		invoice.setOnClickListener(listener);
		mine.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_scan_btn:
				openAfterLogin(ChoseEcuOpenActivity.class);
				break;
			case R.id.main_invoice_btn:
				openAfterLogin(MineInvoiceActivity.class);
				break;
			case R.id.main_mine_btn:
				// MineInfo_Activity answers 2 when the user logs out.
				startActivityForResult(new Intent(MyMainActivity.this, MineInfo_Activity.class), 1);
				break;
			default:
				break;
			}
		}
	};

	private void openAfterLogin(Class<?> screen) {
		if (MyApplication.haveLogin) {
			startActivity(new Intent(this, screen));
		} else {
			loginforindex = 1;
			startActivity(new Intent(this, LoginActivity.class));
		}
	}
}
