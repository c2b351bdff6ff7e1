package com.alipay.sdk.app;

// 结果已保存：关闭页面
class g implements Runnable {

	private final H5AuthActivity activity;

	g(H5AuthActivity.H5WebViewClient client) {
		this.activity = client.a();
	}

	@Override
	public void run() {
		activity.finish();
	}
}
