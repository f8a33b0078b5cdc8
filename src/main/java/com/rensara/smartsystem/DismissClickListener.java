/*
 * Dismisses the given dialog on a click and leaves the activity running; MbappSS puts it on the
 * close picture of its exit dialog.
 */
package com.rensara.smartsystem;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
	final  MbappSS owner;
    private final Dialog adDialog;
    
    public DismissClickListener(MbappSS owner, Dialog dialog) {
    	this.owner = owner;
    	this.adDialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.adDialog.dismiss();
    }
}
