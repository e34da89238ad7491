/*
 * Delayed search task posted after typing. It reloads from page 0 only if no newer edit has pushed
 * the threshold past the current time and no load is running.
 */
package com.rallalin.ireapassistant;

class SearchDelayRunnable implements Runnable {
    final ArticleLookupDialog searchController;

    SearchDelayRunnable(ArticleLookupDialog dialog)
    {
        searchController = dialog;
    }
    @Override
    public void run() {
        long currentTimeMillis = System.currentTimeMillis();
        // The threshold is the last edit time plus the delay, minus 500 ms of slack. With the last
        // edit at 10,000 ms and a 1,000 ms delay, the threshold is 10,500. A run from an earlier
        // keystroke landing at 10,200 is skipped, while the newest one at 11,000 loads.
        if(currentTimeMillis > (searchController.lastFilterTimeMs + searchController.filterDelayMs - 500) &&
                searchController.loading == false){
            if (searchController.partner == null ||
                    searchController.partner.getPriceList() == null)
                searchController.articleAdapter.clearArticles();
            else
                searchController.partnerArticleAdapter.clearPartners();
            searchController.scrollListener.resetState();
            searchController.loadPage(0);
        }
    }
}
