/*
 * Holds the item list as a singleton, fetches each item's icon and the sprite picture, and builds
 * ImageViews for them. When PIC_PATH is set, setList writes PNG files into that folder and
 * getAppIconImageView reads them back; when it is empty, bitmaps are kept in mImageCache in
 * memory. isInPicFolder limits both file reads and writes to paths inside PIC_PATH. After loading,
 * setList hands the list on to SSprite, and MbappSLItemClickListener reads mSSList, applistAdapter
 * and the package fields to handle taps.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The Class MbappSL.Mbapp Smart System's core class.
 */
public final class MbappSL {
	/** The Hashtable for image cache */
	Hashtable<String, Bitmap> mImageCache = new Hashtable<String, Bitmap>();


    /**
     * Empty means icons stay in memory; otherwise picName is appended directly, so the path needs
     * a trailing separator for files to land inside the folder and pass isInPicFolder.
     */
    public String PIC_PATH = "";
	/** The static instance of MbappSL. */
	private static MbappSL mbappSL;
		
	/** Mbapp Smart System's package name. */
	public String mPackageName = "";
	
	/** Mbapp Smart System's version code.*/
	public String mVersionCode = "";

	/** Mbapp Smart System's channel*/
	public String mChannel = "";
	
	/** Mbapp Smart System's language*/
	public String mLanguage = "";
	
	/** Mbapp Smart System's country*/
	public String mCountry = "";
	
    /**
     * The click listener looks items up here by adapter position.
     */
    List<SSItem> mSSList = new ArrayList<SSItem>();
	/**
	 * Notified by the click listener on every tap, when set.
	 */
	ApplistAdapter applistAdapter = null;

	/**
	 * Gets the single instance of MbappSL.
	 * @return single instance of MbappSL
	 */
	public static synchronized MbappSL getInstance(){
		// Synchronized lazy creation keeps one instance across threads.
		if ( mbappSL == null )
			mbappSL = new MbappSL();
		return mbappSL;
	}
	
