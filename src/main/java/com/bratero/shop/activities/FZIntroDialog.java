/*
 * Full-screen dialog that fetches the shop info page with a web-service post and shows the
 * returned HTML in a WebView. Callers use launch or launchForced, which wait 500 ms and then
 * create the dialog on the UI thread, but only when the device is connected and the launch is
 * forced or the stored preference allows it. show() starts the request and opens the window. While
 * the shop manager is undefined, getPage reschedules itself through retry; at the limit the dialog
 * closes and a connection error dialog appears.
 */
package com.bratero.shop.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;

public class FZIntroDialog extends Dialog implements View.OnClickListener,
		FZWebServiceListener {
	private static final String LOG_TAG = FZIntroDialog.class.getSimpleName();

	private static final String FZ_SHOW_INTRO = "FZ_SHOW_INTRO";
	private static final String FZ_INTRO_INFO = "FZ_INTRO_INFO";
	private View _ok;
	private View _dontShow;
	private String _url;
	private boolean _hideButton;

	/**
	 * Counts deferred getPage attempts. With MAX_RETRIES 3 and RETRY_INTERVAL 3000 ms, the shop
	 * manager is checked at most four times over about nine seconds before the dialog gives up.
	 */
	private int _retries = 0;
	private final int MAX_RETRIES = 3;
	private final int RETRY_INTERVAL = 3000;

	private WebView _webView;

	private Activity _activity;
	private ProgressBar _progressBar;
	private boolean _force;

	@SuppressLint("SetJavaScriptEnabled")
	public FZIntroDialog(final Activity context) {
		super(
				context,
				FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),
						"style", "DialogTheme"));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("fz_intro");

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;

		ViewGroup container = (ViewGroup) findViewById("fz_wait_container");

		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
		boolean isSmall = FZTools.isScreenSmall(context);
		// On larger screens the container takes two thirds of the width and three quarters of the
		// height, dividing first. A 1080x1920 display gives 720 by 1440, and a 1000 px width gives
		// 333*2 = 666.
		if (!isSmall) {
			containerParams.width = (metrics.widthPixels / 3) * 2;
			containerParams.height = (metrics.heightPixels / 4) * 3;
		} else {
			containerParams.width = LinearLayout.LayoutParams.FILL_PARENT;
			containerParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		}
		containerParams.gravity = Gravity.CENTER;

		_hideButton = false;
		_force = false;
		_activity = context;
		_ok = findViewById("fz_ok");
		_dontShow = findViewById("fz_dontshow");
		_webView = (WebView) findViewById("fz_webview");
		_progressBar = (ProgressBar) findViewById("fz_progressbar");

		_dontShow.setOnClickListener(this);
		_ok.setOnClickListener(FZIntroDialog.this);
		
		_webView.setOnClickListener(this);
		findViewById("fz_wait_container").setOnClickListener(this);
		findViewById("fz_info_container").setOnClickListener(this);

		_webView.getSettings().setJavaScriptEnabled(true);

		_webView.getSettings().setDefaultTextEncodingName("UTF-8");
		_webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		_webView.setHorizontalScrollBarEnabled(false);
		_webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Any page with a certificate error is cancelled instead of loaded.
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});

		_url = FZUrlHelper.getUrl(FZUrlType.SHOP_INFO, context);
	}

	public int getId(String resName) {
		return FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),
				"id", resName);
	}

	public View findViewById(String id) {
		return super.findViewById(getId(id));
	}

	public void setContentView(String layoutResID) {

		int res = FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),
				"layout", layoutResID);

		super.setContentView(res);
	}

	/**
	 * Posts the request with app and locale info, or defers through retry while the shop manager
	 * has no definition yet.
	 */
	private void getPage() {
		if (!FZShopManager.getInstance().isDefined())
			retry();
		else {
			FZWebServicePost ws = new FZWebServicePost(_activity, _url);
			ws.setListener(FZIntroDialog.this)
					.addApplicationInfo(new FZApplicationInfo(_activity))
					.addLocalInfo(new FZLocaleInfo()).execute();
		}
	}

	@Override
	public void show() {
		getPage();
		// Forcing skips the stored preference. Hiding the buttons also removes the two separator
		// bars, so no empty frame remains.
		if (_force || showOrNot(_activity)) {
			if (_hideButton) {
				findViewById("fz_hbar").setVisibility(View.GONE);
				findViewById("fz_vbar").setVisibility(View.GONE);
				_dontShow.setVisibility(View.GONE);
				_ok.setVisibility(View.GONE);
			}
			super.show();
		}
	}

	@Override
	public void onReceive(String response) {
		// ... nothing to do
	}

	@Override
	public void onReceiveUI(String response) {
		// Using _url as the base URL makes relative links and resources in the returned HTML
		// resolve against the shop info address.
		if (_webView != null)
			_webView.loadDataWithBaseURL(_url, response, "text/html", "UTF-8",
					"about:blank");
		if (_progressBar != null)
			_progressBar.setVisibility(View.GONE);
	}

	private void retry() {
		if (_retries < MAX_RETRIES) {
			_retries++;
			FZLogger.d(LOG_TAG, "Retrying " + _retries + " times");
			// new Handler() binds to the current thread's Looper, so the retried getPage runs on
			// the thread that called retry.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getPage();
				}
			}, RETRY_INTERVAL);
		} else {
			dismiss();
			FZTools.showConnectionErrorDialog(_activity);
		}
	}

	public void onClick(View v) {
		// Clicks on the wait container are ignored, so the dialog stays open. Any other registered
		// view, including the WebView and the info container, closes it, and the don't-show
		// control saves the preference first.
		if (v.getId() != getId("fz_wait_container")) {
			if (v.getId() == getId("fz_dontshow"))
				dontShow();

			dismiss();
		}
	}

	private void dontShow() {
		SharedPreferences settings = _activity.getSharedPreferences(FZ_INTRO_INFO,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(FZ_SHOW_INTRO, false);
		editor.commit();
	}

	/**
	 * Defaults to true, so the intro appears until dontShow has stored false.
	 */
	static boolean showOrNot(Activity _activity) {
		SharedPreferences settings = _activity.getSharedPreferences(FZ_INTRO_INFO,
				Activity.MODE_PRIVATE);
		return settings.getBoolean(FZ_SHOW_INTRO, true);
	}

	final FZIntroDialog hideButtons() {
		_hideButton = true;
		return this;
	}

	final FZIntroDialog force() {
		_force = true;
		return this;
	}

	/**
	 * Neither launch variant hides the buttons; launchForced only skips the preference check.
	 */
	public static void launch(final FZActivity activity) {
		FZIntroDialog.launch(activity, false, false);
	}

	public static void launchForced(final FZActivity activity) {
		FZIntroDialog.launch(activity, false, true);
	}

	public static void launch(final FZActivity activity, final boolean hideButtons,
			final boolean force) {
		// Waits 500 ms, then checks connectivity and the preference again on the UI thread at the
		// moment the dialog is created.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (FZTools.isConnected(activity) && (force || FZIntroDialog.showOrNot(activity))) {
							FZIntroDialog dg = new FZIntroDialog(activity);
							if (hideButtons) dg.hideButtons();
							if (force) dg.force();
							dg.show();
						}
					}
				});
			}
		}, 500);
	}

	@Override
	public void onError(FZException ex) {
		dismiss();
		FZTools.showConnectionErrorDialog(_activity);
	}

	/**
	 * Swallows any exception from super.dismiss(), so dismissing from retry, onError or a click
	 * never throws to the caller.
	 */
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			// nothing to do
		}
	}

}
