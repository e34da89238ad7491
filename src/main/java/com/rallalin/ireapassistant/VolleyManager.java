/*
 * Holds one shared Volley request queue. init creates it once from a context, and getInstance
 * returns null before that. addRequest gives every request one retry policy: a 10,000 ms timeout,
 * zero retries and backoff multiplier 1, so each request gets a single attempt.
 */
package com.rallalin.ireapassistant;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

	private static VolleyManager instance;
	private RequestQueue queue;
	private RetryPolicy retryPolicy;
	private int timeoutMs;

	private VolleyManager(Context context) {
		this.timeoutMs = 10000;
		// Arguments are initial timeout, retry count and backoff multiplier.
		this.retryPolicy = new DefaultRetryPolicy(this.timeoutMs, 0, 1);
		Log.d(VolleyManager.class.getName(), "Volley queue initialized");
		this.queue = Volley.newRequestQueue(context);
	}
	
	public static void init(Context context) {
		if (instance == null)
			instance = new VolleyManager(context);
	}
	
	public static VolleyManager getInstance() {
		return instance;
	}
	
	public <T> void addRequest(Request<T> request) {
		// Replaces any retry policy the caller had set on the request.
		request.setRetryPolicy(this.retryPolicy);
		this.queue.add(request);
	}

}
