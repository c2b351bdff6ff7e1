/*
 * Pairs each result code with its user-facing memo; fromCode turns a numeric code back into a
 * status.
 */
package com.alipay.sdk.app;

// 授权结果码
public enum ResultStatus {
	SUCCEEDED(9000, "处理成功"),
	FAILED(4000, "系统繁忙，请稍后再试"),
	CANCELED(6001, "用户取消"),
	NETWORK_ERROR(6002, "网络连接出错"),
	PARAMS_ERROR(4001, "参数错误");

	private final int code;
	private final String memo;

	ResultStatus(int code, String memo) {
		this.code = code;
		this.memo = memo;
	}

	public int getCode() {
		return code;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * Linear search over the constants; an unknown code such as 1234 falls back to FAILED (4000),
	 * never null.
	 */
	public static ResultStatus fromCode(int code) {
		for (ResultStatus resultCode : values()) {
			if (resultCode.code == code) {
				return resultCode;
			}
		}
		return FAILED;
	}
}
