/*
 * Formats result strings and keeps the latest one in the shared static value that AuthTask
 * returns.
 */
package com.alipay.sdk.app;

// 授权结果字符串
public class Result {

	public static String value;

	/**
	 * Code 6001 with an empty result gives resultStatus={6001};memo={用户取消};result={}.
	 */
	public static String format(int code, String memo, String result) {
		return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
	}

	public static String canceled() {
		return format(ResultStatus.CANCELED.getCode(), ResultStatus.CANCELED.getMemo(), "");
	}

	public static String paramsError() {
		return format(ResultStatus.PARAMS_ERROR.getCode(), ResultStatus.PARAMS_ERROR.getMemo(), "");
	}
}
