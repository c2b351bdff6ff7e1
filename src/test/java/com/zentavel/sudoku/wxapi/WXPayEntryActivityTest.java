/*
 * Exercises WXPayEntryActivity under Robolectric by checking log lines: the WeChat SDK logs its
 * own steps, and UnityPlayer.UnitySendMessage logs messages to the game under tag Unity. JUnit
 * creates a new instance for each test, so the controller field gives every test a freshly set-up
 * activity. A pay result is delivered by sending a response through the SDK's channel and then
 * passing the started intent to the activity.
 */
package com.zentavel.sudoku.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zentavel.sudoku.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	private final ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class).setup();

	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Requires an exact message match, not a substring.
	 */
	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}

	/**
	 * Places a pay order through the activity with fixed order fields and returns its status
	 * string.
	 */
	private String pay() {
		return controller.get().zhifu("Shop", "1900000109", "wx201410272009395522657a690389285100", "Sign=WXPay",
				"abc123", "1412000000", "C380BEC2BFD727A4B6845133519F3AD6");
	}

	// 微信客户端送回支付结果的方式：只在测试中
	private void respond(int errCode) {
		// Packs a PayResp with the given errCode into a bundle tagged with the SDK's message
		// token. The bundle is sent from a context that reports the sender package as
		// com.tencent.mm, and the resulting intent is handed to the activity as a new intent.
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		args.targetPkgName = application.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		MMessageActV2.send(new ContextWrapper(application) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args);
		controller.newIntent(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void startMakesTheApiWithTheAppIdAndHandsItTheIntent() {
		// On launch the API is created with APP_ID, and the launch intent is rejected as not
		// coming from WeChat.
		assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "<init>, appId = " + Constants.APP_ID + ", checkSignature = false, launchMode = 2"));
		assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "handleIntent fail, intent not from weixin msg"));
	}

	@Test
	public void payRequestReachesTheSdkWhichFindsNoWeChatApp() {
		// zhifu reports success even though the SDK logs that no WeChat app can take the payment
		// and no activity is started.
		assertEquals("success", pay());
		assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "pay fail, wxappPayEntryClassname is null"));
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void payResultReachesTheCallbackObject() {
		pay();
		// Error codes 0, -1 and -2 must reach the Shop object as onSuccess, onFail and onCancel.
		respond(0);
		respond(-1);
		respond(-2);
		assertTrue(logged("Unity", "Shop.onSuccess(交易成功)"));
		assertTrue(logged("Unity", "Shop.onFail(交易失败)"));
		assertTrue(logged("Unity", "Shop.onCancel(交易取消)"));
	}

	@Test
	public void joinQQGroupOpensTheGroupLinkOrSaysNo() {
		// By default Robolectric accepts any intent, so the group link opens and ends with the
		// encoded &k=K1; after checkActivities(true) an unresolvable intent throws, and
		// joinQQGroup returns false.
		assertTrue(controller.get().joinQQGroup("K1"));
		assertTrue(shadowOf(application).getNextStartedActivity().getDataString().endsWith("%26k%3DK1"));
		shadowOf(application).checkActivities(true);
		assertFalse(controller.get().joinQQGroup("K1"));
	}
}
