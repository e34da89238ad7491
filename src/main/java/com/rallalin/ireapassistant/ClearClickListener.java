/*
 * Resets the article search. When no load is running, it empties the filter field, clears the list
 * for the current mode and reloads from page 0.
 */
package com.rallalin.ireapassistant;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final ArticleLookupDialog searchController;

    ClearClickListener(ArticleLookupDialog dialog)
    {
        searchController = dialog;
    }

    @Override
    public void onClick(View v) {
        if (searchController.loading == false) {
            searchController.filterEditText.setText("");
            // A partner with a price list selects the partner article list; any other case clears
            // the plain article list.
            if (searchController.partner == null ||
                    searchController.partner.getPriceList() == null)
                searchController.articleAdapter.clearArticles();
            else
                searchController.partnerArticleAdapter.clearPartners();
            // Scroll state is reset before loading so paging restarts from the first page.
            searchController.scrollListener.resetState();
            searchController.loadPage(0);
        }
    }
}
