/*
 * Dismisses the dialog it was built with when its view is clicked, and keeps its MbappSL owner
 * alongside.
 */
package com.rensara.smartsystem;

import android.app.Dialog;
import android.view.View;

final class MbappSLCloseClickListener implements android.view.View.OnClickListener
{
	final MbappSL owner;
	
	private final Dialog dialog;
	
	MbappSLCloseClickListener(MbappSL mbappsl, Dialog dialog)
	{
		owner = mbappsl;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		// Closes only the dialog passed in at construction.
		dialog.dismiss();
	}
}
