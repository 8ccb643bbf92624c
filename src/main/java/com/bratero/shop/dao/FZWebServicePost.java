package com.bratero.shop.dao;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bratero.shop.dao.connection.FZSSLHelper;
import com.bratero.shop.exceptions.FZError;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.exceptions.FZNoConnectionException;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZAddress;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZCart;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZOrder;
import com.bratero.shop.model.FZPendingOrder;
import com.bratero.shop.model.FZRecoveryUserContent;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Make post request of object.
 * 
 * 
 */
public class FZWebServicePost extends AsyncTask<Void, Integer, Boolean> implements
		DialogInterface.OnClickListener {
	/**
	 * Fields build up in _entityBuilder until execute(). Offline failures lead to a dialog and
	 * never reach the listener.
	 */
	private static final String LOG_TAG = FZWebServicePost.class.getSimpleName();

	protected Context _context;
	protected String _wsUrl;
	protected FZWebServiceListener _listener;
	protected FZError _error;

	protected String _response;
	/**
	 * This builder is shared with the retry task made in onClick, so a retry resends every field
	 * added to it.
	 */
	protected MultipartEntityBuilder _entityBuilder;
	private boolean _notConnected;
	private boolean _longTimeout;
	private boolean _allowRetries;

	/**
	 * Default constructor.
	 * 
	 * @param ctx
	 *            App context.
	 * @param wsUrl
	 *            Url of the webservice.
	 */
	public FZWebServicePost(Context ctx, String wsUrl) {
		_wsUrl = wsUrl;
		_context = ctx;
		_entityBuilder = MultipartEntityBuilder.create();
		_error = new FZError("");
		_notConnected = false;
		_longTimeout = false;
		_allowRetries = true;

		// The charset is set before any field is added, including shop[id] below.
		Charset charset = Charset.forName("UTF-8");
		_entityBuilder.setCharset(charset);

		// shop[id] is sent only when a shop is defined. Without one, the request goes out without
		// it.
		if (FZShopManager.getInstance().isDefined()) {
			addParam("shop[id]", FZShopManager.getInstance().getShop().getId());
		}
	}

	/**
	 * Internal use only.
	 * 
	 * @param ctx
	 * @param listener
	 * @param wsUrl
	 * @param entityBuilder
	 */
	protected FZWebServicePost(Context ctx, FZWebServiceListener listener, String wsUrl,
			MultipartEntityBuilder entityBuilder) {
		_wsUrl = wsUrl;
		// This keeps the caller's builder, so every field already added, shop[id] included, is
		// sent again by this task.
		_entityBuilder = entityBuilder;
		_listener = listener;
		_context = ctx;
		_error = new FZError("");
		_notConnected = false;
		_longTimeout = false;
		_allowRetries = true;

		Charset charset = Charset.forName("UTF-8");
		_entityBuilder.setCharset(charset);
	}

	/**
	 * Set the listener.
	 * 
	 * @param listener
	 * @return
	 */
	public FZWebServicePost setListener(FZWebServiceListener listener) {
		_listener = listener;
		return this;
	}

	/**
	 * Use a higher timeout.
	 * 
	 * @param isTimeoutLong
	 * @return
	 */
	public FZWebServicePost setLongTimeout(boolean isTimeoutLong) {
		_longTimeout = isTimeoutLong;
		return this;
	}

	/**
	 * Allow offering a retry through the connection dialog when not connected.
	 * Otherwise a connection error dialog is shown.
	 * 
	 * @param allowRetry
	 * @return
	 */
	public FZWebServicePost allowRetries(boolean allowRetry) {
		_allowRetries = allowRetry;
		return this;
	}

	/**
	 * Add a post parameter.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public FZWebServicePost addParam(String name, String value) {
		// Every text part, including int and double values, is labelled application/json.
		_entityBuilder.addTextBody(name, value, ContentType.APPLICATION_JSON);
		// Only the name is logged, values may hold passwords or tokens
		FZLogger.d(LOG_TAG, "Param: " + name);
		return this;
	}

	/**
	 * Add a post parameter.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public FZWebServicePost addParam(String name, int value) {
		// For example, 3 becomes "3".
		addParam(name, value + "");
		return this;
	}

	/**
	 * Add a post parameter.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public FZWebServicePost addParam(String name, double value) {
		// The text form is whatever FZTools.formatDouble returns, unlike the values FZPostHelper
		// concatenates with "".
		addParam(name, FZTools.formatDouble(value));
		return this;
	}

	/**
	 * Insert user agent data (current application info).
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addApplicationInfo(FZApplicationInfo info) {
		return FZPostHelper.addApplicationInfo(this, info);
	}

	/**
	 * Insert locale data (current device localization).
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addLocalInfo(FZLocaleInfo info) {
		return FZPostHelper.addLocalInfo(this, info);
	}

	/**
	 * Insert user credentials.
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addUserInfo(FZUser info) {
		return FZPostHelper.addUserInfo(this, info);
	}

	/**
	 * Insert token related to the password recovery service.
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addRecoveryUserContent(FZRecoveryUserContent info) {
		return FZPostHelper.addRecoveryUserContent(this, info);
	}

	/**
	 * Insert the user address.
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addAddress(FZAddress info) {
		return FZPostHelper.addAddress(this, info);
	}

	/**
	 * Insert order invoice.
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addOrder(FZOrder info) {
		return FZPostHelper.addOrder(this, info);
	}

	/**
	 * Insert list of order lines.
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addOrderLines(FZCart info) {
		return FZPostHelper.addOrderLines(this, info);
	}

	/**
	 * Insert the content of a pending order on hold after payment to upload.
	 * 
	 * Use {@link #addPendingOrderNoFile(FZPendingOrder) addPendingOrderNoFile}
	 * when re-uploading a pending order to avoid sending large amount of data
	 * which has already been uploaded.
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addPendingOrder(FZPendingOrder info) {
		return FZPostHelper.addPendingOrder(this, info);
	}

	/**
	 * Insert the content of a pending order on hold after payment to upload.
	 * Omit the file which has already been uploaded.
	 * 
	 * User {@link #addPendingOrder(FZPendingOrder) addPendingOrder} to upload a
	 * new pending order with its file.
	 * 
	 * @param info
	 * @return
	 */
	public FZWebServicePost addPendingOrderNoFile(FZPendingOrder info) {
		return FZPostHelper.addPendingOrderNoFile(this, info);
	}

	/**
	 * Insert binary info.
	 * 
	 * @param name
	 * @param file
	 * @return
	 */
	public FZWebServicePost addFile(String name, File file) {
		// A null file throws NullPointerException here. The part's filename is the file's name
		// without its directory.
		FZLogger.d(LOG_TAG, name + "=" + file.getName());
		_entityBuilder.addBinaryBody(name, file, ContentType.DEFAULT_BINARY, file.getName());
		return this;
	}

	@Override
	protected void onPreExecute() {

	}

	/**
	 * Get new http client instance.
	 * 
	 * @param longTimeout
	 *            Use a longer connection timeout.
	 * @return HttpClient instance.
	 */
	protected HttpClient createHttpClient(boolean longTimeout) {
		// doInBackground always gets its client here, so a subclass can override this method to
		// change the connection setup.
		return FZSSLHelper.getNewHttpClient(longTimeout);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// This is checked before any request. _notConnected sends onPostExecute to a dialog
			// instead of the listener.
			if (FZTools.isConnected(_context) == false) {
				_error = new FZError(new FZNoConnectionException(_context).getMessage());
				_notConnected = true;
				return false;
			}

			HttpClient httpclient = createHttpClient(_longTimeout);
			HttpPost httpPost = new HttpPost(_wsUrl);
			FZLogger.d(LOG_TAG, "Hitting: " + _wsUrl);

			// The body is built only at this point, so all fields must be added before execute().
			httpPost.setEntity(_entityBuilder.build());
			// Apache HttpClient returns the response for any status, so error bodies are read like
			// success bodies and only the FZError check tells them apart. A response with no
			// entity throws on the next line and ends in the generic catch.
			HttpResponse response = httpclient.execute(httpPost);

			InputStream is = response.getEntity().getContent();
			_response = FZTools.convertStreamToString(is);
			is.close();
			FZLogger.d(LOG_TAG, "Response: " + _response);

			// A body that reports an error fails the task. Gson gives null for an empty body, and
			// parse failures are ignored.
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

			// This runs on the background thread, only on success.
			if (_listener != null) {
				_listener.onReceive(_response);
			}
		} catch (ConnectException except) {
			if (except != null) {
				except.printStackTrace();
			}
			if (_listener != null) {
				_error = new FZError(new FZNoConnectionException(_context).getMessage());
			}
			// ConnectException and SocketTimeoutException count as offline and lead to a dialog.
			// Any other exception goes to onError.
			_notConnected = true;
			return false;
		} catch (SocketTimeoutException except) {
			if (except != null) {
				except.printStackTrace();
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
			// _error is replaced only when a listener will read it in onError.
			if (_listener != null) {
				_error = new FZError(_context.getString(FZTools.getStringId("fz_alert_title_errorConnect")));
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean aResult) {
		// Offline failures show the retry dialog, or a plain error dialog with
		// allowRetries(false). The listener is not told in either case.
		if (aResult == false && _notConnected) {
			if (_allowRetries) {
				FZTools.retryConnection(_context, this);
			} else {
				FZTools.showConnectionErrorDialog(_context);
			}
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
		// A fresh task is needed because an AsyncTask runs only once. It carries the listener, the
		// URL, the same builder, the timeout and the retry setting.
		new FZWebServicePost(_context, _listener, _wsUrl, _entityBuilder).setLongTimeout(_longTimeout)
				.allowRetries(_allowRetries).execute();
	}

}
