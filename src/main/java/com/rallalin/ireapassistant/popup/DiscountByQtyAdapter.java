/*
 * Feeds a list of quantity discount lines to a list view, one row per line showing the minimum
 * quantity and either a percentage or a currency amount. Row text uses the app's quantity format,
 * money format and currency, and rows alternate background colours.
 */
package com.rallalin.ireapassistant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class DiscountByQtyAdapter extends BaseAdapter {
	private final List<DiscountByQtyLine> lines;
	private Context context;
	private iReapAssistant app;

	private LayoutInflater inflater;

	public DiscountByQtyAdapter(Context context, iReapAssistant app, List<DiscountByQtyLine> lines) {
		this.lines = lines;
		this.inflater = LayoutInflater.from(context);
		this.app = app;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		// A recycled row is reused as is; only a new one is inflated, without a parent.
		if (convertView == null) {
			layout = inflater.inflate(R.layout.disc_by_qty_by_article_panel, null);
		}
		final DiscountByQtyLine line = lines.get(position);
		TextView qtyText = (TextView) layout.findViewById(R.id.min_qty);
		TextView discText = (TextView) layout.findViewById(R.id.discount);
		qtyText.setText(context.getResources().getString(R.string.disc_by_qty_by_article_adapter_qty,
				app.getQuantityFormat().format(line.getMinQty())));
		// A non-zero percentage wins, otherwise the amount is shown. The DecimalFormat hides a
		// trailing separator, so 10.0 shows as 10% and 12.5 as 12.5%.
		if (line.getDiscountPercentage() != 0) {
			NumberFormat format = new DecimalFormat();
			((DecimalFormat) format).setDecimalSeparatorAlwaysShown(false);
			discText.setText(context.getResources().getString(R.string.disc_by_qty_by_article_adapter_discount, format.format(line.getDiscountPercentage()) + "%"));
		} else {
			discText.setText(context.getResources().getString(R.string.disc_by_qty_by_article_adapter_discount, app.getCurrency() + " " + app.getMoneyFormat().format(line.getDiscountAmount())));
		}

		// Both branches set a colour because a recycled row keeps its old background; odd
		// positions get alt_row, even ones broken_white.
		if (position % 2 != 0) {
			layout.setBackgroundColor(context.getResources().getColor(R.color.alt_row));
		} else {
			layout.setBackgroundColor(context.getResources().getColor(R.color.broken_white));
		}
		return layout;
	}
}
