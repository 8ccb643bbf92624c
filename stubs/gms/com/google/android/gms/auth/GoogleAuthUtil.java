/*
 * Stand-in for Google Play services (sign-in and game services), which no registry here serves.
 * The sign-in stands for the device's first Google account: with none, connecting fails with a
 * resolution (adding an account); with one, it connects. See README.md, "Stand-ins".
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	/** No token service stands behind the stand-in: there is never a token to give. */
	public static String getToken(Context context, String accountName, String scope) throws IOException {
		throw new IOException("no token service for " + accountName);
	}
}
