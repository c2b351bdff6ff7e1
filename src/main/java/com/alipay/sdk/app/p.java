package com.alipay.sdk.app;

// 授权结果字符串
public class p {

	public static String a;

	public static String a(int code, String memo, String result) {
		return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
	}

	public static String a() {
		return a(q.CANCELED.a(), q.CANCELED.b(), "");
	}

	public static String b() {
		return a(q.PARAMS_ERROR.a(), q.PARAMS_ERROR.b(), "");
	}
}
