package com.rensara.smartsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

/**
 * Pictures that the SDK ships in assets/, loaded by file name. Each returns null when the file
 * cannot be read.
 */
public final class ResourceManager {

	public static Bitmap getAssetBitmap(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable getAssetDrawable(Context context, String name) {
		Bitmap bmp = getAssetBitmap(context, name);
		return bmp == null ? null : new BitmapDrawable(context.getResources(), bmp);
	}

	/**
	 * A nine-patch when the file carries its chunk, else the plain picture.
	 */
	public static Drawable getAssetNinePatch(Context context, String name) {
		Bitmap bmp = getAssetBitmap(context, name);
		if (bmp != null && NinePatch.isNinePatchChunk(bmp.getNinePatchChunk())) {
			return new NinePatchDrawable(context.getResources(), bmp, bmp.getNinePatchChunk(), new Rect(), name);
		}
		return bmp == null ? null : new BitmapDrawable(context.getResources(), bmp);
	}
}
