/*
 * Collects a new address in the fz_address form and posts it, with the application, locale and
 * stored user info, to CONSUMER_ADD_ADDRESS. The country field takes no typing: focusing or
 * clicking it opens a single-choice list built from the shop's countries, and that choice sets
 * _countryId. The validate button checks the form first. onReceive replaces the held user with the
 * parsed answer, and onReceiveUI then hides the progress bar, tells the listener and dismisses the
 * dialog. FZShopManager must already hold a shop when the dialog is built, because the country
 * list is read from it.
 */
package com.bratero.shop.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZAddress;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZCountry;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.ui.FZEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog to add an address, the sibling of FZUpdateAddressDialog: the same form, empty, sent to
 * CONSUMER_ADD_ADDRESS. The answer is the user with its addresses.
 */
public class FZNewAddressDialog extends FZDialog implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Told once the server answers; success is whether the returned user is logged in.
	 */
	public interface FZOnNewAddressListener {
		public void onNewAddressCreate(boolean success);
	}

	private FZEditText _firstname;
	private FZEditText _lastname;
	private FZEditText _city;
	private FZEditText _state;
	private FZEditText _postalCode;
	private FZEditText _address1;
	private FZEditText _address2;
	private EditText _country;
	/**
	 * -1 means no country picked yet; isFormFilled rejects any value below 0.
	 */
	private int _countryId = -1;
	/**
	 * Fixed at construction, so a position in the chooser always maps to the same country here.
	 */
	private List<FZCountry> _countries;
	private FZUser _user;
	private View _progressBar;
	private FZOnNewAddressListener _listener;

	/**
	 * The bound makes one argument serve as both the parent FZActivity and the listener.
	 */
	public <T extends FZActivity & FZOnNewAddressListener> FZNewAddressDialog(T activity) {
		super(activity);
		_listener = activity;
		setContentView("fz_address");

		_progressBar = findViewById("fz_progressbar");
		_firstname = (FZEditText) findViewById("fz_firstname");
		_lastname = (FZEditText) findViewById("fz_lastname");
		_address1 = (FZEditText) findViewById("fz_address_line1");
		_address2 = (FZEditText) findViewById("fz_address_line2");
		_city = (FZEditText) findViewById("fz_address_city");
		_postalCode = (FZEditText) findViewById("fz_address_postalcode");
		_state = (FZEditText) findViewById("fz_address_state");
		_country = (EditText) findViewById("fz_address_country");
		// The map values are copied into a list so that chooser positions have a stable order.
		_countries = new ArrayList<FZCountry>(FZShopManager.getInstance().getShop().getCountries().values());

		// The country is only chosen from the shop's list.
		_country.setKeyListener(null);
		// Focus catches the first tap on the field; the click listener catches taps while the
		// field already has focus.
		_country.setOnFocusChangeListener(this);
		_country.setOnClickListener(this);
		// Hidden because a new address has nothing to delete yet.
		findViewById("fz_btn_delete").setVisibility(View.GONE);

		setWindowTitle(getString("fz_navbar_title_addAddress"));
		setNextButton(getStringId("fz_navbar_btn_validate"));
		setNextButtonListener(this);
		// The stored user is sent with the address, so the server knows whose address it is.
		_user = FZUser.getUser(_activity);
	}

	private void showCountryChoice() {
		String[] labels = new String[_countries.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = _countries.get(i).getLabel();
		}
		// The list opens with item 0 checked and has no item listener; the choice is read only
		// when OK is pressed.
		new AlertDialog.Builder(_activity).setSingleChoiceItems(labels, 0, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The position is 0 unless the user picked another item, because the first
						// item starts checked.
						FZCountry c = _countries.get(((AlertDialog) dialog).getListView().getCheckedItemPosition());
						_countryId = c.getId();
						_country.setText(c.getLabel());
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("fz_address_country")) {
			showCountryChoice();
		} else if (v.getId() == getId("fz_next_btn")) {
			// The progress bar stays visible until onReceiveUI or onError hides it.
			if (isFormFilled()) {
				_progressBar.setVisibility(View.VISIBLE);
				String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_ADD_ADDRESS, _activity);
				new FZWebServicePost(_activity, url).setListener(this)
						.addApplicationInfo(new FZApplicationInfo(_activity)).addLocalInfo(new FZLocaleInfo())
						.addUserInfo(_user).addAddress(getAddress()).execute();
			} else {
				showMessage(getStringId("fz_alert_msg_fieldsNotBlank"));
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showCountryChoice();
		}
	}

	/**
	 * Every mandatory field shows its error; the country must be chosen.
	 */
	private boolean isFormFilled() {
		boolean filled = true;
		for (FZEditText field : new FZEditText[] { _firstname, _lastname, _address1, _postalCode, _city }) {
			if (!field.isFilled()) {
				field.showError();
				filled = false;
			}
		}
		if (_countryId < 0) {
			_country.setError(_address1.getErrorMessage());
			filled = false;
		}
		return filled;
	}

	private FZAddress getAddress() {
		FZAddress address = new FZAddress();
		address.setFirstname(_firstname.getTextString());
		address.setLastname(_lastname.getTextString());
		address.setAddress1(_address1.getTextString());
		address.setAddress2(_address2.getTextString());
		address.setPostalCode(_postalCode.getTextString());
		address.setCity(_city.getTextString());
		address.setState(_state.getTextString());
		address.setCountryId(_countryId);
		return address;
	}

	/**
	 * The answer is the user with the new address; a logged user is stored.
	 */
	@Override
	public void onReceive(String response) {
		// Gson gives null for an empty answer; the fallback user lets onReceiveUI call isLogged
		// without a null check.
		_user = new Gson().fromJson(response, FZUser.class);
		if (_user == null) {
			_user = new FZUser(null);
		}
		// Only a logged-in user is written to storage; otherwise the stored user is left
		// unchanged.
		if (_user.logged()) {
			_user.storeUser(_activity);
		}
	}

	@Override
	public void onReceiveUI(String response) {
		_progressBar.setVisibility(View.GONE);
		if (_listener != null) {
			// For example, an empty answer gives new FZUser(null), which reports success false
			// here.
			_listener.onNewAddressCreate(_user.isLogged());
		}
		dismiss();
	}

	@Override
	public void onError(FZException ex) {
		_progressBar.setVisibility(View.GONE);
		super.onError(ex);
	}
}
