/*
 * Background service that sends one log entry per intent to the server. The intent must carry
 * KeyMobileId, KeyLogText and KeyLogType extras, otherwise nothing is sent. The entry is stamped
 * with the current time, serialized with the application's Gson and posted with the PosSettings
 * device id as query parameter. onHandleIntent returns once the request is queued, and the answer
 * goes later to SubmitLogResponseListener or SubmitLogErrorListener.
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
import com.rallalin.ireapassistant.PosSettings;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.iReapAssistant;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLogIntentService  extends IntentService {

    static final String TAG = "SubmitLogIntentService";

    public SubmitLogIntentService() {
        // The name labels the worker thread on which IntentService runs onHandleIntent.
        super("LogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "SubmitLog started");

        // Gets data from the incoming Intent
        // probably no need for sync block since intent service is not running multiple intent concurrently
        synchronized ("LogIntentService") {
            Bundle args = intent.getExtras();
            if (args != null) {
                // All three keys are required; a bundle missing any of them is skipped without a
                // log.
                if (args.containsKey("KeyMobileId") && args.containsKey("KeyLogText") &&
                        args.containsKey("KeyLogType")) {
                    String mobileId = args.getString("KeyMobileId");
                    String logText = args.getString("KeyLogText");
                    String logType = args.getString("KeyLogType");

                    // Fully qualified because this model class has the same simple name, Log, as
                    // the imported android.util.Log.
                    com.rallalin.ireapassistant.model.Log logItem = new com.rallalin.ireapassistant.model.Log();
                    logItem.setMobileId(mobileId);
                    // The date is set here at send time, since the intent carries no timestamp.
                    logItem.setLogDate(new Date());
                    logItem.setType(logType);
                    logItem.setLog(logText);

                    Gson gson = ((iReapAssistant)this.getApplication()).getGson();

                    String json = gson.toJson(logItem);
                    Log.d(TAG, json);

                    // simple building url
                    String addTaskUrl = Uri.parse("https://pro.backend.example/mobileserver/log").buildUpon()
                            .appendQueryParameter("mobileid", PosSettings.getInstance().getDeviceId())
                            .build().toString();
                    // The mobileid query parameter comes from PosSettings, while the KeyMobileId
                    // extra goes only into the body.
                    Log.d(TAG, "add url: " + addTaskUrl);
                    JSONObject data = null;
                    try {
                        data = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.e(TAG, "error creating JSONObject from: "+json);
                    }
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                            addTaskUrl, data, new SubmitLogResponseListener(this),
                            new SubmitLogErrorListener(this));

                    VolleyManager.getInstance().addRequest(request);
                    Log.d(TAG, "SubmitLog finished");
                }
            }
        }
    }
}
