/*
 * Reports how much of a POST body has been uploaded. The parent's HTTP client gets a request
 * interceptor that wraps each entity-carrying request, so the body is written through
 * FZOutputStreamProgress with the entity's content length as the total. Each percentage goes
 * through publishProgress to onProgressUpdate, which passes it to the listener.
 */
package com.bratero.shop.dao;

import android.content.Context;

import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.dao.connection.FZOutputStreamProgress;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * A post whose body is written through FZOutputStreamProgress, so the listener hears the share
 * uploaded, on the UI thread. Uploads use the long timeout.
 */
public class FZWebServiceUploadPost extends FZWebServicePost {
	private FZOnProgressListener _progressListener;

	public FZWebServiceUploadPost(Context ctx, FZOnProgressListener progressListener, String wsUrl) {
		super(ctx, wsUrl);
		_progressListener = progressListener;
		// Large bodies take longer to send, so the longer socket timeout applies.
		setLongTimeout(true);
	}

	@Override
	protected HttpClient createHttpClient(boolean longTimeout) {
		// The cast relies on the parent returning a DefaultHttpClient, the type that offers
		// addRequestInterceptor.
		DefaultHttpClient client = (DefaultHttpClient) super.createHttpClient(longTimeout);
		client.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				// Requests without a body, such as GETs, pass through unwrapped.
				if (request instanceof HttpEntityEnclosingRequest) {
					HttpEntityEnclosingRequest post = (HttpEntityEnclosingRequest) request;
					post.setEntity(new HttpEntityWrapper(post.getEntity()) {
						@Override
						public void writeTo(OutputStream out) throws IOException {
							super.writeTo(new FZOutputStreamProgress(out, new FZOnProgressListener() {
								@Override
								public void onUpdateProgress(int percent) {
									publishProgress(percent);
								}
							}, getContentLength()));
						}
					});
				}
			}
		});
		return client;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Each publishProgress call passes one value, so only the first is read.
		_progressListener.onUpdateProgress(values[0]);
	}
}
