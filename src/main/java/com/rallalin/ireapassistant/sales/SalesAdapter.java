/*
 * Adapter that shows a list of sales as rows. Each row holds the document number, the total
 * quantity in parentheses, the currency, the money total and the creation time. A check icon is
 * visible only for synced sales, and row colors alternate. setSales swaps the data and triggers a
 * redraw; getView recycles row views.
 */
package com.rallalin.ireapassistant.sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Sales;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SalesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty so getCount returns zero before setSales is ever called.
	 */
	private List<Sales> sales = new ArrayList<Sales>();
	private iReapAssistant app;
	private Context context;
	/**
	 * Year-first, 24-hour pattern with seconds, used only for the creation time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public SalesAdapter(Context context, iReapAssistant app) {
		inflater = LayoutInflater.from(context);
		this.app = app;
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, then notifies the list view to redraw.
	 */
	public void setSales(List<Sales> sales) {
		this.sales = sales;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return sales.size();
	}

	@Override
	public Object getItem(int position) {
		return sales.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order and change when the data is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A new row is inflated only when no recycled view is offered; otherwise the old row is
		// refilled.
		if (v == null) {
			v = inflater.inflate(R.layout.salespanel, null);
		}
		
		Sales s = sales.get(position);
		TextView refNumLabel = (TextView) v.findViewById(R.id.form_salespanel_docnum);
		TextView quantityLabel = (TextView) v.findViewById(R.id.form_salespanel_quantity);
		TextView currencyLabel = (TextView) v.findViewById(R.id.form_salespanel_currency);
		TextView totalLabel = (TextView) v.findViewById(R.id.form_salespanel_total);
		TextView datetimeLabel = (TextView) v.findViewById(R.id.form_salespanel_createtime);
		ImageView img_check = (ImageView) v.findViewById(R.id.img_check);
		
		refNumLabel.setText(s.getDocNum());
		// Quantity is formatted with the app's quantity format and wrapped in parentheses, for
		// example (3) for three items.
		quantityLabel.setText("(" + app.getQuantityFormat().format(s.getTotalQuantity())+ ")");
		currencyLabel.setText(app.getCurrency());
		totalLabel.setText(app.getMoneyFormat().format(s.getTotalAmount()));
		// A sale with no creation time leaves the time label untouched.
		if (s.getCreateTime() != null) {
			datetimeLabel.setText(dateFormat.format(s.getCreateTime()));
		}
		// A non-null sync time marks the sale as synced and shows the check icon; otherwise the
		// icon is removed from layout.
		if (s.getSyncTime() != null) {
			img_check.setVisibility(View.VISIBLE);
		} else {
			img_check.setVisibility(View.GONE);
		}
		// Odd positions get alt_row and even ones broken_white, so rows 0, 1 and 2 come out white,
		// alt, white.
		if(position % 2 != 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.alt_row));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.broken_white));
		}
		
		return v;
	}

}
