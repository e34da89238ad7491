/*
 * List adapter that shows one row per PayMethod in the supplied list, with the method's name and
 * description. Rows are reused through convertView and striped by whether the position is odd or
 * even.
 */
package com.rallalin.ireapassistant.sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.PayMethod;

import java.util.List;

public class PayMethodAdapter extends BaseAdapter {
    /**
     * The list is stored as given, not copied; getCount and getItem read it directly, so later
     * changes show once the list view redraws.
     */
    private List<PayMethod> payMethods;
    private LayoutInflater inflater;
    private iReapAssistant assistant;
    private Context context;

    public PayMethodAdapter(Context context, iReapAssistant assistant, List<PayMethod> payMethods) {
        this.payMethods = payMethods;
        this.inflater = LayoutInflater.from(context);
        this.assistant = assistant;
        this.context = context;
    }

    @Override
    public int getCount() {
        return payMethods.size();
    }

    @Override
    public Object getItem(int position) {
        return payMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PayMethod payMethod = payMethods.get(position);

        // A recycled row skips inflation. A new row is inflated with a null parent, so the row
        // root's layout parameters are not applied against the list.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itempaymethodpanel, null);
        }

        // Both views are looked up on every call, because a recycled row may have shown a
        // different method.
        TextView itemCode = (TextView) (convertView.findViewById(R.id.list_itemcode));
        TextView description = (TextView) (convertView.findViewById(R.id.list_description));
        itemCode.setText(payMethod.getName());
        description.setText(payMethod.getDescription());

        // The background is set in both branches because a recycled view keeps the color of its
        // previous position; for example, position 3 gets alt_row and position 4 gets
        // broken_white.
        if(position % 2 != 0){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.alt_row));
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.broken_white));
        }

        return convertView;
    }
}
