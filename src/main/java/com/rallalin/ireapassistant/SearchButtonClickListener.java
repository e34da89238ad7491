/*
 * Runs an article search from the search button. When no load is in progress, it clears the list
 * for the current mode, resets paging and loads page 0. It then hides the soft keyboard.
 */
package com.rallalin.ireapassistant;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchButtonClickListener implements View.OnClickListener {
    final ArticleLookupDialog searchController;
    final Context context;

    SearchButtonClickListener(ArticleLookupDialog dialog, Context searchContext)
    {
        searchController = dialog;
        context = searchContext;
    }

    @Override
    public void onClick(View v) {
        if (searchController.loading == false) {
            // Only a partner that has a price list selects the partner article list; otherwise the
            // plain article list is cleared.
            if (searchController.partner == null ||
                    searchController.partner.getPriceList() == null)
                searchController.articleAdapter.clearArticles();
            else
                searchController.partnerArticleAdapter.clearPartners();
            searchController.scrollListener.resetState();
            searchController.loadPage(0);
        }
        // The keyboard is hidden even while a load is running, so a press during loading only
        // closes it.
        if (searchController.filterEditText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchController.filterEditText.getWindowToken(), 0);
        }
    }
}
