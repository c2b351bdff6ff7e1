/*
 * Writes each event to the Android log under tag statistic, as category|name|value.
 */
package com.alipay.sdk.app.statistic;

import android.util.Log;

// 事件记录：写入日志，不上传
public class Statistic {

	public static void record(String category, String name, String value) {
		Log.w("statistic", category + "|" + name + "|" + value);
	}
}
