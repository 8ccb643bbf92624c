/*
 * Stand-in for the game engine's host activity, which the engine's Android runtime provides and
 * this project can't have. It loads the engine's native side (a stand-in too: engine.c beside this
 * file, which prints the callbacks the extensions make) and keeps what the extensions read: the
 * running activity and the ignore-focus-loss flag. See README.md, "Stand-ins".
 */
package com.cytelor.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
	public static LoaderActivity m_Activity;

	static {
		System.loadLibrary("engine");
	}

	private boolean m_IgnoreFocusLoss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
	}

	public boolean getIgnoreFocusLoss() {
		return m_IgnoreFocusLoss;
	}

	public void setIgnoreFocusLoss(boolean ignore) {
		m_IgnoreFocusLoss = ignore;
	}
}
