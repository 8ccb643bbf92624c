/*
 * Drives the cart screen and what follows it. openCart opens the store, optionally signs an
 * account in, empties the cart, and picks a robot on the size screen. It then builds the cart
 * activity from the intent that screen started. The small helpers find views by resource name in
 * the cart or a dialog, type into fields, and wait for the newest alert. Dialog listener callbacks
 * are sometimes called directly with empty or malformed answers, to check those answers change
 * nothing or raise the expected alert. The order test carries on from the cart to the payment page
 * through the product screen SizeSelectTest last opened.
 */
package com.bratero.shop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratero.shop.ShopTestCase;
import com.bratero.shop.example.Host;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZAddress;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The cart and what follows it: quantities and prices, accounts, addresses, terms, the order and
 * its upload, and the payment page.
 */
public class CheckoutTest extends ShopTestCase {
	/**
	 * The controller is kept so tests can give the cart window focus again after a dialog closes.
	 */
	private ActivityController<FZCartActivity> controller;
	private FZCartActivity cart;

	/** A robot of the first size, chosen on the size screen, and the cart it opens. */
	private void openCart(String login) throws Exception {
		Activity host = openStore();
		if (login != null) {
			signIn(host, login, "pw");
		}
		// The cart manager is reached statically, so clearing it keeps lines from an earlier test
		// out of this cart.
		FZCartManager.clear();
		FZSizeSelectActivity size = SizeSelectTest.openSize(new FZ3DResource("http://127.0.0.1:8642/files/robot.zip",
				"http://127.0.0.1:8642/files/robot.png", "Robot"));
		// Next on the size screen adds the first size to the cart and starts the cart activity.
		size.findViewById(FZTools.getId("fz_next_btn")).performClick();
		Intent intent = shadowOf(size).getNextStartedActivity();
		controller = Robolectric.buildActivity(FZCartActivity.class, intent).setup();
		cart = controller.get();
		// Gives the cart window focus as a shown window would have; addAddress repeats this after
		// each address.
		controller.windowFocusChanged(true);
	}

