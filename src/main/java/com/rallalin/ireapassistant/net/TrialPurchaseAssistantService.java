/*
 * Started service that registers a trial or purchase for the device with the server and stores the
 * resulting subscription locally. onStartCommand reads an InAppAssistant parcel from the
 * purchaseinfo extra, posts it as JSON with the device id as query parameter, and returns without
 * waiting. PurchaseResponseListener then parses the reply, writes the status and the encrypted
 * expiry to default shared preferences, broadcasts a local update and stops the service.
 * TrialErrorListener stops it on a network error. START_NOT_STICKY means a killed service is not
 * restarted to retry.
 */
package com.rallalin.ireapassistant.net;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.PosSettings;
import com.rallalin.ireapassistant.VolleyManager;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.InAppAssistant;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialPurchaseAssistantService extends Service {
    /**
     * Turns the server's activeUntil into day-precision text before it is encrypted and stored.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TrialIntentService", "trial purchase online service");
        iReapAssistant app = (iReapAssistant)getApplication();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("purchaseinfo")) {
            InAppAssistant info = bundle.getParcelable("purchaseinfo");
            if (info != null) {
                Gson gson = app.getGson();

                String json = gson.toJson(info);
                Log.d("TrialIntentService", json);

                // prepare trial in-app assistant URL
                String addInAppAssistantUrl = Uri.parse("https://pro.backend.example/mobileserver/inappassistant/trial").buildUpon()
                        .appendQueryParameter("mobileid", PosSettings.getInstance().getDeviceId())
                        .build().toString();
                JSONObject data = null;
                try {
                    data = new JSONObject(json);
                } catch (JSONException e) {
                    Log.e("TrialIntentService", "error creating JSONObject from: "+json);
                    return START_NOT_STICKY;
                }
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                        addInAppAssistantUrl, data, new PurchaseResponseListener(info, app), new TrialErrorListener(this));
                VolleyManager.getInstance().addRequest(request);

            }
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    public class PurchaseResponseListener implements Response.Listener<JSONObject> {

        private InAppAssistant purchaseInfo;
        private iReapAssistant app;

        public PurchaseResponseListener(InAppAssistant purchaseInfo, iReapAssistant app) {
            this.purchaseInfo = purchaseInfo;
            this.app = app;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Gson gson = app.getGson();
                InAppAssistant assistant = gson.fromJson(response.toString(), InAppAssistant.class);
                // An orderId of TRIAL stores status TRIAL; any other value, including null, stores
                // SUBSCRIBED.
                if ("TRIAL".equals(assistant.getOrderId())) {
                    Log.d("TrialIntentService", "return trial return from server, update it");
                    // A null activeUntil makes format throw, which lands in the catch below, so
                    // nothing is saved or broadcast.
                    saveSubscription("TRIAL", dateFormat.format(assistant.getActiveUntil()));
                } else {
                    Log.d("TrialIntentService", "return purchase return from server, add it");
                    saveSubscription("SUBSCRIBED", dateFormat.format(assistant.getActiveUntil()));
                }
                broadcastUpdate();
                stopSelf();
            } catch (Exception parseException) {
                Log.e("TrialIntentService", "error parsing json result: " + response.toString());
            }
        }
    }

    private void saveSubscription(String status, String activeUntil) {
        Log.d("TrialIntentService", "writing to shared preference from service");
        Log.d("TrialIntentService", "active until: "+activeUntil);
        // encrypt value
        String encryptedActiveUntil = AppUtils2.encrypt(this, activeUntil, PosSettings.getInstance().getDeviceId());
        Log.d("TrialIntentService", "encrypted: "+encryptedActiveUntil);
        if (encryptedActiveUntil == null) {
            // cancel encryption if system doesn't support it
            encryptedActiveUntil = activeUntil;
            Log.d("TrialIntentService", "system doesn't support encryption, write plain");
        }

        // Both keys go into one editor and commit writes synchronously, so status and date change
        // together.
        SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefEdit.putString("SubscriptionStatus", status);
        prefEdit.putString("ActiveUntil", encryptedActiveUntil);
        prefEdit.commit();
    }

    public void broadcastUpdate() {
        // Local-only broadcast. Receivers must register this action with LocalBroadcastManager in
        // the same process to learn that the stored subscription changed.
        Intent broadcast = new Intent("com.rallalin.ireapassistant.TRIALUPDATE_BROADCAST");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }
}
