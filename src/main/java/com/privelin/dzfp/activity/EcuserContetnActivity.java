/*
 * Shows one company user's name and phone, and for type "1" lets the name be edited or the user
 * deleted. Each action posts a JSON request to MineUrl.newHead on a background thread. rtnData
 * reduces the reply to its "msg" text, which goes to one shared Handler. That handler resets the
 * controls, shows the message, and on "成功" sets MyApplication.chose so the department screen
 * reloads. The user id comes from the "userinfo" extra and the company id from "id".
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.DialogHb;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EcuserContetnActivity extends Activity {

    EditText name;
    TextView phone;
    String phone_s;
    Button delete, confirm, updataname;
    RelativeLayout back_rl;
    Intent intent;
    String type, id, userid; //userid是userinfo，id是公司


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecusercontent);
        init();
    }

    private void init() {
        name = (EditText) findViewById(R.id.name_content);
        phone = (TextView) findViewById(R.id.num_content);

        delete = (Button) findViewById(R.id.delete_content);

        back_rl = (RelativeLayout) findViewById(R.id.back_rl_content);
        confirm = (Button) findViewById(R.id.resetpasswd_content);
        updataname = (Button) findViewById(R.id.name_updata_content);

        intent = getIntent();
        // The field starts read-only. The rename button enables it, and the handler disables it
        // again after any reply.
        name.setEnabled(false);
        name.setText(intent.getStringExtra("name"));
        phone.setText(intent.getStringExtra("phone"));
        phone_s = intent.getStringExtra("phone");

        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        userid = intent.getStringExtra("userinfo");
        // Only type "1" shows delete and rename. A missing type, as when this screen is opened
        // from EcuserInfoActivity, hides both.
        if ("1".equals(type)) {
            delete.setVisibility(View.VISIBLE);
            updataname.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
            updataname.setVisibility(View.GONE);
        }

        // Enters edit mode. It reveals confirm, which submits the edit, then focuses the
        // field and opens the soft keyboard.
        updataname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataname.setText("修改中");
                confirm.setVisibility(View.VISIBLE);
                name.setEnabled(true);
                name.setFocusable(true);
                name.setFocusableInTouchMode(true);
                name.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(name, 0);
            }
        });

        // Sends the field's current text as the new bz on a worker thread. The reply message goes
        // to handler, which ends edit mode.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = MineUtil.postHttp(MineUrl.newHead, updataname(name.getText().toString()));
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
                showdialog(EcuserContetnActivity.this, "是否删除该员工？");
            }
        });


        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    //    删除人
    public String delUser() {
        // Builds the "delComUser" body, with userid under "user" and the company id under "com".
        JSONObject json = new JSONObject();
        try {
            json.put("invoke", "delComUser");
            JSONObject js = new JSONObject();
            js.put("user", userid);
            js.put("com", id);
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
     * Builds the "updateBz" body, which carries the new text as bz, userid as user and the company
     * id as comid.
     */
    public String updataname(String bz) {
        JSONObject json = new JSONObject();
        try {
            json.put("invoke", "updateBz");
            JSONObject js = new JSONObject();
            js.put("user", userid);
            js.put("bz", bz);
            js.put("comid", id);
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
     * Returns the reply's "msg" text, which handler shows and compares with "成功". A null or
     * unparseable reply gives null, and a reply without msg gives the empty string from optString.
     */
    private String rtnData(String result) {
        String type = null;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                type = jsonObject.optString("msg");
            } catch (Exception e) {

            }
        }
        return type;
    }


    public void showdialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Delete stays disabled and grey until handler restores it, so
                                // only one delete request is sent per confirmation.
                                delete.setEnabled(false);
                                delete.setBackgroundResource(R.drawable.buttongrey);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = MineUtil.postHttp(MineUrl.newHead, delUser());
                                        String s = rtnData(result);
                                        Message message = new Message();
                                        message.obj = s;
                                        handler.sendMessage(message);
                                    }
                                }).start();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for both rename and delete replies and returns every control to its idle state,
            // whichever request finished.
            delete.setEnabled(true);
            name.setEnabled(false);
            updataname.setText("修改");
            delete.setBackgroundResource(R.drawable.buttonred);
            confirm.setEnabled(true);
            confirm.setBackgroundResource(R.drawable.buttonblue);

            DialogHb.showdialog(EcuserContetnActivity.this, (String) msg.obj);
            // A reply of "成功" sets MyApplication.chose, which makes DeptActivity refetch its lists
            // on resume.
            if ("成功".equals(msg.obj))
                MyApplication.chose = true;

        }
    };
}
