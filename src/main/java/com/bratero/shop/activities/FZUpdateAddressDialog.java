/*
 * Shows a form for editing one saved address, prefilled from the FZAddress passed in, and sends
 * either an update or a removal request for it. The country field cannot be typed into: focusing
 * or tapping it opens a single-choice list built from the shop's country map, and the choice sets
 * both the shown label and _countryId. Both buttons post through FZWebServicePost with this dialog
 * as listener, and _currentState records which request was sent. The response is parsed into _user
 * by onReceive, and onReceiveUI hides the progress bar and reports the outcome to the activity
 * through FZOnUpdateAddressListener.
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
import java.util.Map;

/**
 * A dialog to modify and update address
 *
 */
public class FZUpdateAddressDialog extends FZDialog implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * The two requests this dialog can send; _currentState holds the last one so that the shared
     * response callbacks know which listener method to call.
     */
    enum STATE {
        UPDATE, DELETE
    }

    ;
    private STATE _currentState;

    private FZEditText _firstname;
    private FZEditText _lastname;
    private FZEditText _city;
    private FZEditText _state;
    private FZEditText _postalCode;
    private FZEditText _address1;
    private FZEditText _address2;
    private FZAddress _address;
    private FZUser _user;
    private EditText _country;
    /**
     * Starts as the address's own country id and is replaced when a country is picked; getCountry
     * gives -1 when no label matches.
     */
    private int _countryId;

    /**
     * Country labels in the map's iteration order; the chooser's checked position indexes straight
     * into this array.
     */
    private String[] countriesArray;
    private Map<String, FZCountry> countries;

    private View _progressBar;

    private FZOnUpdateAddressListener _listener;

    /**
     * Listener interface for this dialog
     *
     */
    public interface FZOnUpdateAddressListener {
        public void onUpdateAddressCreate(boolean success);

        public void onDeleteAddressCreate(boolean success);
    }

    /**
     * The bounded type makes the caller pass an activity that also implements
     * FZOnUpdateAddressListener, so the cast to the listener holds.
     */
    public <T extends FZActivity & FZOnUpdateAddressListener> FZUpdateAddressDialog(T activity, FZAddress address) {
        super(activity);
        _listener = (FZOnUpdateAddressListener) activity;
        _address = address;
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

        // The countries must be loaded before setForm, because setForm looks up the current
        // country's label in this map.
        countries = FZShopManager.getInstance().getShop().getCountries();
        countriesArray = getCountries();

        setForm();

        // With no key listener the field takes no typed input, so its text only changes through
        // the chooser.
        _country.setKeyListener(null);
        _country.setOnFocusChangeListener(this);
        _country.setOnClickListener(this);

        setWindowTitle(getString("fz_navbar_title_addAddress"));
        setNextButton(getStringId("fz_navbar_btn_validate"));
        _user = FZUser.getUser(_activity);

        findViewById("fz_next_btn").setOnClickListener(this);
        findViewById("fz_btn_delete").setOnClickListener(this);
    }

    private void setForm() {
        _address1.setText(_address.getAddress1());
        _address2.setText(_address.getAddress2());
        _firstname.setText(_address.getFirstname());
        _lastname.setText(_address.getLastname());
        _city.setText(_address.getCity());
        _state.setText(_address.getState());
        _postalCode.setText(_address.getPostalCode());

        // The map is keyed by the country id as a string, so the address's id string selects its
        // label.
        _country.setText(countries.get(_address.getCountryIdStr()).getLabel());
        _countryId = _address.getCountryId();
    }

    private String[] getCountries() {
        List<String> array = new ArrayList<String>();
        for (FZCountry c : countries.values()) {
            array.add(c.getLabel());
        }
        return array.toArray(new String[array.size()]);
    }

    /**
     * Linear search over the map, matching labels without regard to case; for example "france"
     * matches "France".
     */
    private int getCountry(String label) {
        for (FZCountry c : countries.values()) {
            if (c.getLabel().equalsIgnoreCase(label)) {
                return c.getId();
            }
        }
        return -1;
    }

    private void showCountryChoice() {
        hideKeyboard();
        // The list opens with position 0 checked, and OK reads whichever position is checked when
        // it is pressed.
        new AlertDialog.Builder(_activity)
                .setSingleChoiceItems(countriesArray, 0, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        int selectedPosition = ((AlertDialog) dialog)
                                .getListView().getCheckedItemPosition();
                        _countryId = getCountry(countriesArray[selectedPosition]);
                        _country
                                .setText(countriesArray[selectedPosition]);
                    }
                }).show();
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == getId("fz_address_country")) {
            // Only a tap on a field that already has focus opens the chooser here; a tap that
            // first gives it focus is handled by onFocusChange.
            if (v.hasFocus()) {
                showCountryChoice();
            }
        }
        // Delete needs no validation: it sends the _address object as it is, not the form
        // contents.
        if (v.getId() == getId("fz_btn_delete")) {
            hideKeyboard();
            _currentState = STATE.DELETE;
            _progressBar.setVisibility(View.VISIBLE);

            String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_REMOVE_ADDRESS, _activity);
            FZWebServicePost postRequest = new FZWebServicePost(_activity, url);
            postRequest.setListener(this)
                    .addApplicationInfo(new FZApplicationInfo(_activity))
                    .addLocalInfo(new FZLocaleInfo())
                    .addUserInfo(_user)
                    .addAddress(_address)
                    .execute();
        } else if (v.getId() == getId("fz_next_btn")) {
            // The progress bar is shown and a request sent only when the required fields are
            // filled; otherwise a message is shown.
            if (isFormFilled()) {
                hideKeyboard();
                _currentState = STATE.UPDATE;
                _progressBar.setVisibility(View.VISIBLE);

                String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_UPDATE_ADDRESS, _activity);
                FZWebServicePost postRequest = new FZWebServicePost(_activity, url);
                postRequest.setListener(this)
                        .addApplicationInfo(new FZApplicationInfo(_activity))
                        .addLocalInfo(new FZLocaleInfo())
                        .addUserInfo(_user)
                        .addAddress(getAddress())
                        .execute();
            } else {
                showMessage(getStringId("fz_alert_msg_fieldsNotBlank"));
            }
        }
    }

    @Override
    public void onReceive(String response) {
        Gson gson = new Gson();
        // A response that parses to null is replaced by an empty user, so the logged() check below
        // has an object to call.
        _user = gson.fromJson(response, FZUser.class);
        if (_user == null) {
            _user = new FZUser(null);
        }
        // The user is stored and the dialog closed here only when the response says the user is
        // logged in.
        if (_user.logged()) {
            _user.storeUser(_activity);
            dismiss();
        }
    }


    @Override
    public void onReceiveUI(String response) {
        _progressBar.setVisibility(View.GONE);
        if (_listener != null) {
            // The result passed on is read from the _user parsed in onReceive, and the listener
            // method is chosen by which request was sent.
            if (_currentState == STATE.UPDATE) {
                _listener.onUpdateAddressCreate(_user.isLogged());
            } else if (_currentState == STATE.DELETE) {
                _listener.onDeleteAddressCreate(_user.logged());
            }
        }
        dismiss();
    }

    @Override
    public void onError(FZException ex) {
        // Hides the progress bar shown when the request was sent, then leaves the error handling
        // to FZDialog.
        _progressBar.setVisibility(View.GONE);
        super.onError(ex);
    }

    /*
     * Validate fill form
     */
    private boolean isFormFilled() {
        if (!isFieldFilled(_address1)) {
            return false;
        } else if (!isFieldFilled(_firstname)) {
            return false;
        } else if (!isFieldFilled(_lastname)) {
            return false;
        } else if (!isFieldFilled(_city)) {
            return false;
        } else if (!isFieldFilled(_postalCode)) {
            return false;
        } else if (_country.getText() == null
                || _country.getText().toString().equals("")) {
            _country.setError(_address1.getErrorMessage());
        } else {
            return true;
        }
        return false;
    }

    /*
     * Check that the field is filled, showing its error if not
     */
    private boolean isFieldFilled(FZEditText field) {
        boolean result = true;
        if (!field.isFilled()) {
            field.showError();
            result = false;
        }
        return result;
    }

    /**
     * Changes the dialog's _address in place, so the caller's object holds the edited values even
     * before the server answers.
     */
    private FZAddress getAddress() {
        _address.setAddress1(_address1.getTextString());
        _address.setAddress2(_address2.getTextString());
        _address.setFirstname(_firstname.getTextString());
        _address.setLastname(_lastname.getTextString());
        _address.setCity(_city.getTextString());
        _address.setPostalCode(_postalCode.getTextString());
        _address.setState(_state.getTextString());
        _address.setCountryId(_countryId);
        return _address;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The chooser opens only when focus is gained, not when it is lost.
        if (hasFocus) {
            showCountryChoice();
        }
    }

}
