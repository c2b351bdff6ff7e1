/*
 * Static helpers for the auth flow: checking a URL's scheme, building a user-agent suffix, and
 * reading an installed package's first signing certificate and that certificate's RSA modulus. The
 * package and certificate lookups catch every exception and return "" or null instead of throwing.
 */
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

public class Utils {

	// 已安装应用的签名证书
	public static final class AppInfo {
		public byte[] signature;
	}

	public static boolean isNetworkUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	// UA 后缀：本应用包名与版本
	public static String userAgentSuffix(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Package a.b at version 2.1 gives " (a.b/2.1)"; the leading space lets the suffix be
			// appended straight onto an existing user agent.
			return " (" + info.packageName + "/" + info.versionName + ")";
		} catch (Exception e) {
			return "";
		}
	}

	public static AppInfo getAppInfo(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			AppInfo appInfo = new AppInfo();
			// Only the first signer is kept; an uninstalled package throws NameNotFoundException,
			// which turns into a null result.
			appInfo.signature = info.signatures[0].toByteArray();
			return appInfo;
		} catch (Exception e) {
			return null;
		}
	}

	// 证书公钥 RSA 模数的十六进制
	public static String publicKeyModulus(byte[] certificate) {
		try {
			// Bad bytes or a key that is not RSA (the cast fails) give null; toString(16) yields
			// lowercase hex with no leading zeros.
			return ((RSAPublicKey) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey()).getModulus().toString(16);
		} catch (Exception e) {
			return null;
		}
	}
}
