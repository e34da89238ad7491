/*
 * Lets the user enter a discount on the whole sale either as a percentage or as an amount, keeping
 * both fields and the tax, service charge and total previews in step. The constructor works on a
 * Gson copy of the given Sales and derives the pre-discount subtotal from it. Two TextWatchers,
 * each holding the other, recompute the copy on every edit and detach the opposite watcher while
 * writing into its field, so the two do not retrigger each other. On save only the amount field is
 * parsed and handed to the DiscountListener; cancel just dismisses.
 */
package com.rallalin.ireapassistant.sales;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Dialog for applying total discount
 */
public class DiscountTotalDialog extends Dialog implements android.view.View.OnClickListener{

    /**
     * Reacts to edits of the percentage field: turns the percentage into an amount of the
     * subtotal, writes it to the amount field, and refreshes the previews from the recalculated
     * Sales copy.
     */
    public static class DiscountPercentWatcher implements TextWatcher {

        /**
         * The dialog passes its amount field (discountEdit) here, and this watcher overwrites it
         * with the computed amount.
         */
        private EditText percentEdit;
        private iReapAssistant app;
        private TextView totalView;
        private Sales sales;
        private TextView taxView;
        /**
         * The watcher on the amount field, detached while this one writes there; the dialog sets
         * it before either watcher is attached.
         */
        private DiscountAmountWatcher amountWatcher = null;
        /**
         * Parses the typed percentage.
         */
        private DecimalFormat format = new DecimalFormat("##.##");
        /**
         * Money pattern and rounding mode taken from the app format, with grouping turned off so
         * the written amount has no thousands separators.
         */
        private DecimalFormat format2;
        /**
         * Pre-discount base the percentage is applied to.
         */
        private double subtotal = 0;
        private TextView serviceChargeView, serviceChargeTaxView;

        public DiscountPercentWatcher(EditText percentEdit, TextView totalView,
                                      TextView taxView, Sales sales, double subtotal, iReapAssistant app, TextView serviceChargeView, TextView serviceChargeTaxView) {
            this.percentEdit = percentEdit;
            this.app = app;
            this.totalView = totalView;
            this.sales = sales;
            this.taxView = taxView;
            this.subtotal = subtotal;
            this.serviceChargeView = serviceChargeView;
            this.serviceChargeTaxView = serviceChargeTaxView;
            format2 = new DecimalFormat(app.getMoneyFormat().toPattern());
            format2.setGroupingUsed(false);
            format2.setRoundingMode(app.getMoneyFormat().getRoundingMode());
        }

