/*
 * Builds HTTP clients and URL connections for the backend. Connects time out after 15 s, and reads
 * after 15 s or, on long-timeout clients, 60 s. When FZConstants.SSL_ACCEPT_ALL is set, HTTPS goes
 * through one shared TLS context whose trust manager accepts any chain, plus a hostname check that
 * passes every host. acceptAllContext builds that context once under the class lock, and both the
 * HttpClient socket factory and HttpsURLConnection use it. Otherwise the library and platform
 * defaults check certificates.
 */
package com.bratero.shop.dao.connection;

import android.content.Context;

import com.bratero.shop.utils.FZConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Connections to the shop backend. Certificates are checked unless FZConstants.SSL_ACCEPT_ALL is
 * set, for a backend whose certificate the device can't check.
 */
@SuppressWarnings("deprecation")
public class FZSSLHelper {
	private static final int TIMEOUT = 15000;
	private static final int LONG_TIMEOUT = 60000;

	/**
	 * Null until acceptAllContext first succeeds; after that the same context is reused.
	 */
	private static SSLContext _acceptAllContext;

	/**
	 * Prepares the SSL context that trusts every certificate, used while SSL_ACCEPT_ALL is set.
	 */
	public static void init(Context context) {
		// Builds the shared context at start-up, so a failure to create it throws
		// IllegalStateException here rather than at the first connection.
		acceptAllContext();
	}

	/**
	 * A client for POSTs; a long timeout waits for slow answers such as the payment form.
	 */
	public static HttpClient getNewHttpClient(boolean longTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		// Only the read timeout grows; connecting always gets 15000 ms.
		HttpConnectionParams.setSoTimeout(params, longTimeout ? LONG_TIMEOUT : TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		// Both schemes are registered with their default ports, so http and https URLs both work
		// with this client.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory ssl = SSLSocketFactory.getSocketFactory();
		// If building the accept-all factory throws, ssl keeps the default factory, and
		// certificates are checked.
		if (FZConstants.SSL_ACCEPT_ALL) {
			try {
				ssl = new AcceptAllSocketFactory();
				ssl.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		registry.register(new Scheme("https", ssl, 443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}

	/**
	 * A connection for GETs that honours SSL_ACCEPT_ALL.
	 */
	public HttpURLConnection getHttpURLConnection(String url) throws IOException {
		HttpURLConnection http = getSimpleHttpURLConnection(url);
		// Only HTTPS connections are changed; plain http connections come back as opened.
		if (FZConstants.SSL_ACCEPT_ALL && http instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) http;
			https.setSSLSocketFactory(acceptAllContext().getSocketFactory());
			https.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		return http;
	}

	/**
	 * A plain connection with the default certificate checks.
	 */
	public HttpURLConnection getSimpleHttpURLConnection(String url) throws IOException {
		// openConnection does not connect yet, so getHttpURLConnection can still swap the socket
		// factory and hostname verifier.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setConnectTimeout(TIMEOUT);
		http.setReadTimeout(TIMEOUT);
		return http;
	}

	/**
	 * Synchronized so that concurrent first calls create one context between them.
	 */
	private static synchronized SSLContext acceptAllContext() {
		if (_acceptAllContext != null) {
			return _acceptAllContext;
		}
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered; the empty check methods
			// accept any chain.
			context.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, new SecureRandom());
			_acceptAllContext = context;
			return context;
		} catch (Exception e) {
			// Checked setup failures such as a missing TLS algorithm become unchecked here.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * HttpClient's socket factory over an SSL context that trusts every certificate.
	 */
	private static class AcceptAllSocketFactory extends SSLSocketFactory {
		/**
		 * Field initializers run after the super constructor, so the shared context is fetched
		 * once per factory.
		 */
		private final SSLContext _sslContext = acceptAllContext();

		AcceptAllSocketFactory() throws Exception {
			super((KeyStore) null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Sockets layered over an existing connection also go through the accept-all context.
			return _sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Unconnected sockets, which HttpClient connects itself, come from the same context.
			return _sslContext.getSocketFactory().createSocket();
		}
	}
}
