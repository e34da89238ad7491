/*
 * Recomputes the change owed each time the cash-amount text is edited: the text is parsed as the
 * amount tendered, the sale's total is subtracted, and the formatted difference is written into
 * the fragment's change field.
 */
package com.rallalin.ireapassistant.sales;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import java.text.DecimalFormat;

class AmountChangeWatcher implements TextWatcher
{
	final PayCashActivity.PayCashFragment payCash;
	final DecimalFormat format;
	double amount;
	double difference;
	
	AmountChangeWatcher(PayCashActivity.PayCashFragment payCash, DecimalFormat format)
	{
		this.payCash = payCash;
		this.format = format;
		this.amount = 0.0;
		this.difference = 0.0;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		if (s.toString().isEmpty())
		{
			// An empty field counts as nothing tendered, so the change shown becomes minus the
			// sale's total.
			amount = 0.0;
		}
		else
		{
			try
			{
				amount = Double.parseDouble(s.toString());
			}
			catch(NumberFormatException e)
			{
				Log.e(AmountChangeWatcher.class.getName(), "error converting number, string " + s);
				// Unparseable text keeps the last amount, difference and change field unchanged.
				return;
			}
		}
		
		difference = amount - payCash.sales.getTotalAmount();
		
		payCash.changeField.setText(format.format(difference));
	}
}
