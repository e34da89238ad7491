/*
 * Carries a company's settings: currency, decimal places for quantities and amounts, a team count,
 * and string choices for costing method and negative stock. Only id lacks @Expose, so a Gson
 * instance limited to exposed fields neither reads nor writes it. The class has no logic; getters
 * return exactly what setters stored.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

public class Configuration {
	@Expose
	private String currency;

	/**
	 * No range check: any int, including a negative one, is kept as given.
	 */
	@Expose
	private int quantityDecimalNum;

	@Expose
	private int amountDecimalNum;

	@Expose
	private int numOfTeam;

	@Expose
	private String costingMethod;

	@Expose
	private String negativeStock;

	private long id;

	public int getAmountDecimalNum() {
		return amountDecimalNum;
	}

	public String getCostingMethod() {
		return costingMethod;
	}

	public String getCurrency() {
		return currency;
	}

	public long getId() {
		return id;
	}

	public String getNegativeStock() {
		return negativeStock;
	}

	public int getNumOfTeam() {
		return numOfTeam;
	}

	public int getQuantityDecimalNum() {
		return quantityDecimalNum;
	}

	public void setAmountDecimalNum(int amountDecimalNum) {
		this.amountDecimalNum = amountDecimalNum;
	}

	public void setCostingMethod(String costingMethod) {
		this.costingMethod = costingMethod;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNegativeStock(String negativeStock) {
		this.negativeStock = negativeStock;
	}

	public void setNumOfTeam(int numOfTeam) {
		this.numOfTeam = numOfTeam;
	}

	public void setQuantityDecimalNum(int quantityDecimalNum) {
		this.quantityDecimalNum = quantityDecimalNum;
	}

}
