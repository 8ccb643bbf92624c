/*
 * Account creation dialog that reuses the login layout with the forgot-password link hidden. The
 * next button posts the entered credentials to the new-user URL. onReceive parses the FZUser
 * reply, and when that user is logged in it stores the user with the typed password and dismisses
 * the dialog. onReceiveUI then hides the progress bar and reports isLogged() to the activity
 * through FZOnNewuserListener.
 */
package com.bratero.shop.activities;

import android.view.View;
import android.widget.EditText;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZUser;
import com.google.gson.Gson;

public class FZNewUserDialog extends FZDialog implements View.OnClickListener {

    /**
     * Interface that can be implemented by activity.
     * 
     */
    public interface FZOnNewuserListener {
        /**
         * Tells to activity that a query to user creation has made.
         * 
         * @param created
         *            request to create user
         */
        void onNewUserCreate(boolean created);
    }

    private EditText _login;

    private EditText _pwd;

    private FZOnNewuserListener _listener;

    private FZUser _user;

    private View _progressBar;

    /**
     * The generic bound makes the creating activity both the host and the listener.
     */
    public <T extends FZActivity & FZOnNewuserListener> FZNewUserDialog(T activity) {
        super(activity);

        _listener = activity;
        setContentView("fz_login");

        _login = (EditText) findViewById("fz_user_login");
        _pwd = (EditText) findViewById("fz_user_password");
        _progressBar = findViewById("fz_progressbar");
        findViewById("fz_btn_forgot_password").setVisibility(View.GONE);

        setWindowTitle(getString("fz_navbar_title_accountCreate"));

        setNextButton(getStringId("fz_btn_create"));
        findViewById("fz_next_btn").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId("fz_next_btn")) {
            hideKeyboard();
            _progressBar.setVisibility(View.VISIBLE);
            String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_NEW_USER, _activity);
            new FZWebServicePost(_activity, url).setListener(this)
                    .addApplicationInfo(new FZApplicationInfo(_activity))
                    .addLocalInfo(new FZLocaleInfo()).addUserInfo(makeUser()).execute();
        }
    }

    /**
     * Calls destroy on any user from an earlier reply. Null text in either field yields a user
     * with an empty login.
     */
    private FZUser makeUser() {
        if (_user != null)
            _user.destroy(_activity);

        return _login.getText() != null && _pwd.getText() != null ? new FZUser(_login.getText()
                .toString()).setPassword(_pwd.getText().toString()) : new FZUser("");
    }

    @Override
    public void onReceive(String response) {
        Gson gson = new Gson();
        _user = gson.fromJson(response, FZUser.class);
        // Gson returns null for an empty body; FZUser(null) keeps the later logged() and
        // isLogged() calls from failing.
        if (_user == null) {
            _user = new FZUser(null);
        }
        // Unlike FZLoginDialog, storing and dismissing happen here in onReceive, before
        // onReceiveUI notifies the listener.
        if (_user.logged()) {
            _user.setPassword(_pwd.getText().toString());
            _user.storeUser(_activity);
            dismiss();
        }
    }

    @Override
    public void onReceiveUI(String response) {
        _progressBar.setVisibility(View.GONE);
        if (_listener != null)
            _listener.onNewUserCreate(_user.isLogged());
    }

    @Override
    public void onError(FZException ex) {
        // Hides the progress bar, then shows the exception message unchanged.
        _progressBar.setVisibility(View.GONE);
        super.onError(ex);
    }
}
