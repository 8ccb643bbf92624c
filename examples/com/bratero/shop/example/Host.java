package com.bratero.shop.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * What Android does around the plug-in when it runs under Robolectric: run the main looper while
 * background work finishes, and print a screen.
 */
public class Host {

	/**
	 * Runs the main looper, its clock 100 ms further each round, until the supplier gives a value
	 * other than null and false, for ten seconds at most.
	 */
	public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = condition.get();
			if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > deadline) {
				return value;
			}
			Thread.sleep(20);
		}
	}

	public static void dump(View v, String indent) {
		if (v.getVisibility() == View.GONE) {
			return;
		}
		String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println("[screen] " + indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
