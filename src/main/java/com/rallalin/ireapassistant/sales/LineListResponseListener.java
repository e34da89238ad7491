/*
 * Handles the server's category list. The JSON array is parsed into the panel's categories. A
 * pager adapter is built over them with the child fragment manager and set on the view pager. The
 * evenly spaced tab strip is then linked to that pager. A parse failure is only logged, and the
 * categories and pager are left as they were, because the field is assigned only after fromJson
 * returns.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;

import com.android.volley.Response;
import com.rallalin.ireapassistant.CategoryPagerAdapter;

import java.lang.reflect.Type;

import org.json.JSONArray;

class LineListResponseListener implements Response.Listener<JSONArray> {

	final PartnerSalesPanel activity;
	
	LineListResponseListener(PartnerSalesPanel activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResponse(JSONArray response) {
		Log.d(LineListResponseListener.class.getName(), "response received from server");
		Log.d(LineListResponseListener.class.getName(), response.toString());
		com.google.gson.Gson gson = activity.app.getGson();
		
        // The token's runtime type tells Gson which generic collection to build for the categories
        // field.
        Type listType = new CategoryListTypeToken(this).getType();
        try {
            activity.categories = gson.fromJson(response.toString(), listType);
            
            // create pager
            activity.pagerAdapter = new CategoryPagerAdapter(activity.getChildFragmentManager(), activity.categories, activity);
            activity.viewPager.setAdapter(activity.pagerAdapter);
    		
    		// tab strip
    		activity.slidingTabs.setDistributeEvenly(true);
    		activity.slidingTabs.setViewPager(activity.viewPager);
    		Log.d(getClass().getName(), "dataset refreshed");
        } catch (Exception e) {
            Log.e(LineListResponseListener.class.getName(), "parse error", e);
        }
	}	
}
