package com.bratero.shop.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: its lines in the order they were added.
 */
public class FZCart {
	private List<FZCartLine> lines = new ArrayList<FZCartLine>();

	public List<FZCartLine> line() {
		return lines;
	}

	public FZCartLine get(int position) {
		return lines.get(position);
	}

	public int size() {
		return lines.size();
	}

	public boolean isEmpty() {
		return lines.isEmpty();
	}

	/**
	 * True when the whole cart holds a single unit: one line of quantity 1.
	 */
	public boolean hasOneProduct() {
		int units = 0;
		for (FZCartLine line : lines) {
			units += line.getQuantity();
		}
		return units == 1;
	}

	/**
	 * True when the line holds its last unit, so taking one more away removes the line.
	 */
	public boolean isLastLine(FZCartLine line) {
		return line.getQuantity() <= 1;
	}

	public void addCartLine(FZCartLine line) {
		lines.add(line);
	}

	/**
	 * Takes one unit away from the line, and the line itself once it has none left.
	 */
	public void substractCartLine(FZCartLine line) {
		line.setQuantity(line.getQuantity() - 1);
		if (line.getQuantity() <= 0) {
			lines.remove(line);
		}
	}
}
