/*
 * Shows the build layout and has no logic beyond a back image, whose tap finishes the activity and
 * returns to the screen below it.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privelin.dzfp.R;

public class BuilddingActivity extends Activity {
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build);
		back=(ImageView) findViewById(R.id.iv_back_buding);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
