package com.bratero.shop.example;

import android.app.Activity;
import android.os.Bundle;

import com.bratero.shop.BrateroShop;

/**
 * A game's part in using the shop plug-in: open the store, give it the 3D resources (here the
 * list the shop backend serves), then show the shop.
 */
public class HostGameActivity extends Activity {
	public static final String STORE_IDENTIFIER = "demo";
	public static final String STORE_TOKEN = "demo-token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrateroShop shop = new BrateroShop();
		shop.initWithStoreIdentifier(this, STORE_IDENTIFIER, STORE_TOKEN);
		shop.setDistantResources(getString(com.bratero.shop.R.string.fz_server_domain_ssl) + "resources");
		// The other way in, for archives already on the device:
		// shop.setResources(List.of(new FZ3DResource("/sdcard/robot.zip", "/sdcard/robot.png", "Robot")));
		shop.show();
	}
}
