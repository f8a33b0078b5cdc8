/*
 * Handles a tap on a list item: it refreshes the owner's adapter, launches the item through
 * MbappComm.onClick, reports the click by loading a stats URL in a throwaway WebView, and then
 * records the item's version as seen through clickGridApp. The item, adapter and package fields
 * all come from the MbappSL passed to the constructor.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;

final class MbappSLItemClickListener implements android.widget.AdapterView.OnItemClickListener 
{
	final MbappSL owner;
	
	private final Context context;
	private final boolean isList;
	
	MbappSLItemClickListener(MbappSL mbappsl, Context context)
	{
		owner = mbappsl;
		this.context = context;
		// This constructor always sets true, so the reported type is "clicklist".
		isList = true;
	}

	public final void onItemClick(AdapterView<?> av, View v, int position, long id)
	{
		if(owner.applistAdapter != null) owner.applistAdapter.notifyDataSetChanged();
			
		// position must index mSSList in the same order as the adapter's rows.
		SSItem item = owner.mSSList.get(position);
		MbappComm.onClick(context, item);

		// click statistics
		String sUrl = item.tjUrl + "?type=" + "click" + (isList ? "list" : "dialog") + "&id=" + item.id + "&jump=" + item.jumpType;
		// The market name is added only for app items whose jump type is 4 (market).
		if(item.type.equalsIgnoreCase("app") && Integer.parseInt(item.jumpType, 10) == 4)
			sUrl = sUrl + "&m=" + item.marketName;
		sUrl = sUrl + "&p=" + owner.mPackageName + "&v=" + owner.mVersionCode;
		sUrl = sUrl + "&hl=" + owner.mLanguage + "&re=" + owner.mCountry;
		sUrl = sUrl + "&sdk=" + MbappComm.sdkVersion;

		WebView wv = new WebView(context);
		wv.getSettings().setJavaScriptEnabled(true);
		// No cache, so each click reaches the server.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(sUrl);

		// The item id must be numeric for parseInt; recording the version lowers the new-app count
		// the first time this version is clicked.
		MbappComm.clickGridApp(context, Integer.parseInt(item.id), item.appVersion);
	}
}
