/*
 * Turns an image name into a Bitmap from the app's assets or from a drawable named in a given
 * package; empty names and failures give null.
 */
package com.melnotia.maimai.view.bitmap;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	public static Bitmap loadAssetBitmap(Resources resources, String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}

		AssetManager assetManager = resources.getAssets();

		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(imagePath);
			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is not an Exception, so without this catch a too-large image would
			// escape instead of yielding null.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static Bitmap loadDrawableBitmap(Resources resources, String imageFake, String packageName) {
		if (TextUtils.isEmpty(imageFake)) {
			return null;
		}

		try {
			int imgResId = resources.getIdentifier(imageFake, "drawable", packageName);

			// A name not found gives id 0 and a non-bitmap drawable fails the cast; both throw
			// into the catch below.
			final BitmapDrawable idrawable = (BitmapDrawable) resources.getDrawable(imgResId);
			return idrawable.getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
