/*
 * Shows the result screen for one invoice, looked up by the code and number passed in the
 * launching intent. A background thread queries the invoice details, and the handler enables the
 * download button once they arrive. A click builds the PDF address from those details, downloads
 * the file into a pdf folder on external storage on a second thread, and opens it in PdfActivity.
 * The static fields carry the invoice details between the two threads and the handler, and the
 * handler's message codes 1, 2 and 3 tie each step back to the UI thread.
 */
package com.privelin.dzfp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.privelin.dzfp.R;
import com.privelin.dzfp.help.HttpDownloader;
import com.privelin.dzfp.help.MineUrl;
import com.privelin.dzfp.help.MineUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *成功页面
 */
public class SuccessActivity extends Activity {
	RelativeLayout back;
	Button qr;
	Intent intent;
	String url;
	private ProgressDialog dialog = null;
	/**
	 * Filled first from the intent, then overwritten by getfpInfo on the lookup thread, and read
	 * later to build the download address and file name.
	 */
	public static String fpdm;
	public static String fphm;
	public static String kprq;
	public static String kpsj;
	public static String fpzt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success);
		init();

	}

	public void init() {
		back = (RelativeLayout) findViewById(R.id.rl_back_success);
		qr = (Button) findViewById(R.id.bt_xiazai_success);
		intent=getIntent();
		fpdm=intent.getStringExtra("fpdm");
		fphm=intent.getStringExtra("fphm");
		// Stays disabled until message 1 arrives, so kprq, kpsj and fpzt are set before any
		// download address is built.
		qr.setEnabled(false);
		qr.setBackgroundResource(R.drawable.buttongrey);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MineUrl.getFPInfo + "?fpdm=" + fpdm
						+ "&fphm=" + fphm;
				String result = MineUtil.getHttp(url);
				// Only a successful lookup sends a message; on failure the button stays grey and
				// disabled.
				if (getfpInfo(result)) {
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				}

			}
		}).start();

		qr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				url = "https://www.invoiceportal.example/test/invoice_search/base/fpcy/viewFile.do?fphm="
						+ fphm + "&fpdm=" + fpdm + "&kprq=" + kprq + "&kpsj="
						+ kpsj + "&fpzt=" + fpzt;
				dialog = ProgressDialog.show(SuccessActivity.this, "下载提示", "正在下载，请稍后.....");
				Log.e("url", url);
				 new Thread(new Runnable() {  
		               @Override  
		               public void run() {  
		  
		                        String root = Environment.getExternalStorageDirectory()  
		                               .toString();  
		                        File dirFile = new File(root, "pdf");  
		                        dirFile.mkdir();              //创建文件夹
		                       
		                        // The name joins number, code and status; case 2 passes the same
		                        // string to PdfActivity as "name", so both must change together.
		                        File saveFile = new File(dirFile, fphm+fpdm+fpzt+".pdf");  
		                        // Rejects a name that resolves outside the pdf folder, for example
		                        // one containing "../"; message 3 only closes the dialog.
		                        if (!isInsideDir(dirFile, saveFile)) {
		                        	Message message = new Message();
		                        	message.what = 3;
		                        	myHandler.sendMessage(message);
		                        	return;
		                        }
		                        try {  
		                            // A failed create is only logged, and the download is still
		                            // attempted.
		                            saveFile.createNewFile();  
		                        } catch (IOException e) {  
		                            e.printStackTrace();  
		                        }  
		                        Message message = new Message();
	                			message.what = HttpDownloader.DownloadFile(url, saveFile) ? 2 : 3;
	                			myHandler.sendMessage(message);
		  
		               }  
		           }).start();  
				
			}
		});
	}
	/**
	 * Built as a field on the main thread, so handleMessage runs there and may touch views.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1:
				qr.setBackgroundResource(R.drawable.buttonblue);
				qr.setEnabled(true);
				break;
			case 2:
				Intent intent=new Intent(SuccessActivity.this, PdfActivity.class);
				intent.putExtra("name", fphm+fpdm+fpzt);
				startActivity(intent);
				// The dialog is non-null here because it is shown before the download thread
				// starts.
				dialog.dismiss();
				finish();
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			}
	};	
			
	private static boolean isInsideDir(File dir, File file) {
		try {
			// The added separator stops a sibling such as "pdf2/x" from passing the prefix test,
			// and the folder itself also fails.
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns true only when resultType is "SUCCESS". With several entries the last one's values
	 * win, and missing keys become "". An empty array still returns true, leaving the intent
	 * values and older details in place. A missing data array or non-JSON text throws, is caught,
	 * and returns false.
	 */
	private boolean getfpInfo(String result) {
			try {
				if (result != null) {
				JSONObject json = new JSONObject(result);
				String backResult = json.getString("resultType");

				if (backResult.equals("SUCCESS")) {
					JSONArray array = new JSONObject(result).optJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						
						JSONObject obj = array.optJSONObject(i);
						fpdm = obj.optString("fpdm");
						fphm = obj.optString("fphm");
						kprq = obj.optString("kprq");
						kpsj = obj.optString("kpsj");
						fpzt = obj.optString("fpzt");

					}
					return true;
				}}}catch(Exception e)
				{
					e.printStackTrace();
				}
			return false;
		}
}
