/*
 * Registers an account using an SMS code. The get-code flow is the same as on the SMS login
 * screen: validate the number, confirm in a dialog, lock the button for 60 seconds and post
 * getSmsCode. The register button can be tapped only while all five fields hold text. A tap posts
 * a userRegist request on a background thread if the two passwords match. rtnData reduces the
 * reply to its "msg", and the handler shows it in one of two DialogHb dialogs; nothing is stored
 * locally.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.CheckMobileAndEmail;
import com.privelin.dzfp.help.DialogHb;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForCodeRegisterActivy extends Activity implements TextWatcher {
	RelativeLayout back_rl;
	/**
	 * These fields are refreshed on every click and read later by the background request thread.
	 */
	String phone;
	String code;
	String passWord;
	String passWordtwo;
	String name;
	EditText phone_et, name_et, password_et, code_et, passwordtwo_et;
	Button register_btn, getcode_btn;
	private TimeCount timer;
	/**
	 * Sets the get-code text back to 获取验证码 even while the countdown runs; the next onTick
	 * overwrites it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			getcode_btn.setText("获取验证码");
			String result = (String) msg.obj;
			register_btn.setBackgroundResource(R.drawable.buttonblue);
			register_btn.setClickable(true);
			Log.i("ForCodeRegisterActivity", result);
			// Only the exact text 成功 selects showdialogclick; any other message uses showdialog.
			if (result.equals("成功")) {
				DialogHb.showdialogclick(ForCodeRegisterActivy.this, result);
			} else {
				Log.i("ForCodeRegisterActivity", result);
				DialogHb.showdialog(ForCodeRegisterActivy.this, result);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regiseter_getcode);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Greys the button on every resume; it turns blue again only after a text change triggers
		// afterTextChanged.
		register_btn.setBackgroundResource(R.drawable.buttongrey);
		register_btn.setClickable(false);
	}

	private void init() {
		phone_et = (EditText) findViewById(R.id.register_getcode_phone_et);
		code_et = (EditText) findViewById(R.id.register_getcode_code_et);
		password_et = (EditText) findViewById(R.id.register_getcode_password_et);
		passwordtwo_et = (EditText) findViewById(R.id.register_getcode_passwordtoo_et);
		back_rl = (RelativeLayout) findViewById(R.id.back_rl_resister_getcode);
		register_btn = (Button) findViewById(R.id.bt_register_getcode_register);
		getcode_btn = (Button) findViewById(R.id.bt_register_getcode);
		name_et = (EditText) findViewById(R.id.register_getcode_name_et);
		back_rl.setOnClickListener(listener);
		register_btn.setOnClickListener(listener);
		getcode_btn.setOnClickListener(listener);
		// 60 seconds in one-second ticks, the same lock period as the login screen.
		timer = new TimeCount(60000, 1000);
		code_et.addTextChangedListener(this);
		name_et.addTextChangedListener(this);
		phone_et.addTextChangedListener(this);
		password_et.addTextChangedListener(this);
		passwordtwo_et.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// All five fields must be non-empty; password equality is checked only on tap.
		if (!TextUtils.isEmpty(phone_et.getText()) && !TextUtils.isEmpty(password_et.getText())
				&& !TextUtils.isEmpty(name_et.getText()) && !TextUtils.isEmpty(code_et.getText())
				&& !TextUtils.isEmpty(passwordtwo_et.getText())) {
			register_btn.setBackgroundResource(R.drawable.buttonblue);
			register_btn.setClickable(true);
		} else {
			register_btn.setBackgroundResource(R.drawable.buttongrey);
			register_btn.setClickable(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read for every click, including back, so the thread started below sees the current
			// input.
			phone = phone_et.getText().toString();
			code = code_et.getText().toString();
			passWord = password_et.getText().toString();
			passWordtwo = passwordtwo_et.getText().toString();
			name = name_et.getText().toString();
			switch (v.getId()) {
			case R.id.back_rl_resister_getcode:
				finish();
				break;
			case R.id.bt_register_getcode:
				if (!TextUtils.isEmpty(phone)) {
					if (CheckMobileAndEmail.isMobileNO(phone)) {
						showdialog(ForCodeRegisterActivy.this, "我们将发送验证码至您的手机" + phone);
					} else {
						DialogHb.showdialog(ForCodeRegisterActivy.this, "请输入正确的手机号");
					}
				} else {
					DialogHb.showdialog(ForCodeRegisterActivy.this, "请输入您的手机号");
				}
				break;
			case R.id.bt_register_getcode_register:
				// Disabled before the password check. On a mismatch the handler is never reached,
				// so the button stays grey until a text edit re-runs afterTextChanged.
				register_btn.setBackgroundResource(R.drawable.buttongrey);
				register_btn.setClickable(false);
				// Exact, case-sensitive equality; length and content are not checked here.
				if (passWord.equals(passWordtwo)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Sends the phone as username along with the password, the name as
							// zsxm, the device id, "Android" and the code.
							String result = MineUtil.postHttp(MineUrl.newHeads,
									code_register(phone, passWord, name, code));
							String s = rtnData(result);
							Message message = new Message();
							message.obj = s;
							handler.sendMessage(message);
						}
					}).start();
				} else {
					DialogHb.showdialog(ForCodeRegisterActivy.this, "两次输入的密码不一致");
				}
				break;

			default:
				break;
			}
		}

	};

	public void showdialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same order as on the login screen: the countdown and lock happen before
						// the request, and the reply is ignored.
						timer.start();
						getcode_btn.setClickable(false);
						getcode_btn.setBackgroundResource(R.drawable.buttongrey);
						new Thread(new Runnable() {
							@Override
							public void run() {
								MineUtil.postHttp(MineUrl.newHeads,
										getCode(phone_et.getText().toString()));
							}
						}).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	// 获取验证码数据
	public String getCode(String phone) {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "getSmsCode");
			JSONObject js = new JSONObject();
			js.put("username", phone);
			json.put("p", js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 注册数据
	public String code_register(String phone, String password, String nicename, String code) {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "userRegist");
			JSONObject js = new JSONObject();
			js.put("username", phone);
			js.put("password", password);
			js.put("zsxm", nicename);
			js.put("client", MyApplication.DEVICE_ID);
			js.put("type", "Android");
			js.put("code", code);
			json.put("p", js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 数据返回与处理
	private String rtnData(String result) {
		// Both branches return the same "msg", so resultType does not change the result. optString
		// gives "" when a key is missing, so only a null or unparseable reply leaves 请求失败.
		String rtndata = "请求失败";
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optString("resultType").equals("SUCCESS")) {
					rtndata = jsonObject.optString("msg");
				} else {
					rtndata = jsonObject.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rtndata;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode_btn.setText("获取验证码");
			getcode_btn.setEnabled(true);
			getcode_btn.setClickable(true);
			getcode_btn.setBackgroundResource(R.drawable.buttonblue);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// For example, 30500 ms remaining shows "30秒", since the division truncates.
			getcode_btn.setText((millisUntilFinished / 1000) + "秒");
		}
	}
}
