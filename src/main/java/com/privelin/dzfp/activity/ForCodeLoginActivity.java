/*
 * Logs in with a phone number and an SMS code. Tapping the get-code button checks the number with
 * CheckMobileAndEmail.isMobileNO and asks for confirmation. On confirm it starts a 60-second
 * countdown that locks the button and posts a getSmsCode request. The login button can be tapped
 * only while both fields hold text. A tap posts a loginBySms request on a background thread.
 * rtnData copies the returned account fields into MyApplication and preferences, and the handler,
 * on the UI thread, either closes the login screens or shows the server's message.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.privelin.dzfp.help.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForCodeLoginActivity extends Activity implements TextWatcher {
	RelativeLayout back_rl;
	EditText phone_et, code_et;
	Button login_btn, getcode_btn;
	private TimeCount timer;
	/**
	 * Always turns the login button back on, because the click that started the request turned it
	 * off.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			login_btn.setBackgroundResource(R.drawable.buttonblue);
			login_btn.setClickable(true);
			String result = (String) msg.obj;
			// Success is judged by the "msg" text being exactly 成功, while rtnData stores user data
			// only when resultType is SUCCESS.
			if (result.equals("成功")) {
				PreferenceUtils.setPrefString(ForCodeLoginActivity.this, "isLogin", "true");
				MyApplication.haveLogin = true;
				// The main screen is started only when loginforindex is 1; otherwise only the
				// login screens close.
				if (MyMainActivity.loginforindex == 1) {
					startActivity(new Intent(ForCodeLoginActivity.this,MyMainActivity.class));
				}
				// LoginActivity.activity is a static reference; if it is null, this call throws
				// NullPointerException before finish() runs.
				LoginActivity.activity.finish();
				finish();
			} else {
				DialogHb.showdialog(ForCodeLoginActivity.this, result);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_code_login);
		init();
	}

	private void init() {
		back_rl = (RelativeLayout) findViewById(R.id.back_rl_login_getcode_login);
		phone_et = (EditText) findViewById(R.id.forcode_phone_et_login);
		code_et = (EditText) findViewById(R.id.forcode_code_et_login);
		login_btn = (Button) findViewById(R.id.bt_login_forcode);
		getcode_btn = (Button) findViewById(R.id.bt_login_getcode);
		code_et.addTextChangedListener(this);
		phone_et.addTextChangedListener(this);
		back_rl.setOnClickListener(listener);
		getcode_btn.setOnClickListener(listener);
		login_btn.setOnClickListener(listener);
		// 60000 ms in 1000 ms steps gives one tick per second, then onFinish restores the button.
		timer = new TimeCount(60000,1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The button is greyed first. The setText below fires afterTextChanged, which turns it
		// blue again if the code field also holds text.
		login_btn.setBackgroundResource(R.drawable.buttongrey);
		login_btn.setClickable(false);
		// grusername is filled from the USERNAME of an earlier successful login, so the phone
		// field comes prefilled.
		if (!TextUtils.isEmpty(MyApplication.grusername)) {
			phone_et.setText(MyApplication.grusername);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Declared final so the background thread uses the values captured at click time.
			final String phone = phone_et.getText().toString();
			final String code = code_et.getText().toString();
			switch (v.getId()) {
			case R.id.back_rl_login_getcode_login:
				finish();
				break;
			case R.id.bt_login_getcode:
				// Empty number, then invalid number, each get their own message. Only a valid
				// number opens the confirmation dialog, and the code is sent only after confirming
				// there.
				if (!TextUtils.isEmpty(phone)) {
					if (CheckMobileAndEmail.isMobileNO(phone)) {
						showdialog(ForCodeLoginActivity.this, "我们将发送验证码至您的手机" + phone);
					} else {
						DialogHb.showdialog(ForCodeLoginActivity.this, "请输入正确的手机号");
					}
				} else {
					DialogHb.showdialog(ForCodeLoginActivity.this, "请输入您的手机号");
				}
				break;
			case R.id.bt_login_forcode:
				// Disabled so further taps do nothing until the handler gets the reply.
				login_btn.setBackgroundResource(R.drawable.buttongrey);
				login_btn.setClickable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Both requests go to MineUrl.newHeads and differ only in their JSON body,
						// whose "invoke" value is getSmsCode or loginBySms.
						String result = MineUtil.postHttp(MineUrl.newHeads, code_login(phone,code));
						String s = rtnData(result);
						Message message = new Message();
						message.obj = s;
						handler.sendMessage(message);
					}
				}).start();
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void afterTextChanged(Editable s) {
		// The watcher is attached to both fields, so an edit to either one re-evaluates whether
		// login is allowed.
		if (!TextUtils.isEmpty(phone_et.getText()) && !TextUtils.isEmpty(code_et.getText())) {
			login_btn.setBackgroundResource(R.drawable.buttonblue);
			login_btn.setClickable(true);
		}else{
			login_btn.setBackgroundResource(R.drawable.buttongrey);
			login_btn.setClickable(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * On 确定, the countdown starts and the button is locked before the request is sent. The
	 * request's reply is discarded, so the button stays locked until the countdown ends whatever
	 * the server answers. 取消 does nothing.
	 */
	public void showdialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						timer.start();
						getcode_btn.setClickable(false);
						getcode_btn.setBackgroundResource(R.drawable.buttongrey);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Reads phone_et again at this moment, not the number that was
								// validated when the dialog opened.
								MineUtil.postHttp(MineUrl.newHeads, getCode(phone_et.getText().toString()));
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
	
	//登录数据
	public String code_login(String phone,String code) {
		// Produces
		// {"invoke":"loginBySms","p":{"username":…,"type":"Android","client":DEVICE_ID,"code":…}}.
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "loginBySms");
			JSONObject js = new JSONObject();
			js.put("username",phone);
			js.put("type", "Android");
			js.put("client", MyApplication.DEVICE_ID);
			js.put("code",code);
			json.put("p",js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	// 数据返回与处理
	private String rtnData(String result) {
		// Stays 请求失败 when the reply is null or not JSON. getString also throws when "msg" or
		// "resultType" is missing, and the catch then resets the result to 请求失败.
		String rtndata = "请求失败";
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// "msg" is read before resultType is checked, so a rejected login still returns
				// the server's text for the dialog.
				rtndata = jsonObject.getString("msg");
				if (jsonObject.getString("resultType").equals("SUCCESS")) {
					// "data" holds JSON as a string and is parsed a second time. optString yields
					// "" for any missing key.
					JSONObject info = new JSONObject(jsonObject.getString("data"));
					MyApplication.athID = info.optString("athID");
					MyApplication.username = info.optString("ZSXM");
					MyApplication.userId = info.optString("ID");
					MyApplication.grusername = info.optString("USERNAME");
					// The same four values are written to preferences under matching names, and
					// the display name comes from ZSXM.
					PreferenceUtils.setPrefString(this, "athID", info.optString("athID"));
					PreferenceUtils.setPrefString(this, "username", info.optString("ZSXM"));
					PreferenceUtils.setPrefString(this, "userId", info.optString("ID"));
					PreferenceUtils.setPrefString(this, "grusername", info.optString("USERNAME"));
				}
			} catch (JSONException e) {
				rtndata = "请求失败";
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
			// For example, 59999 ms remaining becomes 59999 / 1000 = 59, shown as "59秒", because
			// long division truncates.
			getcode_btn.setText((millisUntilFinished / 1000) + "秒");
		}
	}
}
