/*
 * Dialog listing lines whose stock cannot cover the requested quantities, shown in one of two
 * modes. Mode 0 blocks the action: the continue button is hidden, so only cancel remains. Any
 * other mode is a warning, where continue closes the dialog and passes the stored code to the
 * callback.
 */
package com.rallalin.ireapassistant;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.rallalin.ireapassistant.model.LineAdapter;

import java.util.List;

public class NegativeStockDialog extends Dialog implements android.view.View.OnClickListener {
	
	private NegativeStockCallback callback;
	private String code;
	
	public NegativeStockDialog(Context context, iReapAssistant app,
			List<LineAdapter> lines, int mode, String code, NegativeStockCallback callback) {
		super(context, R.style.LookupDialog);
		this.callback = callback;
		this.code = code;
		setContentView(R.layout.negativestockinfo);
		// The content view must be set before these lookups, or findViewById returns null.
		ListView lstvLines = (ListView)findViewById(R.id.listView1);
		lstvLines.setAdapter(new NegativeStockAdapter(context, app, lines));
		
		Button btnNegContinue = (Button)findViewById(R.id.button_negativestock_continue);
		Button btnNegCancel = (Button)findViewById(R.id.button_negativestock_cancel);
		btnNegContinue.setOnClickListener(this);
		btnNegCancel.setOnClickListener(this);
		
		if (mode == 0) { //forbid due negative stock
			btnNegContinue.setVisibility(View.GONE);
			this.setTitle(R.string.negativestock_block_title);
		} else {
			// Every mode other than 0 takes the warning title and keeps both buttons.
			this.setTitle(R.string.negativestock_warning_title);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_negativestock_cancel:
				this.dismiss();
				break;
			case R.id.button_negativestock_continue:
				// proceed to confirmation
				this.dismiss();
				this.callback.onConfirm(this.code);
				break;
		}
	}
}
