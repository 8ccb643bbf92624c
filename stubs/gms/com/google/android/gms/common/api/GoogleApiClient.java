/*
 * Stand-in for Google Play services (sign-in and game services), which no registry here serves.
 * The sign-in stands for the device's first Google account: with none, connecting fails with a
 * resolution (adding an account); with one, it connects. See README.md, "Stand-ins".
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context _context;
	private final List<ConnectionCallbacks> _callbacks;
	private final List<OnConnectionFailedListener> _failedListeners;
	private String _account;

	private GoogleApiClient(Builder builder) {
		_context = builder._context;
		_callbacks = builder._callbacks;
		_failedListeners = builder._failedListeners;
	}

	/**
	 * Answers later on the main thread, as the service does: connected with the first Google
	 * account, or failed with SIGN_IN_REQUIRED.
	 */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(_context).getAccountsByType("com.google");
				if (accounts.length > 0) {
					_account = accounts[0].name;
					for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(_callbacks)) {
						c.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(_failedListeners)) {
						l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					}
				}
			}
		});
	}

	public void disconnect() {
		_account = null;
	}

	public boolean isConnected() {
		return _account != null;
	}

	/** The signed-in account's name, or null. */
	public String getAccountName() {
		return _account;
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
		_callbacks.remove(callbacks);
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		_failedListeners.remove(listener);
	}

	public static final class Builder {
		private final Context _context;
		private final List<ConnectionCallbacks> _callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> _failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			_context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			_callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			_failedListeners.add(listener);
			return this;
		}

		public Builder setViewForPopups(View view) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
