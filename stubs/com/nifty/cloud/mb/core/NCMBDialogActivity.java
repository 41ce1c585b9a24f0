/*
 * Stand-in for the mobile backend SDK's dialog push screen: a dialog with the push's SUBJECT and
 * MESSAGE in the THEME given, whose button opens the STARTACTIVITY class and finishes.
 */
package com.nifty.cloud.mb.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class NCMBDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		setTheme(intent.getIntExtra("THEME", android.R.style.Theme_Dialog));
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setTitle(intent.getStringExtra("SUBJECT"))
				.setMessage(intent.getStringExtra("MESSAGE"))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(NCMBDialogActivity.this, Class.forName(intent.getStringExtra("STARTACTIVITY"))));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						finish();
					}
				})
				.show();
	}
}
