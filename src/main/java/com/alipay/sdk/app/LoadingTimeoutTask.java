/*
 * Dismisses the activity's loading dialog if one exists and nulls the field, so a second run does
 * nothing.
 */
package com.alipay.sdk.app;

// 页面加载超时：关闭加载框
class LoadingTimeoutTask implements Runnable {

	private final H5AuthActivity activity;

	LoadingTimeoutTask(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (null != activity.loadingDialog) {
			activity.loadingDialog.dismiss();
		}
		activity.loadingDialog = null;
	}
}
