/*
 * Shop data (id, components, date, live flag and integer discount percentages), exposed read-only.
 */
package com.bratero.shop.model;

import java.util.List;

public class FZShop {

	private int id;

	private List<FZComponent> components;

	private FZDate date;

	private boolean isLive;

	
	private int percent_discount;

	private int percent_shipping_discount;
	
	
	public int getId() {
		return id;
	}
	
	public List<FZComponent> getComponents() {
		return components;
	}
	
		
	
	/**
	 * Returns the first component flagged as a 3D object, or null when the list is null or no
	 * component is flagged.
	 */
	public FZComponent getComponent() {
		if(components!=null){
			for (FZComponent comp : components) {
				if(comp.isIs3DObject()){
					return comp;
				}
			}
		}
		
		return null;
	}

	public boolean isLive() {
		return isLive;
	}

	public int getPercentDiscount() {
		return percent_discount;
	}

	public int getPercentShippingDiscount() {
		return percent_shipping_discount;
	}

	public FZDate getDate() {
		return date;
	}
	
	

}
