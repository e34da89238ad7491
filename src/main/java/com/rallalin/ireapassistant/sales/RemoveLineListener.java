/*
 * Removes one sales line after confirmation: the line at the position captured when the dialog was
 * built is removed, a toast confirms it, and onResume redraws the fragment.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;
import android.widget.Toast;

class RemoveLineListener implements DialogInterface.OnClickListener {

    final LineLongClickListener owner;
    final int position;

    RemoveLineListener(LineLongClickListener owner, int position){
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.sales.removeLine(position);
        Toast.makeText(owner.fragment.getActivity(),
                "Item removed successfully",
                Toast.LENGTH_SHORT).show();
        owner.fragment.onResume();
    }
}
