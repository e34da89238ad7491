/*
 * Settings screen for the master IP. The field is filled from the application object. Saving
 * checks the text against an IP-address pattern, stores it in default preferences under
 * "KeyMasterIP" and copies it into the application object. The save button is wired to
 * SaveClickListener, and the up arrow returns to the parent screen.
 */
package com.rallalin.ireapassistant;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import com.rallalin.ireapassistant.net.BaseActivity;

public class SettingActivity extends BaseActivity {
    private static final String TAG = "com.rallalin.ireapassistant.SettingActivity";
    private Button saveButton;
    private iReapAssistant app;
    private EditText ipAddressInput;

    final void saveMasterIp() {
        // Patterns.IP_ADDRESS rejects host names and text with a port, and on a mismatch nothing
        // is stored.
        if(!Patterns.IP_ADDRESS.matcher(ipAddressInput.getText().toString()).matches()){
            showAlert(TAG, getString(R.string.error_invalid_ipaddress));
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("KeyMasterIP", ipAddressInput.getText().toString());
        // commit() writes synchronously, so the value is on disk before the application object and
        // the alert are updated.
        editor.commit();
        // Both the preference and the in-memory copy change together; updating only one would
        // leave them out of step.
        app.setKeyMasterIp(ipAddressInput.getText().toString());

        showAlert(TAG, getString(R.string.success_masterip_updated));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before the field is filled below.
        app = (iReapAssistant) getApplication();
        setContentView(R.layout.activity_setting);
        ipAddressInput = (EditText) findViewById(R.id.input_ipaddress);

        if(app.getKeyMasterIp() != null && !app.getKeyMasterIp().isEmpty())
            ipAddressInput.setText(app.getKeyMasterIp());

        saveButton = (Button) findViewById(R.id.save_button);

        saveButton.setOnClickListener(new SaveClickListener(this));

        // The up arrow is handled in onOptionsItemSelected through NavUtils, which needs a parent
        // activity declared for this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
