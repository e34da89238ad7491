/*
 * Sends an Enter key press on a sales panel view to the panel's onEnterKey.
 */
package com.rallalin.ireapassistant.sales;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener3 implements View.OnKeyListener {
  EnterKeyListener3(SalesPanel p1) {
    this.owner = p1;
  }

  @Override // android.view.View.OnKeyListener
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // ACTION_DOWN of KEYCODE_ENTER
    if ((event.getAction() != 0) || (keyCode != 66)) {
      return false;
    }
    this.owner.onEnterKey();

    // Consuming the event keeps the view's own Enter handling from running.
    return true;
  }


  final SalesPanel owner;
}
