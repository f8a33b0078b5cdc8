/*
 * Fetches the ad list in the background; MbappSS.init starts it. It posts the app's package,
 * version, channel, language and country to the list URL. A non-empty reply is cached under
 * "smartlist", parsed by the owner, its config pairs are stored and pictures are loaded before the
 * slist goes to MbappSL. An empty reply falls back to the cached list. Either way, message 1 then
 * goes to the owner's handler, and an exception ends the run after its trace is printed.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class ListFetchThread extends Thread {
	final  MbappSS owner;
    private final SharedPreferences sp;
    private final Activity activity;
    
    public ListFetchThread(MbappSS owner, SharedPreferences sp, Activity activity) {
    	super();
    	this.owner = owner;
        this.sp = sp;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("p", this.owner.mPackageName);
            params.put("v", this.owner.mVersionCode);
            params.put("m", this.owner.mChannel);
            params.put("hl", this.owner.mLanguage);
            params.put("re", this.owner.mCountry);
            String strList = MbappComm.POST(MbappComm.listUrl, params);
            if (!strList.equals("")) {
                String curSmartList = this.sp.getString("smartlist", "");
                // A list that differs from the cached one restarts the exit dialog's rotation at
                // the first ad, because list_index pointed into the old list.
                if (!strList.equals(curSmartList)) {
                    this.sp.edit().putInt("list_index", 0).commit();
                }
                this.sp.edit().putString("smartlist", strList).commit();
                this.owner.renderList(this.activity, strList);
                // Config entries become plain preference strings that MbappSS.getConfig can read;
                // entries with an empty key are skipped.
                for (int i = 0; i < owner.mConfigList.size(); i++) {
                    String key = owner.mConfigList.get(i).key;
                    String value = owner.mConfigList.get(i).value;
                    if (!key.equals("")) {
                        this.sp.edit().putString(key, value).commit();
                    }
                }
                // Order matters: pictures for the new mSSList are fetched before clearImageCache
                // deletes files whose names are no longer in it.
                this.owner.loadImage();
                MbappSL.getInstance().setList(this.activity, owner.mSLList);
                this.owner.clearImageCache();
            } else {
                // When the request returns nothing, the last cached list is reused if there is
                // one; with no cache, nothing is loaded.
                String curSmartList = this.sp.getString("smartlist", "");
                if (!curSmartList.equals("")) {
                	this.owner.renderList(this.activity, curSmartList);
                	this.owner.loadImage();
                    MbappSL.getInstance().setList(this.activity, this.owner.mSLList);
                    this.owner.clearImageCache();
                }
            }
            // Sent whether or not a list was loaded; the handler answers it with an "initsdk"
            // report.
            this.owner.ssMessage.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
