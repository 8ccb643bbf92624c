package com.bratero.shop.model;

/**
 * One size of a component: its volume, and the ids of its public and shipping prices.
 */
public class FZComponentComputed {
	private int id;
	private String volume;
	private int public_price_id;
	private int shipping_price_id;

	public int getId() {
		return id;
	}

	public int getPublicPriceId() {
		return public_price_id;
	}

	public int getShippingPriceId() {
		return shipping_price_id;
	}

	public double getVolumeDouble() {
		return Double.parseDouble(volume);
	}
}
