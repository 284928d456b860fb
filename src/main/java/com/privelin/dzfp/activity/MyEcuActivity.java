package com.privelin.dzfp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * My companies: loaded as ChoseEcuOpenActivity loads them; a tap opens the company's people and
 * departments instead of the scanner.
 */
public class MyEcuActivity extends ChoseEcuOpenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyEcuActivity.this, DeptActivity.class);
				intent.putExtra("id", ecuInfoBeans.get(position).getCustinfo());
				intent.putExtra("name", ecuInfoBeans.get(position).getEcuName());
				intent.putExtra("type", ecuInfoBeans.get(position).getQyyhid());
				startActivity(intent);
			}
		});
	}
}
