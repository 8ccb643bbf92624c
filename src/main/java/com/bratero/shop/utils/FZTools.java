package com.bratero.shop.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.model.FZLocaleInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Resources looked up by name in the host package, the plug-in's dialogs, formats and screen
 * measures.
 */
public class FZTools {
	private static Context _context;
	private static final Map<String, Long> _timeStamps = new HashMap<String, Long>();

	/**
	 * Keeps the application context for the look-ups by name, and the screen size class.
	 */
	public static void init(Activity activity) {
		_context = activity.getApplicationContext();
		FZConstants.SCREEN_SIZE = activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * The application context given to init, or null before it.
	 */
	public static Context getContext() {
		return _context;
	}

	public static int getResourseIdByName(String packageName, String type, String name) {
		return _context.getResources().getIdentifier(name, type, packageName);
	}

	public static int getStringId(String name) {
		return getResourseIdByName(BrateroShop.getAppPackageName(), "string", name);
	}

	public static int getId(String name) {
		return getResourseIdByName(BrateroShop.getAppPackageName(), "id", name);
	}

	public static int getLayout(String name) {
		return getResourseIdByName(BrateroShop.getAppPackageName(), "layout", name);
	}

	public static int getDrawable(String name) {
		return getResourseIdByName(BrateroShop.getAppPackageName(), "drawable", name);
	}

	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(getStringId("fz_label_information")).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showMessage(Context context, int message) {
		showMessage(context, context.getString(message));
	}

	/**
	 * Offers to try again (the listener) or to give up; it can't be cancelled.
	 */
	public static void retryConnection(Context context, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(getStringId("fz_alert_title_errorConnect"))
				.setPositiveButton(getStringId("fz_alert_btn_retry"), listener)
				.setNegativeButton(getStringId("fz_alert_btn_exit"), null).setCancelable(false).show();
	}

	public static void showConnectionErrorDialog(Context context) {
		showMessage(context, getStringId("fz_alert_title_errorConnect"));
	}

	/**
	 * The listener hears both buttons and tells them apart by their DialogInterface.BUTTON_ value.
	 */
	public static void showConfirmDialog(Context context, int message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.yes, listener)
				.setNegativeButton(android.R.string.no, listener).show();
	}

	@SuppressWarnings("deprecation")
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = is.read(buffer)) > -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Two decimals with a dot whatever the locale, as the backend reads numbers: 12.5 gives "12.50".
	 */
	public static String formatDouble(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Two decimals in the default locale, then the locale's currency symbol.
	 */
	public static String formatPrice(double price) {
		return String.format("%.2f %s", price, new FZLocaleInfo().getCurrencySymbol());
	}

	/**
	 * One decimal in the default locale, then the unit.
	 */
	public static String formatSize(double size, String unit) {
		return String.format("%.1f %s", size, unit);
	}

	/**
	 * Shows the host app's icon in the activity's fz_logo view.
	 */
	public static void setLogo(Activity activity) {
		setLogo(activity, activity.findViewById(getId("fz_logo")));
	}

	public static void setLogo(Activity activity, View logo) {
		if (logo instanceof ImageView) {
			((ImageView) logo).setImageDrawable(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
		}
	}

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenMinimum(Context context) {
		return Math.min(getMetrics(context).widthPixels, getMetrics(context).heightPixels);
	}

	public static int getScreenMaximum(Context context) {
		return Math.max(getMetrics(context).widthPixels, getMetrics(context).heightPixels);
	}

	public static boolean isScreenSmall(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static int spToPixels(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getMetrics(context));
	}

	@SuppressWarnings("deprecation")
	public static int pixelsToSp(Context context, int pixels) {
		return (int) (pixels / getMetrics(context).scaledDensity);
	}

	/**
	 * Logs the start of a timed step, or its end with the milliseconds since its start.
	 */
	public static void logTimeStamp(String tag, String label, boolean start) {
		long now = System.currentTimeMillis();
		if (start) {
			_timeStamps.put(tag + label, now);
			FZLogger.d(tag, label + " started");
		} else {
			Long begin = _timeStamps.remove(tag + label);
			FZLogger.d(tag, label + " took " + (begin == null ? "?" : String.valueOf(now - begin)) + " ms");
		}
	}

	/**
	 * The power of two nearest to n, the larger one on a tie: 100 gives 128, 90 gives 64.
	 */
	public static int getNearestPowerOfTwo(int n) {
		if (n <= 1) {
			return 1;
		}
		int lower = Integer.highestOneBit(n);
		int upper = lower << 1;
		return (n - lower < upper - n) ? lower : upper;
	}
}
