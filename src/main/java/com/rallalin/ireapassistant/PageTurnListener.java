/*
 * Endless-scroll hook for the lookup dialog.
 */
package com.rallalin.ireapassistant;

class PageTurnListener extends EndlessScrollListener {
	
	final ArticleLookupDialog owner;

	PageTurnListener(ArticleLookupDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLoadMore(int page, int totalItemsCount) {
		// Loads index page minus one (page 2 loads index 1) and returns true.
		owner.loadPage(page - 1);
		return true;
	}

};
