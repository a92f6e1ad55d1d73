/*
 * Image helpers for the picture-and-text editor: recompression is handed to HttpUtilTuWen, and
 * centerBitmap crops to a centered square.
 */
package com.solriza.android.tuwen.iviews;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图文编辑用的图片工具
 */
public class ImageUtil {

	// 压缩图片：与上传时的压缩相同（按比例缩小、按EXIF转正、存为JPEG）
	public static void imageZoom(String srcPath, String dstPath) {
		HttpUtilTuWen.imageZoom(srcPath, dstPath);
	}

	// 图片居中：裁成居中的正方形
	public static Drawable centerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int wid = bitmap.getWidth();
		int high = bitmap.getHeight();
		// For a 300×200 bitmap, side is 200 and the crop starts at x 50, y 0.
		int side = Math.min(wid, high);
		return new BitmapDrawable(Bitmap.createBitmap(bitmap, (wid - side) / 2,
				(high - side) / 2, side, side));
	}
}
