package com.rallalin.ireapassistant;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen the cart's scan button gives to ZXing's IntentIntegrator.
 */
public class CustomScannerActivity extends CaptureActivity {
}
