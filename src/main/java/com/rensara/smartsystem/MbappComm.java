/*
 * Static helpers shared by the smart-system code: reading package, version, channel and locale
 * details, sending report URLs through a throwaway WebView, tracking which listed apps count as
 * new, launching an item by its jump type, scheduling an alarm broadcast, posting forms, and small
 * MD5 and dp conversions. The new-app state lives in mapAppVersion and iNewNum. setNewNum rebuilds
 * that state from the "click_id_list" preference, and clickGridApp writes the map back to the same
 * preference in the same format. Until setNewNum has run, the map is empty, so isNewApp treats
 * every version as new. reportTypeTj fills the cached package fields on its first call.
 */
package com.rensara.smartsystem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 公共方法
 */

public final class MbappComm{
	
	/**
	 * The Hour Boot Intent
	 */
	public static String INTENT_MBSTPH = "com.rensara.smartsystem.intent.MBSTPH";
	/**
	 * Action that setAlarm puts on the broadcast it schedules for MBSTPHReceiver.
	 */
	public static String INTENT_HBOOT = "com.rensara.smartsystem.intent.HBOOT";

	/**
	 * TJ URL
	 */
	public static String tjUrl = "";

	/**
	 * List service and push service URLs
	 */
	public static String listUrl = "http://list-service.example/list.php";
	public static String pushUrl = "http://api.pushserver.example/mbstph.php";
	
	/*
	 * mbapp smart system's package information
	 */
	private static String mPackageName = "";
	/**
	 * These fields, with mPackageName, are filled together the first time reportTypeTj runs; an
	 * empty mPackageName is the only sign that they are not loaded yet.
	 */
	private static String mVersionCode = "";
	private static String mChannel = "";
	private static String mLanguage = "";
	private static String mCountry = "";
	
	/*
	 * App List
	 */
	private static Map<Integer, String> mapAppVersion = new HashMap<Integer, String>();
	/**
	 * Number of apps in the last map given to setNewNum whose stored clicked version differs from
	 * the listed one; clickGridApp lowers it by one per newly seen version.
	 */
	private static int iNewNum = 0;	
	/*
	 * Sprite Info
	 */
	public static String spriteTitle = "Top Free";
	public static String spritePicName = "spritepic";
	public static String spritePicUrl = "";
	public static String spriteType = "101";
	public static String spriteTips = "n";
	public static int sprite_x = 0;
	public static int sprite_y = 0;
	/*
	 * SDK Version
	 */
	public static String sdkVersion = "4.6";

	/**
	 * 取得包名
	 * @param context
	 * @return
	 */
	public static String getPackgeName(Context context){
		return context.getPackageName();
	}
	
	/**
	 * 取得版本号
	 * @param context
	 * @return
	 */
	public static String getVersionCode(Context context){
		// The version code is returned as a decimal string, built by appending "" to the int.
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(),0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode + "";
	}
	
	/**
	 * 取得U-Meng渠道号
	 * @param context
	 * @return
	 */
	public static String getUmengChannel(Context context){
		String Channel = "";
		try{
			// GET_META_DATA makes the metaData bundle available; a missing key gives null from
			// getString, while any exception thrown here leaves the empty string.
			ApplicationInfo appInfo = context.getPackageManager() .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Channel = appInfo.metaData.getString("UMENG_CHANNEL");
		}catch(Exception e){
			e.printStackTrace();
		}
		return Channel;
	}
	
	/**
	 * 取得用户选择的语言
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context){
		return context.getResources().getConfiguration().locale.getLanguage();		
	}
	
	/**
	 * 取得用户所在的地区
	 * @param context
	 * @return
	 */
	public static String getCountry(Context context){
		return context.getResources().getConfiguration().locale.getCountry();	
	}
	
