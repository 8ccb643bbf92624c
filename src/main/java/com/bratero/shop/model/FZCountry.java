/*
 * A country the shop knows: id, code, label, and whether orders are delivered there.
 */
package com.bratero.shop.model;

public class FZCountry {
	private int id;
	private String code;
	private String label;
	private boolean isDelivered;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public boolean isDelivered() {
		return isDelivered;
	}
}
