/*
 * Shows a full-screen grid of the items in MbappSS's mSLList, under a title bar with a back button
 * and an optional tips banner along the bottom. onCreate builds the whole view tree in code and
 * hands the shared list to AppGridViewAdapter, which draws the cells. Each tap calls
 * MbappComm.onClick, reportTj and MbappComm.clickGridApp in that order. The adapter and the click
 * listener read the same list reference, so grid positions index straight into it. One show report
 * is sent after the content view is set, and only when the list has items.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AppGridView extends Activity {
	private GridView gridview = null;
	private List<SSItem> appInfoList = null;
	private AppGridViewAdapter appGridViewAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is read from static state once, here, so later changes to spriteTitle do not
		// update the bar.
		String title_name = MbappComm.spriteTitle;
		FrameLayout frame = new FrameLayout(this);
		LinearLayout layout = new LinearLayout(this);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(frameParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(ResourceManager.getAssetDrawable(this, "mbappsl_dialog_bg.png"));
		FrameLayout title_layout = new FrameLayout(this);
		// The title bar is a fixed 50dp tall, with a 5dp gap before the grid below it.
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MbappComm.dp2px(this, 50));
		tParams.bottomMargin = MbappComm.dp2px(this, 5);
		title_layout.setLayoutParams(tParams);
		title_layout.setBackgroundDrawable(ResourceManager.getAssetDrawable(this, "mbappsl_bar_bg.png"));
		ImageView back_icon = new ImageView(this);
		back_icon.setImageDrawable(ResourceManager.getAssetDrawable(this, "mbappsl_bar_back.png"));
		FrameLayout.LayoutParams bParams = new FrameLayout.LayoutParams(MbappComm.dp2px(this, 50), MbappComm.dp2px(this, 50));
		bParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		back_icon.setLayoutParams(bParams);
		back_icon.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this activity and returns no result.
				AppGridView.this.finish();
			}
		});
		title_layout.addView(back_icon); // 添加返回按钮
		TextView text = new TextView(this);
		text.setText(title_name);
		text.setTextSize(20);
		text.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams teParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		teParams.gravity = Gravity.CENTER;
		text.setLayoutParams(teParams);
		title_layout.addView(text); // 添加标题栏
		layout.addView(title_layout);
		gridview = new GridView(this);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listParams.gravity = Gravity.CENTER;
		gridview.setLayoutParams(listParams);
		// The column count comes from the available width and the 105dp column width. For example,
		// 330dp of width gives 3 columns.
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setColumnWidth(MbappComm.dp2px(this, 105));
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除点击（强制点击无颜色，有缺点，无点击效果）
		// This is the singleton's own list reference, not a copy, and it is also the list the
		// adapter draws from, so both see the same items in the same order.
		appInfoList = MbappSS.getInstance().mSLList;
		appGridViewAdapter = new AppGridViewAdapter(this, appInfoList);
		gridview.setAdapter(appGridViewAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (appGridViewAdapter != null) {
					// The adapter builds every cell anew in getView, so this refresh re-runs its
					// isNewApp check for each visible cell. The rebuild happens on a later layout
					// pass, after this handler returns, so state changed by the calls below is
					// what the rebuilt cells see.
					appGridViewAdapter.notifyDataSetChanged();
				}
				// The position matches the adapter's getItem, because both index the same list.
				SSItem appInfo = appInfoList.get(position);
				MbappComm.onClick(AppGridView.this, appInfo);
				// 上报服务器
				MbappSS.getInstance().reportTj(AppGridView.this, appInfo, "clickgrid");
				// The id string must be a decimal integer; otherwise parseInt throws and the click
				// handler fails after onClick and the report have already run.
				MbappComm.clickGridApp(AppGridView.this, Integer.parseInt(appInfo.id), appInfo.appVersion);
			}
		});
		layout.addView(gridview);
		// The layout is added to the frame first, so later frame children such as the tips banner
		// draw on top of the grid.
		frame.addView(layout);
		// -- 在主界面底部 增加提示信息 --
		if (MbappComm.spriteTips.equals("y")) {
			TextView tips = new TextView(this);
			tips.setText("Tips: All contents on this page will redirect you to Google Play Market.");
			tips.setTextSize(16);
			tips.setTextColor(Color.WHITE);
			tips.setLineSpacing(3, 1.2f);
			FrameLayout.LayoutParams tipsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The banner is anchored to the frame's bottom with 6dp margins, so it overlays the
			// grid instead of taking space from it.
			tipsParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			int dp_6 = MbappComm.dp2px(this, 6);
			tipsParams.setMargins(dp_6, dp_6, dp_6, dp_6);
			tips.setLayoutParams(tipsParams);
			// The nine-patch background stretches to fit whatever height the wrapped tip text
			// needs.
			tips.setBackgroundDrawable(ResourceManager.getAssetNinePatch(this, "mbappsl_tips_bg.9.png"));
			tips.setGravity(Gravity.CENTER_VERTICAL);
			int dp_8 = MbappComm.dp2px(this, 8);
			tips.setPadding(dp_8, dp_8, dp_8, dp_8);
			frame.addView(tips);
		}
		// The content view is set only after the whole tree is built.
		setContentView(frame);
		// Only the first item's tjUrl is reported, once per onCreate; a null or empty list sends
		// nothing.
		if (appInfoList != null && appInfoList.size() > 0) {
			MbappSL.getInstance().reportShowTj(this, appInfoList.get(0).tjUrl, "showgrid");
		}
	}
}
