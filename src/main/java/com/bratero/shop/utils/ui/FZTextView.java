package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratero.shop.manager.FZTypeFaceManager;

/**
 * A text view in the shop's font, once FZTypeFaceManager has loaded it.
 */
public class FZTextView extends TextView {

	public FZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (FZTypeFaceManager.getInstance().getHelvetica() != null) {
			setTypeface(FZTypeFaceManager.getInstance().getHelvetica());
		}
	}
}
