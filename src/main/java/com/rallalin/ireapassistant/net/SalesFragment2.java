/*
 * Headless fragment that sends Volley requests about sales to the key-master server. It can fetch
 * one sale by document number, list the sales for a day, or post a sale for post-processing. Each
 * method builds its URL from the app's key-master IP, queues the request through the shared
 * VolleyManager, turns the loading flag on and reports the fragment's tag through onStatus.
 * Replies go to separate listener objects that hold this fragment. The host receives outcomes
 * through SalesCallback, which onAttach binds and onDetach clears, so every callback is
 * null-checked.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.PosSettings;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Sales;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesFragment2 extends BaseFragment {
	static final String TAG = "com.rallalin.ireapassistant.net.SalesFragment2";

	private String requestTag;
	SalesCallback listener;
	/**
	 * Formats the date query parameter as a four-digit year, then month, then day, separated by
	 * hyphens.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Passes the request tag in the arguments bundle so it survives recreation; onCreate reads it
	 * back, so instances should be built here.
	 */
	public static SalesFragment2 newInstance(String tag) {
		SalesFragment2 fragment = new SalesFragment2();

		Bundle b = new Bundle();
		b.putString("requestTag", tag);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "detach frame");
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		// Falls back to an empty tag when the key is absent, but getArguments itself must be
		// non-null, which newInstance ensures.
		requestTag = b.getString("requestTag", "");
		Log.d(TAG, "tag=" + requestTag);

	}

	public void loadSale(String docNum) {
		Uri.Builder uriBuilder = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v2/sales")).buildUpon();
		// appendPath percent-encodes the document number, so it becomes a single path segment
		// after v2/sales.
		uriBuilder.appendPath(docNum);
		String url = uriBuilder.build().toString();
		Log.d(TAG, "url: " + url);

		JsonObjectRequest req = new JsonObjectRequest(Method.GET, url, null, new SalesByDocnumResponseListener(this),
				new SalesByDocnumErrorListener(this));
		VolleyManager.getInstance().addRequest(req);

		setLoading(true);
		if (listener != null) {
			// Reports the fragment manager tag from getTag, not requestTag.
			listener.onStatus(getTag());
		}
	}

	/**
	 * Created once with the fragment and shared by every loadSalesByDate request, so each reply
	 * reaches the same listener holding this fragment.
	 */
	Response.Listener<JSONArray> arrayListener = new SalesListResponseListener(this);
	Response.ErrorListener arrayErrorListener = new SalesListErrorListener(this);

	public void loadSalesByDate(Date date, boolean pending) {
		Uri.Builder uriBuilder = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v2/sales")).buildUpon();
		uriBuilder.appendQueryParameter("date", dateFormat.format(date));
		// The pending flag is sent as the asc query value, as the string true or false.
		uriBuilder.appendQueryParameter("asc", String.valueOf(pending));
		String url = uriBuilder.build().toString();
		Log.d(TAG, "url: " + url);

		JsonArrayRequest req = new JsonArrayRequest(Method.GET, url, null, arrayListener, arrayErrorListener);
		VolleyManager.getInstance().addRequest(req);

		setLoading(true);

		if (listener != null) {
			listener.onStatus(getTag());
		}
	}

	Response.Listener<JSONObject> objectListener = new SalesResponseListener2(this);
	Response.ErrorListener objectErrorListener = new SalesErrorListener2(this);

	public void postProcessSale(Sales s, String random) {
		Uri.Builder uriBuilder = Uri.parse(AppUtils2.buildUrl(getApp().getKeyMasterIp(), "v1/postprocess")).buildUpon();
		uriBuilder.appendQueryParameter("mobile_id", PosSettings.getInstance().getDeviceId());
		uriBuilder.appendQueryParameter("random_value", random);
		String url = uriBuilder.build().toString();
		Log.d(TAG, "url: " + url);

		// The sale is serialised with the app's Gson and then reparsed, because JsonObjectRequest
		// takes an org.json JSONObject body.
		String json = getApp().getGson().toJson(s);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			Log.e(TAG, "error creating JSONObject from: " + json);
			Log.e(TAG, "error processing sales no: " + s.getDocNum());
			ErrorInfo error = new ErrorInfo();
			error.setCode(2);
			error.setUrl("");
			error.setExceptionMessage("error preparing request object");
			error.setInternalMessage("error preparing request object");
			setLoading(false);
			if (listener != null) {
				listener.onSaleProcessed(error, null);
			}
			return;
		}

		JsonObjectRequest req = new JsonObjectRequest(Method.POST, url, jsonObject, objectListener, objectErrorListener);
		VolleyManager.getInstance().addRequest(req);

		setLoading(true);
		if (listener != null) {
			listener.onStatus(getTag());
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Log.d(TAG, "attach frame");
		// The host context must implement SalesCallback; any other host makes this cast throw
		// ClassCastException.
		listener = (SalesCallback) activity;
	}

	/**
	 * Contract the host implements; onStatus fires when a request is queued, and onSaleProcessed
	 * also receives the local serialisation error from postProcessSale.
	 */
	public static interface SalesCallback {
		void onStatus(String message);

		void onSaleProcessed(ErrorInfo e, Sales result);

		void onSaleResult(ErrorInfo e, Sales result);

		void onSalesResult(ErrorInfo e, List<Sales> result);
	}
}
