/*
 * Confirms payment of a sales return with the chosen method. A Payment is built whose paid amount
 * and amount both equal the sale total, with zero change. It is attached to the sale along with
 * the current user's email as creator. The sale is then passed to the search listener to save. Any
 * exception is logged and shown in a short toast.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.Payment;

class PaymentConfirmListener implements DialogInterface.OnClickListener {

	final ReturnAddFragment fragment;
	final PayMethod method;
	
	PaymentConfirmListener(ReturnAddFragment fragment, PayMethod method) {
		this.fragment = fragment;
		this.method = method;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Payment p = new Payment();
			p.setType(method.getName());
			p.setSales(fragment.sales);
			p.setPaid(fragment.sales.getTotalAmount());
			p.setAmount(fragment.sales.getTotalAmount());
			p.setChanges(0);
			
			fragment.sales.setPayment(p);
			fragment.sales.setCreateBy(fragment.app.getCurrentUser().getEmail());
			
			// With no listener set, the payment stays on the sale but nothing is saved.
			if (fragment.searchListener != null)
				fragment.searchListener.saveSales(fragment.sales);
			
		} catch (Exception e) {
			// The message can be null, so it is logged through String.valueOf.
			Log.e(PaymentConfirmListener.class.getName(), String.valueOf(e.getMessage()));
			Toast.makeText(fragment.getActivity(), "Failed saving sales return: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
