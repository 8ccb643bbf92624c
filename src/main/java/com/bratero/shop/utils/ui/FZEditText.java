package com.bratero.shop.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.utils.FZTools;

/**
 * A form field that may be mandatory (the layout's mandatory attribute, or setMandatory): a
 * mandatory field is filled only when it holds more than blanks.
 */
public class FZEditText extends EditText {
	private boolean _mandatory;

	public FZEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		int attr = FZTools.getResourseIdByName(BrateroShop.getAppPackageName(), "attr", "mandatory");
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
		_mandatory = a.getBoolean(0, false);
		a.recycle();
	}

	public void setMandatory(boolean mandatory) {
		_mandatory = mandatory;
	}

	public String getTextString() {
		return getText() == null ? "" : getText().toString();
	}

	public boolean isEmpty() {
		return getTextString().trim().length() == 0;
	}

	/**
	 * False only for a mandatory field left empty.
	 */
	public boolean isFilled() {
		return !_mandatory || !isEmpty();
	}

	public String getErrorMessage() {
		return getContext().getString(FZTools.getStringId("fz_alert_msg_fieldsNotBlank"));
	}

	public void showError() {
		setError(getErrorMessage());
	}
}
