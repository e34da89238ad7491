/*
 * Background service that sends one voucher update per intent. It needs the KeyMobileId,
 * KeyVoucherCode and KeyActiveUntil extras and builds a Voucher from the code and the
 * epoch-millisecond expiry, serialized with the application's Gson. The URL is built twice. The
 * first version carries only mobileid, and its text is hashed with AppUtils2.saltedHash. The
 * second repeats it with that hash appended as xcode. The PUT is queued and onHandleIntent
 * returns; both listeners only log the outcome.
 */
package com.rallalin.ireapassistant.net;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Voucher;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVoucherIntentService extends IntentService {

    public static final String TAG = "com.rallalin.ireapassistant.net.UpdateVoucherIntentService";

    public UpdateVoucherIntentService() {
        // The name labels the worker thread on which IntentService runs onHandleIntent.
        super("UpdateVoucherIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "SubmitLog started");

        // Gets data from the incoming Intent
        // probably no need for sync block since intent service is not running multiple intent concurrently
        synchronized ("UpdateVoucherIntentService") {
            Bundle args = intent.getExtras();
            if (args != null) {
                if (args.containsKey("KeyMobileId") && args.containsKey("KeyVoucherCode") &&
                        args.containsKey("KeyActiveUntil")) {
                    String mobileId = args.getString("KeyMobileId");
                    String voucherCode = args.getString("KeyVoucherCode");
                    // Milliseconds since the epoch, as Date(long) expects. The containsKey check
                    // above ensures this is a supplied value, not the default 0.
                    long activeUntil = args.getLong("KeyActiveUntil");

                    Voucher voucher = new Voucher();
                    voucher.setCode(voucherCode);
                    voucher.setActiveUntil(new Date(activeUntil));

                    Gson gson = ((iReapAssistant)this.getApplication()).getGson();

                    String json = gson.toJson(voucher);
                    Log.d(TAG, json);

                    // simple building url
                    String addTaskUrl = Uri.parse("https://pro.backend.example/mobileserver/voucher").buildUpon()
                            .appendQueryParameter("mobileid", mobileId)
                            .build().toString();
                    Log.d(TAG, "add url: " + addTaskUrl);
                    // xcode is derived from the url above
                    String hash = AppUtils2.saltedHash(addTaskUrl);
                    // '/voucher' path
                    addTaskUrl = Uri.parse("https://pro.backend.example/mobileserver/voucher").buildUpon()
                            .appendQueryParameter("mobileid", mobileId)
                            .appendQueryParameter("xcode", hash)
                            .build().toString();

                    JSONObject data = null;
                    try {
                        data = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.e(TAG, "error creating JSONObject from: "+json);
                    }
                    // This request uses PUT, whereas the other services in this package use POST.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT,
                            addTaskUrl, data, new UpdateVoucherResponseListener(this),
                            new UpdateVoucherErrorListener(this));

                    VolleyManager.getInstance().addRequest(request);
                    Log.d(TAG, "UpdateVoucher finished");
                }
            }
        }
    }
}
