/*
 * Starts an article search from the keyboard's action key. On the find action id or IME_NULL, it
 * reloads page 0 when no load is running, hides the keyboard and consumes the event. Any other
 * action returns false so default handling continues.
 */
package com.rallalin.ireapassistant;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ArticleLookupDialog searchController;
    final Context context;

    SearchEditorActionListener(ArticleLookupDialog dialog, Context searchContext)
    {
        searchController = dialog;
        context = searchContext;
    }

    @Override
    public boolean onEditorAction(TextView searchView, int actionId, KeyEvent event) {
        // IME_NULL is the id reported when Enter arrives as a key event rather than as an editor
        // action.
        if (actionId == R.id.find || actionId == EditorInfo.IME_NULL){
            // The list cleared follows the mode: the partner article list when the partner has a
            // price list, otherwise the plain article list.
            if (searchController.loading == false) {
                if (searchController.partner == null ||
                        searchController.partner.getPriceList() == null)
                    searchController.articleAdapter.clearArticles();
                else
                    searchController.partnerArticleAdapter.clearPartners();
                searchController.scrollListener.resetState();
                searchController.loadPage(0);
            }
            // The keyboard is hidden whether or not a load was started.
            if (searchView != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            // Returning true stops the framework from applying its own handling to this action.
            return true;
        }
        return false;
    }
}
