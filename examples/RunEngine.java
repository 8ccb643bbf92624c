/*
 * Drives, under Robolectric, the host activity and each engine extension in the order the engine
 * calls them, printing each returned value through print. One LoaderActivity built at the start
 * serves every later call, and shadowOf(activity) is how the test sees what the extensions start.
 * The Google Play Games part needs the main looper idled before the sign-in resolution intent can
 * be read back. The PXInapp calls run from create to destroy, with one last check after destroy.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.cytelor.marmalade.LoaderActivity;
import com.cytelor.marmalade.s3egoogleplaygames.s3eGooglePlayGames;

import fr.jalrevan.pxinapp.PXInapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The engine's part: its host activity runs, each extension is created and each of its methods
 * called as the engine calls them, and PXInapp is used as a game uses it. What each call returns
 * is printed; the callbacks into the engine print themselves. Not a *Test class: run it with
 * mvn -q test -Dtest=RunEngine
 */
@RunWith(RobolectricTestRunner.class)
public class RunEngine {

	/**
	 * Each returned value gets the [game] prefix, which sets it apart from anything else printed
	 * to standard out.
	 */
	static void print(String call, Object result) {
		System.out.println("[game] " + call + " -> " + result);
	}

	/**
	 * Runs the tasks due now on the main looper, so work an extension posted there has run before
	 * the next call.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		// setup() creates, starts and resumes LoaderActivity, so the extensions made below run
		// against a resumed activity.
		LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();

		s3eOsTools os = new s3eOsTools();
		print("s3eOsToolsGetUserFirstEmail", os.s3eOsToolsGetUserFirstEmail());
		print("s3eOsToolsGetAppVersionString", os.s3eOsToolsGetAppVersionString());
		print("s3eOsToolsGetPackageName", os.s3eOsToolsGetPackageName());
		// The loading indicator is shown and then hidden, with the visibility printed after each
		// step, so both states appear in the output.
		os.s3eOsToolsDisplayIndeterminateLoading("Loading…");
		print("s3eOsToolsIsIndeterminateLoadingVisible", os.s3eOsToolsIsIndeterminateLoadingVisible());
		os.s3eOsToolsHideIndeterminateLoading();
		print("s3eOsToolsIsIndeterminateLoadingVisible", os.s3eOsToolsIsIndeterminateLoadingVisible());
		os.s3eOsToolsShowOKPopup("Hello", "A message from the game");
		// Read while the OK popup is still up, to show the activity's focus-loss flag while a
		// dialog covers it.
		print("getIgnoreFocusLoss while the popup shows", activity.getIgnoreFocusLoss());
		print("s3eOsToolsStartActivity", os.s3eOsToolsStartActivity(Intent.ACTION_VIEW, Map.of("level", "3")));
		print("s3eOsToolsIsScreenLocked", os.s3eOsToolsIsScreenLocked());

		s3eTokenAds ads = new s3eTokenAds();
		// Every token-ads call below comes after Initialize and before Shut.
		ads.s3eTokenAdsInitialize("api-key", "secret", "meta1", "meta2");
		ads.s3eTokenAdsSetCustomParams("level=3");
		ads.s3eTokenAdsShowOffers();
		ads.s3eTokenAdsShowPopup(new Rect());
		ads.s3eTokenAdsSetPopupContent(1);
		ads.s3eTokenAdsQueryPopupCount();
		ads.s3eTokenAdsQueryOffersCount();
		ads.s3eTokenAdsQueryPoints();
		print("s3eTokenAdsGetSDKVersion", ads.s3eTokenAdsGetSDKVersion());
		ads.s3eTokenAdsShut();

		s3eGooglePlayGames games = new s3eGooglePlayGames();
		print("s3eGPGInitialize", games.s3eGPGInitialize());
		// Without this idle, the resolution activity started by initialization may not be recorded
		// yet; getNextStartedActivityForResult would then return null and reading .intent would
		// throw.
		idle();
		Intent resolution = shadowOf(activity).getNextStartedActivityForResult().intent;
		print("resolution started", resolution.getAction());
		// Answers the resolution as cancelled with no data, as a player backing out would; the
		// achievement and leaderboard calls below run after that refusal.
		games.onActivityResult(s3eGooglePlayGames.R_RESOLUTION, Activity.RESULT_CANCELED, null);
		games.s3eGPGUnlockAchievement("first-figurine");
		games.s3eGPGUnlockIncrementalAchievement("ten-figurines", 1);
		games.s3eGPGSubmitLeaderboardScore("best", 1200);
		games.s3eGPGShowAchievementsUI();
		games.s3eGPGShowAllLeaderBoardsUI();
		games.s3eGPGShowLeaderboardUI("best");
		print("s3eGPGIsSignedIn", games.s3eGPGIsSignedIn());
		games.s3eGPGGetAccessToken();
		games.s3eGPGDeInitialize();

		print("PXInapp.create", PXInapp.create(activity, "game-key", true));
		// The payment callback prints only the value it receives.
		print("PXInapp.setPaymentCallback", PXInapp.setPaymentCallback((product, value) -> print("onPayment", value)));
		print("PXInapp.getInappProduct", PXInapp.getInappProduct(1));
		print("PXInapp.initiatePayment", PXInapp.initiatePayment(1));
		print("PXInapp.checkPayment", PXInapp.checkPayment(1));
		print("PXInapp.checkPaymentCode", PXInapp.checkPaymentCode("1234"));
		print("PXInapp.getUrl", PXInapp.getUrl("cgv"));
		print("PXInapp.clearPayment", PXInapp.clearPayment(1));
		print("PXInapp.reset", PXInapp.reset());
		PXInapp.resume();
		PXInapp.destroy();
		// Asked once more after destroy, to print what checkPayment answers then.
		print("PXInapp.checkPayment after destroy", PXInapp.checkPayment(1));
	}
}
