/*
 * Stand-in for the mobile backend SDK's rich push: a dialog that shows the pushed page in a WebView,
 * with a button that closes it.
 */
package com.nifty.cloud.mb.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class NCMBRichPush extends Dialog {
	public NCMBRichPush(Context context, String url) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		WebView webView = new WebView(context);
		webView.loadUrl(url);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button close = new Button(context);
		close.setText(android.R.string.cancel);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
