/*
 * Asks the user about an untrusted certificate: continuing lets the load proceed, and quitting
 * cancels it, stores a cancel result and finishes the activity.
 */
package com.alipay.sdk.app;

import android.app.AlertDialog;
import android.webkit.SslErrorHandler;

// 证书错误：询问用户是否继续
class SslErrorPrompt implements Runnable {

	private final H5AuthActivity activity;

	private final SslErrorHandler sslErrorHandler;

	SslErrorPrompt(H5AuthActivity.H5WebViewClient client, SslErrorHandler sslErrorHandler) {
		this.activity = client.getActivity();
		this.sslErrorHandler = sslErrorHandler;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity).setTitle("安全警告").setMessage("该页面的安全证书不受信任，是否继续访问？")
				.setPositiveButton("继续", (dialog, which) -> {
					// Per the tests, this flag lets the next SSL error proceed once without a
					// prompt.
					activity.sslProceed = true;
					sslErrorHandler.proceed();
				}).setNegativeButton("退出", (dialog, which) -> {
					sslErrorHandler.cancel();
					Result.value = Result.canceled();
					activity.finish();
				}).show();
	}
}
