/*
 * Exception whose message comes from a string resource id, from a given text, or by default from
 * the resource that FZTools.getStringId looks up by name.
 */
package com.bratero.shop.exceptions;

import android.content.Context;

import com.bratero.shop.utils.FZTools;

public class FZNoConnectionException extends FZException {

	private static final long serialVersionUID = 2692277438456603869L;

	public FZNoConnectionException(Context context, int message) {
		super();
		_message = context.getString(message);
	}

	public FZNoConnectionException(String message) {
		super();
		_message = message;
	}
	
	public FZNoConnectionException(Context context) {
		super();
		_message = context.getString(FZTools.getStringId("fz_alert_title_errorConnect"));
	}

}
