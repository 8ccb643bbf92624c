/*
 * Runs checkout for a pending order. It posts the order (without its file) and the user data to
 * the payment endpoint, then renders the returned HTML in a WebView. It watches the page's
 * navigation for a return URL that carries the payment result. The order must be supplied through
 * the static setOrder before the activity is created. An authorised or pending result replaces the
 * page with outcome text. A refused, cancelled or failed payment opens a dialog that either
 * reposts the whole request or closes the activity.
 */
package com.bratero.shop.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZPendingOrder;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZButton;
import com.bratero.shop.utils.ui.FZTextView;

@SuppressLint("DefaultLocale")
public class FZPaymentActivity extends FZActivity implements FZWebServiceListener, View.OnClickListener
{
	private static final String LOG_TAG = FZPaymentActivity.class.getSimpleName();
	
	/**
	 * Payment outcomes, read from the authResult value of the return URL.
	 */
	enum PAYMENT_EVENT {
		AUTHORIZED, REFUSED, CANCELED, PENDING, ERROR
	}
	
	private WebView _webView;
	private View _progressBar;
	private FZTextView _info1;
	private FZTextView _info2;
	private FZButton _btnExit;
	/**
	 * This field is static, so every instance shares it. It must be set through setOrder before
	 * onCreate calls startPayment.
	 */
	private static FZPendingOrder _pendingOrder;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState); 
		this.setContentView("fz_payment");
		this.setTitle(this.getString("fz_navbar_title_chekout"));
		_webView = (WebView)this.findViewById("fz_webview");
		_progressBar = this.findViewById("fz_progressbar");
		
		_info1 = (FZTextView)findViewById("fz_payment_info1");
		_info2 = (FZTextView)findViewById("fz_payment_info2");
		
		_btnExit = (FZButton)this.findViewById("fz_btn_back_to_game");
		_btnExit.setOnClickListener(this);
		
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// These settings, together with clearFormData, keep entered payment details out of the
		// WebView's saved form data and keep every page out of its cache.
		_webView.getSettings().setSaveFormData(false);
		_webView.getSettings().setSavePassword(false);
		_webView.clearFormData();
		_webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.showNextButton(false);
		startPayment();
	}
	
	public static void setOrder(FZPendingOrder pendingOrder)
	{
		_pendingOrder = pendingOrder;
	}
	
	private void startPayment()
	{
		_progressBar.setVisibility(View.VISIBLE);
		String url = FZUrlHelper.getUrl(FZUrlType.ORDER_PAYMENT, this);
		// The response body is the HTML of the payment page, which onReceiveUI renders. This call
		// asks for the long timeout.
		new FZWebServicePost(this, url)
		.setListener(this)
		.addApplicationInfo(new FZApplicationInfo(this))
		.addLocalInfo(new FZLocaleInfo())
		.addUserInfo(FZUser.getUser(this))
		.addPendingOrderNoFile(_pendingOrder)
		.setLongTimeout(true)
		.execute();
	}
	
	/**
	 * message is a string resource id, as produced by getStringId. The dialog cannot be dismissed
	 * without a choice. Retry restarts the request from the beginning and shows the progress bar
	 * again. Exit closes the activity.
	 */
	private void retry(Context context, int message)
	{
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton(getString("fz_alert_btn_retry"), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				startPayment();
			}
		})
		.setNegativeButton(getString("fz_alert_btn_exit"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				FZPaymentActivity.this.finish();
			}
		})
		.setCancelable(false)
		.show();
	}
	
	@Override
	public void onReceive(String response)
	{
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onReceiveUI(String response)
	{
		_progressBar.setVisibility(View.GONE);
		// Intercepts the payment return URL to handle the payment result
		WebViewClient webViewClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				FZLogger.d(LOG_TAG, url);
				if(isReturnCode(url))
				{
					PAYMENT_EVENT event = parseEvent(url);
					handleEvent(event);
					
					// Returning true stops the WebView from trying to load the return URL itself,
					// since it is a custom-scheme link rather than a page.
					return true;
				}
				else
				{
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		};
		
		_webView.setWebViewClient(webViewClient);
		// The response is rendered as HTML text rather than fetched from a URL. Navigations
		// started from it reach the client set just above.
		_webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
	}

	@Override
	public void onError(FZException ex)
	{
		// A request failure only shows a message. Nothing is retried automatically on this path.
		_progressBar.setVisibility(View.GONE);
		FZTools.showMessage(this, ex.getMessage());
	}
	
	private boolean isReturnCode(String url)
	{
		// Any URL that contains the marker anywhere counts as a return URL.
		return url.contains("bratero://paymentDone");
	}
	
	private PAYMENT_EVENT parseEvent(String url)
	{
		// PENDING is the fallback, so a return URL with no recognised authResult ends in the
		// pending outcome. Example: a return URL containing authResult=REFUSED fails the first
		// test, matches the second and yields REFUSED. The matched spellings AUTHORISED and
		// CANCELLED differ from the enum names.
		PAYMENT_EVENT result = PAYMENT_EVENT.PENDING;
		if(url.contains("authResult=AUTHORISED"))
		{
			result = PAYMENT_EVENT.AUTHORIZED;
		}
		else if(url.contains("authResult=REFUSED"))
		{
			result = PAYMENT_EVENT.REFUSED;
		}
		else if(url.contains("authResult=CANCELLED"))
		{
			result = PAYMENT_EVENT.CANCELED;
		}
		else if(url.contains("authResult=PENDING"))
		{
			result = PAYMENT_EVENT.PENDING;
		}
		else if(url.contains("authResult=ERROR"))
		{
			result = PAYMENT_EVENT.ERROR;
		}
		
		return result;
	}
	
	/**
	 * AUTHORIZED and PENDING are final: they set the congratulations title, hide the page and show
	 * the outcome text. The other events offer a retry.
	 */
	private void handleEvent(PAYMENT_EVENT eventCode)
	{
		switch (eventCode)
		{
			case AUTHORIZED:
				this.setTitle(this.getString("fz_navbar_title_congratz"));
				_info1.setText(getString("fz_label_willReceive"));
				_info2.setText(getString("fz_label_updateByEmail"));
				_webView.setVisibility(View.GONE);
				break;
				
			case REFUSED:
				retry(this, getStringId("fz_alert_msg_paymentRefused"));
				break;
				
			case CANCELED:
				retry(this, getStringId("fz_alert_msg_wantQuit"));
				break;
				
			case PENDING:
				this.setTitle(this.getString("fz_navbar_title_congratz"));
				_info1.setText(getString("fz_label_orderReceived"));
				_info2.setText(getString("fz_label_paymentPending"));
				_webView.setVisibility(View.GONE);
				break;
				
			case ERROR:
				retry(this, getStringId("fz_alert_msg_errorPayment"));
				break;
	
			// PAYMENT_EVENT has five values, and all of them are handled above, so this branch is
			// not reached.
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Before a final outcome, back is handled as a cancellation, so the user gets the
		// retry-or-exit choice instead of leaving directly. Once the page is hidden, back leaves.
		if(_webView.getVisibility() == View.GONE)
		{
			finish();
		}
		else
		{
			handleEvent(PAYMENT_EVENT.CANCELED);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The back-to-game button closes the activity whatever state the payment is in.
		this.finish();
	}
}
