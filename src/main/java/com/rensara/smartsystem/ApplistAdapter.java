/*
 * Builds one list row per SSItem: an icon with an optional "new" dot, a title, a description with
 * an optional leading flag image, optional trailing download and goto icons, and a divider. Which
 * optional images appear is decided by bits of pType, parsed as a binary string. Rows are built
 * fresh on every getView call from the list given to the constructor, with positions used as ids.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class ApplistAdapter extends BaseAdapter {
	private Context context = null;
	private List<SSItem> appInfoList = null;

	public ApplistAdapter(Context context, List<SSItem> appInfoList) {
		this.context = context;
		this.appInfoList = appInfoList;
	}

	@Override
	public int getCount() {
		return appInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		// Layout
		LinearLayout rowView = new LinearLayout(context);
		rowView.setOrientation(LinearLayout.VERTICAL);
		int dp5 = MbappComm.dp2px(context, 5);
		// The bottom padding is 0 because the divider added at the end supplies a 5dp top margin
		// instead.
		rowView.setPadding(dp5, dp5, dp5, 0);
		// Data
		SSItem appInfo = appInfoList.get(position);
		// pType is read in base 2, so "101" gives 5: bit 4 (flag image) and bit 1 (goto icon) are
		// set, and the download icon is left out. Any character other than 0 or 1, or an empty
		// string, makes parseInt throw.
		int pType = Integer.parseInt(appInfo.pType, 2);
		// App Layout
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout rlayout = new FrameLayout(context);
		LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rlayout.setLayoutParams(rParams);
		ImageView appIcon = MbappSL.getInstance().getAppIconImageView(context, appInfo.picName);
		FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(MbappComm.dp2px(context, 55), MbappComm.dp2px(context, 55));
		appIcon.setLayoutParams(aParams);
		// The gravity still applies after setLayoutParams, because the view keeps this same params
		// object and reads it at layout time.
		aParams.gravity = Gravity.CENTER;
		rlayout.addView(appIcon);
		// The id must parse as a decimal integer, or getView throws. The 30dp dot is placed at the
		// frame's top-left, over the icon.
		if (MbappComm.isNewApp(Integer.parseInt(appInfo.id), appInfo.appVersion)) {
			ImageView icon_new = new ImageView(context);
			icon_new.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_new_point.png"));
			FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(MbappComm.dp2px(context, 30), MbappComm.dp2px(context, 30));
			newParams.gravity = Gravity.TOP | Gravity.LEFT;
			icon_new.setLayoutParams(newParams);
			rlayout.addView(icon_new);
		}
		linearLayout.addView(rlayout);
		LinearLayout introLayout = new LinearLayout(context);
		introLayout.setOrientation(LinearLayout.VERTICAL);
		// The text column is a fixed 145dp wide, so long titles and descriptions wrap inside it
		// rather than pushing the trailing icons off the row.
		LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 145), LinearLayout.LayoutParams.WRAP_CONTENT);
		introParams.leftMargin = MbappComm.dp2px(context, 5);
		introParams.gravity = Gravity.CENTER_VERTICAL;
		introLayout.setLayoutParams(introParams);
		TextView appTitle = new TextView(context);
		// The title is not single-line, so each "|" becomes a real line break, unlike the grid
		// cell title.
		appTitle.setText(appInfo.name.replace("|", "\n"));
		appTitle.setTextColor(Color.BLACK);
		appTitle.setTextSize(17);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		appTitle.setLayoutParams(tParams);
		introLayout.addView(appTitle);
		LinearLayout descLayout = new LinearLayout(context);
		descLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descLayout.setLayoutParams(descParams);
		// Each flag is a separate bit test, so any combination can appear; for example "111" shows
		// the flag image, the download icon and the goto icon.
		if ((pType & 4) > 0) {
			ImageView loveFlag = new ImageView(context);
			loveFlag.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_love.png"));
			LinearLayout.LayoutParams lfParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 16), MbappComm.dp2px(context, 16));
			lfParams.gravity = Gravity.CENTER;
			loveFlag.setLayoutParams(lfParams);
			descLayout.addView(loveFlag);
		}
		TextView descText = new TextView(context);
		descText.setText(appInfo.desc.replace("|", "\n"));
		// The description colour is opaque mid-grey (alpha ff, RGB 66 each).
		descText.setTextColor(0xff666666);
		descText.setTextSize(16);
		LinearLayout.LayoutParams dtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dtParams.gravity = Gravity.CENTER_VERTICAL;
		dtParams.leftMargin = MbappComm.dp2px(context, 2);
		descText.setLayoutParams(dtParams);
		descLayout.addView(descText);
		introLayout.addView(descLayout);
		linearLayout.addView(introLayout);
		// 是否显示最后图标（下载/跳转）
		if ((pType & 2) > 0) {
			// 下载
			ImageView downloadIcon = new ImageView(context);
			downloadIcon.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_download.png"));
			LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 40), MbappComm.dp2px(context, 40));
			dParams.gravity = Gravity.CENTER;
			downloadIcon.setLayoutParams(dParams);
			linearLayout.addView(downloadIcon);
		}
		if ((pType & 1) > 0) {
			// 跳转
			ImageView gotoIcon = new ImageView(context);
			gotoIcon.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_goto.png"));
			LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 30), MbappComm.dp2px(context, 30));
			dParams.gravity = Gravity.CENTER;
			gotoIcon.setLayoutParams(dParams);
			linearLayout.addView(gotoIcon);
		}
		rowView.addView(linearLayout);
		// 分割线
		ImageView cutLine = new ImageView(context);
		cutLine.setBackgroundDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_list_cutline.png"));
		// The divider spans the full row width and is 2dp tall.
		LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MbappComm.dp2px(context, 2));
		clParams.topMargin = MbappComm.dp2px(context, 5);
		cutLine.setLayoutParams(clParams);
		rowView.addView(cutLine);
		return rowView;
	}
}
