/*
 * List adapter for the negative-stock dialog. Each row shows one line's item code and description,
 * the quantity on hand and the quantity the line requires. Quantities are written with the
 * application's quantity format.
 */
package com.rallalin.ireapassistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallalin.ireapassistant.model.LineAdapter;

import java.util.List;

public class NegativeStockAdapter extends BaseAdapter {
	
	private Context context;
	private iReapAssistant app;
	private List<LineAdapter> lines;
	private LayoutInflater inflater;
	
	public NegativeStockAdapter(Context context, iReapAssistant app, List<LineAdapter> lines) {
		this.context = context;
		this.app = app;
		this.lines = lines;
		// The inflater is fetched once here and reused by every getView call.
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.lines.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.lines.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so ids follow list order rather than identifying items.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LineAdapter line = this.lines.get(position);
		
        // Rows are recycled: a view handed back by the list is refilled instead of inflated again,
        // and each text field below is overwritten every time.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.negativestockiteminfo, null);
		
		TextView txvItemCode = (TextView)convertView.findViewById(R.id.negativestock_itemcode);
		TextView txvItemDesc = (TextView)convertView.findViewById(R.id.negativestock_itemdesc);
		TextView txvAvail = (TextView)convertView.findViewById(R.id.negativestock_available);
		TextView txvRequired = (TextView)convertView.findViewById(R.id.negativestock_required);
		
		txvItemCode.setText(line.getArticle().getItemCode());
		txvItemDesc.setText(line.getArticle().getDescription());
		// When required and available differ by less than one unit, available is printed through
		// String.valueOf rather than the quantity format, which could round both to the same text.
		// For example, required 3 against available 2.6 differ by 0.4 and take the raw path.
		// Required 10 against available 3 differ by 7 and are both formatted.
		if (Math.abs(line.getQuantity() - line.getArticle().getQuantity()) < 1)
			txvAvail.setText(String.valueOf(line.getArticle().getQuantity()));
		else
			txvAvail.setText(app.getQuantityFormat().format(line.getArticle().getQuantity()));
		// The required quantity is always formatted, whatever the difference.
		txvRequired.setText(app.getQuantityFormat().format(line.getQuantity()));
		
		return convertView;
	}
}
