/*
 * Base for the shop's dialogs. It applies the DialogTheme style and looks up layouts, ids, strings
 * and drawables by name in the app package. It also fills the shared title, next-button and logo
 * views. Subclasses call setContentView with a layout name before anything else, because every
 * view lookup here searches the content that call sets. Web-service errors arrive through onError
 * and are shown as a message.
 */
package com.bratero.shop.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.utils.FZTools;

/**
 * Common class for all Dialogs, it provides easy access to resources and some common methods.
 * 
 */
public abstract class FZDialog extends Dialog implements FZWebServiceListener {

	protected FZActivity _activity;

	/**
	 * Resize mode lets the window shrink when the soft keyboard opens, so the input fields and the
	 * next button stay reachable.
	 */
	public FZDialog(FZActivity activity) {
		super(activity, FZTools.getResourseIdByName(BrateroShop
				.getAppPackageName(), "style", "DialogTheme"));
		_activity = activity;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void show() { 
		// The logo view is looked up only after super.show(), and the logo is set again each time
		// the dialog is shown.
		super.show();
		FZTools.setLogo(_activity, findViewById(getId("fz_logo")));
	}
	
	protected void setWindowTitle(String title) {
		setTextView(getId("fz_window_title"), title);
	}

	protected void setWindowTitle(int titleStringId) {
		setWindowTitle(_activity.getString(titleStringId));
	}

	protected void setNextButton(int stringId) {
		setTextView(getId("fz_next_btn"), _activity.getString(stringId));
	}

	protected void setNextButtonListener(View.OnClickListener listener) {
		View v = findViewById(getId("fz_next_btn"));
		if (v != null)
			v.setOnClickListener(listener);
	}
	
	/**
	 * A missing view, or a view that is not a TextView, is skipped silently, so a layout without a
	 * title or a next button still works.
	 */
	private void setTextView(int resId, String str) {
		View v = findViewById(resId);
		if (v != null && v instanceof TextView)
			((TextView) v).setText(str);
	}

	protected void showMessage(int message) {
		FZTools.showMessage(_activity, message);
	}

	/**
	 * Shows the exception text as given; subclasses add to the message or prepare it before
	 * calling this.
	 */
	@Override
	public void onError(FZException ex) {
		FZTools.showMessage(_activity, ex.getMessage());
	}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	protected void setContentView(String layoutResID) {
		int res = FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),
				"layout", layoutResID);
		super.setContentView(res);
	}
	
	protected String getString(String name) {
		return _activity.getString(getStringId(name));
	}

	protected int getStringId(String resName) {
		return FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),
				"string", resName);
	}

	protected int getId(String resName) {
		return FZTools.getResourseIdByName(BrateroShop.getAppPackageName(), "id",
				resName);
	}

	protected int getLayout(String resName) {
		return FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),
				"layout", resName);
	}
	
	protected int getDrawable(String resName) {
		return FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),
				"drawable", resName);
	}

	protected View findViewById(String id) {
		return super.findViewById(getId(id));
	}
	
}
