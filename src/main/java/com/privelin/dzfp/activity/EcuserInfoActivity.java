/*
 * Lists the users of the company held in MyApplication.qyyhid and opens a detail or add screen for
 * them. A background thread sends a GET to MineUrl.findQYUser with qyyhid as a query parameter.
 * rtnData parses the reply into beans, and the handler shows them on the UI thread through a new
 * adapter. The fetch runs in init and again in every onResume, so users added elsewhere appear on
 * return.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.adapter.EcuserInfoAdapter;
import com.privelin.dzfp.bean.EcuserBean;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcuserInfoActivity extends Activity {

    RelativeLayout back_rl;
    ListView listView;
    EcuserInfoAdapter adapter;
    List<EcuserBean> ecuserBeans;
    TextView gsmc;
    Button add;
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back_ecuser:
                    finish();
                    break;
                case R.id.adduser_btn_ecuser:
                    // The add screen receives the company user id MyApplication.qyyhid as its "id"
                    // extra.
                    startActivity(new Intent(EcuserInfoActivity.this, AddEcUserActivity.class).putExtra("id", MyApplication.qyyhid));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecuserlist);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first start sends two requests, and the later
        // reply sets the list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MineUtil.getHttp(MineUrl.findQYUser+"?qyyhid="+MyApplication.qyyhid);
                Message message = new Message();
                message.obj = rtnData(result);
                handler.sendMessage(message);
            }
        }).start();
    }

    private void init() {
        back_rl = (RelativeLayout) findViewById(R.id.rl_back_ecuser);
        listView = (ListView) findViewById(R.id.ecuser_lsit);
        add = (Button) findViewById(R.id.adduser_btn_ecuser);
        gsmc = (TextView) findViewById(R.id.tx_gscm_ecuser);
        gsmc.setText(MyApplication.qymc);

        back_rl.setOnClickListener(listener);
        add.setOnClickListener(listener);
        Log.e("type", MyApplication.type);
        // The add button is shown only when MyApplication.type is "0".
        if (MyApplication.type.equals("0")) {
            add.setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.GONE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MineUtil.getHttp(MineUrl.findQYUser+"?qyyhid="+MyApplication.qyyhid);
                Message message = new Message();
                message.obj = rtnData(result);
                handler.sendMessage(message);

            }
        }).start();

        // Only name, id and phone are passed. Without a "type" extra, the detail screen hides
        // delete and rename, and it reads this id as its company id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EcuserInfoActivity.this, EcuserContetnActivity.class);
                intent.putExtra("name", ecuserBeans.get(position).getName());
                intent.putExtra("id", ecuserBeans.get(position).getId());
                intent.putExtra("phone", ecuserBeans.get(position).getPhone());
                startActivity(intent);
            }
        });
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replacing ecuserBeans keeps item clicks, which index it, aligned with the rows of
            // the new adapter.
            ecuserBeans = (List<EcuserBean>) msg.obj;
            adapter = new EcuserInfoAdapter(ecuserBeans, EcuserInfoActivity.this);
            listView.setAdapter(adapter);
        }
    };

    /**
     * Maps each data entry's id to the bean id, zsxm to the name, and username to the phone. Any
     * exception ends parsing but keeps the entries already added. A null reply or a resultType
     * other than SUCCESS gives an empty list.
     */
    private List<EcuserBean> rtnData(String result) {
        List<EcuserBean> list = new ArrayList<>();
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("resultType").equals("SUCCESS")) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        EcuserBean bean = new EcuserBean();
                        JSONObject obj = array.optJSONObject(i);
                        bean.setId(obj.optString("id"));
                        bean.setName(obj.optString("zsxm"));
                        bean.setPhone(obj.optString("username"));
                        list.add(bean);
                    }
                }
            } catch (Exception e) {

            }
        }
        return list;
    }


}
