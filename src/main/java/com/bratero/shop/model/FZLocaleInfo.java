/*
 * Snapshots the device's default locale once, at construction: the language, the three- and
 * two-letter country codes, the locale string, the currency with its symbol, and the decimal
 * separator of the locale's number format. Later changes to the default locale are not seen, and
 * only the country and locale can be overwritten through setters.
 */
package com.bratero.shop.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class FZLocaleInfo {
	private String _country;
	private String _locale;
	private String _language;
	private String _countryShort;

	private String _currencyCode;
	private String _currencySymbol;
	private char _decimalFormat;

	public FZLocaleInfo() {
		// Langue du téléphone
		Locale locales = Locale.getDefault();

		this._language = locales.getLanguage();// ISO639 fr

		// Infos devise
		Currency currency;
		try {
			currency = Currency.getInstance(locales);
		} catch (IllegalArgumentException e) {
			// The locale has no supported country, such as a language-only locale: US dollars.
			currency = Currency.getInstance(Locale.US);
		}
		this._currencyCode = currency.getCurrencyCode();

		this._currencySymbol = currency.getSymbol();
		// Infos Pays
		this._country = locales.getISO3Country();
		this._countryShort = locales.getCountry();// ISO3166-1 FR

		this._locale = locales.toString();

		
		// For fr_FR this yields ',' as the separator; for en_US it yields '.'.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(locales);
		
		DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
				    

		this._decimalFormat = symbols.getDecimalSeparator();
		
		
	
	}
	
	

	public char getDecimalSeparator() {
		return _decimalFormat;
	}

	public String getCurrencyCode() {
		return _currencyCode;
	}

	public String getCurrencySymbol() {
		return _currencySymbol;
	}

	/**
	 * Upper-cased on each call with the current default locale, so "fr" is returned as "FR".
	 */
	public String getLanguage() {
		return this._language.toUpperCase(Locale.getDefault());
	}

	public String getCountry() {
		return _country;
	}

	public String getCountryShort() {
		return _countryShort;
	}

	public void set_country(String _country) {
		this._country = _country;
	}

	public String getLocale() {
		return _locale;
	}

	public void setLocale(String locale) {
		this._locale = locale;
	}

	@Override
	public String toString() {
		return "locals[lang]=" + getLanguage() + "\t_locale="
				+ getCountry() + "\tlocals[currency]=" + getCurrencyCode();
	}
}
