/*
 * Checks for a newer version and installs it. checkUpdate runs isUpdate on a thread, which fetches
 * the JSON at url, keeps versionName and apkUrl in fields and compares versionCode with this
 * package's. The handler shows an update dialog for what 1. Choosing to update runs download on
 * another thread. It saves the apk as dzfp.apk in external storage and posts what 2 with the file
 * to start the installer, or what 3 for a failure toast.
 */
package com.privelin.dzfp.help;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

/**
 * Reads the newest version's info (versionCode, versionName, url of the apk) at the given url and
 * offers to download and install it when it is newer than this app.
 */
public class UpdateVersionService {
	/** 1 when the user asked for the check, so "already the newest" is said too. */
	public static int chose = 0;
	String url;
	Context context;
	String versionName, apkUrl;

	public UpdateVersionService(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = isUpdate() ? 1 : 0;
				handler.sendMessage(message);
			}
		}).start();
	}

	private boolean isUpdate() {
		try {
			JSONObject json = new JSONObject(MineUtil.getHttp(url));
			versionName = json.optString("versionName");
			apkUrl = json.optString("url");
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// A missing versionCode reads as 0. Any exception, such as a null or non-JSON body,
			// makes the result false.
			return json.optInt("versionCode") > versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The handler is bound to the looper of the thread that constructs this object, so the object
	 * must be built on the main thread for its dialogs and toasts to show.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本" + versionName + "，是否更新？")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								download();
							}
						}).setNegativeButton("以后再说", null).show();
				break;
			case 2:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			case 3:
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			// The not-newer result, what 0, lands here.
			default:
				if (chose == 1) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file name is fixed in the external storage root, so each download overwrites
				// the previous one.
				File file = new File(Environment.getExternalStorageDirectory(), "dzfp.apk");
				Message message = new Message();
				message.what = HttpDownloader.DownloadFile(apkUrl, file) ? 2 : 3;
				// The file is sent on failure too, but only what 2 uses it.
				message.obj = file;
				handler.sendMessage(message);
			}
		}).start();
	}
}
