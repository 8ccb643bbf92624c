/*
 * Two-step password recovery dialog. The recover button posts the login with an empty password to
 * the lost-password URL. A non-null FZRecoveryUserContent reply shows a token-by-email message,
 * enables the update button, marks the key and new-password fields mandatory and disables recover.
 * The update button then sends the new password, login and mailed token to the update URL, and a
 * logged-in FZUser reply is stored and reported to the activity.
 */
package com.bratero.shop.activities;

import android.view.View;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZRecoveryUserContent;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.ui.FZButton;
import com.bratero.shop.utils.ui.FZEditText;
import com.google.gson.Gson;

public class FZLostPassDialog extends FZDialog implements View.OnClickListener {

    /**
     * Interface that can be implemented by activity.
     */
    public interface FZOnLostPassListener {

        /**
         * Tells to activity that a password query has made.
         * 
         * @param logged
         *            whether the user is logged in
         */
        void onLostPassQuery(boolean logged);
    }

    /**
     * REQUEST_TOKEN expects an FZRecoveryUserContent reply; UPDATE_PASS expects an FZUser reply.
     */
    enum STATE {
        REQUEST_TOKEN, UPDATE_PASS
    }

    private FZEditText _login;

    FZButton _recoverBtn;

    FZButton _updateBtn;

    private FZEditText _key;

    private FZEditText _newPass;

    private FZOnLostPassListener _listener;

    private FZUser _user;

    private FZRecoveryUserContent _recoveryUser;

    View _progressBar;

    /**
     * Set before each request, so onReceive and onReceiveUI parse and react to the reply of the
     * last request sent. It starts as REQUEST_TOKEN.
     */
    STATE _currentState;

    public <T extends FZActivity & FZOnLostPassListener> FZLostPassDialog(T activity) {
        super(activity);
        _listener = activity;

        setContentView("fz_user_lost_pwd");
        setWindowTitle(getString("fz_navbar_title_accountRecover"));
        _currentState = STATE.REQUEST_TOKEN;
        _login = (FZEditText) findViewById("fz_user_login");
        _key = (FZEditText) findViewById("fz_key");
        _newPass = (FZEditText) findViewById("fz_new_pass");
        _updateBtn = (FZButton) findViewById("fz_next_btn");
        _recoverBtn = (FZButton) findViewById("fz_btn_recover");
        // The update button stays disabled until a non-null token reply arrives, so _recoveryUser
        // is populated before onClick fills it in.
        _updateBtn.setText(getString("fz_btn_update"));
        _updateBtn.setEnabled(false);
        _progressBar = findViewById("fz_progressbar");
        // The error marker prompts for the login, which the recovery request sends.
        _login.setError(getString("fz_alert_msg_fieldsNotBlank"));
        _updateBtn.setOnClickListener(this);
        _recoverBtn.setOnClickListener(this);
    }

    public FZLostPassDialog setLogin(String loginStr) {
        _login.setText(loginStr);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("fz_btn_recover")) {
            hideKeyboard();
            String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_LOST_PWD, _activity);
            _progressBar.setVisibility(View.VISIBLE);
            _currentState = STATE.REQUEST_TOKEN;
            new FZWebServicePost(_activity, url).setListener(this)
                    .addApplicationInfo(new FZApplicationInfo(_activity))
                    .addLocalInfo(new FZLocaleInfo())
                    .addUserInfo(new FZUser(_login.getText().toString()).setPassword(""))
                    .execute();
        } else if (v.getId() == getId("fz_next_btn") && !_key.isEmpty() && !_newPass.isEmpty()
                && !_login.isEmpty()) {
            // The update runs only when the key, the new password and the login are all non-empty;
            // otherwise the click does nothing.
            String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_UPDATE_LOST_PWD, _activity);
            // The content object from the token reply is reused and overwritten with the current
            // field values.
            _recoveryUser.setPassword(_newPass.getText().toString());
            _recoveryUser.setUsername(_login.getText().toString());
            _recoveryUser.setTokenMail(_key.getText().toString());
            _progressBar.setVisibility(View.VISIBLE);
            _currentState = STATE.UPDATE_PASS;
            new FZWebServicePost(_activity, url).setListener(this)
                    .addApplicationInfo(new FZApplicationInfo(_activity))
                    .addLocalInfo(new FZLocaleInfo()).addRecoveryUserContent(_recoveryUser)
                    .execute();
        }
    }

    @Override
    public void onReceive(String response) {
        Gson gson = new Gson();
        switch (_currentState) {
        case REQUEST_TOKEN:
            _recoveryUser = gson.fromJson(response, FZRecoveryUserContent.class);
            break;
        case UPDATE_PASS:
            _user = gson.fromJson(response, FZUser.class);
            // A null parse is replaced by FZUser(null), so the UPDATE_PASS branch in onReceiveUI
            // can call logged() and isLogged().
            if (_user == null)
                _user = new FZUser(null);
            break;
        }
    }

    @Override
    public void onReceiveUI(String response) {
        switch (_currentState) {
        case REQUEST_TOKEN:
            // A null token reply leaves the form unchanged, but the progress bar is still hidden
            // after the switch.
            if (_recoveryUser == null)
                break;
            showMessage(getStringId("fz_alert_msg_tokenByEmail"));
            _updateBtn.setEnabled(true);
            _key.setMandatory(true);
            _newPass.setMandatory(true);
            _recoverBtn.setEnabled(false);
            break;
        case UPDATE_PASS:
            if (_user.logged()) {
                // The new password typed by the user is stored together with the user.
                _user.setPassword(_newPass.getTextString());
                _user.storeUser(_activity);
            }
            if (_listener != null)
                _listener.onLostPassQuery(_user.isLogged());
            break;
        }
        _progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(FZException ex) {
        // Hides the progress bar before the base dialog shows the error text.
        _progressBar.setVisibility(View.GONE);
        super.onError(ex);
    }
}
