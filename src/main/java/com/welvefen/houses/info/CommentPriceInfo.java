/*
 * Serializable holder for a single price-average string that CommentPriceHandler fills while
 * parsing a pricecomment element.
 */
package com.welvefen.houses.info;

import java.io.Serializable;

public class CommentPriceInfo implements Serializable{
	private String priceaverage;

	public String getPriceaverage() {
		return priceaverage;
	}

	public void setPriceaverage(String priceaverage) {
		this.priceaverage = priceaverage;
	}
}
