package com.bratero.shop.model;

import java.util.List;
import java.util.Map;

/**
 * The shop as the backend sends it: FZShop's fields, plus the prices per currency, the shipping
 * tiers per country and the countries, keyed by country id as a string.
 */
public class FZContainer extends FZShop {

	private List<FZPrice> prices;

	private List<FZShippingTier> shipping_tiers;

	private Map<String, FZCountry> countries;

	/**
	 * Searches the computed components of every component. Returns null when none has this id.
	 */
	public FZComponentComputed getComponentComputed(int id) {
		if (getComponents() != null) {
			for (FZComponent comp : getComponents()) {
				for (FZComponentComputed compC : comp.getComponentComputed()) {
					if (compC.getId() == id) {
						return compC;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The public price of that id in that currency, 0 when the shop has none.
	 */
	public double getPrice(int publicPriceId, String currencyCode) {
		if (prices != null) {
			for (FZPrice p : prices) {
				if (p.id == publicPriceId && p.currency_code.equalsIgnoreCase(currencyCode)) {
					return p.price;
				}
			}
		}
		return 0;
	}

	/**
	 * The shipping price of one unit for that shipping id, delivered to that country and paid in
	 * the locale's currency, 0 when the shop has no such tier.
	 */
	public double getTiersShipping(int shippingPriceId, FZLocaleInfo info, String countryCode) {
		if (shipping_tiers != null && countryCode != null) {
			for (FZShippingTier t : shipping_tiers) {
				if (t.shipping_price_id == shippingPriceId && t.country_code.equalsIgnoreCase(countryCode)
						&& t.currency_code.equalsIgnoreCase(info.getCurrencyCode())) {
					return t.price;
				}
			}
		}
		return 0;
	}

	public Map<String, FZCountry> getCountries() {
		return countries;
	}

	/**
	 * The ISO code of the country with that id, or null when the shop does not know it.
	 */
	public String getCountryCode(String countryId) {
		FZCountry country = countries != null ? countries.get(countryId) : null;
		return country != null ? country.getCode() : null;
	}

	static class FZPrice {
		int id;
		String currency_code;
		double price;
	}

	static class FZShippingTier {
		int shipping_price_id;
		String country_code;
		String currency_code;
		double price;
	}
}
