package com.bratero.shop.model;

import java.util.ArrayList;
import java.util.List;

public class FZComponent {
	private int id;
	private boolean is3DObject;
	private List<FZComponentComputed> componentComputed;

	public boolean isIs3DObject() {
		return is3DObject;
	}

	/**
	 * Never null: a component sent without computed components has an empty list.
	 */
	public List<FZComponentComputed> getComponentComputed() {
		if (componentComputed == null) {
			componentComputed = new ArrayList<FZComponentComputed>();
		}
		return componentComputed;
	}
}
