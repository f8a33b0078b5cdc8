package com.rensara.smartsystem;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;

final class MbappSLItemClickListener implements android.widget.AdapterView.OnItemClickListener 
{
	final MbappSL this$0;
	
	private final Context val$context;
	private final boolean val$isList;
	
	MbappSLItemClickListener(MbappSL mbappsl, Context context)
	{
		this$0 = mbappsl;
		val$context = context;
		// Always true, so reports are sent with type "clicklist".
		val$isList = true;
	}

	public final void onItemClick(AdapterView<?> av, View v, int position, long position2)
	{
		if(this$0.applistAdapter != null) this$0.applistAdapter.notifyDataSetChanged();
			
		// position indexes mSSList, so the adapter must show that list in the same order.
		SSItem item = this$0.mSSList.get(position);
		MbappComm.onClick(val$context, item);

		// click statistics
		String sUrl = item.tjUrl + "?type=" + "click" + (val$isList ? "list" : "dialog") + "&id=" + item.id + "&jump=" + item.jumpType;
		// The market name is sent only for "app" items opened through the market (jumpType 4).
		if(item.type.equalsIgnoreCase("app") && Integer.parseInt(item.jumpType, 10) == 4)
			sUrl = sUrl + "&m=" + item.marketName;
		sUrl = sUrl + "&p=" + this$0.mPackageName + "&v=" + this$0.mVersionCode;
		sUrl = sUrl + "&hl=" + this$0.mLanguage + "&re=" + this$0.mCounty;
		sUrl = sUrl + "&sdk=" + MbappComm.sdkVersion;

		WebView wv = new WebView(val$context);
		wv.getSettings().setJavaScriptEnabled(true);
		// 2 is WebSettings.LOAD_NO_CACHE, so each click reaches the server.
		wv.getSettings().setCacheMode(2);
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(sUrl);

		// item.id must be numeric, or parseInt throws after the report was already sent.
		MbappComm.clickGridApp(val$context, Integer.parseInt(item.id), item.appVersion);
	}
}
