/*
 * Bridges native code to an ads SDK agent. Initialize must come first: it creates the event
 * listener, passes it to a new agent and starts that agent. Every other instance call goes to the
 * agent only while one exists and silently swallows exceptions, so calls before Initialize, after
 * a failed Initialize or after Shut do nothing. SDK events arrive on the inner listener, which
 * converts popup types and point strings to ints and forwards everything to the native callback
 * methods.
 */
import android.content.Context;
import android.graphics.Rect;

import com.cytelor.marmalade.LoaderActivity;
import com.tokenads.sdk.TokenAdsAgent;
import com.tokenads.sdk.TokenAdsEventListener;

class s3eTokenAds {
	private TokenAdsAgent m_Agent = null;
	private s3eTokenAdsListener m_Listener = null;
	
	public void s3eTokenAdsInitialize(String apiKey, String secretKey, String metaData1, String metaData2) {
		try {
			// The listener is created first because the agent constructor takes it; if any step
			// throws, m_Agent may stay null and later calls become no-ops.
			m_Listener = new s3eTokenAdsListener(LoaderActivity.m_Activity);
			m_Agent = new TokenAdsAgent(LoaderActivity.m_Activity, apiKey, secretKey, metaData1, metaData2, m_Listener);
			m_Agent.start();
		} catch (Exception e) {}
	}

	/**
	 * Stops the agent and drops it, so a fresh Initialize is needed before further calls take
	 * effect.
	 */
	public void s3eTokenAdsShut() {
		if (m_Agent != null) {
			m_Agent.stop();
		}
		m_Agent = null;
	}
	
	public void s3eTokenAdsSetCustomParams(String CustomParams) {
		if (m_Agent != null) {
			try {
				m_Agent.setCustomParams(CustomParams);
			} catch (Exception e) {}
		}
	}

	public void s3eTokenAdsShowOffers() {
		if (m_Agent != null) {
			try {
				m_Agent.showOffers();
			} catch (Exception e) {}
		}
	}
	
	public void s3eTokenAdsShowPopup(Rect autoOrientationMask) {
		if (m_Agent != null) {
			try {
				m_Agent.showPopup(autoOrientationMask);
			} catch (Exception e) {}
		}
	}

	/**
	 * Index is the native-side popup type: 0 maps to VIDEOs and 1 to APP_INSTALLs; the listener
	 * uses the same table in reverse.
	 */
	private static final TokenAdsAgent.PopupType[] s_CPopupTypeToJPopupType = new TokenAdsAgent.PopupType[] {
		TokenAdsAgent.PopupType.VIDEOs,                 ///< Videos.
		TokenAdsAgent.PopupType.APP_INSTALLs,           ///< App Installs.
	};

	/**
	 * An index outside 0..1 throws inside the try and is ignored, leaving the popup content
	 * unchanged.
	 */
	public void s3eTokenAdsSetPopupContent(int a_CPopupType) {
		if (m_Agent != null) {
			try {
				m_Agent.setPopupContent(s_CPopupTypeToJPopupType[a_CPopupType]);
			} catch (Exception e) {}
		}
	}

	public void s3eTokenAdsQueryPoints() {
		if (m_Agent != null) {
			try {
				m_Agent.queryPoints();
			} catch (Exception e) {}
		}
	}

	/**
	 * Static SDK query, so it works without an agent; returns "unknown" if the query throws.
	 */
	public String s3eTokenAdsGetSDKVersion() {
		try {
			return TokenAdsAgent.getSdkVersion();
		} catch (Exception e) {}
		return "unknown";
	}

	public void s3eTokenAdsQueryOffersCount() {
		if (m_Agent != null) {
			try {
				m_Agent.queryOffersCount();
			} catch (Exception e) {}
		}
	}

	public void s3eTokenAdsQueryPopupCount() {
		if (m_Agent != null) {
			try {
				m_Agent.queryPopupCount();
			} catch (Exception e) {}
		}
	}

	// ------------------------------------------------------
	// Callbacks (called from java).

	public native void OnStarted();
	/**
	 * Implemented in native code; the inner listener calls these to deliver SDK events.
	 */
	public native void OnStopped();
	public native void OnShowOffers();
	public native void OnCloseOffers();
	public native void OnShowPopup();
	public native void OnClosePopup();
	public native void OnOffersCount(int offersCount);
	public native void OnPopupCount(int popupCount, int appOrVideo);
	public native void OnReceivePoints(int credits);
	public native void OnError(String error);
	
	
	// ------------------------------------------------------
	// Callback Class.

	class s3eTokenAdsListener extends TokenAdsEventListener {

	    /**
	     * The context argument is not used.
	     */
	    public s3eTokenAdsListener(Context context) {
	    }

	    @Override
	    public void onStarted() {
	    	OnStarted();
	    }

	    @Override
	    public void onStopped() {
	    	OnStopped();
	    }

	    @Override
	    public void onShowOffers() {
	    	OnShowOffers();
	    }

	    @Override
	    public void onCloseOffers() {
	    	OnCloseOffers();
	    }	

	    @Override
	    public void onShowPopup() {
	    	OnShowPopup();
	    }

	    @Override
	    public void onClosePopup() {
	    	OnClosePopup();
	    }

	    @Override
	    public void onOffersCount(int offersCount) {
	    	OnOffersCount(offersCount);
	    }

		@Override
	    public void onPopupCount(int popupCount, TokenAdsAgent.PopupType popupType) {
			// Reverse lookup into the popup type table; a type not in the table reaches native
			// code as -1.
			int intPopupType = -1;
			for (int i=0; i<s_CPopupTypeToJPopupType.length; i++) {
				if(s_CPopupTypeToJPopupType[i]==popupType) {
					intPopupType = i;
					break;
				}
			}
			OnPopupCount(popupCount, intPopupType);
	    }
		
		@Override
	    public void onReceivePoints(String credits) {
			//credits come as a string points number
			int valueToInt = (int)(Float.parseFloat(credits) + 0.5); 
	    	OnReceivePoints(valueToInt);
	    }

		@Override
	    public boolean onError(TokenAdsEventListener.Error error) {
	    	// Passes the error's string form to native code and always returns true to the SDK.
	    	OnError(error.toString());
	        return true;
	    }

	}
}
