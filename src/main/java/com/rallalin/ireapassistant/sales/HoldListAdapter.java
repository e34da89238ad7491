/*
 * Adapter that shows a list of Hold records with one row per hold: document number, quantity in
 * parentheses, currency and total amount, plus a lock icon for locked holds. Quantity and money
 * values use the app's formats.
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
import com.rallalin.ireapassistant.model.Hold;

import java.util.List;

/**
 * Adapter for Holds List
 *
 */
public class HoldListAdapter extends BaseAdapter{

    /**
     * Kept by reference, so changes to the caller's list appear once the adapter is notified.
     */
    private final List<Hold> holds;
    private LayoutInflater inflater;
    private iReapAssistant app;

    public HoldListAdapter(Context context, iReapAssistant app, List<Hold> holds) {
        this.holds = holds;
        this.inflater = LayoutInflater.from(context);
        this.app = app;
    }

    @Override
    public int getCount() {
        return holds.size();
    }

    @Override
    public Object getItem(int i) {
        return holds.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position.
        return (long)i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.holdpanel, null);
        Hold hold = holds.get(i);
        ImageView imgLock = (ImageView)v.findViewById(R.id.lock);
        TextView txtDocnum = (TextView)v.findViewById(R.id.form_holdpanel_docnum);
        TextView txtQty = (TextView)v.findViewById(R.id.form_holdpanel_quantity);
        TextView txtCurrency = (TextView)v.findViewById(R.id.form_holdpanel_currency);
        TextView txtTotal = (TextView)v.findViewById(R.id.form_holdpanel_total);

        txtDocnum.setText(hold.getDocNum());
        // Quantity is wrapped in parentheses; for example, 3 shows as "(3)", subject to the
        // quantity format.
        txtQty.setText("("+ app.getQuantityFormat().format(hold.getTotalQuantity()) + ")");
        txtCurrency.setText(app.getCurrency());
        txtTotal.setText(app.getMoneyFormat().format(hold.getTotalAmount()));

        // Only a lock value of exactly 1 shows the icon; any other value hides it with GONE so it
        // takes up no space.
        if(hold.getLock()==1){
            imgLock.setVisibility(View.VISIBLE);
        }else{
            imgLock.setVisibility(View.GONE);
        }

        return v;
    }
}
