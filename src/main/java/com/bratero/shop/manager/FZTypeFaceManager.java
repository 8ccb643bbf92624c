/*
 * Lazily created single instance that loads two font files from the app assets on a background
 * thread started by init, and hands them out through getters.
 */
package com.bratero.shop.manager;

import android.content.Context;
import android.graphics.Typeface;

public class FZTypeFaceManager {
	private static FZTypeFaceManager _instance;
	private Typeface _handSean;
	private Typeface _helvetica;

	private FZTypeFaceManager() {

	}

	public static FZTypeFaceManager getInstance() {
		if (_instance == null) {
			_instance = new FZTypeFaceManager();
		}
		return _instance;
	}

	/**
	 * Returns at once; until the thread finishes, both getters return null, and before init is
	 * called they always do.
	 */
	public void init(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				_handSean = Typeface.createFromAsset(context.getAssets(),
						"fonts/handsean.ttf");
				_helvetica = Typeface.createFromAsset(context.getAssets(),
						"fonts/helveticaneue_condensedbold.otf");

			}
		}).start();
	}

	public Typeface getHandsean() {
		return _handSean;
	}
	
	public Typeface getHelvetica() {
		return _helvetica;
	}
}
