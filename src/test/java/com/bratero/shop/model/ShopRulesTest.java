/*
 * Loads the backend's shop JSON through FZShopManager and checks the lookups the screens use.
 * These cover prices per component and currency, country codes and delivery, and shipping tiers
 * chosen by the default locale. Two further cases need no JSON: cart quantities as units are added
 * and removed, and when a pending order counts as empty. The locale is set per case and put back
 * to US at the end.
 */
package com.bratero.shop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratero.shop.ShopTestCase;
import com.bratero.shop.manager.FZShopManager;

import org.junit.Test;

import java.util.Locale;

/**
 * The rules of the shop and cart data the screens rest on, read from the backend's shop JSON.
 */
public class ShopRulesTest extends ShopTestCase {

	/**
	 * Sets the shop again on every call, so each test reads the same fresh data from the
	 * singleton.
	 */
	private FZContainer shop() throws Exception {
		FZShopManager.getInstance().setShop(shopJson());
		return FZShopManager.getInstance().getShop();
	}

	@Test
	public void pricesAreReadPerCurrencyAndComponent() throws Exception {
		FZContainer shop = shop();
		FZComponentComputed size = shop.getComponentComputed(12);
		assertEquals(27.0, size.getVolumeDouble(), 0);
		assertEquals(35.0, shop.getPrice(size.getPublicPriceId(), "USD"), 0);
		// A lower-case currency code finds the same price as its upper-case form, and an unknown
		// currency gives 0.
		assertEquals(32.0, shop.getPrice(size.getPublicPriceId(), "eur"), 0);
		assertEquals(0.0, shop.getPrice(size.getPublicPriceId(), "JPY"), 0);
		assertNull(shop.getComponentComputed(99));
		assertEquals(10, shop.getPercentDiscount());
		assertTrue(shop.getComponent().isIs3DObject());
	}

	@Test
	public void shippingTiersDependOnCountryAndCurrency() throws Exception {
		FZContainer shop = shop();
		// Countries are keyed by id strings, and an unknown id gives null.
		assertEquals("FR", shop.getCountryCode("1"));
		assertNull(shop.getCountryCode("42"));
		assertFalse(shop.getCountries().get("3").isDelivered());
		// FZLocaleInfo is built from the default locale, so the default must be set before each
		// one is created.
		Locale.setDefault(Locale.US);
		FZLocaleInfo dollars = new FZLocaleInfo();
		assertEquals(12.0, shop.getTiersShipping(2, dollars, "FR"), 0);
		assertEquals(4.0, shop.getTiersShipping(1, dollars, "US"), 0);
		// A country with no tier, and a null country, both cost nothing.
		assertEquals(0.0, shop.getTiersShipping(1, dollars, "BR"), 0);
		assertEquals(0.0, shop.getTiersShipping(1, dollars, null), 0);
		Locale.setDefault(new Locale("fr"));
		// A language with no country gives the same 12 as US.
		assertEquals(12.0, shop.getTiersShipping(2, new FZLocaleInfo(), "FR"), 0);
		Locale.setDefault(Locale.FRANCE);
		// Adding the country France to the locale changes the tier to 10.
		assertEquals(10.0, shop.getTiersShipping(2, new FZLocaleInfo(), "FR"), 0);
		Locale.setDefault(Locale.US);
	}

	@Test
	public void cartCountsUnitsAndDropsALineAtItsLastUnit() {
		FZCart cart = new FZCart();
		assertFalse(cart.hasOneProduct());
		FZCartLine robot = new FZCartLine();
		robot.setQuantity(1);
		cart.addCartLine(robot);
		assertTrue(cart.hasOneProduct());
		assertTrue(cart.isLastLine(robot));
		robot.add();
		assertFalse(cart.hasOneProduct());
		assertFalse(cart.isLastLine(robot));
		// Taking away one of two units keeps the line and lowers its quantity to 1.
		cart.substractCartLine(robot);
		assertEquals(1, cart.size());
		assertEquals(1, robot.getQuantity());
		// Taking away the last unit removes the line itself.
		cart.substractCartLine(robot);
		assertTrue(cart.isEmpty());
	}

	@Test
	public void pendingOrderNeedsIdAndUploadToken() {
		// An order with only one of id and uploadToken still counts as empty. It needs both to
		// count as not empty.
		assertTrue(new com.google.gson.Gson().fromJson("{\"id\":3}", FZPendingOrder.class).isEmpty());
		assertTrue(new com.google.gson.Gson().fromJson("{\"uploadToken\":\"t\"}", FZPendingOrder.class).isEmpty());
		assertFalse(new com.google.gson.Gson().fromJson("{\"id\":3,\"uploadToken\":\"t\"}", FZPendingOrder.class).isEmpty());
	}
}
