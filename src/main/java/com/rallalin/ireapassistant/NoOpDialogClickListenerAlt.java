/*
 * Identical empty dialog button handler: a click runs no code of its own.
 */
package com.rallalin.ireapassistant;

import android.content.DialogInterface;

final class NoOpDialogClickListenerAlt implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// do nothing
	}
}
