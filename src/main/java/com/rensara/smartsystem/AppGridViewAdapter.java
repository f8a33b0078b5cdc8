/*
 * Builds one grid cell per SSItem: an icon, an optional "new" badge and a single-line title. It
 * draws from the list passed to its constructor, the same instance AppGridView reads on taps, so
 * count, items and cells stay aligned by position.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class AppGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<SSItem> appInfoList = null;

	public AppGridViewAdapter(Context context, List<SSItem> appInfoList) {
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
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		// The recycled view mView is ignored and a new tree is built on every call. That is why
		// notifyDataSetChanged in AppGridView re-evaluates each badge.
		LinearLayout appView = new LinearLayout(context);
		appView.setOrientation(LinearLayout.VERTICAL);
		appView.setGravity(Gravity.CENTER);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Each cell is 95dp square, 10dp narrower than the 105dp column width AppGridView sets,
		// which leaves a margin around each cell.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 95), MbappComm.dp2px(context, 95));
		linearLayout.setLayoutParams(lParams);
		SSItem appInfo = appInfoList.get(position);
		FrameLayout frameLayout = new FrameLayout(context);
		LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(MbappComm.dp2px(context, 95), MbappComm.dp2px(context, 70));
		fParams.gravity = Gravity.CENTER;
		frameLayout.setLayoutParams(fParams);
		ImageView appIcon = MbappSL.getInstance().getAppIconImageView(context, appInfo.picName);
		// The 55dp icon sits 5dp above the bottom of the 70dp frame and is centred horizontally,
		// so it spans 10–65dp vertically and 20–75dp horizontally. The 40×20dp badge at the
		// top-right (55–95dp across, 0–20dp down) therefore overlaps the icon's top-right corner.
		FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(MbappComm.dp2px(context, 55), MbappComm.dp2px(context, 55));
		aParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		aParams.bottomMargin = MbappComm.dp2px(context, 5);
		appIcon.setLayoutParams(aParams);
		frameLayout.addView(appIcon);
		// The id must parse as a decimal integer, or getView throws.
		if (MbappComm.isNewApp(Integer.parseInt(appInfo.id), appInfo.appVersion)) {
			ImageView newIcon = new ImageView(context);
			newIcon.setImageDrawable(ResourceManager.getAssetDrawable(context, "mbappsl_app_new.png"));
			FrameLayout.LayoutParams nParams = new FrameLayout.LayoutParams(MbappComm.dp2px(context, 40), MbappComm.dp2px(context, 20));
			nParams.gravity = Gravity.TOP | Gravity.RIGHT;
			newIcon.setLayoutParams(nParams);
			frameLayout.addView(newIcon);
		}
		linearLayout.addView(frameLayout);
		TextView appTitle = new TextView(context);
		// With single-line mode set below, the inserted breaks display as spaces, so "Foo|Bar"
		// shows as "Foo Bar".
		appTitle.setText(appInfo.name.replace("|", "\n"));
		appTitle.setTextColor(Color.WHITE);
		appTitle.setTextSize(13);
		// Text that is too long is cut with a faded edge. TextView marquee scrolling runs only
		// while the view is selected.
		appTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		appTitle.setSingleLine(true);
		appTitle.setHorizontalFadingEdgeEnabled(true);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tParams.gravity = Gravity.CENTER_HORIZONTAL;
		appTitle.setLayoutParams(tParams);
		linearLayout.addView(appTitle);
		appView.addView(linearLayout);
		return appView;
	}
}
