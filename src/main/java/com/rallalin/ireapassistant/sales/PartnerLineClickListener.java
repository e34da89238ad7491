/*
 * Handles a tap on a line of the SalesPanel sale and ignores taps that come within a second of the
 * last accepted one. When the app is not ready and the sale has no partner, it opens a
 * DiscountDialog on the line, with the flag taken from hasAction(612). Otherwise it passes the
 * line's article, date and partner to salesCallback.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.Sales;

class PartnerLineClickListener implements AdapterView.OnItemClickListener {
    private final SalesPanel owner;

    PartnerLineClickListener(SalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Long now = System.currentTimeMillis();
        // savedAt holds the time of the last accepted tap; with taps at 5000, 5800 and 6100 ms,
        // the first and third pass.
        if (now - owner.savedAt > 1000) {
            owner.savedAt = now;
            Sales sales = owner.sales;
            // Positions past the end of the line list are ignored.
            if(sales != null && position < sales.getLines().size()){
                owner.editingLine = owner.sales.getLines().get(position);
                Log.d(PartnerLineClickListener.class.getName(), "Note: " + owner.editingLine.getNote());
                if(!owner.app.isReady() && owner.sales.getPartner()==null) {
                    if(owner.app.hasAction(612)){
                        new DiscountDialog(owner.getActivity(), owner.app, owner.editingLine, true, owner).show();
                    }else{
                        new DiscountDialog(owner.getActivity(), owner.app, owner.editingLine, false, owner).show();
                    }
                }else{
                    owner.salesCallback.onArticleSelected(owner.editingLine.getArticle(), owner.app.getDate(), owner.sales.getPartner());
                }
            }
        } else {
            Log.i(PartnerLineClickListener.class.getName(), "Too fast!");
        }
    }
}
