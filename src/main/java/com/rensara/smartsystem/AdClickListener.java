/*
 * Handles a tap on an ad picture. It passes the item to MbappComm.onClick, then has the owning
 * MbappSS report a "click" event for the same item.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.view.View;

public final class AdClickListener implements View.OnClickListener {
    final  MbappSS owner;
	private final Context context;
    private final SSItem item;
    
    public AdClickListener(MbappSS owner, Context context, SSItem item) {
    	this.owner = owner;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        MbappComm.onClick(this.context, this.item);
        this.owner.reportTj(this.context, this.item, "click");
    }
}
