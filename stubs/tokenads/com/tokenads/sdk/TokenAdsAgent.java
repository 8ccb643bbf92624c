/*
 * Stand-in for the TokenAds ad SDK, which this project can't have: an ad service with nothing to
 * offer. Each call answers through the listener as the extension expects. See README.md,
 * "Stand-ins".
 */
package com.tokenads.sdk;

import android.content.Context;
import android.graphics.Rect;

public class TokenAdsAgent {

	public enum PopupType {
		VIDEOs, APP_INSTALLs
	}

	private final String _apiKey;
	private final TokenAdsEventListener _listener;
	private PopupType _popupContent = PopupType.VIDEOs;

	public TokenAdsAgent(Context context, String apiKey, String secretKey, String metaData1, String metaData2,
			TokenAdsEventListener listener) {
		_apiKey = apiKey;
		_listener = listener;
	}

	public static String getSdkVersion() {
		return "stand-in 1.0";
	}

	/** Starts, or reports the missing API key. */
	public void start() {
		if (_apiKey == null || _apiKey.length() == 0) {
			_listener.onError(TokenAdsEventListener.Error.INVALID_API_KEY);
		} else {
			_listener.onStarted();
		}
	}

	public void stop() {
		_listener.onStopped();
	}

	/** Nothing to tailor: the service has no offers. */
	public void setCustomParams(String customParams) {
	}

	/** An empty offer wall, shown and closed. */
	public void showOffers() {
		_listener.onShowOffers();
		_listener.onCloseOffers();
	}

	/** An empty popup, shown and closed. */
	public void showPopup(Rect autoOrientationMask) {
		_listener.onShowPopup();
		_listener.onClosePopup();
	}

	public void setPopupContent(PopupType type) {
		_popupContent = type;
	}

	/** No points earned: the service sends them as "0". */
	public void queryPoints() {
		_listener.onReceivePoints("0");
	}

	public void queryOffersCount() {
		_listener.onOffersCount(0);
	}

	/** No popup of the current content type. */
	public void queryPopupCount() {
		_listener.onPopupCount(0, _popupContent);
	}
}
