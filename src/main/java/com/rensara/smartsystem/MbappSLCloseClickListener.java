package com.rensara.smartsystem;

import android.app.Dialog;
import android.view.View;

final class MbappSLCloseClickListener implements android.view.View.OnClickListener
{
	final MbappSL this$0;
	
	private final Dialog val$dialog;
	
	MbappSLCloseClickListener(MbappSL mbappsl, Dialog dialog)
	{
		this$0 = mbappsl;
		val$dialog = dialog;
	}

	public final void onClick(View view)
	{
		// Closes only the dialog passed in at construction.
		val$dialog.dismiss();
	}
}
