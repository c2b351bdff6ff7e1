/*
 * Holds the WeChat AppID that the pay entry activity's SDK API is created with.
 */
package com.zentavel.sudoku;

public class Constants {

	// 微信开放平台的AppID：占位值，发布前换成本应用的
	public static final String APP_ID = "wx0000000000000000";
}
