package com.bratero.shop.model;

/**
 * One model at one size in the cart, with its prices and the files that go with the order.
 */
public class FZCartLine {
	private int compId;
	private double unitPrice;
	private double shippingUnitPrice;
	private int quantity;
	private String label;
	private String description;
	private String archiveFile;
	private String archivePathFile;
	private String imgPreview;

	public int getCompId() {
		return compId;
	}

	public void setCompId(int compId) {
		this.compId = compId;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getShippingUnitPrice() {
		return shippingUnitPrice;
	}

	public void setShippingUnitPrice(double shippingUnitPrice) {
		this.shippingUnitPrice = shippingUnitPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * One more unit.
	 */
	public void add() {
		quantity++;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The archive's file name, as the order line names it.
	 */
	public String getArchiveFile() {
		return archiveFile;
	}

	public void setArchiveFile(String archiveFile) {
		this.archiveFile = archiveFile;
	}

	/**
	 * The archive's local path, put into the upload zip.
	 */
	public String getArchivePathFile() {
		return archivePathFile;
	}

	public void setArchivePathFile(String archivePathFile) {
		this.archivePathFile = archivePathFile;
	}

	public String getImgPreview() {
		return imgPreview;
	}

	public void setImgPreview(String imgPreview) {
		this.imgPreview = imgPreview;
	}
}
