/*
 * Sends a multipart POST with every entry of strmap as a UTF-8 text part and pictures as "photos"
 * parts. It returns the response body on HTTP 200 and the fixed "网络错误" text otherwise. When
 * isTuwen is false, each existing path in files is decoded at a reduced size bounded by 640x640,
 * turned upright from its EXIF orientation and written as a JPEG into a temp folder under external
 * storage, and that copy is uploaded. When isTuwen is true, the ready-made FileBody list files2 is
 * sent as it is. Each picture goes through readPictureDegree, getSmallBitmap (which uses
 * calculateInSampleSize), rotateBitmap and then the write.
 */
package com.solriza.android.tuwen.iviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.solriza.android.tools.AndroidPlatform;
import com.solriza.android.tools.MyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * post 形式访问网络
 * 
 */
@SuppressWarnings("deprecation")
public class HttpUtilTuWen {
	public HttpUtilTuWen() {

	}

	/**
	 * strmap is always iterated; files only when isTuwen is false, and files2 only when it is
	 * true.
	 */
	public static String doPost(String urlStr, Map<String, String> strmap,
			List<String> files, boolean isTuwen, List<FileBody> files2) {

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams parms = httpclient.getParams();

			// The connect timeout and the read timeout are both 60 seconds.
			HttpConnectionParams.setConnectionTimeout(parms, 60 * 1000);
			HttpConnectionParams.setSoTimeout(parms, 60 * 1000);
			String userAgent = AndroidPlatform.getua();
			HttpProtocolParams.setUserAgent(parms, userAgent);
			MultipartEntity entity = new MultipartEntity();

			for (Iterator<Entry<String, String>> it = strmap.entrySet()
					.iterator(); it.hasNext();) {
				Entry<String, String> entry = it.next();
				StringBody sb = new StringBody(entry.getValue(),
						Charset.forName("utf-8"));
				String key = entry.getKey();
				entity.addPart(entry.getKey(), sb);
			}

			if (!isTuwen) {
				for (int i = 0; i < files.size(); i++) {
					// Paths that do not exist, and pictures that cannot be written out, are
					// skipped. A failure on one file does not stop the others.
					if (new File(files.get(i)).exists()) {
						try {
							// The copy's name is the loop index followed by the millisecond time
							// and ".png", e.g. index 2 gives "2" then the time digits; the bytes
							// written are JPEG.
							String filepath = Environment
									.getExternalStorageDirectory().getPath()
									+ "/Solriza/solriza_temp/"
									+ i
									+ System.currentTimeMillis() + ".png";
							// A false return means nothing usable was written, so no part is added
							// for this picture.
							if (!imageZoom(files.get(i), filepath)) {
								continue;
							}
							File file = new File(filepath);
							FileBody fileBody = new FileBody(file);
							// Every picture goes under the same part name "photos", in list order.
							entity.addPart("photos", fileBody);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				for (int i = 0; i < files2.size(); i++) {
					FileBody fileBody = files2.get(i);
					entity.addPart("photos", fileBody);
				}
			}

			HttpPost httppost = new HttpPost(urlStr);
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);

			System.out.println("status line :"
					+ response.getStatusLine().getStatusCode());

			// Only MalformedURLException and IOException are caught. Both of them, and any status
			// other than 200, yield the same "网络错误" text, so callers cannot tell them apart.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				System.out.println("访问连接成功！");
				return EntityUtils.toString(response.getEntity());
			} else {
				return "网络错误";
			}

		} catch (MalformedURLException e) {

			MyLog.e("HttpUtil-dopost方法", e);
			return "网络错误";
		} catch (IOException e) {

			MyLog.e("HttpUtil-dopost方法", e);
			return "网络错误";
		}
	}

	// 压缩图片；写不出时返回 false
	static boolean imageZoom(String srcPath, String dstPath) {
		try {
			// Orientation is read from the original file before decoding, because the decoded
			// bitmap carries no EXIF data. If decoding returns null, rotateBitmap passes it
			// through and compress throws, which lands in the catch and returns false.
			int degree = readPictureDegree(srcPath);// 获取相片的旋转角度
			Bitmap bitMap = getSmallBitmap(srcPath);
			bitMap = rotateBitmap(bitMap, degree);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(dstPath));
			// 原像素不进行压缩
			bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			// The bitmap is recycled after the write and before the stream is closed, so it must
			// not be used afterwards.
			bitMap.recycle();
			bos.close();
			return true;
		} catch (Exception e) {
			MyLog.e("HttpUtil", e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据路径获得图片信息并按比例压缩，返回bitmap
	 */
	private static Bitmap getSmallBitmap(String filePath) {
		// The first decode, with inJustDecodeBounds, only fills outWidth and outHeight for
		// calculateInSampleSize; the second decode does the real load.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		float sampleSize = calculateInSampleSize(options, 640, 640);
		options.outHeight = (int) (options.outHeight / sampleSize);
		options.outWidth = (int) (options.outWidth / sampleSize);
		// The float factor is truncated, e.g. 3.6 becomes 3.
		options.inSampleSize = (int) sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private static int readPictureDegree(String path) {
		// Only the three plain rotation tags map to an angle; any other tag, a missing tag or a
		// read failure gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			MyLog.e("HttpUtil", e);
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 *            图片对象
	 * @param degress
	 *            被旋转角度
	 * @return 旋转后的图片
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
		// A null bitmap is returned unchanged, leaving the failure to the caller.
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.postRotate(degress);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	/**
	 * @param options
	 *            配置项
	 * @param reqWidth
	 *            图片宽度
	 * @param reqHeight
	 *            图片高度
	 * @return return 缩放倍数
	 */
	private static float calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Returns the larger of the two side ratios when either side exceeds its bound, and 1
		// otherwise. A 1920x1080 picture against 640x640 gives 1080/640 = 1.6875 and 1920/640 =
		// 3.0, so the result is 3.0.
		final int height = options.outHeight;
		final int width = options.outWidth;
		float inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final float heightRatio = (float) height / (float) reqHeight;
			final float widthRatio = (float) width / (float) reqWidth;

			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

}
