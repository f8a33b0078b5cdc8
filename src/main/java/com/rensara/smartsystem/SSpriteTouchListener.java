/*
 * Moves the sprite window with the finger and treats a release close to the press point as a
 * click. A click marks the sprite clicked. Then, based on the binary MbappComm.spriteType, it
 * either starts AppGridView or builds a dialog listing MbappSL's items, and may remove the sprite
 * window. It reads and writes the owner SSprite's public window fields, so the owner must be
 * initialised before touches arrive.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public final class SSpriteTouchListener implements View.OnTouchListener{
	/**
	 * Pointer and window positions saved at the press; every move is measured from these, not from
	 * the previous move event.
	 */
	int paramX, paramY, lastX, lastY;
	/**
	 * Click threshold in pixels, compared squared to avoid a square root.
	 */
	private final int clickRadius;
	
	final SSprite owner;

	public SSpriteTouchListener(SSprite sprite,int radius) {
		owner=sprite;
		clickRadius=radius;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

			paramX = owner.winParams.x;
			paramY = owner.winParams.y;

			break;

		case MotionEvent.ACTION_MOVE:
			// drag the floating sprite with the finger
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;

			// Example: a window pressed at x=100 with the finger now 30px to the right goes to
			// x=130, whatever the intermediate move events were.
			owner.winParams.x = paramX + dx;
			owner.winParams.y = paramY + dy;

			owner.winManager.updateViewLayout(owner.frameLayout, owner.winParams);
			break;

		case MotionEvent.ACTION_UP:
			dx = (int) event.getRawX() - lastX;
			dy = (int) event.getRawY() - lastY;

			// a short move counts as a click
			if ((dx * dx + dy * dy) < clickRadius*clickRadius) {

				// Example: with a radius of 20px, dx=12 and dy=15 give 144+225=369, below 400, so
				// it is a click, while dx=20, dy=0 gives 400 and is not. Setting isClick makes the
				// owner's setView keep the sprite hidden while bit 2 of spriteType is set.
				owner.isClick=true;
				try {
					if (owner.sContext!=null) {
						// Bit 1 set opens AppGridView; otherwise the dialog is built, but only
						// when MbappSL holds at least one item.
						int spriteType=Integer.parseInt(MbappComm.spriteType, 2);
						if ((spriteType&1)>0) {
							Context context=owner.sContext;
							Intent intent=new Intent();
							intent.setClass(context, AppGridView.class);
							context.startActivity(intent);
						}else {
							MbappSL sl=MbappSL.getInstance();
							Context context=owner.sContext;
							String spriteTitle=MbappComm.spriteTitle;
							if (sl.mSSList.size()!=0) {
								// Builds the dialog by hand: a centred vertical panel with title
								// and list, and a close button pinned to the top right of the
								// frame.
								Dialog dialog=new Dialog(context);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								FrameLayout layout=new FrameLayout(context);
								LinearLayout content=new LinearLayout(context);
								FrameLayout.LayoutParams contentParams=new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								contentParams.gravity=Gravity.CENTER;
								content.setLayoutParams(contentParams);
								int padding=MbappComm.dp2px(context, 10.0F);
								content.setPadding(padding, padding, padding, padding);
								content.setOrientation(LinearLayout.VERTICAL);
								content.setBackgroundDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_dialog_bg.png"));
								TextView titleView=new TextView(context);
								titleView.setText(spriteTitle);
								titleView.setTextSize(20.0F);
								titleView.setTextColor(Color.WHITE);
								LinearLayout.LayoutParams titleParams=new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								titleParams.gravity=Gravity.CENTER;
								titleParams.bottomMargin=MbappComm.dp2px(context, 10.0F);
								titleView.setLayoutParams(titleParams);
								content.addView(titleView);
								ListView listView;
								if (sl.mSSList.size()==0) {
									listView=null;
								}else {
									listView=new ListView(context);
									// The cast to Activity below relies on sContext having been
									// set from an activity in init or setView.
									DisplayMetrics metrics=new DisplayMetrics();
									((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
									// shorter list in landscape
									int listHeight=metrics.widthPixels > metrics.heightPixels ? 220 : 370;
									// The list is 255dp wide in either orientation.
									LinearLayout.LayoutParams listParams=new LinearLayout.LayoutParams(
											MbappComm.dp2px(context, 255.0F), MbappComm.dp2px(context, listHeight));
									listParams.bottomMargin=MbappComm.dp2px(context, 10.0F);
									listParams.gravity=Gravity.CENTER;
									listView.setLayoutParams(listParams);
									listView.setCacheColorHint(Color.TRANSPARENT);
									listView.setBackgroundDrawable(MbappSL.createBorderBitmap(context, -723724));
									listView.setDivider(null);
									// The adapter is stored on MbappSL, so it refers to the list
									// shown most recently.
									sl.applistAdapter=new ApplistAdapter(context, sl.mSSList);
									listView.setAdapter(sl.applistAdapter);
									listView.setOnItemClickListener(new MbappSLItemClickListener(sl, context));
								}
								if (listView!=null) {
									content.addView(listView);
								}
								layout.addView(content);
								ImageView closeView=new ImageView(context);
								int closeSize=MbappComm.dp2px(context, 30.0F);
								closeView.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappss_close.png"));
								FrameLayout.LayoutParams closeParams=new FrameLayout.LayoutParams(closeSize, closeSize);
								closeParams.gravity=Gravity.RIGHT;
								// These margins and the frame padding are raw pixels, unlike the
								// dp sizes elsewhere.
								closeParams.rightMargin=5;
								closeParams.topMargin=5;
								closeView.setLayoutParams(closeParams);
								closeView.setOnClickListener(new MbappSLCloseClickListener(sl, dialog));
								layout.addView(closeView);
								layout.setPadding(10, 10, 10, 10);
								dialog.getWindow().setBackgroundDrawable(MbappSL.createBorderBitmap(context, -2236963));
								dialog.setContentView(layout);
								dialog.show();
								// Reported after the dialog is shown, with the first item's tjUrl
								// and the tag "showlist".
								sl.reportShowTj(context, sl.mSSList.get(0).tjUrl, "showlist");
							}
						}
						// Runs after either branch: with bit 2 set the window is removed right
						// after the click.
						if ((spriteType&2)>0) {
							owner.removeView();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		}
		return false;
	}
}
