package com.bratero.shop.manager;

import android.app.Activity;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZLogger;
import com.google.gson.Gson;

/**
 * Signs the stored user back in once the shop is set: the stored login and password go to
 * CONSUMER_AUTH, and the answer replaces the stored user. A refused sign-in forgets the user.
 */
public class FZUserInitializer implements FZWebServiceListener {
	private static final String LOG_TAG = FZUserInitializer.class.getSimpleName();
	private Activity _activity;
	private FZUser _user;

	public FZUserInitializer(Activity activity) {
		_activity = activity;
	}

	public void init() {
		_user = FZUser.getUser(_activity);
		if (_user.isEmpty() || !_user.isDefined()) {
			return;
		}
		String url = FZUrlHelper.getUrl(FZUrlType.CONSUMER_AUTH, _activity);
		new FZWebServicePost(_activity, url).setListener(this).allowRetries(false)
				.addApplicationInfo(new FZApplicationInfo(_activity)).addLocalInfo(new FZLocaleInfo())
				.addUserInfo(_user).execute();
	}

	@Override
	public void onReceive(String response) {
		FZUser user = new Gson().fromJson(response, FZUser.class);
		if (user != null && user.logged()) {
			// The answer carries no password: storeUser keeps the stored one.
			user.storeUser(_activity);
			FZLogger.d(LOG_TAG, "User signed back in");
		}
	}

	@Override
	public void onReceiveUI(String response) {
	}

	@Override
	public void onError(FZException error) {
		FZLogger.w(LOG_TAG, error.getMessage());
		_user.destroy(_activity);
	}
}
