package com.bratero.shop.manager;

import com.bratero.shop.model.FZContainer;
import com.google.gson.Gson;

/**
 * Holds the shop fetched by BrateroShop.initWithStoreIdentifier.
 */
public class FZShopManager {
	private static FZShopManager _instance;
	private FZContainer _shop;

	private FZShopManager() {
	}

	public static FZShopManager getInstance() {
		if (_instance == null) {
			_instance = new FZShopManager();
		}
		return _instance;
	}

	/**
	 * Parses the shop JSON; an empty answer leaves no shop defined.
	 */
	public void setShop(String json) {
		_shop = new Gson().fromJson(json, FZContainer.class);
	}

	public boolean isDefined() {
		return _shop != null;
	}

	public FZContainer getShop() {
		return _shop;
	}

	public boolean isLive() {
		return _shop != null && _shop.isLive();
	}
}
