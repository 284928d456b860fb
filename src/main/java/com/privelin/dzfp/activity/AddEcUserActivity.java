/*
 * Adds a person to a company by phone and name through an addPer request, using the company id
 * from the intent's "id" extra. A tap on the add button disables and greys it, then posts from a
 * worker thread. The handler re-enables the button, shows the server msg as a toast, returns
 * result code 15 and closes the screen. A second row opens ContactListActivity with the same id
 * and waits for its result.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEcUserActivity extends Activity {
	Button add;
	EditText phone;
	EditText name;
	Intent intent;
	String id;
	RelativeLayout phonelist;
	RelativeLayout back_rl;
	String s_phone;
	String s_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduser);
		init();
	}

	/**
	 * Runs on the main thread and finishes the screen whatever the response was. A failure message
	 * still appears in the toast, but the caller gets result 15 and chose is set to true.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			add.setEnabled(true);
			add.setBackgroundResource(R.drawable.buttonblue);
			Toast.makeText(AddEcUserActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			setResult(15);
			MyApplication.chose = true;
			finish();
		}
	};

	private void init() {
		add = (Button) findViewById(R.id.adduser_rl);
		phonelist = (RelativeLayout) findViewById(R.id.phonelist_adduser_rl);
		phone = (EditText) findViewById(R.id.add_et_adduser);
		back_rl=(RelativeLayout) findViewById(R.id.back_rl_add);
		name = (EditText) findViewById(R.id.add_name_et_adduser);
		add.setOnClickListener(listener);
		phonelist.setOnClickListener(listener);
		back_rl.setOnClickListener(listener);
		intent = getIntent();
		id = intent.getStringExtra("id");
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_rl_add:
				finish();
				break;
			case R.id.adduser_rl:
				s_phone = phone.getText().toString();
				s_name = name.getText().toString();
				// Disabling the button before the thread starts keeps a second tap from sending a
				// duplicate request. The handler restores the enabled blue state.
				add.setEnabled(false);
				add.setBackgroundResource(R.drawable.buttongray);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String s = MineUtil.postHttp(MineUrl.newHead,
								addPer(s_phone, s_name));
						Message message = new Message();
						message.obj = rtnData(s);
						handler.sendMessage(message);
					}

				}).start();
				break;
			case R.id.phonelist_adduser_rl:
				Intent intent = new Intent(AddEcUserActivity.this,
						ContactListActivity.class);
				intent.putExtra("id", id);
				// Request code 0 identifies the reply that comes back from the contact list.
				startActivityForResult(intent, 0);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Builds {"invoke":"addPer","p":{...}} with the phone and name exactly as typed, an empty dept
	 * and the company id as com. Nothing is trimmed or checked, so an empty field is sent as an
	 * empty string.
	 */
	public String addPer(String phone, String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "addPer");
			JSONObject js = new JSONObject();
			js.put("com", id);
			js.put("bz", name);
			js.put("phone", phone);
			js.put("dept", "");
			js.put("type", "Android");
			js.put("athID", MyApplication.athID);
			json.put("p", js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		Log.e("phone", body);
		return body;
	}

	/**
	 * Returns 请求失败 for a null or unparsable response; optString yields "" when msg is absent.
	 */
	private String rtnData(String result) {
		String type = "请求失败";
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				type = jsonObject.optString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return type;
	}
}
