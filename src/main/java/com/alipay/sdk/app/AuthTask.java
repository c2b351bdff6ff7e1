/*
 * Opens the H5 auth page and blocks on LOCK until woken, then returns whatever result string the
 * page left in Result.value.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;

public class AuthTask {

	static final Object LOCK = new Object();

	private final Activity activity;

	public AuthTask(Activity activity) {
		this.activity = activity;
	}

	// 须在非主线程调用：打开授权页面，等页面结束后返回结果
	public String auth(String url) {
		synchronized (LOCK) {
			// Preset so that a page which closes without storing a result makes the caller get a
			// cancel.
			Result.value = Result.canceled();
			Intent intent = new Intent(activity, H5AuthActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			try {
				LOCK.wait();
			} catch (InterruptedException e) {
			}
			return Result.value;
		}
	}
}
