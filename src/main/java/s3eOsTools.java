/*
 * Exposes device, app and dialog helpers that all work against the shared loader activity held in
 * LoaderActivity.m_Activity. The query methods read accounts, package data and keyguard state and
 * return null or false when nothing is found or the call fails. The indeterminate loading dialog
 * is created once and reused across show, hide and visibility calls through the progress field.
 * The OK popup saves the activity's ignore-focus-loss setting, forces it on while the dialog is
 * up, and restores it from its dismiss listener.
 */
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.cytelor.marmalade.LoaderActivity;

import java.util.Map;

class s3eOsTools {
	final static String TAG = "s3eOsTools";

	// Ignore-focus-loss setting saved before showing a popup, restored on dismiss
	private boolean m_IgnoreFocusLoss;

	AlertDialog         alert;
	ProgressDialog      progress;

	/**
	 * Returns the name of the first account of type com.google, or null when the device has none.
	 */
	public String s3eOsToolsGetUserFirstEmail() {
		AccountManager accountManager = AccountManager.get(LoaderActivity.m_Activity);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		if (accounts.length > 0)
		{
			return accounts[0].name;
		}
		return null;
	}

	public String s3eOsToolsGetAppVersionString() {
		// Any failure in the package lookup is caught and turned into a null result.
		PackageInfo pi = null;
		try {
			pi = LoaderActivity.m_Activity.getPackageManager().getPackageInfo(LoaderActivity.m_Activity.getPackageName(), 0);

			Log.i(s3eOsTools.TAG, "APP_VERSION = " + pi.versionName);
			return pi.versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public String s3eOsToolsGetPackageName() {
		Log.i(s3eOsTools.TAG, "PACKAGE_NAME = " + LoaderActivity.m_Activity.getPackageName());
		return LoaderActivity.m_Activity.getPackageName();
	}

	/**
	 * The dialog is built on the first call and reused afterwards, so later calls only replace the
	 * message; it cannot be cancelled by the user, so only the hide method takes it down.
	 */
	public void s3eOsToolsDisplayIndeterminateLoading(String message) {
		try {
			if (progress == null) {
				progress = new ProgressDialog(LoaderActivity.m_Activity);
				progress.setIndeterminate(true);
				progress.setCancelable(false);
			}
			progress.setMessage(message);
			progress.show();
		} catch (Exception e) {}
	}

	public void s3eOsToolsHideIndeterminateLoading() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {}
		}
	}

	/**
	 * Reports false when the dialog was never created or when isShowing throws.
	 */
	public boolean s3eOsToolsIsIndeterminateLoadingVisible() {
		if (progress == null) return false;
		boolean visible = false;
		try {
			visible = progress.isShowing();
		} catch (Exception e) {}
		return visible;
	}

	public void s3eOsToolsShowOKPopup(String title, String message) {
		// Showing a dialog on a finishing activity is skipped, leaving the focus-loss setting
		// untouched.
		if (LoaderActivity.m_Activity.isFinishing() == true) {
			Log.i(s3eOsTools.TAG, "activity is finishing... skipping messageBox");
			return;
		}

		// Forced to true while the popup is up; the dismiss listener below puts back the value
		// read here, before any popup was up.
		if (alert == null || !alert.isShowing())
			m_IgnoreFocusLoss = LoaderActivity.m_Activity.getIgnoreFocusLoss();
		LoaderActivity.m_Activity.setIgnoreFocusLoss(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoaderActivity.m_Activity);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LoaderActivity.m_Activity.setIgnoreFocusLoss(m_IgnoreFocusLoss);
			}
		});
		alert.show();
	}

	/**
	 * Builds an intent from the action string and adds each map entry as a string extra; any
	 * exception, including a null map or no matching activity, yields false.
	 */
	public boolean s3eOsToolsStartActivity(String intent, Map<String, String> extras) {
		try {
			Intent i = new Intent();
			i.setAction(intent);
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				i.putExtra(entry.getKey(), entry.getValue());
			}
			LoaderActivity.m_Activity.startActivity(i);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Returns true if the phone is in locked screen
	public boolean s3eOsToolsIsScreenLocked() {
		KeyguardManager kgm = (KeyguardManager)LoaderActivity.m_Activity.getSystemService(Activity.KEYGUARD_SERVICE);
		return kgm.inKeyguardRestrictedInputMode();
	}
}
