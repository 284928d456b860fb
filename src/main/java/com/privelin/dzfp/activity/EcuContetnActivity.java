/*
 * Loads one company's details from the server and, for an admin, sends edits back. init reads the
 * id and type extras, enables the six fields and the save button only when type is "1", then
 * starts a thread that posts getComById. The handler receives a ComContentBean under what 1 and
 * fills the fields. Saving greys out the button, posts the updateCom body on a new thread and
 * returns the server's msg under what 2. The handler then re-enables the button and either
 * finishes with result 76 or shows the message in a dialog.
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
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.bean.ComContentBean;
import com.privelin.dzfp.help.DialogHb;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one company (intent "id"). When intent "type" is "1", the admin can edit and save
 * them; a saved name goes back to DeptActivity with result code 76.
 */
public class EcuContetnActivity extends Activity {
	RelativeLayout back_rl;
	EditText gsmc, nsrsbh, gsdz, dh, khh, yhzh;
	Button save;
	String id, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecucontent);
		init();
	}

	private void init() {
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_ecucontent);
		gsmc = (EditText) findViewById(R.id.et_gsmc_ecucontent);
		nsrsbh = (EditText) findViewById(R.id.et_nsrsbh_ecucontent);
		gsdz = (EditText) findViewById(R.id.et_gsdz_ecucontent);
		dh = (EditText) findViewById(R.id.et_dh_ecucontent);
		khh = (EditText) findViewById(R.id.et_khh_ecucontent);
		yhzh = (EditText) findViewById(R.id.et_yhzh_ecucontent);
		save = (Button) findViewById(R.id.bt_save_ecucontent);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		// Any type other than "1", a missing extra included, leaves the fields read-only and hides
		// save.
		boolean admin = "1".equals(type);
		for (EditText field : new EditText[] { gsmc, nsrsbh, gsdz, dh, khh, yhzh }) {
			field.setEnabled(admin);
		}
		save.setVisibility(admin ? View.VISIBLE : View.GONE);

		// The answer reaches the fields only through the handler, which runs on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MineUtil.postHttp(MineUrl.newHead, getComById());
				Message message = new Message();
				message.what = 1;
				message.obj = rtnComContentBean(result);
				handler.sendMessage(message);
			}
		}).start();

		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until the answer arrives, so this button has only one
				// save in flight at a time.
				save.setEnabled(false);
				save.setBackgroundResource(R.drawable.buttongrey);
				// The body is built here on the main thread because it reads the EditTexts; the
				// worker thread only sends it.
				final String body = updateCom();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = MineUtil.postHttp(MineUrl.newHead, body);
						Message message = new Message();
						message.what = 2;
						message.obj = rtnData(result);
						handler.sendMessage(message);
					}
				}).start();
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ComContentBean comContentBean = (ComContentBean) msg.obj;
				// A failed load also arrives here, as the empty bean from rtnComContentBean.
				gsmc.setText(comContentBean.getGsmc());
				nsrsbh.setText(comContentBean.getNsrsbh());
				gsdz.setText(comContentBean.getGsdz());
				dh.setText(comContentBean.getDh());
				khh.setText(comContentBean.getKhh());
				yhzh.setText(comContentBean.getYhzh());
				break;
			case 2:
				save.setEnabled(true);
				save.setBackgroundResource(R.drawable.buttonblue);
				// Only the exact text "成功" counts as success.
				if ("成功".equals(msg.obj)) {
					Toast.makeText(EcuContetnActivity.this, "成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("name", gsmc.getText().toString());
					// The name extra is read from the field when the answer arrives, not when save
					// was pressed.
					setResult(76, intent);
					finish();
				} else {
					// Shows the server's msg text; after a failed request this is null.
					DialogHb.showdialog(EcuContetnActivity.this, (String) msg.obj);
				}
				break;
			}
		}
	};

	public String getComById() {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "getComById");
			JSONObject js = new JSONObject();
			// The company id goes out under the key custinfo.
			js.put("custinfo", id);
			js.put("type", "Android");
			js.put("athID", MyApplication.athID);
			json.put("p", js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String updateCom() {
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "updateCom");
			JSONObject js = new JSONObject();
			js.put("id", id);
			// The keys sent differ from the screen's field names: gsmc goes as name and gsdz as
			// dz, the same keys rtnComContentBean reads back.
			js.put("name", gsmc.getText().toString());
			js.put("nsrsbh", nsrsbh.getText().toString());
			js.put("dz", gsdz.getText().toString());
			js.put("dh", dh.getText().toString());
			js.put("khh", khh.getText().toString());
			js.put("yhzh", yhzh.getText().toString());
			js.put("type", "Android");
			js.put("athID", MyApplication.athID);
			json.put("p", js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * An empty bean for a null or non-SUCCESS answer.
	 */
	private ComContentBean rtnComContentBean(String result) {
		ComContentBean bean = new ComContentBean();
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if ("SUCCESS".equals(jsonObject.optString("resultType"))) {
					// getString coerces the data value to text, so data may arrive as a nested
					// object or as a string holding one; either form is parsed again. A missing
					// data key throws, and the bean is returned empty.
					JSONObject data = new JSONObject(jsonObject.getString("data"));
					bean.setGsmc(data.optString("name"));
					bean.setNsrsbh(data.optString("nsrsbh"));
					bean.setGsdz(data.optString("dz"));
					bean.setDh(data.optString("dh"));
					bean.setKhh(data.optString("khh"));
					bean.setYhzh(data.optString("yhzh"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	private String rtnData(String result) {
		String type = null;
		if (result != null) {
			try {
				// optString gives "" when msg is absent; null is returned only for a null body or
				// one that is not JSON.
				type = new JSONObject(result).optString("msg");
			} catch (Exception e) {
			}
		}
		return type;
	}
}