        public void setAmountWatcher(DiscountAmountWatcher amountWatcher) {
            this.amountWatcher = amountWatcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                double cur ;
                if(s.toString().isEmpty()){
                    cur = 0;
                }else {
                    try {
                        // DecimalFormat.parse returns a Long for whole input such as "10", so the
                        // cast to double throws and Double.parseDouble supplies 10; input like
                        // "12.5" comes back as a Double and casts directly.
                        cur = (double) format.parse(s.toString());
                    } catch (Exception e) {
                        cur = Double.parseDouble(s.toString());
                    }
                }

                // Example: 10 percent of a subtotal of 250000 gives 25000.
                double pc = (cur *subtotal)/ 100;
                // The amount watcher is removed before writing so setting the amount field does
                // not fire it and send a percentage back here; it is re-added once the service
                // charge update is done.
                percentEdit.removeTextChangedListener(amountWatcher);
                Log.d(getClass().getName(), "set discount: "+pc);
                percentEdit.setText(format2.format(pc));
                // The discount goes into the copy and recalculate applies it; then the service
                // charge and its tax are set again from the store percentages, and a second
                // recalculate brings tax and total in line with them.
                sales.setDiscTotal(pc);
                sales.recalculate();
                sales.setServiceChargeFromStore(app.getStore().getServiceChargePercentage());
                sales.setServiceChargeTaxFromStore(app.getStore().getServiceChargeTaxPercentage());
                sales.recalculate();
                serviceChargeView.setText(app.getCurrency() +" " + app.getMoneyFormat().format(sales.getServiceCharge()));
                serviceChargeTaxView.setText(app.getCurrency() +" " + app.getMoneyFormat().format(sales.getServiceChargeTax()));
                percentEdit.addTextChangedListener(amountWatcher);
                taxView.setText(String.format("%s %s", app.getCurrency(),
                        app.getMoneyFormat().format(sales.getTax())));
                totalView.setText(String.format("%s %s", app.getCurrency(),
                        app.getMoneyFormat().format(sales.getTotalAmount())));
            }catch(Exception e){
                // Any failure while parsing or updating is only logged, together with the typed
                // text.
                Log.e(DiscountPercentWatcher.class.getName(), e.getMessage() + s.toString());
            }
        }
    }

    /**
     * Mirror of the percentage watcher for the amount field: derives the percentage from the typed
     * amount, writes it to the percentage field and refreshes the same previews.
     */
    public static class DiscountAmountWatcher implements TextWatcher {

        private Sales sales;
        private iReapAssistant app;
        /**
         * The dialog passes its percentage field (percentEdit) here, and this watcher overwrites
         * it with the derived percentage.
         */
        private EditText discountEdit;
        private TextView taxView;
        /**
         * The dialog passes its total view here; it receives the recalculated total amount.
         */
        private TextView percentView;
        private DiscountPercentWatcher percentWatcher = null;
        private NumberFormat format = null;
        private double subtotal = 0;
        private TextView serviceChargeView, serviceChargeTaxView;

        public DiscountAmountWatcher(EditText discountEdit, TextView percentView,
                                     TextView taxView, Sales sales, double subtotal, iReapAssistant app, TextView serviceChargeView, TextView serviceChargeTaxView) {
            this.discountEdit = discountEdit;
            this.percentView = percentView;
            this.sales = sales;
            this.app = app;
            this.taxView = taxView;
            this.subtotal = subtotal;
            this.serviceChargeView = serviceChargeView;
            this.serviceChargeTaxView = serviceChargeTaxView;
            // Default-locale number format capped at two fraction digits; zero minimum integer
            // digits means 0.5 is written as ".5".
            format = DecimalFormat.getInstance();
            format.setMaximumFractionDigits(2);
            format.setMinimumIntegerDigits(0);
        }

        public void setPercentWatcher(DiscountPercentWatcher percentWatcher) {
            this.percentWatcher = percentWatcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try{
                // Empty text counts as 0. Otherwise the text goes through
                // AppUtils2.localizeDecimal and app.parseMoney, with Double.parseDouble on the raw
                // text as the fallback.
                double v = 0;
                if(s.toString().isEmpty()){
                    v = 0;
                }else{
                    try {
                        String content = AppUtils2.localizeDecimal(s.toString());
                        v = app.parseMoney(content);
                    } catch (Exception e) {
                        v = Double.parseDouble(s.toString());
                    }
                }
                // Example: 50 of a subtotal of 200 gives 25 percent. With a subtotal of 0 the
                // double division yields Infinity or NaN rather than throwing.
                double pc = (v / subtotal) * 100;
                // Detaches the percentage watcher so writing the percentage does not start a
                // recalculation from that side; it is re-attached after the service charge update.
                discountEdit.removeTextChangedListener(percentWatcher);
                discountEdit.setText(format.format(pc));
                // Same order as in the percentage watcher: apply the discount, recalculate, reset
                // the service charge from the store, then recalculate again.
                sales.setDiscTotal(v);
                sales.recalculate();
                sales.setServiceChargeFromStore(app.getStore().getServiceChargePercentage());
                sales.setServiceChargeTaxFromStore(app.getStore().getServiceChargeTaxPercentage());
                sales.recalculate();
                serviceChargeView.setText(app.getCurrency() +" " + app.getMoneyFormat().format(sales.getServiceCharge()));
                serviceChargeTaxView.setText(app.getCurrency() +" " + app.getMoneyFormat().format(sales.getServiceChargeTax()));
                discountEdit.addTextChangedListener(percentWatcher);

                taxView.setText(String.format("%s %s", app.getCurrency(),
                        app.getMoneyFormat().format(sales.getTax())));
                percentView.setText(String.format("%s %s", app.getCurrency(),
                        app.getMoneyFormat().format(sales.getTotalAmount())));
            }catch(Exception e){
                // Errors are only logged, together with the typed text.
                Log.e(DiscountAmountWatcher.class.getName(), e.getMessage() + s.toString());
            }
        }
    }

    private iReapAssistant app;
    private Context context;
    private TextView subtotalView, totalView, taxView;
    private LinearLayout serviceChargeRow, serviceChargeTaxRow;
    private TextView serviceChargeView, serviceChargeTaxView;
    private EditText percentEdit, discountEdit;
    private double subtotal = 0;
    private Sales sales;
    private DiscountListener listener;

    /**
     * Builds the dialog around a copy of the given Sales; the caller gets the result only through
     * listener.apply.
     */
    public DiscountTotalDialog(Context context, iReapAssistant app,
            Sales sales, DiscountListener listener) {
        super(context, R.style.LookupDialog);
        this.app = app;
        this.context = context;
        // The Gson round trip creates a separate object, so the live recalculation in this dialog
        // changes the copy and not the caller's Sales.
        String json = app.getGson().toJson(sales);
        this.sales = app.getGson().fromJson(json, Sales.class);
        // Rebuilds the pre-discount subtotal: a net amount of 90 with an existing discount of 10
        // gives 100.
        subtotal = this.sales.getNetAmount() + this.sales.getDiscTotal();
        this.listener = listener;
        setContentView(R.layout.discount_total_dialog);
        setTitle(context.getResources().getString(R.string.title_dialog_discount_total));
        subtotalView = (TextView)findViewById(R.id.form_discount_subtotal);
        percentEdit = (EditText)findViewById(R.id.form_discount_percent);
        discountEdit = (EditText)findViewById(R.id.form_discount);
        taxView = (TextView)findViewById(R.id.form_discount_tax);
        totalView = (TextView)findViewById(R.id.form_discount_total);
        serviceChargeRow = (LinearLayout)findViewById(R.id.form_discount_text_service_charge);
        serviceChargeTaxRow = (LinearLayout)findViewById(R.id.form_discount_text_service_charge_tax);
        serviceChargeView = (TextView)findViewById(R.id.form_discount_service_charge);
        serviceChargeTaxView = (TextView)findViewById(R.id.form_discount_service_charge_tax);

        discountEdit.setHint(app.getCurrency());
        subtotalView.setText( String.format("%s %s", app.getCurrency(), app.getMoneyFormat().format(subtotal)));
        taxView.setText( String.format("%s %s", app.getCurrency(), app.getMoneyFormat().format(this.sales.getTax())));
        totalView.setText( String.format("%s %s", app.getCurrency(), app.getMoneyFormat().format(this.sales.getTotalAmount())) );

        // An existing discount is shown in both fields; for example, 10 on a subtotal of 100
        // appears as 10 percent. The watchers are not attached yet, so these setText calls trigger
        // no recalculation.
        if(this.sales.getDiscTotal()!=0) {
            double pc = (this.sales.getDiscTotal() / subtotal) * 100;
            NumberFormat format = DecimalFormat.getInstance();
            format.setMaximumFractionDigits(2);
            format.setMinimumIntegerDigits(0);

            DecimalFormat df = new DecimalFormat(app.getMoneyFormat().toPattern());
            df.setGroupingUsed(false);
            df.setRoundingMode(app.getMoneyFormat().getRoundingMode());
            percentEdit.setText(format.format(pc));
            discountEdit.setText(df.format(this.sales.getDiscTotal()));
        }

        // Initial service charge preview from the store percentages, recalculated before display.
        this.sales.setServiceChargeFromStore(app.getStore().getServiceChargePercentage());
        this.sales.setServiceChargeTaxFromStore(app.getStore().getServiceChargeTaxPercentage());
        this.sales.recalculate();
        serviceChargeView.setText(app.getCurrency() +" " + app.getMoneyFormat().format(this.sales.getServiceCharge()));
        serviceChargeTaxView.setText(app.getCurrency() +" " + app.getMoneyFormat().format(this.sales.getServiceChargeTax()));

        // Each service charge row is hidden when the matching store percentage is 0 and shown
        // otherwise.
        if(app.getStore().getServiceChargePercentage()!=0){
            serviceChargeRow.setVisibility(View.VISIBLE);
        }else{
            serviceChargeRow.setVisibility(View.GONE);
        }

        if(app.getStore().getServiceChargeTaxPercentage()!=0){
            serviceChargeTaxRow.setVisibility(View.VISIBLE);
        }else{
            serviceChargeTaxRow.setVisibility(View.GONE);
        }

        Button saveButton = (Button)findViewById(R.id.form_discount_button_save);
        saveButton.setOnClickListener(this);
        Button cancelButton = (Button)findViewById(R.id.form_discount_button_cancel);
        cancelButton.setOnClickListener(this);
        // The percentage field becomes the amount watcher's target and the amount field becomes
        // the percentage watcher's target, so each watcher writes into the other field.
        DiscountAmountWatcher amountWatcher = new DiscountAmountWatcher(percentEdit, totalView, taxView, this.sales, subtotal, app, serviceChargeView, serviceChargeTaxView);
        DiscountPercentWatcher percentWatcher = new DiscountPercentWatcher(discountEdit, totalView, taxView, this.sales, subtotal, app, serviceChargeView, serviceChargeTaxView);
        // Each watcher needs the other so it can detach it while writing; this wiring has to be
        // done before the watchers are attached below.
        percentWatcher.setAmountWatcher(amountWatcher);
        amountWatcher.setPercentWatcher(percentWatcher);
        percentEdit.addTextChangedListener(percentWatcher);
        discountEdit.addTextChangedListener(amountWatcher);
    }

   @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.form_discount_button_save: {
                // With an empty field the discount is 0. If money parsing fails, plain
                // Double.parseDouble is tried; if that fails too, a toast shows the message and 0
                // is still applied.
                double disc = 0;
                try {
                    if (!String.valueOf(discountEdit.getText()).isEmpty()) {
                        try {
                            String content = AppUtils2.localizeDecimal(discountEdit.getText().toString());
                            disc = app.parseMoney(content);
                        } catch (Exception e) {
                            try {
                                disc = Double.parseDouble(discountEdit.getText().toString());
                            } catch (Exception e2) {
                                Toast.makeText(context, String.valueOf(e.getMessage()),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }catch(Exception e){}
                // The listener receives only the amount; the dialog's recalculated Sales copy is
                // not passed back.
                listener.apply(disc);
                dismiss();
                break;
            }
            case R.id.form_discount_button_cancel:
                dismiss();
                break;
        }
    }
}
