/*
 * Shows alert dialogs with a fixed title and one confirm button. showdialog only dismisses;
 * showdialogclick also finishes the given activity when the button is pressed.
 */
package com.privelin.dzfp.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHb {
	public static void showdialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static void showdialogclick(final Activity context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the button click finishes the activity. Dismissing the dialog
						// another way, such as with back, leaves the activity open.
						context.finish();
					}
				}).show();
	}
}
