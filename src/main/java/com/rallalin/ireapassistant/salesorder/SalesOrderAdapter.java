/*
 * Binds a list of sales orders to list rows. Callers replace or extend the backing list through
 * clearItems and addItems. Each row shows the order's number, formatted date, customer name and
 * formatted total, and a tap on it goes to the Listener given at construction. Dates and amounts
 * use the formatters held by the app object.
 */
package com.rallalin.ireapassistant.salesorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.SalesOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of sales orders: number, date, customer and total. Tapping a row reports its order.
 */
public class SalesOrderAdapter extends BaseAdapter {

    public interface Listener {
        void onOrderSelected(SalesOrder o);
    }

    private LayoutInflater inflater;
    /**
     * The adapter owns this list, and addItems appends to it, so a caller that shows a new page
     * must clear first.
     */
    private List<SalesOrder> orders = new ArrayList<SalesOrder>();
    private iReapAssistant app;
    private Listener listener;

    public SalesOrderAdapter(Context context, iReapAssistant app, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.app = app;
        this.listener = listener;
    }

    public void clearItems() {
        orders.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<SalesOrder> items) {
        orders.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id does not stay with its order when the list is
        // cleared and refilled.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets every text and its click listener set again below, so it never keeps
        // the previous order's values.
        View rowView = convertView == null ? inflater.inflate(R.layout.salesorderpanel, parent, false) : convertView;
        final SalesOrder o = orders.get(position);
        ((TextView) rowView.findViewById(R.id.order_docnum)).setText(o.getDocNum());
        ((TextView) rowView.findViewById(R.id.order_date)).setText(o.getDocDate() == null ? "" : app.getDateFormat().format(o.getDocDate()));
        ((TextView) rowView.findViewById(R.id.order_customer)).setText(o.getPartner() == null ? "" : o.getPartner().getName());
        ((TextView) rowView.findViewById(R.id.order_total)).setText(app.getMoneyFormat().format(o.getTotalAmount()));
        rowView.setOnClickListener(v -> listener.onOrderSelected(o));
        return rowView;
    }
}
