/*
 * Rebuilds the article lookup dialog's category spinner from a JSON array response. The list gets
 * the adapter's all-categories entry first, then the parsed categories, and the spinner is then
 * told to redraw.
 */
package com.rallalin.ireapassistant;

import com.google.gson.Gson;
import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.model.Category;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

class CategoryResponseListener implements Response.Listener<JSONArray> {
    final ArticleLookupDialog.CategorySpinnerAdapter adapter;
    CategoryResponseListener(ArticleLookupDialog.CategorySpinnerAdapter adapt)
    {
        adapter = adapt;
    }

    @Override
    public void onResponse(JSONArray response) {
        Log.d(CategoryResponseListener.class.getName(), "response received from server");
        Log.d(CategoryResponseListener.class.getName(), response.toString());
        Gson gson = adapter.dialog.assistant.getGson();
        // target list type for parsing
        Type type = new CategoryTypeToken(this).getType();
        List<Category> result;
        try
        {
            // Clearing and then re-adding the all-categories entry first keeps it at position 0 on
            // every refresh.
            adapter.categories.clear();
            adapter.categories.add(adapter.allCategory);
            result = gson.fromJson(response.toString(), type);
            adapter.categories.addAll(result);
            adapter.notifyDataSetChanged();
            Log.d(this.getClass().getName(), "dataset refreshed");
        }
        catch (Exception e)
        {
            // If parsing fails after the clear, the list holds only the all-categories entry and
            // no redraw is requested.
            Log.e(CategoryResponseListener.class.getName(), "parse error", e);
        }
    }
}
