/*
 * Runnable that finishes the auth activity the given web view client belongs to.
 */
package com.alipay.sdk.app;

// 结果已保存：关闭页面
class FinishTask implements Runnable {

	private final H5AuthActivity activity;

	FinishTask(H5AuthActivity.H5WebViewClient client) {
		this.activity = client.getActivity();
	}

	@Override
	public void run() {
		activity.finish();
	}
}
