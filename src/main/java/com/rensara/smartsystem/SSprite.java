/*
 * Shows a draggable floating icon over the current activity, with a red badge counting new apps.
 * init builds the window views and must run before setView. setView adds, updates or removes the
 * window depending on isRunning, the item list, the binary MbappComm.spriteType flags and whether
 * the icon was clicked. setList stores the items, asks the handler to load the icon and hands
 * id-to-version pairs to MbappComm. The handler runs the view refresh and icon loading on the
 * Looper of the thread that first calls getInstance.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SSprite {
	private static SSprite ssprite=null;
	
	/**
	 * Lazily creates the single instance. The handler field is built together with the instance,
	 * so the first call must come from a thread that has a Looper, or the Handler constructor
	 * throws.
	 */
	public static synchronized SSprite getInstance(){
		if (ssprite==null) {
			ssprite=new SSprite();
		}
		return ssprite;
	}
	
	public Context sContext=null;
	public WindowManager winManager=null;
	public WindowManager.LayoutParams winParams=null;
	public FrameLayout frameLayout=null;
	public ImageView mSpriteIcon=null;
	public TextView mNewNum=null;
	public List<SSItem> appInfoList=null;
	public boolean isClick=false;
	
	public final void setList(Context context,List<SSItem> list) {
		appInfoList=list;
		spriteMessage.sendEmptyMessage(2);
		// Each item id must parse as a decimal int, or parseInt throws NumberFormatException; a
		// repeated id keeps the version of the last item with that id.
		Map<Integer,String> mapv=new HashMap<Integer,String>();
		for (int i=0; i < appInfoList.size() ; i++) {
			SSItem ai=appInfoList.get(i);
			mapv.put(Integer.parseInt(ai.id), ai.appVersion);
		}
		MbappComm.setNewNum(context, mapv);
	}

	// 1: refresh the floating view, 2: load the sprite icon
	Handler spriteMessage=new Handler() {
		
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setView(null);
				break;

			case 2:
				// Does nothing until init or setView has set a context, since the icon view is
				// created in init.
				if (sContext!=null) {
					MbappSL instance=MbappSL.getInstance();
					String spritePicName=MbappComm.spritePicName;
					String picPath=instance.PIC_PATH+spritePicName;
					File file=new File(picPath);
					Bitmap bm=null;
					// Lookup order: a file named spritePicName under PIC_PATH, then the in-memory
					// image cache, then the host app's mbappss_sprite drawable, and last the
					// bundled asset image.
					if (file.exists()) {
						bm=BitmapFactory.decodeFile(picPath);
					} else if (instance.mImageCache.containsKey(spritePicName)) {
						bm=instance.mImageCache.get(spritePicName);
					}
					if (bm!=null) {
						mSpriteIcon.setImageBitmap(bm);
						return;
					}
					int drawableId=SSprite.getSpriteDrawable(sContext);
					if (drawableId<0) {
						mSpriteIcon.setImageDrawable(ResourceManager.getAssetDrawable(sContext, "mbappsl_sprite.png"));
						return;
					}
					mSpriteIcon.setImageResource(drawableId);
				}

			default:
				break;
			}
			
		}
	};
	
	public boolean isSet=false;
	
	/**
	 * Builds the sprite window: the icon with the new-app count badge in its top right corner,
	 * placed at MbappComm.sprite_x / sprite_y over the activity, dragged by SSpriteTouchListener.
	 */
	public final void init(Activity activity) {
		sContext=activity;
		winManager=activity.getWindowManager();
		// Wrap-content and not focusable, so key input keeps going to the activity under the
		// sprite; translucent so the icon keeps its alpha.
		winParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which the
		// touch listener changes while dragging.
		winParams.gravity=Gravity.LEFT|Gravity.TOP;
		winParams.x=MbappComm.sprite_x;
		winParams.y=MbappComm.sprite_y;
		frameLayout=new FrameLayout(activity);
		mSpriteIcon=new ImageView(activity);
		int size=MbappComm.dp2px(activity, 60.0F);
		frameLayout.addView(mSpriteIcon, new FrameLayout.LayoutParams(size, size));
		mNewNum=new TextView(activity);
		mNewNum.setTextColor(Color.WHITE);
		mNewNum.setTextSize(12.0F);
		mNewNum.setGravity(Gravity.CENTER);
		int padding=MbappComm.dp2px(activity, 4.0F);
		mNewNum.setPadding(padding, 0, padding, 0);
		mNewNum.setBackgroundDrawable(MbappSL.createBorderBitmap(activity, Color.RED));
		mNewNum.setVisibility(View.GONE);
		frameLayout.addView(mNewNum, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.RIGHT));
		// A 10dp radius separates a tap from a drag.
		frameLayout.setOnTouchListener(new SSpriteTouchListener(this, MbappComm.dp2px(activity, 10.0F)));
		// setView ignores every call until this flag is set.
		isSet=true;
	}
	
	public final void setView(Activity activity) {
		if (isSet) {
			if (activity!=null) {
				sContext=activity;	
				// the window follows the resumed activity
				winManager=activity.getWindowManager();
			}
			if (isRunning) {
				// spriteType is a binary string: bit 4 allows showing, bit 2 hides the sprite
				// after a click, and bit 1, read by the touch listener, chooses the grid screen
				// over the dialog; for example "110" gives 6, shown but hidden once clicked.
				int stype=Integer.parseInt(MbappComm.spriteType,2);
				if (appInfoList!=null&&appInfoList.size()!=0&&(stype&4)!=0) {
					if ((stype&2)>0&&isClick) {
						if (isShow) {
							removeView();
						}
					}else {
						int newNum=MbappComm.getNewNum();
						if (newNum<=0) {
							mNewNum.setVisibility(View.GONE);
						}else {
							mNewNum.setText(""+newNum);
							mNewNum.setVisibility(View.VISIBLE);
						}
						// updateViewLayout works only on an attached view, so addView is used the
						// first time or after removeView.
						if (isShow) {
							winManager.updateViewLayout(frameLayout, winParams);
						}else {
							isShow=true;
							winManager.addView(frameLayout, winParams);
						}
					}
				
				}else {
					if (isShow) {
						removeView();
					}
				}
			}
		}
	}
	
	boolean isShow=false;
	
	final void removeView() {
		// Cleared before removal so the state stays consistent even when removeView throws, as
		// WindowManager does for a view it has not attached.
		isShow=false;
		try {
			winManager.removeView(frameLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	boolean isRunning=false;
	
	// Looks up R.drawable.mbappss_sprite of the host app; -1 if it is missing
	static int getSpriteDrawable(Context context) {
		try {
			Class<?> clazz = Class
					.forName(context.getPackageName() + ".R$drawable");
			Field field = clazz.getField("mbappss_sprite");
			// The field is static, so the object argument is ignored; any reflection failure, such
			// as a missing class or field, falls through to -1.
			return field.getInt(clazz);
		} catch (Exception e) {
		}
		return -1;
	}
}
