/*
 * Runs a small activity that lets the user take a photo or pick one from the gallery, then hands a
 * file path back to the activity that started it for a result. onClick launches the camera or a
 * content picker with request code 1 or 2, and onActivityResult handles the reply and then
 * finishes. The result Intent carries the path as a String under "data". It is either a new JPEG
 * written under Solriza/solriza_image/solriza on external storage or, for a gallery file already
 * ending in .png or .jpg, that file's own path. If nothing is written, the caller gets the default
 * canceled result.
 */
package com.solriza.android.iviews;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solriza.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class UIPopwindowPhoto extends Activity implements View.OnClickListener {
	
	/**
	 * picPath holds the file path read from the media store, and photoUri holds the content URI of
	 * the picked image.
	 */
	private String picPath;
	private Uri photoUri;

	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private Button buttonXiangce = null;
	private Button buttonPhoto = null;
	private Button buttonCancel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectphotomode);
		findViews();
		buttonXiangce.setOnClickListener(this);
		buttonPhoto.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

	private void findViews() {
		buttonXiangce = (Button) findViewById(R.id.selectphotomode_xiangce);
		buttonPhoto = (Button) findViewById(R.id.selectphotomode_photo);
		buttonCancel = (Button) findViewById(R.id.selectphotomode_cancel);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectphotomode_cancel:
			finish();
			break;
		case R.id.selectphotomode_photo:
			{
				// With no output URI extra, the camera returns only a small bitmap in the result's
				// "data" extra, which onActivityResult reads.
				Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			}
			break;
		case R.id.selectphotomode_xiangce:
			pickPhoto();
			break;
		default:
			break;
		}
	}

	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			if (resultCode == RESULT_OK) {
				// A canceled capture skips this block and goes straight to finish.
				Bundle bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，转换为Bitmap图片格式
				ThumbnailUtils
						.extractThumbnail(bitmap, 30, 50);
				String sdcardState = Environment.getExternalStorageState();
				// Without mounted external storage, nothing is saved and no result is set, so the
				// caller sees a cancel.
				if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
					// 没有sd卡。
					finish();
					return;
				}
				String headPath = Environment.getExternalStorageDirectory().toString()+File.separator+"Solriza/solriza_image";// 保存在sd卡的路径
				Log.i("sdcard Dir", headPath);

				DateFormat df = new DateFormat();
				// The pattern MMdd_hhmmss uses a 12-hour hour, so 15:05:09 on the seventh of March
				// gives 0307_030509.jpg.
				String photoName = df.format("MMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";

				// The target folder is <external>/Solriza/solriza_image/solriza/. mkdirs creates
				// every missing level.
				File myFile = new File(headPath + File.separator
						+ "solriza" + File.separator);
				Log.i("File is exists", myFile.getAbsolutePath());
				myFile.mkdirs();

				String fileName = headPath + File.separator
				+ "solriza" + File.separator + photoName;
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(fileName));// 写入图片流
					// Quality 100 is the highest JPEG setting, and the result is set only after
					// the stream has been closed without an exception.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.close();// flushes, then closes the file even if the flush fails
					
					Intent intent = new Intent();
	        		intent.putExtra("data", fileName);
	        		setResult(RESULT_OK, intent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			if (resultCode == RESULT_OK) {
				doPhoto(requestCode,data);
			}
		}
		// The activity closes once the camera's or picker's reply has been handled, whether or not
		// a result was set.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	private void doPhoto(int requestCode,Intent data)
    {
        // onActivityResult only passes the pick code here, so this check holds. A null Intent or
        // URI shows a toast and returns with no result.
        if(requestCode == SELECT_PIC_BY_PICK_PHOTO )    //从相册取图片
        {
        	if(data == null)
        	{
        		Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();  
        		return;
        	}
            photoUri = data.getData();
            if(photoUri == null )
            {
            	Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The media store's DATA column gives the file path behind the content URI, and only the
        // first row is read.
        String[] proj = { MediaStore.Images.Media.DATA };     
        Cursor cursor = managedQuery(photoUri, proj, null, null, null); 
        if(cursor!=null)
        {
        	int column_index = cursor.getColumnIndexOrThrow(proj[0]);     
            cursor.moveToFirst();     
            picPath = cursor.getString(column_index);
            cursor.close();
        }
        // Only names ending in .png, .PNG, .jpg or .JPG are returned as they are. For example,
        // photo.jpeg or photo.Png falls to the else branch and is re-encoded.
        if( picPath!=null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg")  || picPath.endsWith(".JPG")) )   
        {
            Intent intent = new Intent();
    		intent.putExtra("data", picPath);
    		setResult(RESULT_OK, intent);
        }
        else      
        {
        	try 
        	{
        		// The image is decoded from the content URI and written as a JPEG, using the same
        		// folder and naming as camera shots.
        		Bitmap cameraBitmap=MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
        		String sdcardState = Environment.getExternalStorageState();
        		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
        			String headPath = Environment.getExternalStorageDirectory().toString()
        			+File.separator+"Solriza/solriza_image";// 保存在sd卡的路径
        			
        			DateFormat df = new DateFormat();
        			String photoName = df.format("MMdd_hhmmss",
        					Calendar.getInstance(Locale.CHINA))
        					+ ".jpg";
        			
        			File myFile = new File(headPath + File.separator
        					+ "solriza" + File.separator);
        			myFile.mkdirs();
        			
        			String fileName = headPath + File.separator
        			+ "solriza" + File.separator + photoName;
        			try {
        				BufferedOutputStream bos = new BufferedOutputStream(
        						new FileOutputStream(fileName));// 写入图片流
        				cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        				bos.close();// flushes, then closes the file even if the flush fails
        				
        				Intent intent = new Intent();
                		intent.putExtra("data", fileName);
                		setResult(RESULT_OK, intent);
        			} catch (FileNotFoundException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        		}
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
        }
    } 


}
