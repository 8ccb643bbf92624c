/*
 * Callback receiving the integer percentage of bytes written so far.
 */
package com.bratero.shop.dao.connection;

public interface FZOnProgressListener {
	public abstract void onUpdateProgress(int percent);
}
