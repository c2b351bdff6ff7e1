package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;

public class AuthTask {

	static final Object a_4 = new Object();

	private final Activity activity;

	public AuthTask(Activity activity) {
		this.activity = activity;
	}

	// 须在非主线程调用：打开授权页面，等页面结束后返回结果
	public String auth(String url) {
		synchronized (a_4) {
			p.a = p.a();
			Intent intent = new Intent(activity, H5AuthActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			try {
				a_4.wait();
			} catch (InterruptedException e) {
			}
			return p.a;
		}
	}
}
