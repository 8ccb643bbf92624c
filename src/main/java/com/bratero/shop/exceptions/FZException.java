/*
 * Exception whose message lives in its own field, which getMessage returns and addMessage extends.
 */
package com.bratero.shop.exceptions;

public class FZException extends Exception {
	private static final long serialVersionUID = -2250958831480222541L;
	protected String _message;

	public FZException() {
		super();
		_message = "";
	}

	public FZException(String message) {
		super();
		_message = message;
	}

	@Override
	public String getMessage() {
		return _message;
	}

	/**
	 * Prepends with a space: "Login" added to "failed" gives "Login failed"; returns this same
	 * exception.
	 */
	public FZException addMessage(String complement) {
		_message = complement + " " + _message;
		return this;
	}

}
