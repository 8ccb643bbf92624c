/*
 * Checks how the plug-in starts against the test server. Reopening the store signs a stored user
 * back in, and forgets one the server refuses. The resource manager tells listeners its state
 * changes and offers a retry when the list cannot be reached. show() starts the product screen.
 * Each test begins with openStore from the base class. showShop chains openStore, the distant
 * resource list and show(), then builds the started product activity by hand from the captured
 * intent.
 */
package com.bratero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratero.shop.activities.FZProductSelectActivity;
import com.bratero.shop.activities.FZSizeSelectActivity;
import com.bratero.shop.example.Host;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZResourceState;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZImageCache;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZHorizontalPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's start: the store opened, a stored user signed back in, the resources loaded, and
 * the product pages show() opens.
 */
public class StoreTest extends ShopTestCase {
	/**
	 * The resource list served by the base class's server on port 8642.
	 */
	private static final String RESOURCES = "http://127.0.0.1:8642/resources";

	@Test
	public void storeOpensAndSignsTheStoredUserBackIn() throws Exception {
		Activity host = openStore();
		signIn(host, "back@example.com", "secret");
		FZUser stored = FZUser.getUser(host);
		// The user is logged out and stored again, so the stored record keeps the account but is
		// not logged in; the second openStore must sign it back in.
		stored.logout();
		stored.storeUser(host);
		assertFalse(FZUser.getUser(host).isLogged());

		openStore();
		assertTrue(Host.waitFor(() -> FZUser.getUser(host).isLogged()));
		assertEquals("back@example.com", FZUser.getUser(host).getUsername());
		assertTrue(FZUser.getUser(host).comparePassword("secret"));
	}

	@Test
	public void refusedStoredUserIsForgotten() throws Exception {
		Activity host = openStore();
		// An account that was never created, so the server refuses it and the next openStore
		// should clear the stored user.
		new FZUser("nobody@example.com").setPassword("wrong").storeUser(host);
		openStore();
		assertTrue(Host.waitFor(() -> FZUser.getUser(host).isEmpty()));
	}

	@Test
	public void resourceStatesAreToldToListeners() throws Exception {
		openStore();
		List<FZResourceState> told = new ArrayList<FZResourceState>();
		// Each state the manager reports is appended to told, in order.
		FZResourceManager.FZResourceStateChangeListener listener = told::add;
		FZResourceManager resources = FZResourceManager.getInstance();
		resources.addListener(listener);
		// Adding the same listener a second time must not double its calls: the three states
		// expected below are each recorded only once.
		resources.addListener(listener);
		// A single local robot gives the first LOADED state and makes hasSingleResource true.
		new BrateroShop().setResources(List.of(new FZ3DResource("/models/robot.zip", "/models/robot.png", "Robot")));
		assertTrue(resources.hasSingleResource());

		// The remote list adds a second resource after the local one, so the list holds 2 entries
		// with "Dice" at index 1.
		resources.loadRemoteResources(Robolectric.buildActivity(Activity.class).setup().get(), RESOURCES);
		// The state is already LOADING when the call returns, before the fetch completes.
		assertEquals(FZResourceState.LOADING, resources.getState());
		Host.waitFor(() -> resources.getState() == FZResourceState.LOADED);
		assertEquals(2, resources.getResources().size());
		assertEquals("Dice", resources.getResources().get(1).get3DModelName());
		resources.removeListener(listener);
		assertEquals(List.of(FZResourceState.LOADED, FZResourceState.LOADING, FZResourceState.LOADED), told);
	}

	@Test
	public void unreachableResourceListOffersARetry() throws Exception {
		openStore();
		BrateroShop shop = new BrateroShop();
		// Nothing listens on port 1, so loading the list fails and the state becomes
		// LOADING_ERROR.
		shop.setDistantResources("http://127.0.0.1:1/resources");
		assertTrue(Host.waitFor(() -> FZResourceManager.getInstance().getState() == FZResourceState.LOADING_ERROR));
		AlertDialog retry = Host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The retry loads the list again, fails again, and offers the retry again.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != retry));
	}

	/**
	 * Opens the store, sets the distant list, and calls show(). Robolectric only records started
	 * activities, so the product activity is built from the captured intent. The helper returns
	 * once resources are LOADED.
	 */
	private FZProductSelectActivity showShop() throws Exception {
		Activity host = openStore();
		BrateroShop shop = new BrateroShop();
		shop.setDistantResources(RESOURCES);
		shop.show();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(FZProductSelectActivity.class.getName(), intent.getComponent().getClassName());
		FZProductSelectActivity products = Robolectric.buildActivity(FZProductSelectActivity.class, intent).setup().get();
		Host.waitFor(() -> FZResourceManager.getInstance().getState() == FZResourceState.LOADED);
		return products;
	}

	private static String itemName(FZHorizontalPager pager, int i) {
		// The pager's first child holds one view per model, in list order.
		ViewGroup item = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(i);
		return ((TextView) item.findViewById(FZTools.getId("fz_preview_name"))).getText().toString();
	}

	@Test
	public void showOpensProductPagesWithIntroAndSelection() throws Exception {
		FZProductSelectActivity products = showShop();
		FZHorizontalPager pager = (FZHorizontalPager) products.findViewById(FZTools.getId("fz_select_pager"));
		// The pager fills in after loading, so items are read only once it has children.
		Host.waitFor(() -> pager.getChildCount() > 0);
		// A landscape screen of 470 dp fits two 175 sp models a page.
		assertEquals("Robot", itemName(pager, 0));
		assertEquals("Dice", itemName(pager, 1));
		String preview = FZResourceManager.getInstance().getResources().get(0).getForPreview();
		// The first resource's preview image must end up as a file in the image cache.
		assertTrue(Host.waitFor(() -> FZImageCache.getImageFromCache(preview)).isFile());

		// An intro dialog appears over the product pages; clicking its fz_dontshow view must close
		// it.
		Host.waitFor(ShadowDialog::getLatestDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(FZTools.getId("fz_dontshow")).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		products.findViewById(FZTools.getId("fz_next_btn")).performClick();
		// With no model picked, Next starts no activity.
		assertEquals(null, shadowOf(products).getNextStartedActivity());
		((ViewGroup) pager.getChildAt(0)).getChildAt(1).performClick();
		// After the second item is clicked, Next starts the size screen and records "Dice" as the
		// selected resource.
		products.findViewById(FZTools.getId("fz_next_btn")).performClick();
		Intent size = shadowOf(products).getNextStartedActivity();
		assertEquals(FZSizeSelectActivity.class.getName(), size.getComponent().getClassName());
		assertEquals("Dice", FZResourceManager.getInstance().getSelectedResource().get3DModelName());

		// After the don't-show click, opening the shop again must not bring the intro dialog back.
		showShop();
		// The supplier never yields true, so this wait only gives pending work time to run before
		// the check below; its result is ignored.
		Host.waitFor(() -> false);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(FZTools.getId("fz_dontshow")) != null);
	}
}
