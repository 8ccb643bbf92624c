/*
 * Stand-in for Google Play services (sign-in and game services), which no registry here serves.
 * The sign-in stands for the device's first Google account: with none, connecting fails with a
 * resolution (adding an account); with one, it connects. See README.md, "Stand-ins".
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;
import android.provider.Settings;
import android.content.Intent;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int _errorCode;

	public ConnectionResult(int errorCode) {
		_errorCode = errorCode;
	}

	/** Signing in is resolved by adding a Google account. */
	public boolean hasResolution() {
		return _errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
		intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + _errorCode + "}";
	}
}
