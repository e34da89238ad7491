/*
 * Item-click listener for the lookup dialog. Its handler is empty, so an item click runs no code
 * of its own.
 */
package com.rallalin.ireapassistant;

import android.view.View;
import android.widget.AdapterView;

class ItemClickNoOpListener implements AdapterView.OnItemClickListener {
	
	final ArticleLookupDialog owner;

	ItemClickNoOpListener(ArticleLookupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

};
