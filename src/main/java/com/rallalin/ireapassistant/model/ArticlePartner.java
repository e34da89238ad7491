package com.rallalin.ireapassistant.model;

import b.e.b.a.a_2;

/**
 * Puts an article together with its price list detail and quantity discount.
 */
public class ArticlePartner {
	@a_2
	private Article article;
	
	@a_2
	private PriceListDetail priceListDetail;
	
	@a_2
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
