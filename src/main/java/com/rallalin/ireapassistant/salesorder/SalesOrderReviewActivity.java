/*
 * Shows the app's current sales order once, when the screen is created: the header fields, one
 * text row per line, the total quantity and the total amount, all in the app's formats. Later
 * changes to the order do not appear until the activity is created again.
 */
package com.rallalin.ireapassistant.salesorder;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.SalesOrder;
import com.rallalin.ireapassistant.model.SalesOrderLine;
import com.rallalin.ireapassistant.net.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's current sales order, read-only: number, date, customer, lines and totals.
 */
public class SalesOrderReviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_order_review);
        iReapAssistant app = (iReapAssistant) getApplication();
        // This is the order that the entry screen edits, and it must be non-null here.
        SalesOrder o = app.getSalesOrder();
        ((TextView) findViewById(R.id.review_docnum)).setText(o.getDocNum());
        ((TextView) findViewById(R.id.review_date)).setText(o.getDocDate() == null ? "" : app.getDateFormat().format(o.getDocDate()));
        ((TextView) findViewById(R.id.review_customer)).setText(o.getPartner() == null ? "" : o.getPartner().getName());
        List<String> lines = new ArrayList<String>();
        for (SalesOrderLine line : o.getLines()) {
            // Each row is the description, two spaces, then quantity " x " price " = " amount.
            // With quantity 2, price 5 and amount 10 it ends in 2 x 5 = 10, in the app's formats.
            // The amount is read from the line, not recomputed here.
            lines.add(line.getArticle().getDescription() + "  " + app.getQuantityFormat().format(line.getQuantity())
                    + " x " + app.getMoneyFormat().format(line.getPrice()) + " = " + app.getMoneyFormat().format(line.getAmount()));
        }
        ((ListView) findViewById(R.id.review_lines)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        ((TextView) findViewById(R.id.review_total_quantity)).setText(app.getQuantityFormat().format(o.getTotalQuantity()));
        ((TextView) findViewById(R.id.review_total)).setText(app.getMoneyFormat().format(o.getTotalAmount()));
    }
}
