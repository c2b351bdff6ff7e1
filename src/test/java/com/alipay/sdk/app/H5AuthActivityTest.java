/*
 * Drives H5AuthActivity under Robolectric through page loading, the loading dialog, SSL prompts,
 * quit links, other links, the back key, downloads, and a full AuthTask round trip. Each test
 * reopens the page through open, which replaces the activity, webView and client fields. Results
 * are read from the static Result.value, so open clears it first. Posted work, such as the finish
 * task, only runs when the main looper is idled.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class H5AuthActivityTest {

	private static final String URL = "https://example.com/auth";

	private H5AuthActivity activity;

	private WebView webView;

	private WebViewClient client;

	/**
	 * Builds and resumes the activity from the intent, then takes the WebView as the first child
	 * of the first child of the content view; if the activity set no content, webView and client
	 * stay null.
	 */
	private void open(Intent intent) {
		// Result.value is static, so it is cleared to keep one test's result from leaking into the
		// next assertion.
		Result.value = null;
		activity = Robolectric.buildActivity(H5AuthActivity.class, intent).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		webView = content.getChildCount() == 0 ? null : (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		client = webView == null ? null : shadowOf(webView).getWebViewClient();
	}

	private void open(String url) {
		open(new Intent().putExtra("url", url));
	}

	/**
	 * Opens a fresh page, offers url to the client as a navigation, and idles the main looper so
	 * posted tasks run before the stored result is returned.
	 */
	private String link(String url) {
		open(URL);
		client.shouldOverrideUrlLoading(webView, url);
		ShadowLooper.idleMainLooper();
		return Result.value;
	}

	@Test
	public void opensAnHttpPageAndFinishesWithoutOne() {
		open(URL);
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
		// The user agent must carry the app's package name, which Utils.userAgentSuffix supplies.
		assertTrue(webView.getSettings().getUserAgentString().contains(activity.getPackageName()));
		assertFalse(activity.isFinishing());
		// A missing url extra and a non-network scheme each make the activity finish immediately.
		open(new Intent());
		assertTrue(activity.isFinishing());
		open("ftp://x");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadingDialogShowsUntilThePageFinishesOrTimesOut() {
		open(URL);
		// Timeline: the dialog shows on page start and is closed by onPageFinished at 20 s; after
		// a second start it still shows at 15 s and is gone by 30 s, so the timeout lies between
		// those two points.
		client.onPageStarted(webView, URL, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		client.onPageFinished(webView, URL);
		assertFalse(dialog.isShowing());
		client.onPageStarted(webView, URL, null);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sslErrorProceedsOnceWhenAllowedElseAsksTheUser() {
		// Slot 0 counts proceed calls and slot 1 counts cancel calls; an array is used because the
		// anonymous handler can only capture effectively final locals.
		int[] proceeded = new int[2];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				proceeded[0]++;
			}

			@Override
			public void cancel() {
				proceeded[1]++;
			}
		};
		open(URL);
		// With the flag set, the error proceeds without a dialog and the flag is reset, giving {1,
		// 0}.
		activity.sslProceed = true;
		client.onReceivedSslError(webView, handler, null);
		assertFalse(activity.sslProceed);
		// With the flag clear, a dialog appears; pressing continue proceeds again ({2, 0}) and
		// sets the flag.
		client.onReceivedSslError(webView, handler, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new int[] { 2, 0 }, proceeded);
		assertTrue(activity.sslProceed);
		activity.sslProceed = false;
		// Pressing quit cancels ({2, 1}), stores a cancel result and finishes the activity.
		client.onReceivedSslError(webView, handler, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new int[] { 2, 1 }, proceeded);
		assertEquals(Result.canceled(), Result.value);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quitLinksStoreTheirResultAndFinish() {
		// The result parameter is URL-decoded, so auth_code%3DA1%26ok%3Dtrue becomes
		// auth_code=A1&ok=true, and end_code 9000 picks the success memo.
		assertEquals("resultStatus={9000};memo={处理成功};result={auth_code=A1&ok=true}",
				link("sdklite://h5quit?result=auth_code%3DA1%26ok%3Dtrue&end_code=9000"));
		assertTrue(activity.isFinishing());
		// With end_code 4000 the result text x is dropped; a missing end_code gives a params
		// error, and no parameters at all gives a cancel.
		assertEquals("resultStatus={4000};memo={系统繁忙，请稍后再试};result={}", link("sdklite://h5quit?result=x&end_code=4000"));
		assertEquals(Result.paramsError(), link("sdklite://h5quit?result=auth_code%3DA1"));
		assertEquals("resultStatus={6001};memo={用户取消};result={}", link("sdklite://h5quit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherLinksLoadAndAWalletUnderAnotherKeyDoesNotOpen() throws Exception {
		// An ordinary https link is loaded in the same WebView rather than handled as a quit link.
		link("https://example.com/next");
		assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());
		// Installs the wallet package signed with a different certificate, so opening the alipays
		// link must log ClientSignError and start no activity.
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.eg.android.AlipayGphone";
		wallet.signatures = new Signature[] { new Signature(getClass().getResourceAsStream("/other-signer.der").readAllBytes()) };
		shadowOf(activity.getPackageManager()).installPackage(wallet);
		client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=1");
		assertTrue(ShadowLog.getLogsForTag("statistic").stream().anyMatch(item -> item.msg.contains("ClientSignError")));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backStoresCancelOrNetworkErrorAndFinishes() {
		// Back with no history stores a cancel result.
		open(URL);
		activity.onBackPressed();
		assertEquals(Result.canceled(), Result.value);
		assertTrue(activity.isFinishing());
		open(URL);
		// After a load error, back stores 6002 even though there is history to go back to.
		shadowOf(webView).pushEntryToHistory(URL);
		shadowOf(webView).pushEntryToHistory("https://example.com/next");
		client.onReceivedError(webView, -2, "", URL);
		activity.onBackPressed();
		assertEquals("resultStatus={6002};memo={网络连接出错};result={}", Result.value);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadLinkGoesToAViewIntent() {
		open(URL);
		// The download listener must turn the file URL into an ACTION_VIEW intent.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/f.apk", "", "", "", 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/f.apk", intent.getDataString());
	}

	@Test
	public void authTaskReturnsTheResultThePageStored() throws Exception {
		// Runs auth on another thread, since it blocks, and polls up to 500 × 10 ms (5 s) for the
		// intent it starts.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		FutureTask<String> task = new FutureTask<>(() -> new AuthTask(caller).auth(URL));
		new Thread(task).start();
		Intent intent = null;
		for (int n = 0; intent == null && n < 500; n++) {
			Thread.sleep(10);
			intent = shadowOf(caller).getNextStartedActivity();
		}
		// Opens the page from that intent, sends a success quit link, and idles the looper so the
		// page can store the result and wake the waiting thread.
		open(intent);
		client.shouldOverrideUrlLoading(webView, "sdklite://h5quit?result=A1&end_code=9000");
		ShadowLooper.idleMainLooper();
		assertEquals("resultStatus={9000};memo={处理成功};result={A1}", task.get(5, TimeUnit.SECONDS));
	}
}
