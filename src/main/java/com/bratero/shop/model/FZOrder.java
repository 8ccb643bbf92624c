/*
 * Plain holder for an order's shop, currency, delivery address, discount rates and totals, with
 * getters and setters and no logic tying the values together.
 */
package com.bratero.shop.model;

public class FZOrder {
	/**
	 * Fields are package-private, so classes in this package can read or set them without the
	 * accessors.
	 */
	int shop_id;

	String currency_code;
	 
	int address_id;

	/**
	 * Discounts are doubles here, while FZShop keeps its discount percentages as ints.
	 */
	double percent_discount;
	
	double shipping_percent_discount;
	/**
	 * Totals are stored as given; nothing here checks that total_all matches the base plus
	 * shipping.
	 */
	double total_base;
	

	double total_shipping_base;
	
	double total_all;
	
	public int getShopId() {
		return shop_id;
	}
	public void setShopid(int shop_id) {
		this.shop_id = shop_id;
	}
	public String getCurrencyCode() {
		return currency_code;
	}
	public void setCurrencyCode(String currency_code) {
		this.currency_code = currency_code;
	}
	public int getAddressId() {
		return address_id;
	}
	public void setAddressId(int address_id) {
		this.address_id = address_id;
	}
	public double getPercentDiscount() {
		return percent_discount;
	}
	public void setPercentDiscount(double percent_discount) {
		this.percent_discount = percent_discount;
	}
	public double getShippingPercent_discount() {
		return shipping_percent_discount;
	}
	public void setShippingPercent_discount(double shipping_percent_discount) {
		this.shipping_percent_discount = shipping_percent_discount;
	}
	public double getTotalBase() {
		return total_base;
	}
	public void setTotalBase(double total_base) {
		this.total_base = total_base;
	}
	public double getTotalShipping_base() {
		return total_shipping_base;
	}
	public void setTotalShipping_base(double total_shipping_base) {
		this.total_shipping_base = total_shipping_base;
	}
	public double getTotalAll() {
		return total_all;
	}
	public void setTotalAll(double total_all) {
		this.total_all = total_all;
	}

}
