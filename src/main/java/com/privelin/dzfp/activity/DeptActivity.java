/*
 * Shows one company's departments and its users who have no department, and links to the screens
 * that add, edit and rename them. A background thread posts two JSON requests to MineUrl.newHead
 * and parses each reply into beans. Each list reaches the UI thread through its own Handler, and
 * that handler builds a fresh adapter. The company id and the permission type come from the
 * launching intent and are passed on to every screen opened here. The lists are fetched again on
 * resume only when MyApplication.chose is set.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.adapter.DeptAdapter;
import com.privelin.dzfp.adapter.EcuserInfoAdapter;
import com.privelin.dzfp.bean.DeptBean;
import com.privelin.dzfp.bean.EcuserBean;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptActivity extends Activity {


    LinearLayout add_lin;
    Button adddept, adduser, ecucontent;
    ListView listView, userlistView;
    DeptAdapter deptAdapter;
    EcuserInfoAdapter ecuAdapter;
    /**
     * ids is the company id from the "id" extra. It is sent as entid and comid and forwarded as
     * "id". A type of "1" unlocks the add controls here and on the user detail screen.
     */
    String ids, type;
    List<DeptBean> deptBeanList;
    List<EcuserBean> ecuserBeanList;
    Intent intent;
    TextView gsmc, gsmc2;
    RelativeLayout back_rl;
    String name;
    /**
     * Holds the phone numbers of users without a department, in the same order as ecuserBeanList.
     * It stays null until a SUCCESS user response is parsed, and it is handed to
     * ContactListActivity as "phone_list".
     */
    String[] phones = null;

    /**
     * Holds the most recently created instance of this screen; init assigns it.
     */
    public static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deptlayout);
        init();


    }

    private void init() {
        activity = this;
        gsmc = (TextView) findViewById(R.id.tx_gscm_dept);
        back_rl = (RelativeLayout) findViewById(R.id.rl_back_dept);

        listView = (ListView) findViewById(R.id.dept_list);
        add_lin = (LinearLayout) findViewById(R.id.addlin_dept);
        adddept = (Button) findViewById(R.id.adddept_btn_dept);
        adduser = (Button) findViewById(R.id.adduser_btn_dept);
        userlistView = (ListView) findViewById(R.id.dept_user_list);
        ecucontent = (Button) findViewById(R.id.btn_ecucontent_dep);
        gsmc2 = (TextView) findViewById(R.id.tx_gscm_dept2);

        intent = getIntent();
        type = intent.getStringExtra("type");
        ids = intent.getStringExtra("id");

        name = intent.getStringExtra("name");
        gsmc.setText(name);
        gsmc2.setText(name);

        // The network calls block, so both requests run in sequence on one worker thread, users
        // first and then departments. Because handler2 is posted first, the user list is normally
        // set before the department list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MineUtil.postHttp(MineUrl.newHead, finduserList());
                Message message2 = new Message();
                message2.obj = rtnuserInfoBean(result);
                handler2.sendMessage(message2);
                Message message = new Message();
                message.obj = rtnDeptBean(MineUtil.postHttp(MineUrl.newHead, findDeptList()));
                handler.sendMessage(message);
            }
        }).start();

        // Only type "1" reveals the add-department and add-user row. Any other value, including a
        // missing extra, hides it.
        if ("1".equals(type)) {
            add_lin.setVisibility(View.VISIBLE);
        } else {
            add_lin.setVisibility(View.GONE);
        }



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The position indexes ecuserBeanList, the same list handler2 gave to the adapter. The
        // bean's id, taken from the response field "user", is sent as "userinfo".
        userlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeptActivity.this, EcuserContetnActivity.class);
                intent.putExtra("id", ids);
                intent.putExtra("phone", ecuserBeanList.get(position).getPhone());
                intent.putExtra("name", ecuserBeanList.get(position).getName());
                intent.putExtra("userinfo", ecuserBeanList.get(position).getId());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The contact picker gets the phones already listed. If no successful load has happened
        // yet, the array passed is null.
        adduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeptActivity.this, ContactListActivity.class);
                intent.putExtra("id", ids);
                Bundle b = new Bundle();
                b.putStringArray("phone_list", phones);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        adddept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeptActivity.this, AddDeptActivity.class);
                intent.putExtra("id", ids);
                startActivity(intent);
            }
        });


        ecucontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeptActivity.this, EcuContetnActivity.class);
                intent.putExtra("id", ids);
                intent.putExtra("type", type);
                // Request code 75 is sent, but onActivityResult reacts to result code 76, not to
                // this request code.
                startActivityForResult(intent, 75);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lists reload only when the flag is set, which EcuserContetnActivity does after a
        // reply of "成功". onResume also follows onCreate, so if the flag is already set at first
        // start, two loads run and the later handler calls decide what is shown.
        if (MyApplication.chose){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = MineUtil.postHttp(MineUrl.newHead, finduserList());
                    Message message2 = new Message();
                    message2.obj = rtnuserInfoBean(result);
                    handler2.sendMessage(message2);
                    Message message = new Message();
                    message.obj = rtnDeptBean(MineUtil.postHttp(MineUrl.newHead, findDeptList()));
                    handler.sendMessage(message);
                }
            }).start();

        }
    }


    /**
     * Builds a body of the form
     * {"invoke":"findDeptList","p":{"entid":ids,"type":"Android","athID":...}}. If a JSONException
     * occurs, the partly filled object is still serialized and returned.
     */
    public String findDeptList() {
        JSONObject json = new JSONObject();
        try {
            json.put("invoke", "findDeptList");
            JSONObject js = new JSONObject();
            js.put("entid", ids);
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
     * Builds the same shape of request for "noDeptPer", with the company id under comid instead of
     * entid.
     */
    public String finduserList() {
        JSONObject json = new JSONObject();
        try {
            json.put("invoke", "noDeptPer");
            JSONObject js = new JSONObject();
            js.put("comid", ids);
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

    //   部门
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a List<DeptBean>, the type rtnDeptBean returns.
            deptBeanList = (List<DeptBean>) msg.obj;
            // A new adapter is built on every message, so each reload fully replaces the
            // departments on screen.
            deptAdapter = new DeptAdapter(deptBeanList, DeptActivity.this, ids, type);
            listView.setAdapter(deptAdapter);
        }
    };

    //    未分部门的人员
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reassigning ecuserBeanList here keeps the item-click lookups, which index this list,
            // in step with the rows shown.
            ecuserBeanList = (List<EcuserBean>) msg.obj;
            ecuAdapter = new EcuserInfoAdapter(ecuserBeanList, DeptActivity.this);
            userlistView.setAdapter(ecuAdapter);
        }
    };


    /**
     * Runs on the worker thread and assigns deptBeanList as well as returning it. A null result
     * gives an empty list. So does a missing resultType, because getString throws and the
     * JSONException is caught. A resultType other than SUCCESS also gives an empty list.
     */
    private List<DeptBean> rtnDeptBean(String result) {
        deptBeanList = new ArrayList<>();
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getString("resultType");
                if (jsonObject.getString("resultType").equals("SUCCESS")) {
                    JSONArray array = new JSONObject(result).optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        // Entries whose name reads as the text "null" are skipped. For example,
                        // names "Sales", "null" and "HR" yield two beans.
                        if (obj.optString("name") == null || "null".equals(obj.optString("name"))) {

                        } else {
                            DeptBean deptBean = new DeptBean();
                            deptBean.setDeptid(obj.optString("id"));
                            deptBean.setDeptname(obj.optString("name"));
                            deptBeanList.add(deptBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return deptBeanList;
    }


    /**
     * The user's display name comes from "bz" and the bean id from "user". EcuserContetnActivity
     * later sends that id back as the user key.
     */
    private List<EcuserBean> rtnuserInfoBean(String result) {
        List<EcuserBean> list = new ArrayList<>();
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getString("resultType");
                if (jsonObject.getString("resultType").equals("SUCCESS")) {
                    JSONArray array = new JSONObject(result).optJSONArray("data");
                    // phones is reallocated only on SUCCESS, sized to the data array, and indexed
                    // like the list. Three entries fill phones[0] to phones[2] in row order.
                    phones = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        EcuserBean ecuserBean = new EcuserBean();
                        JSONObject obj = array.optJSONObject(i);
                        ecuserBean.setPhone(obj.optString("phone"));
                        ecuserBean.setName(obj.optString("bz"));
                        ecuserBean.setId(obj.optString("user"));
                        phones[i] = ecuserBean.getPhone();
                        list.add(ecuserBean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("test", 76 + "");
        // Only result code 76 carries a new company name in the "name" extra, and it updates both
        // headings. Other codes, such as a back press, leave the headings unchanged.
        if (resultCode == 76) {
            Log.e("test", 76 + "");
            gsmc2.setText(data.getStringExtra("name"));
            gsmc.setText(data.getStringExtra("name"));
        }
    }
}
