/*
 * Issues an invoice for an order handed over by the launching screen. init decodes the intent's
 * content extra and passes it to Assignment. Assignment splits it into order fields and shows the
 * order number, amount and main item. In a background thread it also loads seller data, which must
 * arrive before the issue button is enabled. On click, petToJsons builds the request from the
 * order, seller and MyApplication fields, a thread posts it, and getfpkjData turns the reply into
 * the text the handler shows or, on success, passes on with fpdm and fphm to SuccessActivity.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.help.DialogHb;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenInoviceActivity extends Activity {
    EditText phone, taitou, youxiang;

    TextView ddh, fpje, kpxm;
    Button kp;
    Intent intent;
    RelativeLayout back;
    String content;
    String str;
    /**
     * Holds content minus its leading prefix; str is its Base64-decoded UTF-8 text, the comma list
     * that Assignment parses.
     */
    String rtncontent;
    /**
     * Written by the issuing thread in getfpkjData and read by the handler once that thread's
     * message arrives.
     */
    String fphm, fpdm;
    //接收从上一个页面带过来的数据

    String
            order,//订单号
            fhr,//发货人
            skr,//收款人
            hjse,//合计税额
            fpqqlsh,//发票请求流水
            kpr,//开票人
            qdbz,//清单标志
            kplx,//开票类型
            hjje,//合计金额
            kpzdbs,//开票终端流水
            jshj,//价税合计（*****）
            zyspmc,//主要商品名称（*****）
            ent_uid, random_str, req_enc_str,
            xmxx,//项目信息
    //************项目信息内数据
    sl,//税率
            fphxz,//发票行性质
            je,//金额
            dw,//单位
            spmc,//商品名称
            dj,//单价
            hsbz,//含税标志
            ggxh,//规格型号
            se,//税额
            spsl,//商品数量
            spsm;//商品说明

    //************企业数据
    String randomstr, qydh, nsrsbh, qymc, qydz, djzt, qyyhzh;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Success is
     * chosen only when the text equals "开票成功" exactly, and that text comes from the server's msg
     * field. Any other text, including the default failure text, is shown in a dialog. The button
     * is re-enabled after every message so the user can retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ("开票成功".equals(msg.obj)) {
                Intent intent = new Intent(OpenInoviceActivity.this, SuccessActivity.class);
                intent.putExtra("fpdm", fpdm);
                intent.putExtra("fphm", fphm);
                startActivity(intent);
                finish();
            } else {
                DialogHb.showdialog(OpenInoviceActivity.this, (String) msg.obj);
            }
            kp.setBackgroundResource(R.drawable.buttonblue);
            kp.setEnabled(true);
        }
    };
    /**
     * Snapshots of the three inputs taken in onClick, so petToJsons can read them later from the
     * background thread.
     */
    String Phone, Taitou, Youxiang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaipiao);
        init();
    }

    public void init() {
        phone = (EditText) findViewById(R.id.et_phone_kaipiao);
        taitou = (EditText) findViewById(R.id.et_taitou_kaipiao);
        youxiang = (EditText) findViewById(R.id.et_youxiang_kaipiao);
        ddh = (TextView) findViewById(R.id.et_dingdanhao_kaipiao);
        fpje = (TextView) findViewById(R.id.et_money_kaipiao);
        kpxm = (TextView) findViewById(R.id.et_xiangmu_kaipiao);
        kp = (Button) findViewById(R.id.bt_kaipiao_kaipiao);
        back = (RelativeLayout) findViewById(R.id.rl_back_kaipiao);
        intent = getIntent();
        content = intent.getStringExtra("content");
        // Drops the first 61 characters; the rest must be Base64. A content shorter than 61
        // characters makes substring throw.
        rtncontent = content.substring(61);
        byte[] bytes = Base64.decode(rtncontent, Base64.DEFAULT);
        try {
            str = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Issuing waits for the seller's data, which Assignment's request loads.
        kp.setEnabled(false);
        kp.setBackgroundResource(R.drawable.buttongrey);
        Assignment(str);

        // Greys and disables the button first so a second tap can't send a duplicate request while
        // one is in flight.
        kp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kp.setBackgroundResource(R.drawable.buttongrey);
                kp.setEnabled(false);
                Phone = phone.getText().toString();
                Taitou = taitou.getText().toString();
                Youxiang = youxiang.getText().toString();
                // All three fields are required; if any is empty, nothing is sent and the button
                // is restored at once.
                if (Phone.equals("") || Taitou.equals("") || Youxiang.equals("")) {
                    Toast.makeText(OpenInoviceActivity.this, "请输入完整信息", Toast.LENGTH_LONG).show();
                    kp.setBackgroundResource(R.drawable.buttonblue);
                    kp.setEnabled(true);
                } else {
                    // The network call runs off the main thread, and only its result text goes
                    // back through the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String http = MineUtil.postHttp("https://www.einvoice.example/test/wxfp/page/fpkj.do", petToJsons());
                            String type = getfpkjData(http);
                            Message msg = new Message();
                            msg.obj = type;

                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void Assignment(String str) {
        // Needs at least 16 comma-separated fields (indexes 0 to 15), or an
        // ArrayIndexOutOfBoundsException is thrown. A comma inside a value shifts every later
        // field.
        String[] s = str.split(",");
        fhr = s[0];  //发货人
        skr = s[1];   //收款人
        hjse = s[2];//合计税额
        fpqqlsh = s[3];//发票请求流水
        kpr = s[4];//开票人
        qdbz = s[5];//清单标志
        kplx = s[6];//开票类型
        hjje = s[7];//合计金额
        kpzdbs = s[8];//开票终端流水
        jshj = s[9];//价税合计
        zyspmc = s[10];  //主要商品名称
        order = s[11];//订单号
        ent_uid = s[12];
        random_str = s[13];
        req_enc_str = s[14];
        // Started before xmxx is parsed, so the seller fields fill in asynchronously while the
        // rest of this method runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String getentInfo = MineUrl.getEntInfo + "?ent_uid=" + ent_uid + "&random_str=" + random_str + "&req_enc_str=" + req_enc_str;
                String http = MineUtil.getHttp(getentInfo);
                getentInfo(http);
                // getentInfo fills qymc with optString only on a SUCCESS reply, and optString
                // gives "" rather than null for a missing key. A non-null qymc therefore means the
                // seller lookup succeeded; otherwise the button stays grey and disabled.
                if (qymc != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kp.setBackgroundResource(R.drawable.buttonblue);
                            kp.setEnabled(true);
                        }
                    });
                }
            }
        }).start();
        xmxx = s[15];
        Log.e("xmxx", xmxx);
        // The line item is backtick-separated and must yield at least 10 parts.
        String[] x = xmxx.split("`");
        Log.e("x", x.toString());

        sl = x[0];
        fphxz = x[1];
        je = x[2];
        dw = x[3];
        spmc = x[4];
        dj = x[5];
        hsbz = x[6];
        ggxh = x[7];
        se = x[8];
        spsl = x[9];
        // The eleventh part is optional. Because String.split drops trailing empty strings,
        // "a`b`c`d`e`f`g`h`i`j`" also yields 10 parts, so an empty trailing value ends up as ""
        // here.
        if (x.length == 10) {
            spsm = "";
        } else {
            spsm = x[10];
        }
        fpje.setText(jshj);
        ddh.setText(order);
        kpxm.setText(zyspmc);

    }

    /**
     * Reads the order fields, the seller fields loaded by getentInfo, the typed inputs and
     * MyApplication values at call time, so it must run after both Assignment and the click have
     * set them. It returns "" if a JSONException occurs.
     */
    public String petToJsons() {
        String jsonresult = "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("kpzdbs", kpzdbs);
            jsonObj.put("type", "Android");
            jsonObj.put("ent_uid", ent_uid);
            jsonObj.put("random_str", random_str);
            jsonObj.put("req_enc_str", req_enc_str);
            jsonObj.put("athID", MyApplication.athID);
            jsonObj.put("ghdwsbh", MyApplication.nsrsbh);
            // Two MyApplication values are joined with no separator; the seller's address and
            // phone below are joined the same way.
            jsonObj.put("ghdwyhzh", MyApplication.qyyh + MyApplication.qyyhzh);
            jsonObj.put("yhid", MyApplication.gryhid);
            jsonObj.put("kptype", "1");
            jsonObj.put("fpqqlsh", fpqqlsh);
            jsonObj.put("kplx", kplx);
            jsonObj.put("tspz", "00");
            jsonObj.put("xhdwsbh", nsrsbh);
            jsonObj.put("xhdwmc", qymc);
            jsonObj.put("xhdwdzdh", qydz + qydh);
            jsonObj.put("xhdwyhzh", qyyhzh);
            jsonObj.put("ghdwmc", Taitou);
            jsonObj.put("ghdwdzdh", Phone);
            jsonObj.put("ghdwyx", Youxiang);
            jsonObj.put("qdbz", qdbz);
            // Embeds the JSONArray itself, so xmxx is sent as a nested array and not as a quoted
            // string.
            jsonObj.put("xmxx", petToJson());
            jsonObj.put("hjje", hjje);
            jsonObj.put("hjse", hjse);
            jsonObj.put("jshj", jshj);
            jsonObj.put("bz", "");
            jsonObj.put("skr", skr);
            jsonObj.put("fhr", fhr);
            jsonObj.put("kpr", kpr);
            jsonObj.put("tzdbh", "");
            jsonObj.put("yfpdm", "");
            jsonObj.put("yfphm", "");
            jsonresult = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("生成的json串为:", jsonresult);
        return jsonresult;
    }

    /**
     * Builds an array holding exactly one line item from the fields that Assignment parsed from
     * xmxx.
     */
    public Object petToJson() {
        JSONArray jsonarray = new JSONArray();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("fphxz", fphxz);
            jsonObj.put("spmc", spmc);
            jsonObj.put("spsm", spsm);
            jsonObj.put("ggxh", ggxh);
            jsonObj.put("dw", dw);
            jsonObj.put("spsl", spsl);
            jsonObj.put("dj", dj);
            jsonObj.put("je", je);
            jsonObj.put("sl", sl);
            jsonObj.put("se", se);
            jsonObj.put("hsbz", hsbz);
            jsonarray.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("生成的json串为:", jsonarray.toString());
        return jsonarray;
    }

    /**
     * Runs on the seller-lookup thread. It changes the seller fields only when resultType is
     * SUCCESS, and data must be a string holding JSON. A null reply or any parse error leaves
     * every field untouched.
     */
    private void getentInfo(String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String resultType = jsonObject.getString("resultType");
                if (resultType.equals("SUCCESS")) {
                    JSONObject info = new JSONObject(jsonObject.getString("data"));
                    randomstr = info.optString("randomstr");
                    qydh = info.optString("qydh");
                    nsrsbh = info.optString("nsrsbh");
                    qymc = info.optString("qymc");
                    qydz = info.optString("qydz");
                    djzt = info.optString("djzt");
                    qyyhzh = info.optString("qyyhzh");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the server's msg whenever it can be read, even when resultType isn't SUCCESS. A null
     * reply keeps the default failure text, and a missing key or bad JSON resets it in the catch.
     * fphm and fpdm are set only on SUCCESS.
     */
    private String getfpkjData(String result) {
        String type = "开票失败";
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                type = jsonObject.getString("msg");
                String resultType = jsonObject.getString("resultType");
                if (resultType.equals("SUCCESS")) {
                    JSONObject info = new JSONObject(jsonObject.getString("data"));
                    fphm = info.optString("fphm");
                    fpdm = info.optString("fpdm");
                }
            } catch (Exception e) {
                type = "开票失败";
                e.printStackTrace();
            }
        }
        return type;
    }

}
