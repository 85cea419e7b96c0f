/*
 * Decodes image files at a reduced size and writes bitmaps out as PNG. getOptions reads only the
 * dimensions. getBitmapByPath uses those dimensions to pick a power-of-two sample size, then
 * scales the decoded result so it fits within the bounds.
 */
package com.lanbelia.sincere.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存
 */
public class BitmapUtil {

	// 只读取图片尺寸
	public static BitmapFactory.Options getOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	// 按比例缩小到 maxWidth x maxHeight 以内
	public static Bitmap getBitmapByPath(String path,
			BitmapFactory.Options options, int maxWidth, int maxHeight)
			throws IOException {
		int sample = 1;
		// Doubles the sample while one more halving would still leave a side at or above its
		// bound. For example, 4000x3000 into 800x600 gives sample 4, which decodes to 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth
				|| options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
		if (bitmap == null) {
			throw new IOException("can't decode " + path);
		}
		// The exact scale to fit, capped at 1 so the image is never enlarged. Here, 1000x750 into
		// 800x600 gives 0.8, which produces 800x600.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}

	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
