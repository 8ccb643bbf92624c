package com.bratero.shop.model;

/**
 * A size on the wheel: the model's dimensions at one computed component, and its price.
 */
public class FZSizePrice {
	/**
	 * The currency symbol shown after every price.
	 */
	public static String CURRENCY = "";

	private double _x;
	private double _y;
	private double _z;
	private double _price;

	public FZSizePrice(double x, double y, double z, double price) {
		_x = x;
		_y = y;
		_z = z;
		_price = price;
	}

	public double getX() {
		return _x;
	}

	public double getY() {
		return _y;
	}

	public double getZ() {
		return _z;
	}

	/**
	 * Two decimals with the default locale's separator, then the currency: "12.50 $".
	 */
	public String getPriceStr() {
		return String.format("%.2f %s", _price, CURRENCY);
	}
}
