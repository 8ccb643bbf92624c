/*
 * Stand-in for the TokenAds ad SDK, which this project can't have: an ad service with nothing to
 * offer. Each call answers through the listener as the extension expects. See README.md,
 * "Stand-ins".
 */
package com.tokenads.sdk;

public abstract class TokenAdsEventListener {

	public enum Error {
		/** start() with no API key. */
		INVALID_API_KEY
	}

	public abstract void onStarted();

	public abstract void onStopped();

	public abstract void onShowOffers();

	public abstract void onCloseOffers();

	public abstract void onShowPopup();

	public abstract void onClosePopup();

	public abstract void onOffersCount(int offersCount);

	public abstract void onPopupCount(int popupCount, TokenAdsAgent.PopupType popupType);

	/** Points come as a number in a string. */
	public abstract void onReceivePoints(String credits);

	public abstract boolean onError(Error error);
}
