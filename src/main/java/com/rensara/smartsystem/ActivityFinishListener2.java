package com.rensara.smartsystem;

import android.app.Activity;
import android.content.Context;

public final class ActivityFinishListener2 implements SSButtonPressListener {
	final  MbappSS owner;
    private final Context context;
    
    public ActivityFinishListener2(MbappSS owner, Context context) {
    	this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onPress() {
        ((Activity)this.context).finish();
    }
}
