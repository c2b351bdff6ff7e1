package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

// 加载框
public class a {

	private final ProgressDialog dialog;

	public a(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
	}

	public void a() {
		dialog.show();
	}

	public void b() {
		dialog.dismiss();
	}
}
