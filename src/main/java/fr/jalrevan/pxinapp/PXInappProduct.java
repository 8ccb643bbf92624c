package fr.jalrevan.pxinapp;

/**
 * A product of the SMS billing service, as PXInapp.getInappProduct fills it from the native core.
 */
public class PXInappProduct {
	public int id;
	public int amount;
	public int currency;
	public int price;
	public String priceString;
}
