/*
 * Lists every phone contact that has a number and lets the user add one to a company through the
 * server. onCreate reads the intent extras, fills the contacts list through readContacts and wraps
 * that same list in an adapter, so row positions index straight into it. A tap on a contact not
 * yet added starts a thread that posts the addPer request and passes the server's msg text, with
 * the tapped position, to the handler on the main thread. The handler shows the text and, on "成功",
 * records the number in added and redraws the rows.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelin.dzfp.MyApplication;
import com.privelin.dzfp.R;
import com.privelin.dzfp.bean.EcuserBean;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's contacts by name and number. Numbers in the "phone_list" extra are already in the
 * company (extra "id"); tapping another contact adds that person to it.
 */
public class ContactListActivity extends Activity {
	RelativeLayout back_rl;
	ListView listView;
	String id;
	List<EcuserBean> contacts = new ArrayList<>();
	/**
	 * Numbers whose rows show "已添加". The list starts from the phone_list extra and grows with each
	 * successful add. Matching is exact string equality against the digits-only numbers from
	 * readContacts, so a listed number matches only a contact whose digits-only form is identical.
	 */
	List<String> added = new ArrayList<>();
	ArrayAdapter<EcuserBean> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist);
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_contact);
		listView = (ListView) findViewById(R.id.contact_list);
		id = getIntent().getStringExtra("id");
		String[] phones = getIntent().getStringArrayExtra("phone_list");
		// A missing extra leaves added empty, so every row starts as "添加".
		if (phones != null) {
			added.addAll(Arrays.asList(phones));
		}
		readContacts();
		adapter = new ArrayAdapter<EcuserBean>(this, R.layout.contactitem, contacts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated for every position and the state text is worked out
				// again each time, which is how notifyDataSetChanged shows a new add.
				View view = getLayoutInflater().inflate(R.layout.contactitem, null);
				EcuserBean contact = contacts.get(position);
				((TextView) view.findViewById(R.id.contact_name_tx)).setText(contact.getName());
				((TextView) view.findViewById(R.id.contact_phone_tx)).setText(contact.getPhone());
				((TextView) view.findViewById(R.id.contact_state_tx))
						.setText(added.contains(contact.getPhone()) ? "已添加" : "添加");
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long l) {
				final EcuserBean contact = contacts.get(position);
				// A tap on a number already in added sends nothing.
				if (added.contains(contact.getPhone())) {
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = MineUtil.postHttp(MineUrl.newHead, addPer(contact.getPhone(), contact.getName()));
						Message message = new Message();
						// rtnData gives null when the request failed or the body was not JSON; the
						// handler then shows "null" and changes nothing.
						message.obj = rtnData(result);
						// The tapped position travels in arg1 so the handler can find the contact
						// again after the thread returns.
						message.arg1 = position;
						handler.sendMessage(message);
					}
				}).start();
			}
		});
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void readContacts() {
		// Queries every phone row, sorted by display name; a contact with several numbers yields
		// one entry per number.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			EcuserBean contact = new EcuserBean();
			contact.setName(cursor.getString(0));
			// Keeps only the digits, so "+86 138-0000-0000" becomes "8613800000000".
			contact.setPhone(cursor.getString(1).replaceAll("[^0-9]", ""));
			contacts.add(contact);
		}
		cursor.close();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(ContactListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			// Only the exact server text "成功" counts as success; any other message is just shown.
			if ("成功".equals(msg.obj)) {
				MyApplication.chose = true;
				// arg1 picks the contact again, which relies on the list being unchanged since the
				// tap.
				added.add(contacts.get(msg.arg1).getPhone());
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The addPer request that AddEcUserActivity sends; dept is sent empty.
	 */
	public String addPer(String phone, String name) {
		// Builds {"invoke":"addPer","p":{...}}, with com set to the company id from the intent and
		// bz to the contact's name.
		JSONObject json = new JSONObject();
		try {
			json.put("invoke", "addPer");
			JSONObject js = new JSONObject();
			js.put("com", id);
			js.put("bz", name);
			js.put("phone", phone);
			js.put("dept", "");
			js.put("type", "Android");
			js.put("athID", MyApplication.athID);
			json.put("p", js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private String rtnData(String result) {
		String type = null;
		if (result != null) {
			try {
				// optString gives "" when msg is absent, so null is returned only for a null body
				// or one that is not JSON.
				type = new JSONObject(result).optString("msg");
			} catch (Exception e) {
			}
		}
		return type;
	}
}
