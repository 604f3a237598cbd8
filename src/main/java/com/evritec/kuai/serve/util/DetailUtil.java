/*
 * Plain holder for one item's image, name, price and amount, all kept as strings with no parsing
 * or checks; fields stay null until set.
 */
package com.evritec.kuai.serve.util;

public class DetailUtil {
	private String image;
	private String name;
	private String price;
	private String amount;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