	/**
	 * Mbapp Smart System 数据统计
	 */
	public static void reportTypeTj(final Context context, String type) {
		// An empty tjUrl turns this report off completely, before any package data is read.
		if (tjUrl.equals(""))
			return;
		
		String sUrl = tjUrl + "?type=" + type;
		// Lazy load: the package details are read once and reused by later reports.
		if(mPackageName.equals("")){
			mPackageName = context.getPackageName();
			mVersionCode = getVersionCode(context);
			mChannel = getUmengChannel(context);		
			mLanguage = getLanguage(context);
			mCountry = getCountry(context);		
		}
		try {			
			// Example: tjUrl "T", type "load", package "a.b", version 3, locale en_US gives
			// "T?type=load&p=a.b&v=3&hl=en&re=US&sdk=4.6".
			sUrl = sUrl + "&p=" + mPackageName + "&v=" + mVersionCode;
			sUrl = sUrl + "&hl=" + mLanguage + "&re=" + mCountry;
			sUrl = sUrl + "&sdk=" + sdkVersion;
			
			// The request goes out by having a new WebView load the URL; with the cache off and
			// cleared, each report reaches the server instead of being served locally.
			WebView wv = new WebView(context);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.clearCache(true);
			wv.setWebChromeClient(new WebChromeClient());
			wv.loadUrl(sUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 取得应用列表中新应用的数量
	 * @return iNewNum
	 */
	public static int getNewNum(){
		return iNewNum;
	}
	
	/**
	 * 设定应用列表中的新应用
	 * @param context
	 * @param mapId
	 */
	public static void setNewNum(Context context, Map<Integer, String> mapId){
		
		// Cleared first, so ids that are no longer in the list drop out of the map and out of the
		// preference on the next clickGridApp write.
		mapAppVersion.clear();	
		int tmp = 0;
		// Stored format is "id_version" entries joined by "|", as written by clickGridApp.
		String id_list = context.getSharedPreferences("MbappSmartSystem", Context.MODE_PRIVATE).getString("click_id_list", "");
		
		if (!id_list.equals("")) {
			String[] list = id_list.split("\\|");
			for (int i = 0; i < list.length; i++) {
				// Entries with fewer than two parts are skipped; a non-numeric id makes parseInt
				// throw out of this method.
				String[] app_v = list[i].split("_");
				if (app_v.length >= 2) {
					int id = Integer.parseInt(app_v[0]);
					// Only ids present in the current list are kept; the count goes up when the
					// stored version equals the listed one, meaning the app was already clicked at
					// that version.
					if (mapId.containsKey(id)) {
						mapAppVersion.put(id, app_v[1]);
						if (mapId.get(id).equals(mapAppVersion.get(id))) {
							tmp++;
						}
					}
				}
			}
		}
		// Example: 5 listed apps, 2 with a matching stored version, gives iNewNum 3.
		int ret = mapId.size() - tmp;		
		iNewNum = (ret < 0) ? 0 : ret;
		// Message 1 tells the sprite to refresh after the count changes.
		SSprite.getInstance().spriteMessage.sendEmptyMessage(1);
	}
	
	/**
	 * 取消新应用标识
	 * @param context
	 * @param id
	 * @param v
	 */
	public static void clickGridApp(Context context, int id, String v){
		// Only a version not yet recorded for this id counts, so clicking the same app again does
		// not lower the count twice.
		if(!v.equals(mapAppVersion.get(id))){
			mapAppVersion.put(id, v);
			iNewNum--;
			String ids = "";		
			// The whole map is re-serialized in "id_version|id_version" form; order follows
			// HashMap iteration, which setNewNum does not depend on.
			for(int k : mapAppVersion.keySet()){
				if(!ids.equals("")) ids = ids + "|";
				ids = ids + k + "_" + mapAppVersion.get(k);				
			}
			// commit writes synchronously, so the next setNewNum sees the update.
			context.getSharedPreferences("MbappSmartSystem", Context.MODE_PRIVATE).edit().putString("click_id_list", ids).commit();
		}
	}
	
	/**
	 * 是否为新应用？
	 * @param id
	 * @param v
	 * @return boolean
	 */
	public static boolean isNewApp(int id, String v){
		// An id missing from the map gives null, so any version counts as new.
		return !v.equals(mapAppVersion.get(id));
	}

	/**
	 * 取得应用名
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context){
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.applicationInfo.loadLabel(pm).toString();		
	}

	/**
	 * 应用跳动
	 * @param context
	 * @param item
	*/
	public static void onClick(Context context, SSItem item){
		onClick(context, item, false);
	}
	/**
	 * 应用跳动
	 * @param context
	 * @param item
	 * @param newTask 是否要新建一个任务
	 */
	public static void onClick(Context context, SSItem item, boolean newTask) {
		
		// jumpType is parsed as base-10; a non-numeric value throws NumberFormatException before
		// anything starts.
		int jumpType = Integer.parseInt( item.jumpType, 10 );
		Intent intent = new Intent();
		
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
		// what newTask is for.
		if(newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		/*
		 * jump_type = 1 : webview
		 * jump_type = 2 : NORMAL_BROWSER
		 * jump_type = 3 : SYSTEM_BROWSER
		 * jump_type = 4 : MARKET
		 * others : no jump
		 */
		switch (jumpType) {
		case 1:// WEBVIEW
			Bundle bundle = new Bundle();				
			bundle.putString("url", item.url);		
			intent.putExtras(bundle);
			// Type 1 opens the in-app Webview activity and passes the link as the "url" extra.
			intent.setClass( context , Webview.class );
			break;
		case 2:// NORMAL_BROWSER
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_uri_browser = Uri.parse( item.url );
			intent.setData(content_uri_browser);
			break;
		case 3:// SYSTEM_BROWSER
			// 调用外部浏览器
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_uri_browsers = Uri.parse( item.url );
			intent.setData(content_uri_browsers); 
			
			// If the stock browser has a launch intent, the view intent is pinned to its
			// component; otherwise this acts like type 2 and the system picks a handler.
			Intent sysIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
			if(sysIntent != null) intent.setComponent(sysIntent.getComponent());
			
			break;
		case 4:// MARKET
			// 调用应用市场
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_uri_market = Uri.parse( item.url );
			intent.setData(content_uri_market);
			// The intent is restricted to the market package only when that package is launchable,
			// so a missing store falls back to any handler for the link.
			if(!item.marketPackage.equals("")){
				if(context.getPackageManager().getLaunchIntentForPackage(item.marketPackage) != null) intent.setPackage(item.marketPackage);
			}	
			// Type 4 starts the activity itself and returns; the default case returns without
			// starting anything.
			context.startActivity( intent );
			return;
		default:
			return;
		}
		context.startActivity( intent );
	}
	
	/**
	 * 是否安装？
	 * @param context
	 * @param package_name
	 * @return 
	 */
	public static boolean isSetup(Context context, String package_name) {
		// Installed is judged by having a launch intent, so a package with no launcher activity
		// reports false.
		Intent it = context.getPackageManager().getLaunchIntentForPackage(package_name);
		return it != null;
	}
	
	/**
	 * 设定闹钟
	 * @param context
	 * @param second
	 */
	public static void setAlarm(Context context, int second){
		Intent intent = new Intent(context, MBSTPHReceiver.class);
		intent.setAction(MbappComm.INTENT_HBOOT);
		// Same request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, so a later call
		// replaces the alarm set earlier.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Example: second 60 fires 60000 ms of elapsed time from now and can wake the device;
		// second * 1000 is int arithmetic, so values above 2147483 overflow.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + second * 1000, sender);
	}
	
	/**
	 * 发送Post请求
	 * @param url
	 * @param param key-value
	 * @return
	 */
	public static String POST(String url, Map<String, String> param){
		InputStream inputStream = null;
		String result = "";
		
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();    
		// Each map entry becomes one form field.
		for (String key : param.keySet()){
			postParameters.add(new BasicNameValuePair(key, param.get(key)));
		}
		
		HttpEntity entity;
		try {
			entity = new UrlEncodedFormEntity(postParameters);
			httpPost.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			// Only a 200 response body is read; any other status or any exception returns "", the
			// same as an empty body.
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				inputStream =  httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer stringBuffer = new StringBuffer();
				String line = null;
				// readLine strips line breaks, so a multi-line body comes back joined without
				// separators.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				bufferedReader.close();
				result = stringBuffer.toString();
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * 检测是否有可用网络
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean netState = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Either available or connected is enough to report a network.
			if (info != null && (info.isAvailable() || info.isConnected()))
				netState = true;
		}
		return netState;
	}
	
	/**
	 * MD5计算方法
	 * @param st
	 * @return MD5值
	 */
	public static String getMD5(String st){
		// getBytes uses the platform default charset, which decides the digest for non-ASCII
		// input.
		byte[] source = st.getBytes();
		String s = "";
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update( source );
			byte tmp[] = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++){
				byte byte0 = tmp[i];
				// High nibble then low; masking with 0xf undoes sign extension, so byte 0xA7 gives
				// "a7".
				str[k++] = hexDigits [byte0 >>> 4 & 0xf ];
				str[k++] = hexDigits [byte0 & 0xf ];
			}
			// The result is 32 lowercase hex characters, or "" if MD5 cannot be obtained.
			s = new String(str);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * dip转换成pix
	 * @param context
	 * @param f
	 * @return int
	 */
    public static int dp2px(Context context, final float f)
    {
        // Adding 0.5 before truncation rounds positive values: 3 dp at density 1.5 is 4.5 + 0.5 =
        // 5 px.
        return (int)(f * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
