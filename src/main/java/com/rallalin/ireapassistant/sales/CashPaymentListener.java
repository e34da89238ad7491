/*
 * Settles a sales return in cash from a dialog button. It builds a CASH payment covering the whole
 * total, attaches it to the owner's sales and passes the sales to the search listener for saving.
 * Any exception is logged and shown as a short toast.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.model.Payment;

class CashPaymentListener implements DialogInterface.OnClickListener {

    final ReturnAddFragment owner;

    CashPaymentListener(ReturnAddFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            Payment payment = new Payment();
            payment.setType("CASH");
            payment.setSales(owner.sales);
            // Paid and amount both equal the total, so change is zero; a total of 150.0 gives paid
            // 150.0 and change 0.
            payment.setPaid(owner.sales.getTotalAmount());
            payment.setAmount(owner.sales.getTotalAmount());
            payment.setChanges(0d);

            owner.sales.setPayment(payment);

            if(owner.searchListener != null){
                owner.searchListener.saveSales(owner.sales);
            }
        }catch(Exception e){
            Log.e(CashPaymentListener.class.getName(), String.valueOf(e.getMessage()));
            Toast.makeText(owner.getActivity(), "Failed saving sales return: "
                    + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
