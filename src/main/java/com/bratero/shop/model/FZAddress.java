/*
 * Holds a postal address (name, street lines, postal code, city, state, numeric country id) and
 * builds an address box's text in getPreview, which joins name halves with join and drops empty
 * lines with append.
 */
package com.bratero.shop.model;

public class FZAddress {
	private int id;
	private String firstname;
	private String lastname;
	private String address1;
	private String address2;
	private String postal_code;
	private String city;
	private String state;
	/**
	 * Stays 0 when never set, so getCountryIdStr then gives "0".
	 */
	private int countryId;

	public int getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getPostalCode() {
		return postal_code;
	}

	public void setPostalCode(String postalCode) {
		this.postal_code = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getCountryId() {
		return countryId;
	}

	/**
	 * The country id as the key of the shop's country map.
	 */
	public String getCountryIdStr() {
		return String.valueOf(countryId);
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	/**
	 * The text of an address box: name, street lines, then postal code and city; empty parts
	 * are left out.
	 */
	public String getPreview() {
		StringBuilder sb = new StringBuilder();
		// First and last name share one line, as do postal code and city; a null half is left out,
		// so null and "Lyon" give "Lyon".
		append(sb, join(firstname, lastname));
		append(sb, address1);
		append(sb, address2);
		append(sb, join(postal_code, city));
		append(sb, state);
		return sb.toString();
	}

	private static String join(String a, String b) {
		// Trim removes the joining space when a half is missing, so two nulls give "", which
		// append then skips.
		return ((a == null ? "" : a) + " " + (b == null ? "" : b)).trim();
	}

	private static void append(StringBuilder sb, String line) {
		if (line != null && line.length() > 0) {
			// A newline goes only between two kept lines, so the text never starts or ends with
			// one.
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(line);
		}
	}
}
