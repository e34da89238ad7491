/*
 * Copies a saved hold into the sales panel when the user confirms. Each hold line becomes a new
 * Sales.Line, and the list adapter is either created on first use or told to refresh. Discount,
 * totals, partner and hold number are then taken from the hold. It ends by showing the order
 * layout titled with the hold's document number, which is the state HoldClearListener later
 * checks.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.view.View;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.model.Hold;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.Sales;

class HoldLoadListener implements DialogInterface.OnClickListener {

    final SalesAddActivity activity;
    final SalesPanel owner;
    final Hold hold;

    HoldLoadListener(SalesAddActivity activity,
                     SalesPanel owner,
                     Hold hold){
        this.activity = activity;
        this.owner = owner;
        this.hold = hold;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //clear old sales
        owner.sales.getLines().clear();
        // Lines are appended in hold order after the clear above, so loading the same hold twice
        // never doubles them.
        for(int i = 0; i < hold.getLines().size(); i++){
            Hold.Line hLine = hold.getLines().get(i);
            Sales.Line sLine = new Sales.Line(hLine);

            owner.sales.addLine(sLine);
        }

        if (owner.linesAdapter == null){
            // The adapter reads the panel's sales object directly, so later loads only need
            // notifyDataSetChanged. The cost row shows when a Bluetooth printer is used, and the
            // note row in offline mode.
            owner.linesAdapter = new SalesLineAdapter(owner.getActivity(), owner.app, owner.sales);

            if(owner.app.isUseBluetoothPrinter()){
                owner.linesAdapter.setCostVisible(true);
            }else{
                owner.linesAdapter.setCostVisible(false);
            }

            if(owner.app.isOfflineMode()){
                owner.linesAdapter.setNoteVisible(true);
            }else{
                owner.linesAdapter.setNoteVisible(false);
            }
            owner.linesList.setAdapter(owner.linesAdapter);
        }else{
            owner.linesAdapter.notifyDataSetChanged();
        }

        owner.discountTotalView.setText(activity.app.getMoneyFormat().format(hold.getDiscTotal()));
        owner.updateTotals();
        Partner partner = hold.getPartner();
        owner.sales.setPartner(partner);
        if(partner != null){
            owner.customerNameView.setText(partner.getName());
        }else{
            owner.customerNameView.setText(R.string.text_choose_customer);
        }

        owner.sales.setHoldNo(hold.getDocNum());
        owner.orderTitleView.setText(hold.getDocNum());
        owner.orderLayout.setVisibility(View.VISIBLE);
    }
}
