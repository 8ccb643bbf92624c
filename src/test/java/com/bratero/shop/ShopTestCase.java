package com.bratero.shop;

import android.app.Activity;

import com.bratero.shop.example.Host;
import com.bratero.shop.example.HostGameActivity;
import com.bratero.shop.manager.FZShopManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shopserver.ShopServer;

/**
 * Tests run against the shop backend stand-in, on the port the app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	protected static ShopServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ShopServer(8642, dataDir());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static File dataDir() {
		return new File(System.getProperty("shop.data"));
	}

	protected static String shopJson() throws Exception {
		return new String(Files.readAllBytes(new File(dataDir(), "shop.json").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The host's first step: a plain activity opens the store, and the shop arrives.
	 */
	protected Activity openStore() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new BrateroShop().initWithStoreIdentifier(host, HostGameActivity.STORE_IDENTIFIER, HostGameActivity.STORE_TOKEN);
		Host.waitFor(() -> FZShopManager.getInstance().isDefined());
		return host;
	}
}
