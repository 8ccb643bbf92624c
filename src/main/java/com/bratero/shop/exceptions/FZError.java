/*
 * Holds an error text; an error counts as present only when it is non-empty.
 */
package com.bratero.shop.exceptions;

public class FZError {
	private String error;

	public FZError(String err) {
		error = err;
	}

	public String getError() {
		return error;
	}

	public boolean hasError() {

		return !(error == null || error.equals(""));
	}

}
