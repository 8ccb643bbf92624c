/*
 * Runs the engine extensions and the billing wrapper under Robolectric inside a freshly set-up
 * LoaderActivity, and checks what they report back. Ad callbacks are captured by overriding them
 * in RecordingAds, engine callbacks as lines printed to standard output into the engine buffer,
 * and started activities and dialogs through Robolectric shadows. The billing wrapper keeps static
 * state, so each test starts from a destroyed library only because the @After step destroys it;
 * tests whose calls post work to the main thread must call idle before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.cytelor.marmalade.LoaderActivity;
import com.cytelor.marmalade.s3egoogleplaygames.s3eGooglePlayGames;
import com.tokenads.sdk.TokenAdsAgent;

import fr.jalrevan.pxinapp.PXInapp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine extensions and the SMS billing wrapper, called as the engine and a game call them,
 * with the engine's native side and the billing core as stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {
	private LoaderActivity activity;
	/**
	 * Collects everything printed to standard output while a test runs; the engine callbacks show
	 * up here as lines such as native_INITIALIZATION(...).
	 */
	private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
	/**
	 * The real standard output, kept so restoreOutput can put it back and later tests print
	 * normally.
	 */
	private final PrintStream stdout = System.out;

	/** Records the callbacks the ad extension makes into the engine. */
	static class RecordingAds extends s3eTokenAds {
		/**
		 * Callback names in call order, with their arguments, so a test can compare the whole
		 * sequence with one list.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override public void OnStarted() { calls.add("started"); }
		@Override public void OnStopped() { calls.add("stopped"); }
		@Override public void OnShowOffers() { calls.add("showOffers"); }
		@Override public void OnCloseOffers() { calls.add("closeOffers"); }
		@Override public void OnShowPopup() { calls.add("showPopup"); }
		@Override public void OnClosePopup() { calls.add("closePopup"); }
		@Override public void OnOffersCount(int count) { calls.add("offers " + count); }
		@Override public void OnPopupCount(int count, int type) { calls.add("popups " + count + " type " + type); }
		@Override public void OnReceivePoints(int credits) { calls.add("points " + credits); }
		@Override public void OnError(String error) { calls.add("error " + error); }
	}

	@Before
	public void startEngine() {
		activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
		// Swapped in after the activity is built, so output from building it is not captured;
		// autoflush makes every println reach the buffer before an assertion reads it.
		System.setOut(new PrintStream(engine, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
		// Without this, a created billing library would carry over to the next test and break its
		// uninitialised checks.
		PXInapp.destroy();
	}

	private void idle() {
		// Runs the tasks posted to the main looper so far, such as a dialog's dismissal or work an
		// extension posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tokenAdsCallsEachCallbackBack() {
		RecordingAds ads = new RecordingAds();
		ads.s3eTokenAdsInitialize("key", "secret", "", "");
		ads.s3eTokenAdsSetCustomParams("level=3");
		// Offers are shown and closed at once, so showOffers is followed directly by closeOffers;
		// the popup below does the same.
		ads.s3eTokenAdsShowOffers();
		ads.s3eTokenAdsShowPopup(new Rect());
		ads.s3eTokenAdsQueryOffersCount();
		ads.s3eTokenAdsQueryPoints();
		ads.s3eTokenAdsShut();
		// Queried after s3eTokenAdsShut, points bring no callback, so the list ends with stopped.
		ads.s3eTokenAdsQueryPoints();
		assertEquals(List.of("started", "showOffers", "closeOffers", "showPopup", "closePopup", "offers 0", "points 0",
				"stopped"), ads.calls);
	}

	@Test
	public void tokenAdsRoundsPointsAndMapsPopupTypesBothWays() {
		RecordingAds ads = new RecordingAds();
		ads.s3eTokenAdsInitialize("key", "secret", "", "");
		ads.s3eTokenAdsSetPopupContent(1);
		ads.s3eTokenAdsQueryPopupCount();
		// Content 7 is reported as the same type as content 1: both queries give type 1.
		ads.s3eTokenAdsSetPopupContent(7);
		ads.s3eTokenAdsQueryPopupCount();
		s3eTokenAds.s3eTokenAdsListener listener = ads.new s3eTokenAdsListener(activity);
		// The listener maps popup types back for the engine: VIDEOs becomes 0 and a null type
		// becomes -1.
		listener.onPopupCount(3, TokenAdsAgent.PopupType.VIDEOs);
		listener.onPopupCount(2, null);
		// Points arrive as text and are rounded to the nearest whole number: 2.5 gives 3, 2.49
		// gives 2.
		listener.onReceivePoints("2.5");
		listener.onReceivePoints("2.49");
		assertEquals(List.of("started", "popups 0 type 1", "popups 0 type 1", "popups 3 type 0", "popups 2 type -1",
				"points 3", "points 2"), ads.calls);
	}

	@Test
	public void osToolsAnswersFromTheDeviceAndActivity() {
		s3eOsTools os = new s3eOsTools();
		// No account is on the device yet, so there is no first email.
		assertNull(os.s3eOsToolsGetUserFirstEmail());
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		assertEquals("player@example.com", os.s3eOsToolsGetUserFirstEmail());
		assertEquals("1.0", os.s3eOsToolsGetAppVersionString());
		assertEquals("com.bratero.shop", os.s3eOsToolsGetPackageName());
		// The loading indicator is visible only between Display and Hide.
		assertFalse(os.s3eOsToolsIsIndeterminateLoadingVisible());
		os.s3eOsToolsDisplayIndeterminateLoading("Loading");
		assertTrue(os.s3eOsToolsIsIndeterminateLoadingVisible());
		os.s3eOsToolsHideIndeterminateLoading();
		assertFalse(os.s3eOsToolsIsIndeterminateLoadingVisible());
		assertFalse(os.s3eOsToolsIsScreenLocked());

		Map<String, String> extras = new HashMap<String, String>();
		extras.put("level", "3");
		assertTrue(os.s3eOsToolsStartActivity(Intent.ACTION_VIEW, extras));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("3", started.getStringExtra("level"));
		// From here, starting an intent no declared activity handles fails, and StartActivity
		// reports that as false.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(os.s3eOsToolsStartActivity("com.example.NO_SUCH_SCREEN", extras));
	}

	@Test
	public void okPopupRestoresTheFocusFlagWhenDismissed() {
		s3eOsTools os = new s3eOsTools();
		// Cleared first, so the assertion after showing proves the popup sets it.
		activity.setIgnoreFocusLoss(false);
		os.s3eOsToolsShowOKPopup("Title", "Message");
		assertTrue(activity.getIgnoreFocusLoss());
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's dismissal is handled on the main looper, so the flag is back to false only
		// after idle.
		idle();
		assertFalse(activity.getIgnoreFocusLoss());
	}

	@Test
	public void playGamesAsksForSignInThenConnectsWithAnAccount() {
		s3eGooglePlayGames games = new s3eGooglePlayGames();
		assertFalse(games.s3eGPGIsSignedIn());
		// Initialize returns 0 and, with no account on the device, asks to add one through an
		// activity started for a result once the main looper runs.
		assertEquals(0, games.s3eGPGInitialize());
		idle();
		Intent resolution = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_ADD_ACCOUNT, resolution.getAction());
		// Cancelling that request sends one INITIALIZATION line with a null second argument to the
		// engine; nothing else has been printed yet.
		games.onActivityResult(s3eGooglePlayGames.R_RESOLUTION, Activity.RESULT_CANCELED, null);
		assertEquals("[engine] native_INITIALIZATION(2, null)\n", engine.toString());

		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		// With an account added, a successful result signs in once the posted work runs.
		games.onActivityResult(s3eGooglePlayGames.R_RESOLUTION, Activity.RESULT_OK, null);
		idle();
		assertTrue(games.s3eGPGIsSignedIn());
		games.s3eGPGShowLeaderboardUI("best");
		// The leaderboard id travels as the leaderboardId extra of the started intent.
		assertEquals("best", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
		games.s3eGPGDeInitialize();
		assertFalse(games.s3eGPGIsSignedIn());
		games.s3eGPGGetAccessToken();
		// Deinitialising signs out and reports INITIALIZATION with 1; asked afterwards, the access
		// token comes back null.
		assertTrue(engine.toString().endsWith("[engine] native_INITIALIZATION(1, null)\n[engine] native_ACCESSTOKEN(null)\n"));
	}

	@Test
	public void billingCodesBeforeCreateUnpaidAfterAndUninitialisedAfterDestroy() {
		// Before create, each call answers RESULT_ERROR_UNINITIALIZED_LIBRARY and no product
		// exists.
		assertEquals(PXInapp.RESULT_ERROR_UNINITIALIZED_LIBRARY, PXInapp.initiatePayment(1));
		assertEquals(PXInapp.RESULT_ERROR_UNINITIALIZED_LIBRARY, PXInapp.checkPayment(1));
		assertEquals(PXInapp.RESULT_ERROR_UNINITIALIZED_LIBRARY, PXInapp.reset());
		assertNull(PXInapp.getInappProduct(1));

		assertEquals(PXInapp.RESULT_SUCCESS, PXInapp.create(activity, "key", false));
		assertEquals(PXInapp.RESULT_SUCCESS, PXInapp.setPaymentCallback((product, value) -> { }));
		// Created but without products, product 1 is unknown: payment is refused as a bad product
		// and checking it answers RESULT_NO.
		assertNull(PXInapp.getInappProduct(1));
		assertEquals(PXInapp.RESULT_ERROR_BAD_INAPPPRODUCT, PXInapp.initiatePayment(1));
		assertEquals(PXInapp.RESULT_NO, PXInapp.checkPayment(1));
		assertEquals(PXInapp.RESULT_ERROR_WRONG_CODE, PXInapp.checkPaymentCode("1234"));
		assertNull(PXInapp.getUrl("cgv"));
		// With no payment under way, getResult answers an unknown-value error and reset fails.
		assertEquals(PXInapp.RESULT_ERROR_UNKNOWN_PARAMETER_VALUE, PXInapp.getResult());
		assertEquals(PXInapp.RESULT_FAILED, PXInapp.reset());

		PXInapp.destroy();
		// Destroy returns the library to its state before create.
		assertEquals(PXInapp.RESULT_ERROR_UNINITIALIZED_LIBRARY, PXInapp.checkPayment(1));
	}
}
