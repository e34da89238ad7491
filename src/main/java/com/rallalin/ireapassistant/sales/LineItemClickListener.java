/*
 * Handles a tap on a line of the PartnerSalesPanel sale and ignores taps that come within a second
 * of the last accepted one. When the app is not ready and the sale has no partner, it opens a
 * DiscountDialog on the line, with the flag taken from hasAction(612). Otherwise it asks the
 * listener to add the line's article for the partner.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.Sales;

class LineItemClickListener implements AdapterView.OnItemClickListener {
    private final PartnerSalesPanel owner;

    LineItemClickListener(PartnerSalesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Long now = System.currentTimeMillis();
        // discountVersion holds the time of the last accepted tap; with taps at 5000, 5800 and
        // 6100 ms, the first and third pass.
        if (now - owner.discountVersion > 1000) {
            owner.discountVersion = now;
            Sales sales = owner.sales;
            // Positions past the end of the line list are ignored.
            if(sales != null && position < sales.getLines().size()){
                owner.selectedLine = owner.sales.getLines().get(position);
                Log.d(LineItemClickListener.class.getName(), "Note: " + owner.selectedLine.getNote());
                if(!owner.app.isReady() && owner.sales.getPartner()==null) {
                    if(owner.app.hasAction(612)){
                        new DiscountDialog(owner.getActivity(), owner.app, owner.selectedLine, true, owner).show();
                    }else{
                        new DiscountDialog(owner.getActivity(), owner.app, owner.selectedLine, false, owner).show();
                    }
                }else{
                    owner.listener.addLineForPartner(owner.selectedLine.getArticle(), owner.app.getDate(), owner.sales.getPartner());
                }
            }
        } else {
            Log.i("SalesTabletFragment", "Too fast!");
        }
    }
}
