/*
 * Wraps a ProgressDialog created with a fixed message; show and dismiss pass straight through to
 * it.
 */
package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

// 加载框
public class LoadingDialog {

	private final ProgressDialog dialog;

	public LoadingDialog(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
