/*
 * Checks that loadPreferences copies the stored printer and receipt settings from default shared
 * preferences into the application's getters, and that each getter falls back to a default when
 * its key is absent. Both tests use the one application instance Robolectric provides and write
 * with commit() before loading.
 */
package com.rallalin.ireapassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void storedPrinterAndReceiptSettingsAreLoaded() {
        iReapAssistant app = (iReapAssistant) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("printerModel", "EPSON P20 Bluetooth").putString("printerBTAddress", "00:11:22:33:44:55")
                .putString("receiptFooter", "").putBoolean("printItemCode", false).putBoolean("printLogo", true)
                .commit();
        app.loadPreferences();
        assertEquals("EPSON P20 Bluetooth", app.getPrinterModel());
        assertEquals("00:11:22:33:44:55", app.getPrinterBtAddress());
        assertEquals("", app.getReceiptFooter());
        assertFalse(app.isPrintItemCode());
        assertTrue(app.isPrintLogo());
    }

    @Test
    public void absentSettingsFallBackToDefaults() {
        iReapAssistant app = (iReapAssistant) RuntimeEnvironment.getApplication();
        // clear() removes every key, so each getter below must return its fallback value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.loadPreferences();
        assertEquals("0.0.0.0", app.getPrinterAddress());
        assertEquals("NONE", app.getPrinterModel());
        assertEquals("T9 BT Printer", app.getPrinterBtName());
        assertEquals(app.getString(R.string.text_receipt_powered), app.getReceiptFooter());
        assertTrue(app.isPrintItemCode());
        assertFalse(app.isPrintLogo());
    }
}
