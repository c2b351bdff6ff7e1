/*
 * Hands a download that the WebView would start to the system as an ACTION_VIEW intent for its
 * URL.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

// 下载链接交给系统打开
public class SystemDownloadListener implements DownloadListener {

	private final Activity activity;

	public SystemDownloadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// Any exception from startActivity, such as ActivityNotFoundException when no app can view
		// the URL, is ignored and the download is dropped.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
	}
}
