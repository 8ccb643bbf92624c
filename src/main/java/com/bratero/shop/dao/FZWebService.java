/*
 * Runs one HTTP request off the UI thread as an AsyncTask and reports the outcome to an
 * FZWebServiceListener. doInBackground checks connectivity, opens the connection through
 * FZSSLHelper, reads the body and tries to parse it as an FZError; onPostExecute then either asks
 * FZTools.retryConnection to offer a retry or calls the listener. A retry comes back through
 * onClick, which starts a new task because an AsyncTask instance runs only once.
 */
package com.bratero.shop.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bratero.shop.dao.connection.FZSSLHelper;
import com.bratero.shop.exceptions.FZError;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.exceptions.FZNoConnectionException;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * Simple get request webservice
 */
@SuppressLint("DefaultLocale")
public class FZWebService extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnClickListener {
	private static final String LOG_TAG = FZWebService.class.getSimpleName();
	private final static int MAX_TRIES = Integer.MAX_VALUE;

	private String _wsUrl;
	private Context _context;
	private FZWebServiceListener _listener;
	protected FZError _error;

	private String _response;
	/**
	 * Counts retries; onClick passes _nbTries + 1 to the next task.
	 */
	private int _nbTries;

	/**
	 * Set only for missing connectivity, connect failures and timeouts; onPostExecute uses it to
	 * choose the retry path over onError.
	 */
	private boolean _notConnected;
	private boolean _doNotReconnect;
	private boolean _noSSL;

	/**
	 * Create new service task
	 * 
	 * @param ctx
	 *            App context
	 * @param wsUrl
	 *            Url of the service
	 */
	public FZWebService(Context ctx, String wsUrl) {
		_wsUrl = wsUrl;
		_context = ctx;
		_error = new FZError("");
		_nbTries = 0;
		_notConnected = false;
		_doNotReconnect = false;
		_noSSL = false;
	}

	/**
	 * Internal usage only
	 * 
	 * @param ctx
	 * @param wsUrl
	 * @param nb
	 *            Number of trial
	 */
	public FZWebService(Context ctx, String wsUrl, int nb) {
		_wsUrl = wsUrl;
		_context = ctx;
		_error = new FZError("");
		_nbTries = nb;
		_notConnected = false;
		_doNotReconnect = false;
		_noSSL = false;

		// At Integer.MAX_VALUE the new task marks itself cancelled, so AsyncTask calls onCancelled
		// in place of onPostExecute.
		if (nb >= Integer.MAX_VALUE) {
			cancel(true);
		}
	}

	/**
	 * Set the listener
	 * 
	 * @param listener
	 * @return
	 */
	public FZWebService setListener(FZWebServiceListener listener) {
		_listener = listener;
		return this;
	}

	/**
	 * Set task to not reconnect.
	 * 
	 * By default always trying to reconnect
	 * 
	 * @return
	 */
	public FZWebService doNotReconnect() {
		_doNotReconnect = true;
		return this;
	}

	/**
	 * Set task to not use SSL.
	 * 
	 * By default always uses ssl
	 * 
	 * @return
	 */
	public FZWebService noSSL() {
		_noSSL = true;
		return this;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Without connectivity no connection is opened and the task goes straight to the retry
			// path in onPostExecute.
			if (FZTools.isConnected(_context) == false) {
				_error = new FZError(new FZNoConnectionException(_context).getMessage());
				_notConnected = true;
				return false;
			}

			HttpURLConnection http;
			if (_noSSL) {
				http = new FZSSLHelper().getSimpleHttpURLConnection(_wsUrl);
			} else {
				http = new FZSSLHelper().getHttpURLConnection(_wsUrl);
			}
			FZLogger.d(LOG_TAG, "Hitting: " + _wsUrl);

			_response = FZTools.convertStreamToString(http.getInputStream());
			FZLogger.d(LOG_TAG, "Response: " + _response);

			// A body that parses to an FZError with hasError() is a server-side failure: the task
			// returns false with _notConnected false, so onPostExecute hands the message to
			// onError. A parse exception is ignored and the body counts as a success.
			try {
				Gson gson = new Gson();
				_error = gson.fromJson(_response, FZError.class);
				if (_error != null && _error.hasError()) {
					FZLogger.e(LOG_TAG, _error.getError());
					return false;
				}
			} catch (Exception e) {
				// Here we're not expecting an error message as the data as
				// already been received.
			}

			// onReceive runs here on the background thread, before onReceiveUI is called on the UI
			// thread from onPostExecute.
			if (_listener != null) {
				_listener.onReceive(_response);
			}
		} catch (SocketTimeoutException e) {
			if (e != null) {
				e.printStackTrace();
			}
			// _error is replaced only when a listener is set, since only the listener path in
			// onPostExecute reads it.
			if (_listener != null) {
				_error = new FZError(new FZNoConnectionException(_context).getMessage());
			}
			_notConnected = true;
			return false;
		} catch (ConnectException e) {
			if (e != null) {
				e.printStackTrace();
			}
			if (_listener != null) {
				_error = new FZError(new FZNoConnectionException(_context).getMessage());
			}
			_notConnected = true;
			return false;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			// Other failures leave _notConnected false, so no retry is offered and the listener
			// gets onError with the generic connect error text.
			if (_listener != null) {
				_error = new FZError(_context.getString(FZTools.getStringId("fz_alert_title_errorConnect")));
			}
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean aResult) {
		// The retry dialog is offered only for connectivity failures and only when
		// doNotReconnect() was not called; otherwise a listener, if set, gets exactly one
		// callback.
		if (aResult == false && _notConnected == true && _doNotReconnect == false) {
			FZTools.retryConnection(_context, this);
		} else if (_listener != null) {
			if (aResult) {
				_listener.onReceiveUI(_response);
			} else {
				_listener.onError(new FZException(_error.getError()));
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Retry with the same listener and connection mode
		FZWebService retry = new FZWebService(_context, _wsUrl, _nbTries + 1).setListener(_listener);
		// Only the SSL mode is carried over; the new task starts with the other flags at their
		// constructor defaults.
		if (_noSSL) {
			retry.noSSL();
		}
		retry.execute();
	}

}
