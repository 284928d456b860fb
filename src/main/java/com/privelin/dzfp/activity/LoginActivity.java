/*
 * Drives the sign-in screen for two account kinds: a personal mode (type 1) and an enterprise mode
 * (type 2, or 0 when the check box is ticked). A login tap checks the fields, then posts the
 * credentials from a background thread. The JSON reply goes to rtnData or rtnqyData depending on
 * the mode; these copy the returned profile fields into preferences and MyApplication and record
 * resultType. The reply message then reaches the handler on the main thread, which shows it and
 * either marks the user as logged in and closes the screen or turns the button back on.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;
import com.privelin.dzfp.help.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	RelativeLayout backs;
	Button login,qyLogin_bt,grLogin_bt;
	TextView back,register,getpassword,qymanger;
	EditText user,password;
	CheckBox checkBox;
	String userName,passWord;
	
	/**
	 * Set from the reply by the parsers on the worker thread before the handler message is sent,
	 * then read by the handler to choose between finishing and re-enabling login.
	 */
	String resultType = null;
	/**
	 * Login mode: 1 personal, 2 enterprise, 0 enterprise with the check box ticked. Static, so the
	 * last chosen mode carries into later instances of this screen in the same process.
	 */
	static int type = 1;
	/**
	 * Read once in onCreate and sent as clientid with every login request built by setParm.
	 */
	static String DEVICE_ID;
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.personallogin);
		// The layout must be set before init, because init looks up every view with findViewById.
		init();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				//这里是获取手机IMEI号作用类似于设备ID
			 DEVICE_ID = tm.getDeviceId();
	}

	public void init()
	{
		register = (TextView)findViewById(R.id.register_login);
		getpassword = (TextView)findViewById(R.id.forget_login);
		back  = (TextView)findViewById(R.id.back_login);
		user = (EditText)findViewById(R.id.user_login);
		password = (EditText)findViewById(R.id.password_login);
		backs = (RelativeLayout)findViewById(R.id.rela_login);
		login = (Button)findViewById(R.id.bt_perlogin_login);
		grLogin_bt = (Button)findViewById(R.id.geren_login);
		qyLogin_bt = (Button)findViewById(R.id.qiye_login);
		qymanger = (TextView)findViewById(R.id.qyglydl_tx);
		checkBox = (CheckBox)findViewById(R.id.check_login);
		// Alpha 70 out of 255 leaves the background panel mostly transparent.
		backs.getBackground().setAlpha(70);
		listener();
	}
	
	private void listener()
	{
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				startActivity(new Intent(LoginActivity.this,PersonRegister_Activity.class));
				// Finishing here means that leaving registration for login goes through the
				// registration screen's login link, which starts a fresh login screen.
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				finish();
			}
		});
		getpassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				// Not finished, so backing out of password reset returns to this screen.
				startActivity(new Intent(LoginActivity.this,RestPassWordActivity.class));
			}
		});
	
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Personal mode stays 1; either enterprise value is refreshed from the check box
				// on each tap, so ticking it switches between 2 and 0 without pressing the
				// enterprise tab again.
				if (type != 1)
				{
					type = checkBox.isChecked() ? 0 : 2;
				}
				
				
				// Disabled before validation so a double tap cannot start two requests; each
				// failed validation branch below turns it back on.
				login.setEnabled(false);
				login.setBackgroundResource(R.drawable.buttongrey);

				userName = user.getText().toString();
				passWord = password.getText().toString();
				// The entered name is stored before validation, so an empty name is also saved, as
				// a blank string.
				PreferenceUtils.setPrefString(LoginActivity.this,"username",userName);
				MyApplication.username = userName;
				if (userName.equals(""))
				{
					Toast.makeText(LoginActivity.this,"请输入用户名",Toast.LENGTH_SHORT).show();
					login.setEnabled(true);
					login.setBackgroundResource(R.drawable.buttonblue);
				}
				else  if (passWord.equals(""))
				{
					Toast.makeText(LoginActivity.this,"请输入密码", Toast.LENGTH_SHORT).show();
					login.setEnabled(true);
					login.setBackgroundResource(R.drawable.buttonblue);
				}
				else
				{
					new  Thread(new Runnable()
					{

						@Override
						public void run() {
							// Runs off the main thread because it is a network call; setParm also
							// writes the current type into preferences and MyApplication.
							String result = MineUtil.postHaveCookieData(MineUrl.perLogin,setParm(userName,passWord));
							// The mode at tap time selects the parser, and message.what tags the
							// reply: 1 for personal, 0 for either enterprise mode.
							if (type == 1)
							{
								String rtndata = rtnData(result);
								// rtnData falls back to 请求失败, so a message is posted unless the
								// server's msg itself is empty.
								if (rtndata != null && !rtndata.equals(""))
								{
									Message message = new Message();
									message.obj = rtndata;
									message.what = 1;
									handler.sendMessage(message);
								}
							}
							else if (type == 0 || type == 2)
							{
								String rtndata = rtnqyData(result);
								if (rtndata != null && !rtndata.equals(""))
								{
									Message message = new Message();
									message.obj = rtndata;
									message.what = 0;
									handler.sendMessage(message);
								}
							}
						}
					}).start();
				}
			}
		});


		grLogin_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				type = 1;
				register.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
				qymanger.setVisibility(View.GONE);
				grLogin_bt.setBackgroundResource(R.drawable.loginclic);
				grLogin_bt.setTextColor(getResources().getColor(R.color.white));
				qyLogin_bt.setBackgroundResource(R.drawable.logins);
				qyLogin_bt.setTextColor(getResources().getColor(R.color.white));

			}
		});


		qyLogin_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				type = 2;
				register.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
				qymanger.setVisibility(View.VISIBLE);
				grLogin_bt.setBackgroundResource(R.drawable.loginsleft);
				grLogin_bt.setTextColor(getResources().getColor(R.color.white));
				qyLogin_bt.setBackgroundResource(R.drawable.loginclikright);
				qyLogin_bt.setTextColor(getResources().getColor(R.color.white));

			}
		});
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(LoginActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
			switch (msg.what)
			{
				// Only personal replies set the global type here; enterprise replies keep the
				// value written by setParm and rtnqyData.
				case 1:
					MyApplication.type = "1";
					break;
			}

			// Compares against the resultType left by the parser just before this message was
			// sent.
			if("SUCCESS".equals(resultType))
			{
				PreferenceUtils.setPrefString(LoginActivity.this,"isLogin","true");
				MyApplication.haveLogin = true;
				finish();
			}
			else
			{
				login.setEnabled(true);
				login.setBackgroundResource(R.drawable.buttonblue);
			}
		}
	};
	/**
	 * Builds the form fields for the login post; athID is sent empty and yhlx carries the mode,
	 * e.g. enterprise with the box ticked sends yhlx 0.
	 */
	public List<NameValuePair> setParm(String phone,String password)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", phone));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("athID", ""));
		params.add(new BasicNameValuePair("yhlx", type+ ""));
		params.add(new BasicNameValuePair("type", "Android"));
		params.add(new BasicNameValuePair("clientid", DEVICE_ID));
		PreferenceUtils.setPrefString(this,"type",type+"");
		MyApplication.type = "" + type;
		return params;
	}

	/**
	 * Parses a personal-login reply and returns the server's msg for display. The default covers a
	 * null result. An exception part way through keeps whatever was already set, e.g. a reply
	 * without data still yields its msg and resultType.
	 */
	public String rtnData(String result)
	{
		String data = "请求失败";
		JSONObject jsonObject;
		try {
			if (result != null)
			{
				jsonObject = new JSONObject(result);
				data = jsonObject.getString("msg");
				resultType = jsonObject.getString("resultType");
				JSONObject info = new JSONObject(jsonObject.getString("data"));
					PreferenceUtils.setPrefString(this,"athID",info.optString("athID"));
				MyApplication.athID = info.optString("athID");
				// For a JSON null value optString yields the text null; that case is stored as an
				// empty string instead.
				if (info.optString("grdh") != null && !"null".equals(info.optString("grdh")))
				{
					PreferenceUtils.setPrefString(this,"grdh",info.optString("grdh"));
					MyApplication.grdh = info.optString("grdh");
				}
				else
				{
					PreferenceUtils.setPrefString(this,"grdh","");
					MyApplication.grdh = "";
				}
				if (info.optString("grusername") != null && !"null".equals(info.optString("grusername")))
				{
					PreferenceUtils.setPrefString(this,"grusername",info.optString("grusername"));
					MyApplication.grusername = info.optString("grusername");
				}
				else
				{
					PreferenceUtils.setPrefString(this,"grusername","");
					MyApplication.grusername = "";
				}
				if (info.optString("grmail") != null && !"null".equals(info.optString("grmail")))
				{
					PreferenceUtils.setPrefString(this,"grmail",info.optString("grmail"));
					MyApplication.grmail = info.optString("grmail");
				}
				else
				{
					PreferenceUtils.setPrefString(this,"grmail","");
					MyApplication.grmail = "";
				}
				PreferenceUtils.setPrefString(this,"gryhid",info.optString("gryhid"));
				MyApplication.gryhid = info.optString("gryhid");
				PreferenceUtils.setPrefString(this,"type",type+"");
				MyApplication.type = "" + type;

			}
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Parses an enterprise reply the same way, storing the enterprise profile fields. type is
	 * written to preferences several times, and the last write keeps the current mode, 0 or 2.
	 */
	public String rtnqyData(String result)
	{
		String data = "请求失败";
		JSONObject jsonObject;
		if (result != null) {
			try {

				jsonObject = new JSONObject(result);
				data = jsonObject.getString("msg");
				resultType = jsonObject.getString("resultType");
				JSONObject info = new JSONObject(jsonObject.getString("data"));
				PreferenceUtils.setPrefString(this,"athID",info.optString("athID"));
				MyApplication.athID = info.optString("athID");
				PreferenceUtils.setPrefString(this,"qydh",info.optString("qydh"));
				MyApplication.qydh = info.optString("qydh");
				PreferenceUtils.setPrefString(this,"qyusername",info.optString("qyusername"));
				MyApplication.qyusername = info.optString("qyusername");
				PreferenceUtils.setPrefString(this,"qymc",info.optString("qymc"));
				MyApplication.qymc = info.optString("qymc");
				PreferenceUtils.setPrefString(this,"qymail",info.optString("qymail"));
				MyApplication.qymail = info.optString("qymail");
				PreferenceUtils.setPrefString(this,"qyyhid",info.optString("qyyhid"));
				MyApplication.qyyhid = info.optString("qyyhid");
				PreferenceUtils.setPrefString(this,"type","0");
				PreferenceUtils.setPrefString(this,"qyyhzh",info.optString("qyyhzh"));
				MyApplication.qyyhzh = info.optString("qyyhzh");
				PreferenceUtils.setPrefString(this,"type","0");
				PreferenceUtils.setPrefString(this,"nsrsbh",info.optString("nsrsbh"));
				MyApplication.nsrsbh = info.optString("nsrsbh");
				PreferenceUtils.setPrefString(this,"type",type+"");
				MyApplication.type = "" + type;
				MyApplication.id = info.optString("id");
				PreferenceUtils.setPrefString(this,"id",info.optString("id"));

			} catch (Exception e) {

			}
		}
		return data;
	}

}
