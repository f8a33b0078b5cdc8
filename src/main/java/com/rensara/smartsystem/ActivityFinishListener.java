/*
 * Closes the screen it was built with: onPress casts the stored Context to an Activity and
 * finishes it, so that context must be an Activity.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.content.Context;

public final class ActivityFinishListener implements SSButtonPressListener {
	final  MbappSS owner;
    private final Context context;
    
    public ActivityFinishListener(MbappSS owner, Context context) {
    	this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onPress() {
        ((Activity)this.context).finish();
    }
}
