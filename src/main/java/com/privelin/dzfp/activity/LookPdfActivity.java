/*
 * Shows a single page in a WebView with JavaScript enabled; the address and its query string are
 * fixed, so every opening loads the same page.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.privelin.dzfp.R;

public class LookPdfActivity extends Activity{
      WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loog);
		webView = (WebView)findViewById(R.id.look_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://203.0.113.1:9891/invoice_search/base/fpcy/viewFile.do?fphm=00902501&fpdm=061001601111&kprq=20160325&kpsj=112659&fpzt=0");
	}

}
