/*
 * Dialog button handler tied to a backdate check whose click takes no action of its own; it only
 * stores the check listener.
 */
package com.rallalin.ireapassistant.sales;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {
  NoOpDialogListener2(BackdateCheckListener p1) {
    this.owner = p1;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public void onClick(DialogInterface dialog, int which) {}


  final BackdateCheckListener owner;
}
