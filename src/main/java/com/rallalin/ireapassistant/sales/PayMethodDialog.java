/*
 * Shows the available payment methods as a single-choice list in a dialog and reports the one the
 * user taps. Both constructors apply the LookupDialog style and hand off to setUp. The
 * four-argument constructor uses the payment title, and the five-argument one switches to the
 * return title when isReturn is true. Taps go to a PayMethodItemClickListener, which closes the
 * dialog and passes the chosen method to the caller's listener.
 */
package com.rallalin.ireapassistant.sales;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;

import java.util.List;

public class PayMethodDialog extends Dialog {
    private iReapAssistant app;
    private ListView lv;

    public PayMethodDialog(final Context ctx, iReapAssistant app_, final PayMethodSelectListener payMethodResponseListener, List<PayMethod> payMethods) {
        super(ctx, R.style.LookupDialog);
        setUp(ctx, app_, payMethodResponseListener, payMethods, false);
    }

    private void setUp(Context ctx, iReapAssistant app_, final PayMethodSelectListener payMethodResponseListener, List<PayMethod> payMethods, boolean isReturn) {
        this.app = app_;

        this.setContentView(R.layout.paymethoddialog);
        if (isReturn)
            this.setTitle(ctx.getResources().getString(R.string.title_dialog_pay_return));
        else
            this.setTitle(ctx.getResources().getString(
                    R.string.title_activity_payment));

        lv = (ListView) this.findViewById(android.R.id.list);
        TextView emptyView = (TextView) this.findViewById(R.id.empty);
        emptyView.setText(R.string.text_nodata);
        // A null or empty list leaves the adapter null, so the list shows the empty view with
        // text_nodata instead.
        if (payMethods != null && !payMethods.isEmpty()) {
            PayMethodAdapter paymethodAdapter = new PayMethodAdapter(
                    ctx, app, payMethods);
            lv.setAdapter(paymethodAdapter);
        } else
            lv.setAdapter(null);
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setEmptyView(emptyView);
        // The click listener gets the same list the adapter was built from, so row positions map
        // one-to-one. With a null list there are no rows to tap.
        lv.setOnItemClickListener(new PayMethodItemClickListener(this, payMethods, payMethodResponseListener));
    }

    public PayMethodDialog(Context ctx, iReapAssistant app_, PayMethodSelectListener payMethodResponseListener, List<PayMethod> payMethods, boolean isReturn) {
        super(ctx, R.style.LookupDialog);
        setUp(ctx, app_, payMethodResponseListener, payMethods, isReturn);
    }
}
