/*
 * On click, removes the line at the index captured when the listener was built from the host's
 * sale, refreshes the list and recomputes totals; the removal comes first so both see the new
 * lines.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class RemoveLineClickListener implements DialogInterface.OnClickListener {
    private final SalesLineLongClickListener owner;
    private final int lineIndex;

    RemoveLineClickListener(SalesLineLongClickListener owner, int lineIndex) {
        this.owner = owner;
        this.lineIndex = lineIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.host.sales.removeLine(lineIndex);
        owner.host.linesAdapter.notifyDataSetChanged();
        owner.host.refreshTotals();
    }
}
