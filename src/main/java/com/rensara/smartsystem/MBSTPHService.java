/*
 * Runs one cycle of the notification flow each time the service is started. onStart picks a
 * storage directory, copies app identity into the shared MBSTPH instance and clears its list. A
 * background thread then reloads the cached list, fetches a new one from the server once the
 * httptime preference has passed, and downloads pictures. Separately, a main-thread Handler waits
 * 60 to 160 seconds and, if the list is non-empty and the time stored in the config file has come,
 * shows the next item in rotation as a custom notification and writes the next allowed time. If
 * the thread has not filled the list by then, the delayed step returns without showing anything.
 */
package com.rensara.smartsystem;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MBSTPHService extends Service {
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override    
	public void onStart(Intent intent, int startId) 
	{    
		super.onStart(intent, startId);
		
		final MBSTPH instance = MBSTPH.getInstance();
		
		String strSdStatus = Environment.getExternalStorageState();
		// Without mounted external storage FILE_PATH keeps whatever an earlier start set, and in a
		// fresh process it stays empty, so the service stops.
		if(strSdStatus.equals(Environment.MEDIA_MOUNTED))
		{
			instance.FILE_PATH = Environment.getExternalStorageDirectory() + "/MBSTPH/";
		}
		if(instance.FILE_PATH.equals(""))
		{
			stopService(intent);
			return ;
		}
		
		instance.mPackageName = MbappComm.getPackgeName(this);
		instance.mVersionCode = MbappComm.getVersionCode(this);
		instance.mChannel = MbappComm.getUmengChannel(this);
		instance.mLanguage = MbappComm.getLanguage(this);
		instance.mCountry = MbappComm.getCountry(this);
		
		// The list is emptied here and rebuilt only by renderList on the thread below.
		instance.mSSList.clear();
		
		new Thread()
		{
			public final void run()
			{
				String strList = "";
				String cacheList = "";
				try
		        {
					SharedPreferences sp = instance.getSP(MBSTPHService.this);
					
					boolean flag_first_load = false;
					// An empty cached list marks a first run, which later sets the first
					// notification time.
					cacheList = sp.getString("plist", "");
					if(cacheList.equals(""))
					{
						flag_first_load = true;
					}
					else
					{
						instance.renderList(MBSTPHService.this, cacheList);
					}
					
					// httptime is the epoch second of the next allowed fetch; the default 0 means
					// fetch now.
					long flag_http_time = sp.getLong("httptime", 0);
					long cur_time = System.currentTimeMillis()/1000;
					
					if(cur_time>=flag_http_time)
					{
						if(MbappComm.isNetworkAvailable(MBSTPHService.this))
						{
							Map<String,String> dataMap = new HashMap<String,String>();
							dataMap.put("p", instance.mPackageName);
							dataMap.put("v", instance.mVersionCode);
							dataMap.put("m", instance.mChannel);
							dataMap.put("hl", instance.mLanguage);
							dataMap.put("re", instance.mCountry);
							
							// An empty reply is treated as a failed fetch.
							strList = MbappComm.POST(MbappComm.pushUrl, dataMap);
							
							if(!strList.equals(""))
							{
								sp.edit().putString("plist", strList).commit();
								// A 24-hour retry time is stored first and then replaced with
								// iHttpTime hours once the list is parsed, so iHttpTime 12 stores
								// cur_time+43200.
								sp.edit().putLong("httptime", cur_time+24*60*60).commit();
								
								// The rotation goes back to the first item only when the list text
								// has changed.
								if(!strList.equals(cacheList))
								{
									sp.edit().putInt("plist_index", 0).commit();
								}
								
								instance.renderList(MBSTPHService.this, strList);
								sp.edit().putLong("httptime", cur_time+instance.iHttpTime*60*60).commit();
							}
							else
							{
								// After a failed fetch, the next try is two hours later.
								sp.edit().putLong("httptime", cur_time+2*60*60).commit();
							}
						}
					}
					// Runs even when no fetch happened, so pictures from the cached list are still
					// filled in.
					instance.loadImage();
					if(flag_first_load)
					{
						String strID = FileHelper.readFile(instance.FILE_PATH, instance.FILE_NAME);
						long lastTime = 0;
						if(!strID.equals(""))
						{
							lastTime = Long.parseLong(strID, 10);
						}
						// iFirstTime is in minutes, so 60 puts the first notification at
						// cur_time+3600; a time already on file is left as it is.
						if(lastTime==0)
						{
							String newTimePoint = (cur_time + instance.iFirstTime*60)+"";
							FileHelper.editFile(instance.FILE_PATH, instance.FILE_NAME, newTimePoint);
						}
					}
		        }
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		
		// The Handler uses the main looper of onStart's thread, and the delay runs from 60000 to
		// 159999 milliseconds.
		new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
            	if(MbappComm.isNetworkAvailable(MBSTPHService.this))
            	{
            		MBSTPH instance = MBSTPH.getInstance();
            		Context context = MBSTPHService.this;
            		// With an empty list nothing is shown and the stored time is not moved.
            		if(instance.mSSList.size()<=0)
            		{
            			return;
            		}
            		
            		String strID = FileHelper.readFile(instance.FILE_PATH, instance.FILE_NAME);
            		long lastTime = 0;
            		if(!strID.equals(""))
            		{
            			lastTime = Long.parseLong(strID, 10);
            		}
                    long curTime = System.currentTimeMillis() / 1000;
                    // The stored time is still ahead, so nothing is shown on this run.
                    if(curTime<lastTime)
                    {
                        return;
                    }
                    
                    SharedPreferences sp = instance.getSP(context);
                    int index = sp.getInt("plist_index", 0);
                    // The modulo keeps a stored index valid after the list shrinks; a stored 7
                    // with three items shows item 1 and stores 2.
                    index = index % instance.mSSList.size();
                    sp.edit().putInt("plist_index", (index+1) % instance.mSSList.size()).commit();
                    
                    SSItem ssitem = instance.mSSList.get(index);
                    int resourceid = MBSTPH.getNotificationXML(context);
                    // Without the layout, the next attempt is pushed back iPHTime hours rather
                    // than retried every run.
                    if(resourceid<0)
                    {
                    	Log.e("mbappss", "mbappss_mbstph.xml file not found in layout folder. Please add.");
                    	FileHelper.editFile(instance.FILE_PATH, instance.FILE_NAME, (curTime + instance.iPHTime*60*60)+"");
                        return;
                    }
                
                    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification ntf = new Notification();
                    ntf.icon = android.R.drawable.btn_star_big_on;
                    ntf.tickerText = ssitem.name;
                    ntf.defaults |= Notification.DEFAULT_LIGHTS;
                    ntf.flags |=Notification.FLAG_SHOW_LIGHTS;

                    //pType bits - 1:ad 2:love 4:download 8:auto cancel 16:no clear
                    int type = Integer.parseInt(ssitem.pType,2);
                    // type is pType read in base 2, so "11000" gives 24 = 16|8 and sets both
                    // flags; text that is not binary throws.
                    if((type&16)>0)
                    {
                    	ntf.flags |= Notification.FLAG_NO_CLEAR;
                    }
                    if((type&8)>0)
                    {
                    	ntf.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    
                    // These extras are the ones MBSTPHReceiver reads back on a tap.
                    Intent intent = new Intent(context,MBSTPHReceiver.class);
                    intent.setAction(MbappComm.INTENT_MBSTPH);
                    
                    Bundle bundle = new Bundle();
                    bundle.putString("id", ssitem.id);
                    bundle.putString("type", ssitem.type);
                    bundle.putString("jumpType", ssitem.jumpType);
                    bundle.putString("url", ssitem.url);
                    bundle.putString("packageName", ssitem.packageName);
                    bundle.putString("marketName", ssitem.marketName);
                    bundle.putString("marketPackage", ssitem.marketPackage);
                    bundle.putString("tjUrl", ssitem.tjUrl);
                    bundle.putString("pType", ssitem.pType);
                    bundle.putInt("notifi_id", instance.Notification_ID_BASE);
                    intent.putExtras(bundle);
                    // With a fixed request code and FLAG_UPDATE_CURRENT there is one pending
                    // intent, and its extras are replaced each time, so a tap always delivers the
                    // latest item.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    ntf.contentIntent = pendingIntent;
                    ntf.contentView = new RemoteViews(context.getPackageName(),resourceid);
                    
                    // Each view id is optional, and -1 skips that part of the layout.
                    int iAppIconId = MBSTPH.getXMLId(context, "mbstph_app_icon");
                    if(iAppIconId>=0)
                    {
                    	String picName = ssitem.picName;
                    	String strPicPath = instance.FILE_PATH+picName;
                    	File iFile = new File(strPicPath);
                    	Bitmap old_bmp = null;
                    	boolean inDir = false;
                    	try
                    	{
                    		// The same canonical containment test as in MBSTPH; an IOException
                    		// leaves inDir false, so the bundled icon is used.
                    		String base = new File(instance.FILE_PATH).getCanonicalPath();
                    		if(!base.endsWith(File.separator))
                    		{
                    			base += File.separator;
                    		}
                    		inDir = iFile.getCanonicalPath().startsWith(base);
                    	}
                    	catch(IOException e)
                    	{
                    		e.printStackTrace();
                    	}
                    	if(inDir && iFile.exists())
                    	{
                    		old_bmp = BitmapFactory.decodeFile(strPicPath);
                    	}
                    	// A missing, outside or undecodable picture falls back to the bundled
                    	// asset icon.
                    	if(old_bmp!=null)
                    	{
                    		ntf.contentView.setImageViewBitmap(iAppIconId,old_bmp);
                    	}
                    	else
                    	{
                    		ntf.contentView.setImageViewBitmap(iAppIconId,ResourceManager.getAssetBitmap(context, "mbappsl_apk_icon.png"));
                    	}
                    }
                    
                    int iAppNameId = MBSTPH.getXMLId(context, "mbstph_title");
                    if(iAppNameId>=0)
                    {
                    	// A "|" becomes a line break, so "A|B" shows on two lines.
                    	ntf.contentView.setTextViewText(iAppNameId, ssitem.name.replace("|", "\n"));
                    }
                    
                    int iDesId = MBSTPH.getXMLId(context, "mbstph_desc");
                    if(iDesId>=0)
                    {
                    	ntf.contentView.setTextViewText(iDesId, ssitem.desc.replace("|", "\n"));
                    }
                    
                    //download
                    int iDownLoadId = MBSTPH.getXMLId(context, "mbstph_download");
                    if(iDownLoadId>=0)
                    {
                    	// Bit 4 shows the download badge, and otherwise the view is removed from
                    	// the layout.
                    	if((type&4)>0)
                    	{
                    		ntf.contentView.setImageViewBitmap(iDownLoadId,ResourceManager.getAssetBitmap(context, "mbappsl_download.png"));
                    		ntf.contentView.setViewVisibility(iDownLoadId, View.VISIBLE);
                    	}
                    	else
                    	{
                    		ntf.contentView.setViewVisibility(iDownLoadId, View.GONE);
                    	}
                    }
                    
                    //love flag
                    int iLoveId = MBSTPH.getXMLId(context, "mbstph_love_flag");
                    if(iLoveId>=0)
                    {
                    	// Bit 2 shows the love badge.
                    	if((type&2)>0)
                    	{
                    		ntf.contentView.setImageViewBitmap(iLoveId,ResourceManager.getAssetBitmap(context, "mbappsl_love.png"));
                    		ntf.contentView.setViewVisibility(iLoveId, View.VISIBLE);
                    	}
                    	else
                    	{
                    		ntf.contentView.setViewVisibility(iLoveId, View.GONE);
                    	}
                    }
                    
                    //source flag
                    int iSoureId = MBSTPH.getXMLId(context, "mbstph_soure");
                    if(iSoureId>=0)
                    {
                    	// Bit 1 shows an ad label with the host app's name.
                    	if((type&1)>0)
                    	{
                    		ntf.contentView.setTextViewText(iSoureId, "@Ad by "+MbappComm.getAppName(context));
                    		ntf.contentView.setViewVisibility(iSoureId, View.VISIBLE);
                    	}
                    	else
                    	{
                    		ntf.contentView.setViewVisibility(iSoureId, View.GONE);
                    	}
                    }
                    
                    // The fixed id makes each new notification replace the previous one.
                    nm.notify(instance.Notification_ID_BASE, ntf);
                    instance.reportTj(context, ssitem,"showph");
                    
                    // The next notification is allowed iPHTime hours later, so 24 gives
                    // curTime+86400.
                    String newTimePoint = (curTime + instance.iPHTime*60*60)+"";
                    FileHelper.editFile(instance.FILE_PATH, instance.FILE_NAME, newTimePoint);
            	}
            }
        },60000+(int)(Math.random()*100000));
		
		// The service stops right after scheduling; the thread and the posted runnable are not
		// bound to the service and run while the process lives.
		stopService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported.
		return null;
	}

}
