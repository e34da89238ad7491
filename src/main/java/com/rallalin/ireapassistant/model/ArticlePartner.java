/*
 * Groups an article with its price list detail and quantity discount so the three travel together;
 * all three fields carry @Expose, and the class only stores and returns them without combining
 * their values.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

public class ArticlePartner {
	@Expose
	private Article article;
	
	@Expose
	private PriceListDetail priceListDetail;
	
	@Expose
	private DiscountByQty discountByQty;

	public Article getArticle() {
		return article;
	}

	public DiscountByQty getDiscountByQty() {
		return discountByQty;
	}

	public PriceListDetail getPriceListDetail() {
		return priceListDetail;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public void setDiscountByQty(DiscountByQty discountByQty) {
		this.discountByQty = discountByQty;
	}

	public void setPriceListDetail(PriceListDetail priceListDetail) {
		this.priceListDetail = priceListDetail;
	}
	
}
