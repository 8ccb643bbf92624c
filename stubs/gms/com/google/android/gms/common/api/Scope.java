/*
 * Stand-in for Google Play services (sign-in and game services), which no registry here serves.
 * The sign-in stands for the device's first Google account: with none, connecting fails with a
 * resolution (adding an account); with one, it connects. See README.md, "Stand-ins".
 */
package com.google.android.gms.common.api;

public final class Scope {
	private final String _uri;

	public Scope(String uri) {
		_uri = uri;
	}

	@Override
	public String toString() {
		return _uri;
	}
}