	/**
	 * Set data in SSList.
	 * @param context
	 * @param list
	 */
    public final void setList(Context context, List<SSItem> list){
    	
    	// The list is stored before any download, so it is already readable while icons are still
    	// loading.
    	mSSList = list;
    	// SS Icon Pictures
    	if(!PIC_PATH.equals("")){
    		try{
    			File pathFile = new File(PIC_PATH);
    			if(!pathFile.exists()) pathFile.mkdirs();
    			for(int i = 0; i < mSSList.size(); i++){
    				File f = new File(PIC_PATH + mSSList.get(i).picName);
    				// Downloads only when the file is missing or empty, so an icon already on disk
    				// is never refreshed. An exception skips only that item.
    				try{
	    				// Downloads only when the file is missing or empty, so an icon already on
	    				// disk is never refreshed. An exception skips only that item.
	    				if(isInPicFolder(f) && (!f.exists() || f.length() <= 0)){
			            	// A blocking network read; on recent Android versions doing this on
			            	// the main thread throws, and the catch then skips the item.
			            	InputStream is = new URL(mSSList.get(i).picUrl).openStream();
			            	Bitmap bitmap = BitmapFactory.decodeStream(is);
			            	is.close();
			    			if(bitmap != null){
				           		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
				           		// Every icon is re-encoded as PNG, whatever its source format; PNG
				           		// is lossless, so the quality value has no effect.
				           		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				           		bos.flush();
				           		bos.close();
				           		// The bitmap is freed right away because only the file is needed
				           		// later.
				           		bitmap.recycle();
				           		System.gc();	           		
			           		}
	    				}
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    			File ff = new File(PIC_PATH + MbappComm.spritePicName);
           		// The sprite picture follows the same rule and is skipped when no sprite URL is
           		// set; an exception here ends only this step, since it comes last.
           		if(isInPicFolder(ff) && (!ff.exists() || ff.length() <= 0) && !MbappComm.spritePicUrl.equals("")){            		
           			InputStream is = new URL(MbappComm.spritePicUrl).openStream();
           			Bitmap bitmap = BitmapFactory.decodeStream(is);
           			is.close();
           			if(bitmap != null){
		           		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(ff));
		           		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		           		bos.flush();
		           		bos.close();
		           		bitmap.recycle();
		           		System.gc();	    
           			}
           		}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}else{
 	          	try{
		        	for(int i = 0; i < mSSList.size(); i++){
		            	try{
			            	// Keyed by picName, so an entry already cached is kept even if its
			            	// picUrl has changed.
			            	if(!mImageCache.containsKey(mSSList.get(i).picName)){
			            		InputStream is = new URL(mSSList.get(i).picUrl).openStream();
			            		Bitmap bitmap = BitmapFactory.decodeStream(is);
			            		is.close();
			            		if(bitmap != null) mImageCache.put(mSSList.get(i).picName, bitmap);
			            	} 											
		            	}catch(Exception e){
		            		e.printStackTrace();
		            	}
		        	}
		           	if(!mImageCache.containsKey(MbappComm.spritePicName) && !MbappComm.spritePicUrl.equals("")){
	        			InputStream is = new URL(MbappComm.spritePicUrl).openStream();
	        			Bitmap bitmap = BitmapFactory.decodeStream(is);
	        			is.close();
	        			if(bitmap != null) mImageCache.put(MbappComm.spritePicName, bitmap);
 	        		}  
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
    	}    
    	// The sprite gets the list only after all downloads have been tried.
    	SSprite.getInstance().setList(context, list);
    }

    /**
     * 产生property的徽章图标
     * @param context
     * @param picName
     * @return ImageView
     */
    public final ImageView getAppIconImageView(Context context, String picName){
    	
		String fPath = PIC_PATH + picName;
    	File f = new File(fPath);
    	ImageView imgView = new ImageView(context);
    	Bitmap imgBmp = null;
    	
		// The file is preferred; the memory cache is used when the file is missing or outside the
		// folder, and the bundled asset icon when neither has a bitmap.
		if(isInPicFolder(f) && f.exists()){
			imgBmp = BitmapFactory.decodeFile(fPath);
		}else{
			if(mImageCache.containsKey(picName)){
				imgBmp = mImageCache.get(picName);
			}
		}
		if(imgBmp != null){
			imgView.setImageBitmap(imgBmp);
		}else{
			imgView.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_apk_icon.png"));
		}
		return imgView;
    }

    /**
     * 判断文件是否位于图片目录内
     * @param f
     * @return boolean
     */
    private boolean isInPicFolder(File f){
    	try{
    		// Example: PIC_PATH "/sdcard/pics/" gives "/sdcard/pics/_", whose parent is
    		// "/sdcard/pics", and then "/sdcard/pics/"; a picName "../x" resolves to "/sdcard/x"
    		// and fails the prefix test.
    		String base = new File(PIC_PATH + "_").getCanonicalFile().getParent();
    		if(base == null) return false;
    		if(!base.endsWith(File.separator)) base = base + File.separator;
    		return f.getCanonicalPath().startsWith(base);
    	}catch(IOException e){
    		// A path that cannot be resolved is treated as outside, so that file is neither read
    		// nor written.
    		return false;
    	}
    }
    /**
     * 产生最新应用徽章上的Tips（包括背景色、外框）
     * @return Drawable
     */
    public static Drawable createBorderBitmap(Context context, int tipsBgColor){
    	
    	// Corner radius is 5 dp rounded, e.g. density 2 gives 10.5 px.
    	float rounded_radius = context.getResources().getDisplayMetrics().density * 5.0f + 0.5f;
		float[] outerR = {rounded_radius, rounded_radius, rounded_radius, rounded_radius, 
						rounded_radius, rounded_radius, rounded_radius, rounded_radius};
		// Eight values give x and y radii for all four corners; with no inner shape the rectangle
		// is drawn as one filled shape.
		ShapeDrawable draw = new ShapeDrawable(new RoundRectShape(outerR, null, null)); 
		 Paint paint = draw.getPaint();   
		 paint.setColor(tipsBgColor);//通过画笔设置了背景颜色，就实现了圆角边框的内容填充颜色  

		paint.setStrokeWidth(rounded_radius);   
		return draw;
    }
    /**
     * Mbapp Smart System 数据统计接口
     * @param context
     * @param type load、click
     */
	public final void reportShowTj(Context context, String tjURL, String type) {

		// Same URL layout as MbappComm.reportTypeTj, but built from this instance's package fields
		// and the tjURL passed in.
		String sUrl = tjURL + "?type=" + type;		
		sUrl = sUrl + "&p=" + mPackageName + "&v=" + mVersionCode;
		sUrl = sUrl + "&hl=" + mLanguage + "&re=" + mCountry;
		sUrl = sUrl + "&sdk=" + MbappComm.sdkVersion;
		
		// The report is sent by loading the URL in a new WebView with JavaScript on and caching
		// off.
		WebView wv = new WebView(context);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.clearCache(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(sUrl);
   	}
}
