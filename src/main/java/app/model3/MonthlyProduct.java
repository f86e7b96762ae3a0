/*
 * Serializable monthly product holding two ids, an image URL and a price, filled from JSON.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

public class MonthlyProduct implements Serializable {
	private static final long serialVersionUID = -534832822307641724L;
	private String month_id;
	private String product_id;
	private String image_url;
	private double price;

	public void fillObject(JSONObject json)
	{
		month_id = json.optString("month_id", "");
		product_id = json.optString("product_id", "");
		image_url = json.optString("image_url","");
		// Price is read as a double and defaults to 0.0. The string fields above default to empty.
		price = json.optDouble("price", 0.0);
	}
	public String getImage_url() {
		return image_url;
	}
	public String getMonth_id() {
		return month_id;
	}
	/**
	 * Returns the price as parsed, for example 9.9 for a JSON value of 9.9.
	 */
	public double getPrice() {
		return price;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public void setMonth_id(String month_id) {
		this.month_id = month_id;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	
}
