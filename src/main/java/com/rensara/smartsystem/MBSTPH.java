/*
 * A process-wide singleton holds the state for promotional notifications: the parsed item list,
 * three timing values and the storage directory, which the service fills in before use. renderList
 * parses an XML list into mSSList and the timings, and loadImage then downloads each item's
 * picture into FILE_PATH unless a non-empty copy is already there. The static lookups find layout
 * and view ids by reflection on the host package's generated R classes and return -1 when one is
 * absent. reportTj sends an event by loading a query URL in a new WebView.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class MBSTPH {
	
	/**
	 * Empty means no storage directory is known, and loadImage does nothing until the service sets
	 * it.
	 */
	String FILE_PATH = "";
	/**
	 * Names the file in FILE_PATH that holds the next allowed notification time, as epoch seconds
	 * in decimal text.
	 */
	String FILE_NAME = MbappComm.getMD5("config");
	private String PREFERENCE_FILE_NAME = "MBSTPH";
	
	int Notification_ID_BASE = 10001;
	
	String mPackageName = "";
	String mVersionCode = "";
	String mChannel = "";
	String mLanguage = "";
	String mCountry = "";
	
	List<SSItem> mSSList = new ArrayList<SSItem>();
	
	/**
	 * Hours between list fetches, hours between notifications, and minutes before the first
	 * notification; renderList sets them and falls back to 24, 24 and 60 when parsing fails.
	 */
	int iHttpTime = 0;
	int iPHTime = 0;
	int iFirstTime = 0;
	
	private static MBSTPH mbstph;
	
	/**
	 * Synchronized lazy creation, so every caller shares one instance, its list and its timings.
	 */
	public static synchronized MBSTPH getInstance()
	{
		if(mbstph==null)
		{
			mbstph = new MBSTPH();
		}
		return mbstph;
	}
	
	public final void loadImage()
	{
		if(FILE_PATH.equals(""))
		{
			return;
		}
		try
		{
			File dir = new File(FILE_PATH);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			for(int i=0;i<mSSList.size();i++)
			{
				try
				{
					// picName is appended to FILE_PATH as is, so FILE_PATH must end with a
					// separator.
					File f = new File(FILE_PATH + mSSList.get(i).picName);
					// Names that resolve outside the directory, for example through "..", are
					// skipped.
					if(!isInsideDir(dir, f))
					{
						continue;
					}
					// Only missing or zero-length files are downloaded, so each picture is fetched
					// once unless the file is emptied.
					if((!f.exists())||(f.length()<=0))
					{
						URL urlPic = new URL(mSSList.get(i).picUrl);
						InputStream is = urlPic.openStream();
						Bitmap bmp = BitmapFactory.decodeStream(is);
						is.close();
						
						// If the stream does not decode, the result is null and no file is
						// written.
						if(bmp!=null)
						{
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
							bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
							bos.flush();
							bos.close();
							bmp.recycle();
							System.gc();
						}
					}
				}
				catch(Exception e)
				{
					// Catching per item lets one failed download leave the remaining items to be
					// tried.
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			 e.printStackTrace();
		}
	}
	
	/**
	 * Appending the separator before the prefix test means /a/MBSTPH2/x does not count as inside
	 * /a/MBSTPH.
	 */
	private static boolean isInsideDir(File dir, File f) throws IOException
	{
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator))
		{
			base += File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}
	
	public final void renderList(Context context,String strlist)
	{
	    // An empty string leaves the list and the timings unchanged.
	    if(!strlist.equals(""))
	    {
	    	StringReader sr = new StringReader(strlist);
			InputSource xmlsource = new InputSource(sr);
			try
		    {
		      SAXParserFactory factory = SAXParserFactory.newInstance();
		      // refuse DOCTYPE declarations where the parser supports it
		      try
		      {
		    	  // Parsers without this feature throw, and that exception is ignored so parsing
		    	  // still goes ahead.
		    	  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		      }
		      catch (Exception ignored)
		      {
		      }
		      SAXParser parser = factory.newSAXParser();
		      ParsePHListXML handler = new ParsePHListXML(context);
		      
		      parser.parse(xmlsource, handler);
			  // The list is replaced before the timings are parsed, so a bad timing value keeps
			  // the new list but resets all three timings to the defaults below.
			  mSSList = handler.getList();
			  iHttpTime = Integer.parseInt(handler.getHttpTime(), 10);
			  iPHTime = Integer.parseInt(handler.getPHTime(), 10);
			  iFirstTime = Integer.parseInt(handler.getFirstTime(), 10);
		    }
		    catch (Exception e) {
		      iHttpTime = 24;
			  iPHTime = 24;
			  iFirstTime = 60;
		      e.printStackTrace();
		    }
	    }
	}
	
	public static int getNotificationXML(Context context) 
	{
		try {
			Class<?> rlayoutClass = Class.forName(context.getPackageName()+ ".R$layout");
			Field xmlId = rlayoutClass.getField("mbappss_mbstph");
			// The field is static, so the object passed to getInt is ignored.
			int resourceId = xmlId.getInt(rlayoutClass);
			return resourceId;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	public static int getXMLId(Context context,String sid) 
	{
		// Stays -1 when the R$id class or the named field is missing.
		int resourceId = -1;
		try {
			Class<?> rIdClass = Class.forName(context.getPackageName()+ ".R$id");
			Field xmlId = rIdClass.getField(sid);
			resourceId = xmlId.getInt(rIdClass);
			return resourceId;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return resourceId;
	}
	
	public final SharedPreferences getSP(Context context)
	{
		return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	public final void reportTj(Context context,SSItem ssitem,String type)
	{
		// With tjUrl T, type showph, id 5 and jumpType 1, this gives T?type=showph&id=5&jump=1.
		String tjReportUrl = ssitem.tjUrl+"?type="+type+"&id="+ssitem.id+"&jump="+ssitem.jumpType;
		if(ssitem.type.equalsIgnoreCase("app"))
		{
			// The market name is added only for app items whose jumpType parses to 4; a
			// non-numeric jumpType throws here.
			if(Integer.parseInt(ssitem.jumpType, 10)==4)
			{
				tjReportUrl += "&m="+ssitem.marketName;
			}
		}
		// Refreshes the shared identity fields as a side effect.
		mPackageName = MbappComm.getPackgeName(context);
		mVersionCode = MbappComm.getVersionCode(context);
		mLanguage = MbappComm.getLanguage(context);
		mCountry = MbappComm.getCountry(context);
		
		tjReportUrl += "&p="+mPackageName+"&v="+mVersionCode;
		tjReportUrl += "&hl="+mLanguage+"&re="+mCountry;
		tjReportUrl += "&sdk="+MbappComm.sdkVersion;
		
		WebView WebkitView_Server = new WebView(context);
		WebkitView_Server.getSettings().setJavaScriptEnabled(true);
		// With caching off, every report is fetched from the server.
		WebkitView_Server.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebkitView_Server.clearCache(true);
		WebkitView_Server.setWebChromeClient(new WebChromeClient());
		WebkitView_Server.loadUrl(tjReportUrl);
	}
}
