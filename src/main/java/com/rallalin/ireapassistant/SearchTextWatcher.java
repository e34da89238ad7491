/*
 * Watches the search field and schedules a delayed search after edits. onTextChanged records
 * whether the edit replaced and inserted nothing. afterTextChanged stamps the edit time and,
 * unless the edit was empty, posts the dialog's fetch runnable after the filter delay.
 */
package com.rallalin.ireapassistant;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class SearchTextWatcher implements TextWatcher {
    final ArticleLookupDialog searchController;
    boolean isEmptyEdit;

    SearchTextWatcher(ArticleLookupDialog dialog)
    {
        searchController = dialog;
        isEmptyEdit = true;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.d(SearchTextWatcher.class.getName(), "after text changed exec");
        // The timestamp moves even for empty edits, pushing back the threshold that already-posted
        // runnables compare against.
        searchController.lastFilterTimeMs = System.currentTimeMillis();
        if (isEmptyEdit == false) {
            // Each non-empty edit posts another runnable; older ones see the newer timestamp and
            // skip their load.
            searchController.uiHandler.postDelayed(searchController.fetchRunnable, searchController.filterDelayMs);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // i2 is the count of replaced characters and i3 the count of inserted ones, so both zero
        // means the text did not change.
        if (i2 == 0 && i3 == 0) {
            isEmptyEdit = true;
        } else {
            isEmptyEdit = false;
        }
    }
}
