/*
 * Describes a sellable article with its category, prices, stock figures and flags, and works out
 * which price applies. Each price getter first checks specialPrice: when one is attached, its
 * values replace the article's own, and the effective getters then pick the promo price unless it
 * is zero. getPackageCost sums component costs over the bom lines, each a ComponentLine pointing
 * at another Article. bom and specialPrice lack @Expose, so a Gson instance limited to exposed
 * fields skips them.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Article {
	public static final int RETAIL_PRICE = 0;
	public static final int WHOLESALE_PRICE = 1;

	public static final double TAX_PERCENT = 0.00;

	public static final String TABLE_NAME = "ARTICLE";

	@Expose
	private int id;

	@Expose
	private Category category;

	@Expose
	private String itemCode;

	@Expose
	private String description;

	@Expose
	private String currency;

	@Expose
	private double normalPrice;

	@Expose
	private double promoPrice;

	@Expose
	private double wholesalePrice;

	@Expose
	private double wholesalePromoPrice;

	@Expose
	private double cost;

	@Expose
	private double quantity;

	@Expose
	private double tax;

	@Expose
	private String uom;

	@Expose
	private Date updateTime;

	@Expose
	private boolean deleted;

	@Expose
	private boolean nonStock  = false;

	@Expose
	private boolean sets = false;

	@Expose
	private boolean unsellable = false;

	@Expose
	private boolean openSellingPrice = false;

	/**
	 * Starts as an empty list so getPackageCost and callers of getBom see no lines rather than
	 * null; setBom may still replace it with null, which getPackageCost tolerates.
	 */
	private List<ComponentLine> bom  = new ArrayList<ComponentLine>();

	private SpecialPrice specialPrice;

	@Expose
	private String note;

	public Article() {
		uom = "";
		deleted = false;
		nonStock = false;
		sets = false;
		unsellable = false;
		openSellingPrice = false;
	}

	/**
	 * Only normalPrice comes from the caller; every other price, cost, quantity and tax start at
	 * zero, so the effective getters fall back to price until a promo price is set.
	 */
	public Article(String itemCode, String description, String currency, double price) {
		this.itemCode = itemCode;
		this.description = description;
		this.currency = currency;
		normalPrice = price;
		promoPrice = 0.00;
		wholesalePrice = 0.00;
		wholesalePromoPrice = 0.00;
		cost = 0.00;
		quantity = 0.00;
		tax = 0.00;
		uom = "";
		deleted = false;
		nonStock  = false;
		sets = false;
		unsellable = false;
		openSellingPrice = false;
	}

	/**
	 * Returns the list itself, so changes the caller makes to it alter this article's bom.
	 */
	public List<ComponentLine> getBom() {
		return bom;
	}

	public Category getCategory() {
		return category;
	}

	public double getCost() {
		return cost;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A zero promo price counts as no promo. Example: with no specialPrice, promoPrice 0 and
	 * normalPrice 15 give 15, while promoPrice 12 gives 12. With a specialPrice whose promo is 0
	 * and normal is 14, the result is 14 whatever the article's own fields hold.
	 */
	public double getEffectivePrice() {
		if (specialPrice != null) {
			if (specialPrice.getPromoPrice() != 0.0) {
				return specialPrice.getPromoPrice();
			} else {
				return specialPrice.getNormalPrice();
			}
		} else if (promoPrice != 0.0) {
			return promoPrice;
		} else {
			return normalPrice;
		}
	}

	/**
	 * Same rule as getEffectivePrice over the wholesale pair, so a zero wholesale promo falls back
	 * to the wholesale price.
	 */
	public double getEffectiveWholesalePrice() {
		if (specialPrice != null) {
			if (specialPrice.getWholesalePromoPrice() != 0.0) {
				return specialPrice.getWholesalePromoPrice();
			} else {
				return specialPrice.getWholesalePrice();
			}
		} else if (wholesalePromoPrice != 0.0) {
			return wholesalePromoPrice;
		} else {
			return wholesalePrice;
		}
	}

	public int getId() {
		return id;
	}

	public String getItemCode() {
		return itemCode;
	}

	/**
	 * While specialPrice is set, this and the other price getters ignore what setNormalPrice and
	 * its sibling setters stored, so a value just set may not be read back.
	 */
	public double getNormalPrice() {
		if (specialPrice != null) {
			return specialPrice.getNormalPrice();
		} else {
			return normalPrice;
		}
	}

	public String getNote() {
		return note;
	}

	/**
	 * Adds cost times quantity for each line, and a null or empty bom gives 0. Example: lines of
	 * cost 2.0 × 3 and 1.5 × 2 give 6 + 3 = 9. A line with no component throws a
	 * NullPointerException.
	 */
	public double getPackageCost() {
		double packageCost = 0;
		if (bom != null && !bom.isEmpty()) {
			for (ComponentLine componentLine : bom) {
				packageCost += componentLine.getComponent().getCost() * componentLine.getQuantity();
			}
		}
		return packageCost;
	}

	public double getPromoPrice() {
		if (specialPrice != null) {
			return specialPrice.getPromoPrice();
		} else {
			return promoPrice;
		}
	}

	public double getQuantity() {
		return quantity;
	}

	public SpecialPrice getSpecialPrice() {
		return specialPrice;
	}

	public double getTax() {
		return tax;
	}

	public String getUom() {
		return uom;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public double getWholesalePrice() {
		if (specialPrice != null) {
			return specialPrice.getWholesalePrice();
		} else {
			return wholesalePrice;
		}
	}

	public double getWholesalePromoPrice() {
		if (specialPrice != null) {
			return specialPrice.getWholesalePromoPrice();
		} else {
			return wholesalePromoPrice;
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isNonStock() {
		return nonStock;
	}

	public boolean isOpenSellingPrice() {
		return openSellingPrice;
	}

	public boolean isSets() {
		return sets;
	}

	public boolean isUnsellable() {
		return unsellable;
	}

	public void setBom(List<ComponentLine> bom) {
		this.bom = bom;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setNonStock(boolean nonStock) {
		this.nonStock = nonStock;
	}

	public void setNormalPrice(double price) {
		normalPrice = price;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOpenSellingPrice(boolean openSellingPrice) {
		this.openSellingPrice = openSellingPrice;
	}

	public void setPromoPrice(double promoPrice) {
		this.promoPrice = promoPrice;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setSets(boolean sets) {
		this.sets = sets;
	}

	public void setSpecialPrice(SpecialPrice specialPrice) {
		this.specialPrice = specialPrice;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public void setUnsellable(boolean unsellable) {
		this.unsellable = unsellable;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setWholesalePrice(double wholesalePrice) {
		this.wholesalePrice = wholesalePrice;
	}

	public void setWholesalePromoPrice(double wholesalePromoPrice) {
		this.wholesalePromoPrice = wholesalePromoPrice;
	}
}
