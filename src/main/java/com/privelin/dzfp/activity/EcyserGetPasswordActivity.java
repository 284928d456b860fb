/*
 * Lets a user change their password. On confirm, all three fields must be non-empty and the two
 * new-password entries must match; otherwise a toast is shown and nothing is sent. The old and new
 * passwords, plus MyApplication.id and MyApplication.username, go to MineUtil.postHaveCookieData
 * on a background thread. rtnData then reduces the reply to its "msg" text, and the handler toasts
 * that text on the UI thread.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EcyserGetPasswordActivity extends Activity{
	Button quren;
	EditText passwordago, passwordnew, passwordchongfu;
	ImageView back;
	String  password, newPassword, newPasswordchongfu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		init();
	}
	private void init(){
		quren = (Button)findViewById(R.id.bt_login_reset_qyid);
		passwordago = (EditText)findViewById(R.id.et_newpassword_reset_ago_qyid);
		back = (ImageView)findViewById(R.id.iv_Passwordback_reset_qyid);
		passwordnew = (EditText)findViewById(R.id.et_newpassword_reset_qyid);
		passwordchongfu = (EditText)findViewById(R.id.et_chongfu_reset_qyid);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		quren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newPasswordchongfu = passwordchongfu.getText().toString();
				password = passwordago.getText().toString();
				newPassword = passwordnew.getText().toString();
				// The check is against "" only, so input made of spaces counts as filled in.
				if (newPassword.equals("") || password.equals("") || newPasswordchongfu.equals("")) {
					Toast.makeText(EcyserGetPasswordActivity.this, "请完善您的信息", Toast.LENGTH_SHORT).show();
				}else{
					// The repeated entry must equal the new password exactly. The old password is
					// never compared with the new one.
					if (newPasswordchongfu.equals(newPassword)) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The outer thread only starts this inner thread, which makes the
								// request away from the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The reply may be null; rtnData turns that case into
										// 请求失败, so the handler always receives a string.
										String result = MineUtil.postHaveCookieData(MineUrl.updatepasswd, setrestParms(password, newPassword));
										String s = rtnData(result);
										Message message = new Message();
										message.obj = s;
										// The message goes to handler, which belongs to the main
										// thread, so the toast is shown from the UI thread.
										handler.sendMessage(message);
									}
								}).start();
							}
						}).start();
					}else{
						Toast.makeText(EcyserGetPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
	}
	/**
	 * Returns the reply's "msg" text, or "" if it has none. Returns 请求失败 if the reply is null or
	 * is not a JSON object.
	 */
	private String rtnData(String result){
		String type = "请求失败";
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				type = json.optString("msg");
			} catch (Exception e) {
			}
		}
		return type;
	}
	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there. msg.obj is always the non-null string from rtnData.
	 */
	Handler handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		Toast.makeText(EcyserGetPasswordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
    	};
    } ;
	/**
	 * Builds the form fields in the order id, npassword, username, password. The old password goes
	 * under "password" and the new one under "npassword". id and username are read from
	 * MyApplication's static fields at call time.
	 */
	public static List<NameValuePair> setrestParms(String passago,String passnew) {
		List<NameValuePair> params = new ArrayList<NameValuePair>() ;
		params.add(new BasicNameValuePair("id", MyApplication.id));
		params.add(new BasicNameValuePair("npassword",passnew));
		params.add(new BasicNameValuePair("username",MyApplication.username));
		params.add(new BasicNameValuePair("password", passago));
		return params;
	}
}
