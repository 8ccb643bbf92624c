/*
 * Shared base for the Robolectric tests, run in landscape. A ShopServer is started on port 8642
 * before any test of a subclass runs and stopped after the last one. It serves the directory named
 * by the shop.data system property. openStore builds a bare host activity, hands it the example
 * store identifier and token, and returns once the shop manager reports the store defined. signIn
 * posts a new-user request, waits for the answer given on the UI side, parses it as an FZUser and
 * stores that user.
 */
package com.bratero.shop;

import android.app.Activity;

import com.bratero.shop.example.Host;
import com.bratero.shop.example.HostGameActivity;
import static org.junit.Assert.assertTrue;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZUser;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shopserver.ShopServer;

/**
 * Tests run against the shop backend stand-in, on the port the app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public abstract class ShopTestCase {
	/**
	 * One server per test class, shared by every test in it; subclasses also read it, for example
	 * to fetch an order's upload.
	 */
	protected static ShopServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 8642 is the one the subclasses' resource and file URLs point to.
		server = new ShopServer(8642, dataDir());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static File dataDir() {
		// The shop.data property must be set: if it is absent, getProperty returns null and the
		// File constructor throws NullPointerException.
		return new File(System.getProperty("shop.data"));
	}

	protected static String shopJson() throws Exception {
		// Reads shop.json from the data directory and decodes its bytes as UTF-8.
		return new String(Files.readAllBytes(new File(dataDir(), "shop.json").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * An account on the backend, made and signed in as FZNewUserDialog does, and stored.
	 */
	protected static FZUser signIn(Activity context, String login, String password) throws Exception {
		// A one-element array so the anonymous listener can hand its result out, since a captured
		// local must stay effectively final.
		String[] answer = new String[1];
		new FZWebServicePost(context, FZUrlHelper.getUrl(FZUrlType.CONSUMER_NEW_USER, context))
				.setListener(new FZWebServiceListener() {
					public void onReceive(String result) {
					}

					public void onReceiveUI(String result) {
						answer[0] = result;
					}

					// On error the message goes into the same slot, so the wait below still ends
					// with a value.
					public void onError(FZException error) {
						answer[0] = error.getMessage();
					}
				}).addUserInfo(new FZUser(login).setPassword(password)).execute();
		// The wait reads the slot until a callback has filled it, and the text is then parsed as a
		// user.
		FZUser user = new Gson().fromJson(Host.waitFor(() -> answer[0]), FZUser.class);
		assertTrue(user.logged());
		// The password is set on the parsed user before it is stored, so later FZUser.getUser
		// calls find the account with this password.
		user.setPassword(password).storeUser(context);
		return user;
	}

	/**
	 * The host's first step: a plain activity opens the store, and the shop arrives.
	 */
	protected Activity openStore() throws Exception {
		// setup() takes the activity through create, start and resume, so it can serve as a
		// running host.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new BrateroShop().initWithStoreIdentifier(host, HostGameActivity.STORE_IDENTIFIER, HostGameActivity.STORE_TOKEN);
		// Returning only once the manager is defined lets callers use the store straight away.
		Host.waitFor(() -> FZShopManager.getInstance().isDefined());
		return host;
	}
}
