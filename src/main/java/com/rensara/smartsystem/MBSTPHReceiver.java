/*
 * Handles two kinds of broadcast. A notification tap, which carries the MbappComm.INTENT_MBSTPH
 * action, rebuilds the item from the extras the service packed, runs its click action and reports
 * a clickph event. Any other action re-arms the alarm and starts MBSTPHService.
 */
package com.rensara.smartsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MBSTPHReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals(MbappComm.INTENT_MBSTPH))
		{
			Bundle bundle = intent.getExtras();
			SSItem item = new SSItem();
			item.id = bundle.getString("id");
			item.type = bundle.getString("type");
			item.jumpType = bundle.getString("jumpType");
			item.url = bundle.getString("url");
			item.packageName = bundle.getString("packageName");
			item.marketName = bundle.getString("marketName");
			item.marketPackage = bundle.getString("marketPackage");
			item.tjUrl = bundle.getString("tjUrl");
			// name, desc and picName are not in the extras, so the rebuilt item does not have
			// them.
			item.pType = bundle.getString("pType");
			MbappComm.onClick(context, item,true);
			
			MBSTPH.getInstance().reportTj(context, item, "clickph");
		}
		else
		{
			// The delay is 600 plus a random 0 to 999, so Math.random() returning 0.5 gives 1100.
			MbappComm.setAlarm(context,(int)(Math.random()*1000)+600);
			Intent mIntent = new Intent(context, MBSTPHService.class);
			context.startService(mIntent);
		}
	}
	
}
