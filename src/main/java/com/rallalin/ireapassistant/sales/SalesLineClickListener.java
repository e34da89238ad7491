/*
 * Reacts to a tap on a line of the return fragment. The tapped line is kept as owner.selectedLine,
 * and a copy with negated quantity and discount is built. When the app is not ready and the sales
 * has no partner, that copy opens a DiscountDialog. Otherwise the original article is added again
 * through addLineForPartner with the app date and partner.
 */
package com.rallalin.ireapassistant.sales;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.rallalin.ireapassistant.model.Sales;

class SalesLineClickListener implements AdapterView.OnItemClickListener {

    final ReturnAddFragment owner;

    SalesLineClickListener(ReturnAddFragment owner){
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Guards against a null sales and a position past the last line, either of which would
        // make the lookup fail.
        if(owner.sales != null && position < owner.sales.getLines().size()){
            owner.selectedLine = owner.sales.getLines().get(position);

            Log.d(SalesLineClickListener.class.getName(), "Note: " + owner.selectedLine.getNote());

            Sales.Line salesline = new Sales.Line();
            salesline.setLineNo(owner.selectedLine.getLineNo());
            salesline.setArticle(owner.selectedLine.getArticle());
            salesline.setPrice(owner.selectedLine.getPrice());
            salesline.setCost(owner.selectedLine.getCost());
            // Quantity and discount are sign-flipped, while amount, tax and price are copied as
            // they are; quantity 2 and discount 5.0 become -2 and -5.0.
            salesline.setQuantity(owner.selectedLine.getQuantity() * -1f);
            salesline.setAmount(owner.selectedLine.getAmount());
            salesline.setDiscount(owner.selectedLine.getDiscount() * -1f);
            salesline.setTax(owner.selectedLine.getTax());
            salesline.setNote(owner.selectedLine.getNote());
            salesline.setPricetype(owner.selectedLine.getPricetype());
            salesline.setTeam1(owner.selectedLine.getTeam1());
            salesline.setTeam2(owner.selectedLine.getTeam2());
            salesline.setDiscTotal(owner.selectedLine.getDiscTotal());
            salesline.setStage(owner.selectedLine.getStage());
            salesline.setPriceList(owner.selectedLine.getPriceList());
            salesline.setDiscountLineType(owner.selectedLine.getDiscountLineType());
            salesline.setDiscountVersion(owner.selectedLine.getDiscountVersion());

            if(!owner.app.isReady() && owner.sales.getPartner() == null){
                // The boolean given to DiscountDialog is true only when the app grants action 612;
                // otherwise the dialog gets false with the same other arguments.
                if(owner.app.hasAction(612)){
                    DiscountDialog discountDialog = new DiscountDialog(owner.getActivity(),
                            owner.app,
                            salesline,
                            true,
                            owner);
                    discountDialog.show();
                }else{
                    DiscountDialog discountDialog = new DiscountDialog(owner.getActivity(),
                            owner.app,
                            salesline,
                            false,
                            owner);
                    discountDialog.show();
                }
            }else{
                owner.searchListener.addLineForPartner(owner.selectedLine.getArticle(), owner.app.getDate(), owner.sales.getPartner());
            }
        }
    }
}
