package com.bratero.shop.model;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The host application as the backend sees it: the platform and the app's version name.
 */
public class FZApplicationInfo {
	private String _platform;
	private String _version;

	public FZApplicationInfo(Context context) {
		_platform = "android";
		try {
			_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			_version = "";
		}
	}

	public String getPlatform() {
		return _platform;
	}

	public String getVersion() {
		return _version;
	}
}
