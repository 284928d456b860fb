/*
 * Reads four static fields of MyApplication once in onCreate and shows them. Nothing updates the
 * views afterwards, so changes to those fields appear only when the screen is opened again.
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
 * My profile, read-only: name, account, e-mail and phone of the logged-in user.
 */
public class MineContetnActivity extends Activity {
	RelativeLayout back_rl;
	TextView name, account, mail, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minecontent);
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_minecontent);
		name = (TextView) findViewById(R.id.minecontent_name_tx);
		account = (TextView) findViewById(R.id.minecontent_account_tx);
		mail = (TextView) findViewById(R.id.minecontent_mail_tx);
		phone = (TextView) findViewById(R.id.minecontent_phone_tx);
		// The name view takes username, while the account view takes the separate grusername
		// field.
		name.setText(MyApplication.username);
		account.setText(MyApplication.grusername);
		mail.setText(MyApplication.grmail);
		phone.setText(MyApplication.grdh);
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
