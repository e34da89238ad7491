/*
 * Handles a tap in the pay-method list: it reads the method at the tapped position from the list
 * given at construction, closes the dialog, then notifies the callback.
 */
package com.rallalin.ireapassistant.sales;

import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.PayMethod;

import java.util.List;

class PayMethodItemClickListener implements AdapterView.OnItemClickListener {
    final PayMethodDialog dialog;
    final List methods;
    final PayMethodSelectListener callback;

    PayMethodItemClickListener(PayMethodDialog dialog, List payMethods, PayMethodSelectListener paySelectListener) {
        this.dialog = dialog;
        this.methods = payMethods;
        this.callback = paySelectListener;
    }

    @Override
    public void onItemClick(final AdapterView<?> av, View v,
                            final int position, long id) {
        // position indexes the raw list directly, so the list must keep the adapter's row order.
        PayMethod method = (PayMethod) methods.get(position);
        // Dismissal comes first, so the dialog closes even when the entry is null and no callback
        // fires.
        dialog.dismiss();
        if (method != null)
            callback.onPayMethodSelected(method);
    }
}
