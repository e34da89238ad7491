package com.rallalin.ireapassistant.sales;

import com.rallalin.ireapassistant.net.BaseActivity;

/**
 * The electronic payment screen that the cart opens when paying. The cart names only the class; the
 * screen's form comes with the payment work.
 */
public class PayElectronicActivity extends BaseActivity {
}
