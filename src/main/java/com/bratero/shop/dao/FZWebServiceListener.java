package com.bratero.shop.dao;

import com.bratero.shop.exceptions.FZException;

/**
 * Listener for webservice callbacks.
 * 
 */
public interface FZWebServiceListener {

	/**
	 * Threaded trigger.
	 * 
	 * @param result
	 */
	public abstract void onReceive(String result);

	/**
	 * UI thread trigger.
	 * 
	 * @param result
	 */
	public abstract void onReceiveUI(String result);

	/**
	 * UI Thread trigger called when an error occurred.
	 * 
	 * @param error
	 */
	public abstract void onError(FZException error);
}
