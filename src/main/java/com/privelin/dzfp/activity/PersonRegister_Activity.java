/*
 * Runs the registration screen. A tap checks that the user name and password are filled and that
 * the name passes the email or mobile check in CheckMobileAndEmail, then posts both from a
 * background thread. rtnData turns the JSON reply into its msg text. The handler shows that text
 * on the main thread, re-enables the button, and on the exact text 注册成功 opens the login screen and
 * closes this one.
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
import android.widget.TextView;
import android.widget.Toast;

import com.privelin.dzfp.R;
import com.privelin.dzfp.help.CheckMobileAndEmail;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PersonRegister_Activity extends Activity {
    EditText username,password,code;
    Button register;
    String userName,passWord,Code;
    TextView back,forgetpassword,login;
    RelativeLayout back_re;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perregoster);
        init();

    }

    private void init()
    {
        back_re = (RelativeLayout)findViewById(R.id.rela_register);
        back_re.getBackground().setAlpha(70);
        username = (EditText)findViewById(R.id.user_register);
        password = (EditText)findViewById(R.id.password_register);
        code = (EditText)findViewById(R.id.code_register);
        register = (Button)findViewById(R.id.bt_perregister_register);
        back = (TextView)findViewById(R.id.back_register);
        forgetpassword = (TextView)findViewById(R.id.forget_register);
        login = (TextView)findViewById(R.id.login_register);
        listener();
    }

    private void listener()
    {
         back.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 finish();
             }
         });

        // The login screen finishes itself when it opens this one, so a new one is started here
        // rather than just finishing.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PersonRegister_Activity.this,LoginActivity.class));
                finish();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName = username.getText().toString();
                passWord = password.getText().toString();
                Code = code.getText().toString();
                // Checks run in order and stop at the first failure, so only one toast appears;
                // e.g. an empty name with an empty password reports only the name.
                if (userName.equals(""))
                {
                    Toast.makeText(PersonRegister_Activity.this,"请输入用户名",Toast.LENGTH_LONG).show();
                }
                else if (passWord.equals(""))
                {
                    Toast.makeText(PersonRegister_Activity.this,"请输入密码",Toast.LENGTH_LONG).show();
                }
                else if(!CheckMobileAndEmail.checkEmail(userName) && !CheckMobileAndEmail.isMobileNO(userName))
                {
                    Toast.makeText(PersonRegister_Activity.this,"请输入正确的手机号或邮箱",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Disabled only once validation passes; the handler turns it back on after the
                    // reply.
                    register.setEnabled(false);
                    register.setBackgroundResource(R.drawable.buttongrey);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The request carries just the name and password fields.
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("username", userName));
                            params.add(new BasicNameValuePair("password", passWord));
                            String result = MineUtil.postHaveCookieData(MineUrl.perRegister, params);
                            String rtndata = rtnData(result);
                            // what keeps its default; the handler does not read it.
                            Message message = new Message();
                            // Since rtnData falls back to 请求失败, a message is posted unless the
                            // server's msg is empty.
                            if (rtndata != null && !rtndata.equals(""))
                            {
                                message.obj = rtndata;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(PersonRegister_Activity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
            register.setBackgroundResource(R.drawable.buttonblue);
            register.setEnabled(true);
            // Success is detected by the exact msg text, not a status field, so any other wording
            // keeps the user on this screen.
            if (msg.obj.toString().equals("注册成功"))
            {
                startActivity(new Intent(PersonRegister_Activity.this,LoginActivity.class));
                finish();
            }
        }
    };

    /**
     * Returns the reply's msg, or 请求失败 when the result is null, is not valid JSON, or has no msg.
     */
    public String rtnData(String result)
    {
        String data = "请求失败";
        JSONObject jsonObject;
        if (result != null)
        {
            try {
                jsonObject = new JSONObject(result);
                data = jsonObject.getString("msg");
            } catch (Exception e) {
            }
        }
        return data;
    }
}
