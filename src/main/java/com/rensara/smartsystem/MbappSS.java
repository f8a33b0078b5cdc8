/*
 * Singleton core of the ad system. init gathers app details, copies them to MbappSL, starts
 * SSprite and launches ListFetchThread, which calls renderList, loadImage and clearImageCache in
 * that order. These methods share mSSList, mSLList and mConfigList. They also share the picture
 * store, which is the PIC_PATH directory when one is set and the in-memory mImageCache otherwise.
 * exit later builds its dialog from mSSList, so ads appear only once a fetch has filled it.
 * onResume and onPause follow the activity lifecycle for the sprite, and reportTj sends statistics
 * by loading a URL in a WebView that is never added to a layout.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class MbappSS {
    private static MbappSS mbappSS;
    public Context sContext = null;
    /**
     * Used as a plain prefix: picName is appended with no separator, so a non-empty path needs a
     * trailing slash. When it is empty, pictures stay in mImageCache instead.
     */
    public String PIC_PATH = "";
    private String PREFERENCE_FILE_NAME = "MbappSmartSystem";
    public String mPackageName = "";
    public String mVersionCode = "";
    public String mChannel = "";
    public String mLanguage = "";
    public String mCountry = "";
    /**
     * Exit-dialog ads. renderList replaces this list as a whole, and the stored list_index points
     * into it.
     */
    public List<SSItem> mSSList = new ArrayList<SSItem>();
    /**
     * Handed to MbappSL.setList after each fetch.
     */
    List<SSItem> mSLList = new ArrayList<SSItem>();
    List<ConfigItem> mConfigList = new ArrayList<ConfigItem>();
    /**
     * Maps picName to Bitmap and is filled by loadImage only while PIC_PATH is empty; nothing in
     * this class removes entries.
     */
    private Hashtable mImageCache = new Hashtable();
    /*--------------------------------------
    |     Interface                         |
    --------------------------------------*/
    public static synchronized MbappSS getInstance() {
        // Created lazily; the method is synchronized, so first calls from several threads still
        // share one instance.
        if (mbappSS == null) {
            mbappSS = new MbappSS();
        }
        return mbappSS;
    }
    
    /**
     * Starts the SDK from the app's Activity (in its onCreate): sets up the sprite and fetches
     * the list in the background.
     */
    public final void init(Activity activity) {
        // Kept so the handler can send the "initsdk" report after the fetch thread finishes; it
        // holds the activity passed in.
        this.sContext = activity;
        this.mPackageName = MbappComm.getPackgeName(activity);
        this.mVersionCode = MbappComm.getVersionCode(activity);
        this.mChannel = MbappComm.getUmengChannel(activity);
        this.mLanguage = MbappComm.getLanguage(activity);
        this.mCountry = MbappComm.getCountry(activity);
        MbappSL sl = MbappSL.getInstance();
        sl.mPackageName = this.mPackageName;
        sl.mVersionCode = this.mVersionCode;
        sl.mChannel = this.mChannel;
        sl.mLanguage = this.mLanguage;
        sl.mCountry = this.mCountry;
        SSprite.getInstance().init(activity);
        // The network fetch runs off the calling thread; mSSList keeps its old contents until that
        // thread's renderList replaces it.
        new ListFetchThread(this, getSP(activity), activity).start();
    }
    
    public static void onResume(Activity activity) {
        // Marks the sprite running and attaches its view to the resumed activity; onPause undoes
        // both.
        SSprite.getInstance().isRunning = true;
        SSprite.getInstance().setView(activity);
    }
    
    public static void onPause() {
        // Only a sprite that is showing has its view removed.
        SSprite.getInstance().isRunning = false;
        if (SSprite.getInstance().isShow) 
            SSprite.getInstance().removeView();
    }
    /*--------------------------------------
    |      Interface                        |
    --------------------------------------*/
    public final String getConfig(Context ctn, String key) {
        // Returns a value that ListFetchThread stored from the list's config items, or "" for a
        // key that was never stored.
        SharedPreferences sp = getSP(ctn);
        return sp.getString(key, "");
    }
    
    public final void renderList(Context ctn, String strList) {
        // Empty text leaves all three lists untouched.
        if (!strList.equals("")) {
            StringReader sr = new StringReader(strList);
            InputSource is = new InputSource(sr);
            try {
                ParseSSListXML handler = new ParseSSListXML(ctn);
                SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
                // The lists are replaced only after a full parse; if the parse throws, the
                // previous lists stay in place.
                this.mSSList = handler.getSSList();
                this.mSLList = handler.getSLList();
                this.mConfigList = handler.getConfigList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public final void loadImage() {
        // Without a picture directory, pictures are decoded into the memory cache, skipping names
        // already there; with one, they are saved as JPEG files.
        if (this.PIC_PATH.equals("")) {
            for (int i = 0; i < this.mSSList.size(); i++) {
                try {
                    // A failed decode (null bitmap) stores nothing, so the next call tries that
                    // picture again.
                    if (!this.mImageCache.containsKey(this.mSSList.get(i).picName)) {
                        URL myFileUrl = new URL(this.mSSList.get(i).picUrl);
                        InputStream is = myFileUrl.openStream();
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        is.close();
                        if (bmp != null) {
                            this.mImageCache.put(this.mSSList.get(i).picName, bmp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            File dir = new File(this.PIC_PATH);
            if (!dir.exists())
                dir.mkdirs();
            for (int i = 0; i < this.mSSList.size(); i++) {
                try {
                    File file = new File(this.PIC_PATH+this.mSSList.get(i).picName);
                    // A zero-length file counts as missing and is downloaded again.
                    if (!file.exists() || (file.exists() && file.length()<=0)) {
                        URL myFileUrl = new URL(this.mSSList.get(i).picUrl);
                        InputStream is = myFileUrl.openStream();
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        is.close();
                        if (bmp != null) {
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(file));
                            // Re-encoded at JPEG quality 85 whatever the source format; the bitmap
                            // is recycled right away because only the file is kept.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                            bos.flush();
                            bos.close();
                            bmp.recycle();
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public final void clearImageCache() {
        // Collects the current picture names, then deletes each regular file in PIC_PATH whose
        // name is not among them, removing pictures of ads that left the list.
        Hashtable picHashtable = new Hashtable();
        for (int i = 0; i < this.mSSList.size(); i++) {
            picHashtable.put(this.mSSList.get(i).picName, 1);
        }
        File dir = new File(this.PIC_PATH);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    if (!picHashtable.containsKey(file.getName())) {
                        file.delete();
                    }
                }
            }
        }
    }
    
    /**
     * Prefers the file in PIC_PATH and falls back to the memory cache. Returns null when neither
     * holds the picture or scaling throws; ctn must be an Activity.
     */
    public final ImageView getADPictureImageView(Context ctn, int position) {
        ImageView adIV = null;
        Bitmap bmp = null;
        String strPicFile = this.PIC_PATH+this.mSSList.get(position).picName;
        File file = new File(strPicFile);
        if (file.exists()) {
            bmp = BitmapFactory.decodeFile(strPicFile);
        } else {
            if (this.mImageCache.containsKey(this.mSSList.get(position).picName))
                bmp = (Bitmap)this.mImageCache.get(this.mSSList.get(position).picName);
        }
        if (bmp != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)ctn).getWindowManager().getDefaultDisplay().getMetrics(dm);
            adIV = new ImageView(ctn);
            try {
                int pic_margin = MbappComm.dp2px(ctn, 50.0F);
                //判断横竖屏显示
                float maxP = dm.widthPixels > dm.heightPixels ? dm.heightPixels - pic_margin : dm.widthPixels - pic_margin;
                float scale = dm.widthPixels > dm.heightPixels ? maxP / bmp.getHeight() : maxP / bmp.getWidth(); 
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                // a picture of the memory cache is shown again later, and at a scale of 1 the
                // source is the picture shown
                if (file.exists() && newbm != bmp) bmp.recycle();
                System.gc();
                adIV.setImageBitmap(newbm);
            } catch (Exception e) {
                e.printStackTrace();
                adIV = null;
            }
        }
        return adIV;
    }
    
    /**
     * The app's exit: a dialog with the next ad of the slist ("list_index" rotation), an exit
     * button that finishes the activity and a close control that keeps it running.
     */
    public final void exit(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = MbappComm.dp2px(activity, 10.0F);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundDrawable(ResourceManager.getAssetDrawable(activity, "mbappsl_dialog_bg.png"));
        ImageView closeView = new ImageView(activity);
        closeView.setImageDrawable(ResourceManager.getAssetDrawable(activity, "mbappss_close.png"));
        int closeSize = MbappComm.dp2px(activity, 30.0F);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.RIGHT;
        closeView.setOnClickListener(new DismissClickListener(this, dialog));
        layout.addView(closeView, closeParams);
        // With no ads, the dialog holds only the close picture and the Exit button.
        if (this.mSSList.size() > 0) {
            SharedPreferences sp = getSP(activity);
            // Example: with 3 ads and a stored index of 7, ad 1 is shown and 2 is stored. The
            // modulo also keeps an old index valid after the list shrinks.
            int index = sp.getInt("list_index", 0) % this.mSSList.size();
            sp.edit().putInt("list_index", (index + 1) % this.mSSList.size()).commit();
            // A null view leaves the ad out, but the rotation has already advanced.
            ImageView adView = getADPictureImageView(activity, index);
            if (adView != null) {
                adView.setOnClickListener(new AdClickListener(this, activity, this.mSSList.get(index)));
                layout.addView(adView);
            }
        }
        // Exit dismisses the dialog before finishing the activity.
        final SSButtonPressListener finishListener = new ActivityFinishListener(this, activity);
        Button exitButton = new Button(activity);
        exitButton.setText("Exit");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishListener.onPress();
            }
        });
        layout.addView(exitButton);
        dialog.getWindow().setBackgroundDrawable(MbappSL.createBorderBitmap(activity, -2236963));
        dialog.setContentView(layout);
        dialog.show();
    }
    
    public final SharedPreferences getSP(Context ctn) {
        // All stored state (smartlist, list_index and config values) lives in this one private
        // preferences file.
        return ctn.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }
    /*--------------------------------------
    |     Handler                           |
    --------------------------------------*/
    Handler ssMessage = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 comes from ListFetchThread after each fetch, and the report needs
                    // the context saved by init.
                    if (MbappSS.this.sContext != null)
                        MbappComm.reportTypeTj(MbappSS.this.sContext, "initsdk");
                    break;
                default:
                    break;
            }
        }
    };
    
    public final void reportTj(Context ctn, SSItem ssItem, String type) {
        String url = ssItem.tjUrl;
        // The event type, item id and jump type are appended to the item's statistics URL as query
        // parameters, followed by the app details and SDK version.
        url = url + "?type=" + type + "&id=" + ssItem.id + "&jump=" + ssItem.jumpType;
        if (ssItem.type.equalsIgnoreCase("app")) {
            // A non-numeric jump type makes parseInt throw NumberFormatException here. Example: an
            // app item with jump 4 and market name "list" adds &m=list.
            if (Integer.parseInt(ssItem.jumpType, 10) == 4) {
                url = url + "&m=" + ssItem.marketName;
            }
        }
        url = url + "&p=" + this.mPackageName + "&v=" + this.mVersionCode;
        url = url + "&hl=" + this.mLanguage + "&re=" + this.mCountry;
        url = url + "&sdk=" + MbappComm.sdkVersion;
        // The request is made by loading the URL in a WebView built for this call. The cache is
        // cleared and disabled, so a repeated URL is fetched again rather than served locally.
        WebView webview = new WebView(ctn);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.clearCache(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(url);
    }
}
