/*
 * Lets a user reset a password with a mobile number, an SMS code and a new password typed twice.
 * One TextWatcher on all four fields makes the confirm button clickable only while none of them is
 * empty. Requesting a code validates the number, asks for confirmation, then starts a 60-second
 * countdown and posts getSmsCode in the background. Confirming posts resetPwd when the two
 * passwords match, and the handler shows the server's msg. Both requests go to MineUrl.newHeads as
 * JSON with an invoke name and a p object of parameters.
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

public class RestPassWordActivity extends Activity implements TextWatcher{
    Button qure_bt,getcode_bt;
    EditText phone_et,code_et,password_et,password2_et;
    RelativeLayout back_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restpassword);
        init();
        listener();
    }

    private void init() {
        qure_bt= (Button) findViewById(R.id.bt_restpassword_register);
        getcode_bt= (Button) findViewById(R.id.bt_restpassword_getcode);
        phone_et= (EditText) findViewById(R.id.restpassword_phone_et);
        code_et= (EditText) findViewById(R.id.restpassword_code_et);
        password_et= (EditText) findViewById(R.id.restpassword_password_et);
        password2_et= (EditText) findViewById(R.id.restpassword_passwordtoo_et);
        back_rl= (RelativeLayout) findViewById(R.id.back_rl_restpassword);

        // Counts 60 seconds in 1-second ticks; it must exist before the code dialog's confirm
        // button calls timer.start().
        timer = new TimeCount(60000, 1000);

        // All four fields share this activity as their watcher, so any edit re-checks the whole
        // form in afterTextChanged.
        code_et.addTextChangedListener(this);
        phone_et.addTextChangedListener(this);
        password_et.addTextChangedListener(this);
        password2_et.addTextChangedListener(this);
    }

    private void listener() {
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        getcode_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone=phone_et.getText().toString();
                // The order of checks decides the message: an empty number gets one prompt, and a
                // number that fails isMobileNO gets another.
                if (!TextUtils.isEmpty(phone)) {
                    if (CheckMobileAndEmail.isMobileNO(phone)) {
                        showdialog(RestPassWordActivity.this,
                                "我们将发送验证码至您的手机" + phone);
                    } else {
                        DialogHb.showdialog(RestPassWordActivity.this, "请输入正确的手机号");
                    }
                }else {
                    DialogHb.showdialog(RestPassWordActivity.this, "请输入您的手机号");
                }
            }
        });

        qure_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone=phone_et.getText().toString();
                final String code=code_et.getText().toString();
                final String password=password_et.getText().toString();
                final String password2=password2_et.getText().toString();
                // Only equality is checked here. The code and phone are not re-validated before
                // sending.
                if(password.equals(password2)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String http = MineUtil.postHttp(MineUrl.newHeads, restpassword(phone, password, code));
                            Message message=new Message();
                            message.obj=rtnData(http);
                            handler.sendMessage(message);
                        }
                    }).start();
                }else {
                    DialogHb.showdialog(RestPassWordActivity.this,"两次输入的密码不一致");
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after listener(), so the button starts unclickable. The setText below fires
        // afterTextChanged, which re-enables it only if all four fields are already filled.
        qure_bt.setBackgroundResource(R.drawable.buttongrey);
        qure_bt.setClickable(false);
        if (!TextUtils.isEmpty(MyApplication.grusername)) {
            phone_et.setText(MyApplication.grusername);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Gates on emptiness only; for example, a one-digit phone with all other fields filled
        // still enables the button.
        if (!TextUtils.isEmpty(phone_et.getText()) && !TextUtils
                .isEmpty(code_et.getText()) && !TextUtils.isEmpty(password_et.getText()) && !TextUtils.isEmpty(password2_et.getText())) {
            qure_bt.setBackgroundResource(R.drawable.buttonblue);
            qure_bt.setClickable(true);
        } else {
            qure_bt.setBackgroundResource(R.drawable.buttongrey);
            qure_bt.setClickable(false);
        }
    }

    //倒计时
    private TimeCount timer;
    /**
     * Shows whatever rtnData produced, on the main thread where the handler was created.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogHb.showdialog(RestPassWordActivity.this, (String) msg.obj);
        }
    };
    /**
     * Drives the code button's label during the wait and restores its text, clickability and blue
     * background in onFinish.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getcode_bt.setText("获取验证码");
            getcode_bt.setEnabled(true);
            getcode_bt.setClickable(true);
            getcode_bt.setBackgroundResource(R.drawable.buttonblue);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division gives whole seconds; for example, 42,500 ms left shows "42秒".
            getcode_bt.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * The countdown and the SMS request start only from the positive button; cancelling leaves the
     * code button untouched.
     */
    public void showdialog(Context context, String name) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(name).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The timer starts and the button is disabled before the request is sent, so
                // repeat taps are blocked at once. The reply to the code request is ignored.
                timer.start();
                getcode_bt.setClickable(false);
                getcode_bt.setBackgroundResource(R.drawable.buttongrey);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the phone field when the thread runs, not the value checked before
                        // the dialog.
                        MineUtil.postHttp(MineUrl.newHeads, getCode(phone_et.getText().toString()));
                    }
                }).start();

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
    /**
     * Produces, for example, {"invoke":"getSmsCode","p":{"username":"<phone>"}}.
     */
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

    /**
     * Besides the user's inputs, it tags the request with the platform type and
     * MyApplication.DEVICE_ID under clientid.
     */
    public String restpassword(String phone,String password,String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("invoke", "resetPwd");
            JSONObject js = new JSONObject();
            js.put("username", phone);
            js.put("password", password);
            js.put("code", code);
            js.put("type", "Android");
            js.put("clientid", MyApplication.DEVICE_ID);
            json.put("p", js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns the server's msg whatever resultType is. It returns null when there is no reply or
     * the JSON lacks msg or can't be parsed.
     */
    private String rtnData(String result) {
        String rtndata=null;
        if(result!=null){
            try {
                JSONObject jsonObject=new JSONObject(result);
                rtndata=jsonObject.getString("msg");
                String resultType=jsonObject.getString("resultType");
                if(resultType.equals("SUCCESS")){

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rtndata;
    }
}
