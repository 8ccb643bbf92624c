package com.bratero.shop.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratero.shop.activities.FZProductSelectActivity;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.model.FZResourceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * Runs the example: the host game, then the screen its show() starts, printed once the resources
 * are loaded, from the shop backend running at the address the app's settings name (README.md,
 * "Run"). Not a *Test class: run it with mvn -q test -Dtest=RunShop
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RunShop {

	@Test
	public void run() throws Exception {
		HostGameActivity host = Robolectric.buildActivity(HostGameActivity.class).setup().get();
		Intent shop = Host.waitFor(() -> shadowOf(host).getNextStartedActivity());
		FZProductSelectActivity screen = Robolectric.buildActivity(FZProductSelectActivity.class, shop).setup().get();
		Host.waitFor(() -> FZResourceManager.getInstance().getState() == FZResourceState.LOADED);
		Host.waitFor(() -> false);
		Host.dump(screen.getWindow().getDecorView(), "");
	}
}
