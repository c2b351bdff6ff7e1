package com.alipay.sdk.app;

import android.app.Activity;

public class b extends a {

	public b(Activity activity) {
		super(activity);
	}
}
