package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.bratero.shop.manager.FZTypeFaceManager;

/**
 * A button in the shop's font, once FZTypeFaceManager has loaded it.
 */
public class FZButton extends Button {

	public FZButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (FZTypeFaceManager.getInstance().getHelvetica() != null) {
			setTypeface(FZTypeFaceManager.getInstance().getHelvetica());
		}
	}
}
