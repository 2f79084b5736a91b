/*
 * Mutable bean filled through its setters; both fields stay null until set, so either getter may
 * return null.
 */
package net.dravafen.papertrell.inapp.common;

/** Store price of one product and the store's raw product JSON. */
public class ProductInfo {

	private String price;
	private String jsonPlay;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getjsonPlay() {
		return jsonPlay;
	}

	public void setjsonPlay(String jsonPlay) {
		this.jsonPlay = jsonPlay;
	}
}
