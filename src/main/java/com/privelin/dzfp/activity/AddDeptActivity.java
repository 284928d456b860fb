/*
 * Lets the user enter a department name and submits it as an addComDept request for the company id
 * taken from the launching intent's "id" extra. A tap reads the text, posts the request on a
 * worker thread and hands the parsed msg to the handler. The handler runs on the main thread,
 * where the dialog is shown and the activity may close.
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

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.DialogHb;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeptActivity extends Activity {
	RelativeLayout back_rl;
	EditText name;
	Button add_btn;
	String names;
	String id;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddept);
		init();
	}

	private void init() {
		name = (EditText) findViewById(R.id.et_name_adddept);
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_adddept);
		add_btn = (Button) findViewById(R.id.bt_bing_adddept);
		intent = getIntent();
		id = intent.getStringExtra("id");
		back_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read here on the UI thread, so the worker thread only uses the
				// captured string.
				names = name.getText().toString();
				new Thread(new Runnable() {

					@Override
					public void run() {
						String result = MineUtil.postHttp(MineUrl.newHead,
								addDept(names));
						Message message = new Message();
						message.obj = rtnData(result);
						handler.sendMessage(message);

					}
				}).start();

			}
		});

	}

	/**
	 * Builds the body as {"invoke":"addComDept","p":{...}}, with pid left empty and comid taken
	 * from the intent extra. A JSONException is only printed, so the returned body may be
	 * incomplete.
	 */
	public String addDept(String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "addComDept");
			JSONObject js = new JSONObject();
			js.put("athID", MyApplication.athID);
			js.put("type", "Android");
			js.put("name", name);
			js.put("pid", "");
			js.put("comid", id);
			json.put("p", js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		Log.e("add", body);
		return body;
	}

	/**
	 * Created as a field, so it is bound to the main looper and handleMessage runs on the UI
	 * thread. Success is recognised only by the exact msg 成功, which sets chose for the calling
	 * screen, shows the dialog and finishes. Any other text, including 请求失败, just shows the dialog
	 * and leaves the screen open.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String type = (String) msg.obj;
			if (type.equals("成功")) {
				MyApplication.chose = true;
				DialogHb.showdialog(AddDeptActivity.this, type);
				finish();
			} else {
				DialogHb.showdialog(AddDeptActivity.this, type);
			}

		}
	};

	/**
	 * Returns 请求失败 for a null response or one without msg.
	 */
	private String rtnData(String result) {
		String rtndata = "请求失败";
		if (result != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				rtndata = jsonObject.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rtndata;

	}
}
