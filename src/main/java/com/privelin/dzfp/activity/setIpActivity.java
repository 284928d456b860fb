/*
 * Edits the saved server address. The field starts with MyApplication.ip. Saving trims the text,
 * stores it under the preference key "ip", copies it into MyApplication and rebuilds MineUrl's
 * addresses before the screen closes.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.PreferenceUtils;

/**
 * Sets the server address (host or host:port) that MineUrl uses; an empty field clears it, so the
 * default server is used again.
 */
public class setIpActivity extends Activity {
	RelativeLayout back_rl;
	EditText ip_et;
	Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setip);
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_setip);
		ip_et = (EditText) findViewById(R.id.et_ip_setip);
		save = (Button) findViewById(R.id.bt_save_setip);
		ip_et.setText(MyApplication.ip);
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so a field of only spaces counts as empty and clears the
				// address.
				String ip = ip_et.getText().toString().trim();
				PreferenceUtils.setPrefString(setIpActivity.this, "ip", ip);
				MyApplication.ip = ip;
				// saveIp decides whether MineUrl uses ip at all, so it has to be set before
				// load().
				MyApplication.saveIp = !TextUtils.isEmpty(ip);
				// Every MineUrl address is rebuilt here; a request that has already read its
				// address keeps the old one.
				MineUrl.load();
				Toast.makeText(setIpActivity.this, MyApplication.saveIp ? "保存成功" : "已清除", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