	private View view(String id) {
		return cart.findViewById(FZTools.getId(id));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static View in(Dialog dialog, String id) {
		return dialog.findViewById(FZTools.getId(id));
	}

	private static void type(Dialog dialog, String id, String value) {
		EditText field = (EditText) in(dialog, id);
		// The field is focused before its text is set, as a user's typing would be.
		field.requestFocus();
		field.setText(value);
	}

	private static Dialog latestDialog() throws InterruptedException {
		return Host.waitFor(ShadowDialog::getLatestDialog);
	}

	private static String message(Dialog before) throws InterruptedException {
		// Waits for an alert that is not the one passed in. Pass null to take any alert, or the
		// previous alert so its stale message is not read again.
		AlertDialog alert = Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		return shadowOf(alert).getMessage().toString();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller checks the
		// result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void quantitiesDiscountAndLastUnitRemoval() throws Exception {
		openCart(null);
		View line = ((ViewGroup) view("fz_cart_container")).getChildAt(0);
		// One robot of the first size costs 20.00 $. Shipping shows the select-address label until
		// an address is chosen, and a 10% flag is visible.
		assertEquals("20.00 $", text("fz_price_total"));
		assertEquals(cart.getString(FZTools.getStringId("fz_label_selectAddress")), text("fz_price_shipping"));
		assertEquals(View.VISIBLE, view("fz_discount_flag").getVisibility());
		assertEquals("10%", text("fz_discount_flag"));

		line.findViewById(FZTools.getId("fz_btn_plus")).performClick();
		assertEquals("2", ((TextView) line.findViewById(FZTools.getId("fz_cart_line_quantity"))).getText());
		// At quantity 2 the line lists 40.00 $ but charges 38.00 $, the total follows at 38.00 $,
		// and the 10% flag is hidden.
		assertEquals("38.00 $", ((TextView) line.findViewById(FZTools.getId("fz_cart_line_price_new"))).getText());
		assertEquals("40.00 $", ((TextView) line.findViewById(FZTools.getId("fz_cart_line_price_old"))).getText());
		assertEquals("38.00 $", text("fz_price_total"));
		assertEquals(View.GONE, view("fz_discount_flag").getVisibility());

		line.findViewById(FZTools.getId("fz_btn_minus")).performClick();
		assertEquals("20.00 $", text("fz_price_total"));
		// Minus at quantity 1 does not drop the line at once but asks for confirmation first.
		line.findViewById(FZTools.getId("fz_btn_minus")).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cart.getString(FZTools.getStringId("fz_alert_msg_removeFromCart")), shadowOf(confirm).getMessage());
		// Confirming removes the last line, which empties the cart and finishes the cart activity.
		ok(confirm);
		assertTrue(FZCartManager.getCart().isEmpty());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void accountCreatedLoggedOutLoggedInAndRecovered() throws Exception {
		openCart(null);
		view("fz_btn_new_account").performClick();
		FZNewUserDialog create = (FZNewUserDialog) latestDialog();
		// Empty answers fed straight to the new-user dialog must not sign anyone in, so no login
		// name appears.
		create.onReceive("");
		create.onReceiveUI("");
		assertNull(view("fz_login_name"));
		type(create, "fz_user_login", "new@example.com");
		type(create, "fz_user_password", "pw1");
		in(create, "fz_next_btn").performClick();
		// The account is created on the server, and the cart then shows the login name.
		Host.waitFor(() -> view("fz_login_name") != null);
		assertEquals("new@example.com", text("fz_login_name"));

		view("fz_btn_logout").performClick();
		assertNotNull(view("fz_btn_existing_account"));
		assertTrue(FZUser.getUser(cart).isEmpty());
		// Only the FZ_USER_INFO entry is removed and a PASSWORD entry is kept, so a stored
		// password on its own must not count as a stored user.
		cart.getSharedPreferences("FZ_USER_INFO", 0).edit().remove("FZ_USER_INFO").putString("PASSWORD", "pw1").commit();
		assertTrue(FZUser.getUser(cart).isEmpty());

		view("fz_btn_existing_account").performClick();
		Dialog login = latestDialog();
		type(login, "fz_user_login", "new@example.com");
		type(login, "fz_user_password", "wrong");
		in(login, "fz_next_btn").performClick();
		// A wrong password gives an alert whose message starts with the auth-error text.
		assertTrue(message(null).startsWith(cart.getString(FZTools.getStringId("fz_alert_msg_errorUserAuth"))));
		AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
		type(login, "fz_user_password", "");
		in(login, "fz_next_btn").performClick();
		// An empty password must also fail; passing the earlier alert makes the wait skip its
		// message.
		assertTrue(message(wrong).startsWith(cart.getString(FZTools.getStringId("fz_alert_msg_errorUserAuth"))));
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();

		in(login, "fz_btn_forgot_password").performClick();
		FZLostPassDialog lost = (FZLostPassDialog) latestDialog();
		// The lost-password dialog starts with the login typed in the login dialog.
		assertEquals("new@example.com", ((EditText) in(lost, "fz_user_login")).getText().toString());
		lost.onReceive("");
		lost.onReceiveUI("");
		// Empty answers leave the dialog's Next button disabled until a key has been asked for.
		assertFalse(in(lost, "fz_next_btn").isEnabled());
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The recovery mail's text is printed to standard output in this process, so the output is
		// captured to read the key from it.
		System.setOut(new PrintStream(mail, true));
		try {
			in(lost, "fz_user_login").requestFocus();
			in(lost, "fz_btn_recover").performClick();
			assertEquals(cart.getString(FZTools.getStringId("fz_alert_msg_tokenByEmail")), message(empty));
		} finally {
			// Standard output is restored in finally, even when the assertion above fails.
			System.setOut(stdout);
		}
		// (?s) lets . match line breaks, so the word after "your key is" is found anywhere in the
		// output. If the pattern does not match, replaceAll returns the whole output unchanged.
		String key = mail.toString().replaceAll("(?s).*your key is (\\w+).*", "$1");
		type(lost, "fz_key", key);
		type(lost, "fz_new_pass", "pw2");
		// The key and a new password sign the account back in, and the stored user then holds pw2.
		in(lost, "fz_next_btn").performClick();
		Host.waitFor(() -> view("fz_login_name") != null);
		lost.onReceive("");
		lost.onReceiveUI("");
		assertEquals("new@example.com", text("fz_login_name"));
		assertTrue(FZUser.getUser(cart).comparePassword("pw2"));
	}

	/** Adds an address through the add box, the country picked at that index of the picker. */
	private void addAddress(int country, String city) throws Exception {
		ViewGroup column1 = (ViewGroup) view("fz_address_linear1");
		ViewGroup column2 = (ViewGroup) view("fz_address_linear2");
		// Boxes alternate between the two columns, starting in column1, and the add box comes
		// last. With no address there is 1 box, odd, so it sits in column1. With one address there
		// are 2 boxes, so the add box sits in column2.
		int boxes = column1.getChildCount() + column2.getChildCount();
		ViewGroup column = boxes % 2 == 1 ? column1 : column2;
		column.getChildAt(column.getChildCount() - 1).performClick();
		Dialog form = latestDialog();
		type(form, "fz_firstname", "Ada");
		type(form, "fz_lastname", "Lovelace");
		type(form, "fz_address_line1", "1 rue de la Paix");
		type(form, "fz_address_postalcode", "75002");
		in(form, "fz_next_btn").performClick();
		// The city is still blank, so sending the form gives the fields-not-blank alert.
		assertEquals(cart.getString(FZTools.getStringId("fz_alert_msg_fieldsNotBlank")), message(null));
		type(form, "fz_address_city", city);
		in(form, "fz_address_country").performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The country is chosen by checking its row in the picker's list, then confirming.
		picker.getListView().setItemChecked(country, true);
		ok(picker);
		in(form, "fz_next_btn").performClick();
		Host.waitFor(() -> column1.getChildCount() + column2.getChildCount() == boxes + 1);
		controller.windowFocusChanged(true);
	}

	private String preview(ViewGroup column) {
		return ((TextView) column.getChildAt(0).findViewById(FZTools.getId("fz_address"))).getText().toString();
	}

	@Test
	public void addressesAddedUpdatedSelectedAndDeleted() throws Exception {
		openCart("addresses@example.com");
		// A signed-in cart shows the address area, and Validate stays disabled until an address
		// exists.
		assertEquals(View.VISIBLE, view("fz_address_container").getVisibility());
		assertFalse(view("fz_btn_validate").isEnabled());
		addAddress(0, "Paris");
		ViewGroup column1 = (ViewGroup) view("fz_address_linear1");
		ViewGroup column2 = (ViewGroup) view("fz_address_linear2");
		assertEquals("Ada Lovelace\n1 rue de la Paix\n75002 Paris", preview(column1));
		// The first country's shipping is 6.00 $, so the total is 20.00 $ + 6.00 $ = 26.00 $.
		assertEquals("6.00 $", text("fz_price_shipping"));
		assertEquals("26.00 $", text("fz_price_total"));
		assertTrue(view("fz_btn_validate").isEnabled());

		column1.getChildAt(0).findViewById(FZTools.getId("fz_address_modify")).performClick();
		Dialog update = latestDialog();
		type(update, "fz_address_city", "Lyon");
		in(update, "fz_next_btn").performClick();
		assertTrue(Host.waitFor(() -> preview(column1).endsWith("75002 Lyon")));
		// The updated address box has the "on" background, showing it is the selected one.
		assertEquals(FZTools.getDrawable("fz_background_address_box_on"),
				shadowOf(column1.getChildAt(0).getBackground()).getCreatedFromResId());
		((FZUpdateAddressDialog) update).onReceive("");
		((FZUpdateAddressDialog) update).onReceiveUI("");

		addAddress(2, "Rio");
		List<FZAddress> two = FZUser.getUser(cart).getAddresses();
		// The adapter's list is swapped directly. Its third box, a duplicate of the second
		// address, is clicked, then the only box of a one-entry list, before the two real
		// addresses are restored.
		cart._addressAdapter.setAddresses(List.of(two.get(0), two.get(1), two.get(1))).setLayout();
		column1.getChildAt(1).performClick();
		cart._addressAdapter.setAddresses(two.subList(0, 1)).setLayout();
		column1.getChildAt(0).performClick();
		cart._addressAdapter.setAddresses(two).setLayout();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The second address, in column2, uses the third country, so selecting it gives the
		// country-disabled alert and disables Validate.
		column2.getChildAt(0).performClick();
		assertEquals(cart.getString(FZTools.getStringId("fz_alert_msg_countryDisabled")), message(before));
		assertFalse(view("fz_btn_validate").isEnabled());

		column2.getChildAt(0).findViewById(FZTools.getId("fz_address_modify")).performClick();
		in(latestDialog(), "fz_address_line1").requestFocus();
		// Deleting from the update dialog leaves column2 without an address box and the user with
		// 1 address.
		in(latestDialog(), "fz_btn_delete").performClick();
		assertTrue(Host.waitFor(() -> column2.getChildAt(0).findViewById(FZTools.getId("fz_address")) == null));
		assertEquals(1, FZUser.getUser(cart).getAddresses().size());
	}

	@Test
	public void termsAreShown() throws Exception {
		openCart(null);
		view("fz_cgv").performClick();
		// The terms open in a WebView filled through loadDataWithBaseURL, and the loaded data must
		// contain "Terms of sale".
		WebView page = (WebView) in(latestDialog(), "fz_cgv");
		assertTrue(Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
				&& shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Terms of sale")));
	}

	@Test
	public void orderIsSentUploadedAndPaymentAnswersUnpaid() throws Exception {
		openCart("order@example.com");
		addAddress(1, "Boston");
		// The second country's shipping is 4.00 $.
		assertEquals("4.00 $", text("fz_price_shipping"));
		// An HTML body given to the cart's callbacks must raise the order-error alert.
		cart.onReceive("{\"id\":1,\"uploadToken\":\"t\"}");
		cart.onReceive("<html>");
		cart.onReceiveUI("<html>");
		assertEquals(cart.getString(FZTools.getStringId("fz_alert_msg_errorOrder")), message(null));
		// Validate sends the order and uploads the cart. The cart finishes with RESULT_FINISH,
		// sets LOAD_PAYMENT, and leaves its progress dialog at 100%.
		view("fz_btn_validate").performClick();
		assertTrue(Host.waitFor(cart::isFinishing));
		assertTrue(FZProductSelectActivity.LOAD_PAYMENT);
		assertEquals(FZActivity.RESULT_FINISH, shadowOf(cart).getResultCode());
		assertEquals("100%", ((TextView) in(ShadowDialog.getLatestDialog(), "fz_percent")).getText().toString());

		// Back on the product screen, the size screen's result opens the payment.
		shadowOf(SizeSelectTest.products).callOnActivityResult(FZActivity.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		// The product screen from SizeSelectTest.openSize receives the result and starts the
		// payment activity.
		Intent paymentIntent = shadowOf(SizeSelectTest.products).getNextStartedActivity();
		assertEquals(FZPaymentActivity.class.getName(), paymentIntent.getComponent().getClassName());
		FZPaymentActivity payment = Robolectric.buildActivity(FZPaymentActivity.class, paymentIntent).setup().get();
		WebView page = (WebView) payment.findViewById(FZTools.getId("fz_webview"));
		assertTrue(Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// The order number is read from "Order N:" in the page. parseInt throws if the pattern is
		// missing and the whole page is left.
		int order = Integer.parseInt(html.replaceAll("(?s).*Order (\\d+):.*", "$1"));
		// The server's stored upload for this order must be a zip holding the cart line's archive,
		// robot.zip.
		File upload = server.upload(order);
		try (ZipFile zip = new ZipFile(upload)) {
			assertNotNull(zip.getEntry("robot.zip"));
		}

		// The leading (?s).* is greedy, so this takes the last href in the page.
		String back = html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		// The link is passed straight to the page's WebViewClient, as a tap on it would be; it
		// leads to the payment-refused alert.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
		assertEquals(payment.getString(FZTools.getStringId("fz_alert_msg_paymentRefused")), message(null));
		// A PENDING result shows the order-received label and hides the web page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bratero://paymentDone?authResult=PENDING");
		assertEquals(payment.getString(FZTools.getStringId("fz_label_orderReceived")),
				((TextView) payment.findViewById(FZTools.getId("fz_payment_info1"))).getText().toString());
		assertEquals(View.GONE, page.getVisibility());
		payment.onBackPressed();
		assertTrue(payment.isFinishing());
	}
}
