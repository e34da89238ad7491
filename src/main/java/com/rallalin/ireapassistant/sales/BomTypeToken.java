package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.model.ComponentLine;

import java.util.List;

// captures the generic list type for JSON parsing
class BomTypeToken extends com.google.gson.reflect.TypeToken<List<ComponentLine>> {

	/**
	 * Exists only to supply the list type; the outer reference is not used.
	 */
	final BomResponseListener outer;
	
	BomTypeToken(BomResponseListener outer) {
		this.outer = outer;
	}
	
}
