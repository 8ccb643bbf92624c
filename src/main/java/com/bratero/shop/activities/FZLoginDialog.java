/*
 * Login dialog. The next button posts the entered login and password, with app and locale info, to
 * the consumer auth URL. onReceive parses the reply into an FZUser. onReceiveUI stores a logged-in
 * user, dismisses the dialog and reports the result to the activity through FZOnLoginListener. The
 * forgot-password link only calls onLostPassword, leaving recovery to the activity.
 */
package com.bratero.shop.activities;

import android.view.View;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.ui.FZEditText;
import com.google.gson.Gson;

public class FZLoginDialog extends FZDialog implements View.OnClickListener {

    /**
     * Interface that can be implemented by activity.
     */
    public interface FZOnLoginListener {
        /**
         * Tells to activity that a query to login has made.
         * 
         * @param loggedIn
         *            the result - logged in or not
         */
        void onLogin(boolean loggedIn);

        /**
         * Requests to activity to launch a Lost password query.
         */
        void onLostPassword();

    }

    private final static String LOG_TAG = FZLoginDialog.class.getSimpleName();

    private FZEditText login;

    private FZEditText pwd;

    private FZOnLoginListener _listener;

    private FZUser _user;

    private View progressBar;

    /**
     * The bound requires the activity to be both an FZActivity and the listener, so one object
     * hosts the dialog and receives its callbacks.
     */
    public <T extends FZActivity & FZOnLoginListener> FZLoginDialog(T activity) {
        super(activity);

        _listener = activity;
        setContentView("fz_login");

        login = (FZEditText) findViewById("fz_user_login");
        pwd = (FZEditText) findViewById("fz_user_password");
        progressBar = findViewById("fz_progressbar");

        findViewById("fz_btn_forgot_password").setOnClickListener(this);

        setWindowTitle(getString("fz_navbar_title_accountLogin"));

        setNextButton(getStringId("fz_btn_login"));
        setNextButtonListener(this);
    }

    /**
     * Returns an empty string when the field or its text is missing, so callers never receive
     * null.
     */
    public String getLogin() {
        return login != null && login.getText() != null ? login.getText().toString() : "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("fz_next_btn")) {
            hideKeyboard();
            FZLocaleInfo info = new FZLocaleInfo();
            FZLogger.d(LOG_TAG, info.toString());
            progressBar.setVisibility(View.VISIBLE);
            String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_AUTH, _activity);
            new FZWebServicePost(_activity, url).setListener(this)
                    .addApplicationInfo(new FZApplicationInfo(_activity)).addLocalInfo(info)
                    .addUserInfo(makeUser()).execute();
        } else if (v.getId() == getId("fz_btn_forgot_password")) {
            if (_listener != null)
                _listener.onLostPassword();
        }
    }

    /**
     * Calls destroy on the user from a previous reply before building a new one. Null text in
     * either field yields a user with an empty login and no password.
     */
    private FZUser makeUser() {
        if (_user != null)
            _user.destroy(_activity);

        return login.getText() != null && pwd.getText() != null ? new FZUser(login.getText()
                .toString()).setPassword(pwd.getText().toString()) : new FZUser("");
    }

    @Override
    public void onReceive(String response) {
        Gson gson = new Gson();
        // A null parse result, which Gson returns for an empty body, is replaced by FZUser(null),
        // so onReceiveUI can query the user without a null check.
        _user = gson.fromJson(response, FZUser.class);
        if (_user == null) {
            _user = new FZUser(null);
        }
    }

    @Override
    public void onReceiveUI(String response) {
        progressBar.setVisibility(View.GONE);
        if (_user.logged()) {
            // The password typed in the field is put on the parsed user before the user is stored.
            _user.setPassword(pwd.getTextString());
            _user.storeUser(_activity);
            dismiss();
        }
        if (_listener != null)
            _listener.onLogin(_user.isLogged());
    }

    @Override
    public void onError(FZException ex) {
        progressBar.setVisibility(View.GONE);
        // The localized authentication-failure text is added to the exception before the base
        // dialog shows its message.
        String msg = getString("fz_alert_msg_errorUserAuth");
        super.onError(ex.addMessage(msg));
    }

}
