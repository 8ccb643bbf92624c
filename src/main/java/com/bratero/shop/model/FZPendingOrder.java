package com.bratero.shop.model;

import java.io.File;

/**
 * An order the backend has created and that waits for its files: its id and the token the upload
 * must carry.
 */
public class FZPendingOrder {
	private int id;
	private String uploadToken;
	private transient File file;

	public int getId() {
		return id;
	}

	public String getUploadToken() {
		return uploadToken;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * True when the backend gave no order id or no upload token.
	 */
	public boolean isEmpty() {
		return id <= 0 || uploadToken == null || uploadToken.equals("");
	}
}
