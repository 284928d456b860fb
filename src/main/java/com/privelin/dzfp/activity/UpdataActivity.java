/*
 * Renames or deletes one department whose name and ids arrive in the intent, as sent by
 * DeptAdapter. Each button builds a JSON request and posts it to MineUrl.Appurlhead on its own
 * thread. rtnData turns the reply into a message string, and the shared handler shows it in a
 * dialog on the UI thread.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**修改单位
 * 
 */
public class UpdataActivity extends Activity {
	Intent intent;
	EditText editText;
	Button updata;
	Button delete;
	String name;
	RelativeLayout back_rl;
	String euc_id;
	String dep_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatadept);
		init();
	}
	private void init() {
		editText = (EditText) findViewById(R.id.et_name_updatedept);
		updata = (Button) findViewById(R.id.bt_updete_updatedept);
		delete=(Button)findViewById(R.id.bt_bing_deletedept);
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_updatedept);
		back_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		intent=getIntent();
		name=intent.getStringExtra("name");
		dep_id=intent.getStringExtra("dep_id");
		euc_id=intent.getStringExtra("euc_id");
		editText.setText(name);
		updata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read on the UI thread before the worker starts, because views must not be
				// touched from the worker.
				name=editText.getText().toString();
				new Thread(new Runnable() {

					@Override
					public void run() {
				String result = MineUtil.postHttp(MineUrl.Appurlhead, updateDept(name));
				String s = rtnData(result);
				Message message = new Message();
				message.obj = s;
				handler.sendMessage(message);
					}
				}).start();
				
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
				String result = MineUtil.postHttp(MineUrl.Appurlhead, deleteDept());
				String s = rtnData(result);
				Message message = new Message();
				message.obj = s;
				handler.sendMessage(message);
					}
				}).start();
				
			}
		});
		
	}
	/**
	 * msg.obj is always a non-null String from rtnData, so toString() cannot fail here.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DialogHb.showdialog(UpdataActivity.this, msg.obj.toString()); 
		};
	};
	/**
	 * Produces {"invoke":"updateDept","p":{"id","name","entid","athID","type":"Android"}}. A
	 * JSONException is only logged, and whatever was built so far is sent.
	 */
	public String updateDept(String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke","updateDept" );
			JSONObject js=new JSONObject();
			js.put("id", dep_id);
			js.put("name", name);
			js.put("entid", euc_id);
			js.put("athID", MyApplication.athID);
			js.put("type", "Android");
			json.put("p", js);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * Unlike the update request, this sends only the department id, athID and type.
	 */
	public String deleteDept() {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke","delDept" );
			JSONObject js=new JSONObject();
			js.put("id", dep_id);
			js.put("type", "Android");
			js.put("athID", MyApplication.athID);
			json.put("p", js);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * A null reply gives "请求失败", {"msg":"ok"} gives "ok", and JSON without msg gives "". Non-JSON
	 * text is swallowed and keeps the default.
	 */
	private String rtnData(String result) {
		String type = "请求失败";
		if (result != null)
			try {
				JSONObject json = new JSONObject(result);
				type = json.optString("msg");
			} catch (Exception e) {

			}
		return type;
	}
		}
