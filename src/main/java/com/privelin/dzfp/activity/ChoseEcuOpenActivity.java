/*
 * Runs two requests in sequence. On start a worker thread posts findPersonalCom, turns the reply
 * into a list of EcuInfoBean and sends it to the main-thread handler as message 1, which binds it
 * to the list. Tapping a row posts getComById with that row's com value and copies the returned
 * company details into MyApplication's static fields and preferences. It then sends message 2 to
 * open CaptureActivity and close this screen. The ecuInfoBeans field is written by both the worker
 * thread and the handler, and row taps index into it.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.adapter.ChoseEcuAdapter;
import com.privelin.dzfp.bean.EcuInfoBean;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;
import com.privelin.dzfp.help.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scanner.CaptureActivity;

/**
 * 获取个人所属公司列表，选择公司后打开扫码界面
 *
 */
public class ChoseEcuOpenActivity extends Activity {
	RelativeLayout back_rl;
	List<EcuInfoBean> ecuInfoBeans;
	ChoseEcuAdapter choseEcuAdapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choseeculayout);
		init();
		getdata();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_choseecu);
		listView = (ListView) findViewById(R.id.choseecu_item);
		listener();
	}

	/**
	 * 请求数据的函数
	 */
	private void getdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MineUtil.postHttp(MineUrl.newHead,
						findComList());
				// rtnEcuInfoBean also assigns the field itself, so the list is already set here
				// before the handler receives it.
				ecuInfoBeans=rtnEcuInfoBean(result);
				Message message=new Message();
				message.what=1;
				message.obj =ecuInfoBeans;
				handler.sendMessage(message);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case 1:
				ecuInfoBeans =(List) msg.obj;
				choseEcuAdapter = new ChoseEcuAdapter(ecuInfoBeans,
						ChoseEcuOpenActivity.this);
				listView.setAdapter(choseEcuAdapter);
				break;
			case 2:
				// Reached after rtnDatas whatever its outcome. The scanner opens even if the
				// company lookup did not succeed, and the earlier company fields stay as they
				// were.
				startActivity(new Intent(ChoseEcuOpenActivity.this,CaptureActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 事件点击监听函数
	 */
	private void listener() {
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// position indexes the list bound by message 1. That bean's custinfo holds
						// the com value from the list reply.
						String result = MineUtil.postHttp(MineUrl.newHead,getComById(ecuInfoBeans.get(position).getCustinfo()));
						rtnDatas(result);
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
						
					}
				}).start();
			}
		});
	}

	// 获取公司列表的接口
	public String findComList() {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "findPersonalCom");
			JSONObject js = new JSONObject();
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
	 * 解析公司列表
	 */
	private List<EcuInfoBean> rtnEcuInfoBean(String result) {
		// Returns an empty list for a null reply, a resultType other than SUCCESS or a parse
		// error. An exception partway through the loop keeps the beans already added. For example,
		// data [{"name":"A","com":"c1","admin":"u9"}] gives one bean with EcuName A, Custinfo c1
		// and Qyyhid u9, and c1 is later sent as custinfo.
		ecuInfoBeans = new ArrayList<>();
		JSONArray array = null;
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject.getString("resultType");
				if (jsonObject.getString("resultType").equals("SUCCESS")) {
					JSONObject json = new JSONObject(result);
					array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						EcuInfoBean ecuInfoBean = new EcuInfoBean();
						JSONObject obj = array.optJSONObject(i);
						ecuInfoBean.setQyyhid(obj.optString("admin"));
						ecuInfoBean.setEcuName(obj.optString("name"));
						ecuInfoBean.setUserid(obj.optString("userid"));
						ecuInfoBean.setCustinfo(obj.optString("com"));
						ecuInfoBeans.add(ecuInfoBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ecuInfoBeans;
	}
	
	//选择公司后的接口
	public String getComById(String custinfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "getComById");
			JSONObject js = new JSONObject();
			js.put("custinfo", custinfo);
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
	//得到公司返回信息
	private String rtnDatas(String result) {
		String rtndata = null;
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// msg is read before resultType, so a reply without msg throws here and nothing is
				// stored.
				rtndata = jsonObject.getString("msg");
				if (jsonObject.getString("resultType").equals("SUCCESS")) {
					// data is read with getString and parsed again, which accepts both a nested
					// object and a JSON-encoded string. Missing keys become empty strings through
					// optString.
					JSONObject info = new JSONObject(
							jsonObject.getString("data"));
					MyApplication.qyyh = info.optString("khh");
					MyApplication.qydh = info.optString("dh");
					MyApplication.nsrsbh = info.optString("nsrsbh");
					MyApplication.qymc = info.optString("name");
					MyApplication.qydz = info.optString("dz");
					MyApplication.qyyhzh = info.optString("yhzh");
					
					PreferenceUtils.setPrefString(this,
							"qyyh", info.optString("khh"));
					PreferenceUtils.setPrefString(this,
							"qydh", info.optString("dh"));
					PreferenceUtils.setPrefString(this,
							"nsrsbh", info.optString("nsrsbh"));
					PreferenceUtils.setPrefString(this,
							"qymc", info.optString("name"));
					PreferenceUtils.setPrefString(this,
							"qydz", info.optString("dz"));
					// qyxxrzdj_id is written only to preferences, not to MyApplication. It reaches
					// the static field only when onCreate reloads it on a later start with the
					// login flag set to "true".
					PreferenceUtils.setPrefString(this,
							"qyxxrzdj_id", info.optString("qyxxrzdj_id"));
					
					PreferenceUtils.setPrefString(this,
							"qyyhzh", info.optString("yhzh"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rtndata;
	}
}
