/*
 * Forwards the keyboard's Done action on a sales panel field to the panel's onDoneAction.
 */
package com.rallalin.ireapassistant.sales;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DoneActionListener implements TextView.OnEditorActionListener {
  DoneActionListener(SalesPanel p1) {
    this.owner = p1;
  }

  @Override // android.widget.TextView.OnEditorActionListener
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      this.owner.onDoneAction();
    }

    // False leaves the action unconsumed, so the default Done handling still runs.
    return false;
  }


  final SalesPanel owner;
}
