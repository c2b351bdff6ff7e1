/*
 * Shows a web authorization page in a full-screen WebView and turns where that page navigates into
 * a result for the waiting AuthTask. onCreate reads the "url" extra, rejects non-network URLs,
 * then sets up and loads the WebView. H5WebViewClient shows a loading dialog with a 30-second
 * timeout task for each page and records load errors. It also intercepts URLs: app-launch schemes
 * go to the installed wallet app after a signature check, and quit URLs write Result.value and
 * close the screen. finish() notifies AuthTask.LOCK so a thread waiting on it can go on and read
 * Result.value.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.statistic.Statistic;
import com.alipay.sdk.util.Utils;
import com.alipay.sdk.widget.LoadingDialog;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {

	/**
	 * Created in onCreate, then destroyed and nulled in onDestroy; onBackPressed dereferences it,
	 * so it relies on onCreate having reached the WebView setup.
	 */
	private WebView webView;

	/**
	 * Bound to the main looper so timeoutTask runs on the UI thread; it stays null when onCreate
	 * finishes early.
	 */
	private Handler handler;

	/**
	 * Created lazily in onPageStarted and nulled in onPageFinished, or when show() throws.
	 */
	LoadingDialog loadingDialog;

	/**
	 * Posted 30000 ms after each page start and removed when a page finishes.
	 */
	private Runnable timeoutTask = new LoadingTimeoutTask(this);

	/**
	 * Package-private; read and cleared in onReceivedSslError.
	 */
	boolean sslProceed;
	/**
	 * Set by onReceivedError and not cleared anywhere in this class.
	 */
	private boolean loadError;

	// 监听ebBrowser用于回退
	@Override
	public void onBackPressed() {
		// With history and no load error, back does nothing: the page does not go back and the
		// activity stays open.
		if (webView.canGoBack()) {
			if (loadError) {
				ResultStatus errorResultCode = ResultStatus.fromCode(ResultStatus.NETWORK_ERROR.getCode());
				Result.value = Result.format(errorResultCode.getCode(), errorResultCode.getMemo(), "");
				this.finish();
			}
		} else {
			// Back on the first page counts as a user cancel.
			Result.value = Result.canceled();
			this.finish();
		}
	}

	@Override
	public void finish() {
		// notify() needs the lock held; it wakes one thread waiting on AuthTask.LOCK, and any
		// exception is ignored so super.finish() still runs.
		synchronized (AuthTask.LOCK) {
			try {
				// 退出同步
				AuthTask.LOCK.notify();
			} catch (Exception e) {
			}
		}
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url;

		// Missing extras, or any exception reading them, closes the activity before any view is
		// built, leaving handler and webView null.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				finish();
				return;
			}
			url = extras.getString("url");
		} catch (Exception e) {

			finish();

			return;
		}

		if (!Utils.isNetworkUrl(url)) {
			finish();
			return;
		}

		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		handler = new Handler(this.getMainLooper());

		// H5页面显示规则
		LinearLayout contentView = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		contentView.setOrientation(LinearLayout.VERTICAL);
		setContentView(contentView, lp);

		webView = new WebView(getApplicationContext());
		// The same params object is reused with weight 1 so the WebView fills the vertical layout.
		lp.weight = 1;
		webView.setVisibility(View.VISIBLE);
		contentView.addView(webView, lp);

		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(settings.getUserAgentString() + Utils.userAgentSuffix(getApplicationContext()));
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Raises the minimum font size 8 points above the WebView's current default.
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		settings.setAllowFileAccess(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new H5WebViewClient());
		webView.setDownloadListener(new SystemDownloadListener(H5AuthActivity.this));
		webView.loadUrl(url);
		webView.setDownloadListener(new SystemDownloadListener(H5AuthActivity.this));

		// DOM storage is turned on through reflection, and any failure is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			try {
				Method method = webView.getSettings().getClass()
						.getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE });
				if (method != null) {
					method.invoke(webView.getSettings(), true);
				}
			} catch (Exception e) {
			}
		}

		// If the direct removal throws, a reflective attempt follows; failures there are ignored
		// too.
		try {
			// 删除SearchBox接口
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		} catch (Throwable e) {
			try {
				Method method = webView.getClass().getMethod("removeJavascriptInterface");

				if (method != null) {
					method.invoke(webView, "searchBoxJavaBridge_");
					method.invoke(webView, "accessibility");
					method.invoke(webView, "accessibilityTraversal");
				}
			} catch (Throwable e2) {
			}
		}

		// From KitKat on, cached content is used whenever present, even if stale, and the network
		// otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null check covers the early-finish paths in onCreate, where no WebView was made.
		if (null != webView) {
			webView.removeAllViews();

			try {
				webView.destroy();
			} catch (Throwable e) {
			}

			webView = null;
		}
	}

	// 解决HTTPS问题：详见代码中 webView.setWebViewClient(new
	// H5WebViewClient());，该客户端对象需要复写onReceivedSslError方法
	final class H5WebViewClient extends WebViewClient {

		H5AuthActivity getActivity() {
			return H5AuthActivity.this;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Dismissing and nulling the dialog lets the next page start build a fresh one.
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}

			loadingDialog = null;
			handler.removeCallbacks(timeoutTask);

		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (null == loadingDialog) {
				loadingDialog = new LoadingDialog(H5AuthActivity.this, "正在加载");
			}

			// If show() throws, the dialog is dropped so the next page start makes a new one.
			try {
				loadingDialog.show();
			} catch (Exception e) {
				loadingDialog = null;
			}

			// Each page start posts another delay; removeCallbacks in onPageFinished removes every
			// pending post of this runnable at once.
			handler.postDelayed(timeoutTask, 30000);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			loadError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler sslErrorhandler, SslError sslError) {
			Statistic.record("net", "SSLAUTHError", "证书错误");

			// A true flag lets exactly one SSL error proceed and then resets, so the next error
			// goes to SslErrorPrompt on the UI thread.
			if (sslProceed) {
				sslErrorhandler.proceed();
				sslProceed = false;
			} else {
				H5AuthActivity.this.runOnUiThread(new SslErrorPrompt(this, sslErrorhandler));
			}
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every path returns true, so the WebView never loads a URL on its own; ordinary URLs
			// are loaded explicitly at the end.
			if (!TextUtils.isEmpty(url)) {
				if (url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase())
						|| url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {

					try {
						// 判断本地客户端的签名是否合法
						String h5PayPackName = "com.eg.android.AlipayGphone";
						Utils.AppInfo appInfo = Utils.getAppInfo(H5AuthActivity.this, h5PayPackName);

						// With no such package installed, appInfo is null and the URL is dropped.
						if (appInfo != null) {
							String signInfo = Utils.publicKeyModulus(appInfo.signature);
							String h5PaySignHash = "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649";
							// 签名校验
							if (signInfo != null && !TextUtils.equals(signInfo, h5PaySignHash)) {
								Statistic.record("biz", "ClientSignError", signInfo);
							} else {
								Uri uri;
								if (url.startsWith("intent://platformapi/startapp")) {
									// 按字面替换前缀，"?" 需转义
									url = url.replaceFirst("intent://platformapi/startapp\\?",
											"alipays://platformapi/startApp?");
								}
								uri = Uri.parse(url);

								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								H5AuthActivity.this.startActivity(intent);
							}
						}
					} catch (Throwable e) {
					}

				} else if (TextUtils.equals(url, "sdklite://h5quit")
						|| TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
					Result.value = Result.canceled();
					H5AuthActivity.this.finish();
				} else if (url.startsWith("sdklite://h5quit?result=")) {
					try {
						int tag_start_index = url.indexOf("sdklite://h5quit?result=") + 24;
						String temp = url.substring(tag_start_index);
						int tag_end_index = temp.lastIndexOf("&end_code=");
						int end_code = Integer.parseInt(temp.substring(tag_end_index + 10));
						if (end_code == ResultStatus.SUCCEEDED.getCode()) {
							// Indices are recomputed because decoding changes the string's length.
							url = URLDecoder.decode(url);
							tag_start_index = url.indexOf("sdklite://h5quit?result=") + 24;
							tag_end_index = url.lastIndexOf("&end_code=");
							String result_data = url.substring(tag_start_index, tag_end_index);
							ResultStatus resultCode = ResultStatus.fromCode(end_code);
							Result.value = Result.format(resultCode.getCode(), resultCode.getMemo(), result_data);
						} else {
							ResultStatus resultCode = ResultStatus.fromCode(ResultStatus.FAILED.getCode());
							Result.value = Result.format(resultCode.getCode(), resultCode.getMemo(), "");
						}
					} catch (Exception e) {
						// A missing or non-numeric end code throws here and gives a parameter
						// error.
						Result.value = Result.paramsError();
					}

					// Result.value is set before the finishing task is posted to the UI thread.
					FinishTask resultRunnable = new FinishTask(this);

					H5AuthActivity.this.runOnUiThread(resultRunnable);

				} else {
					view.loadUrl(url);
				}
			}

			return true;
		}
	}
}
