/*
 * Helpers that fill chat views with user data: avatars and nicknames come either from the contact
 * list kept by DemoHXSDKHelper or from the venue server, and images are loaded with Picasso or
 * xUtils BitmapUtils. Server lookups run asynchronously through HttpRequest.doGet, so the target
 * view changes later in the callback, and a JSON body carrying errormsg is shown as a toast
 * instead. The current user's avatar follows a cache chain: the profile JSON stored by UserDao,
 * then an image file in the external Solriza/solriza_image directory, then a download that
 * saveFile writes into that directory for later calls.
 */
package com.solriza.android.hxutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.SolriZaApplication;
import com.solriza.android.R;
import com.solriza.android.dao.UserDao;
import com.solriza.android.hxdomain.User;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserUtils {
	
	/**
     * 根据username获取相应user
     * @param username
     * @return
     */
	public static User getUserInfo(String username){
		// Looks up the contact map by username; a missing entry yields a fresh User that is not
		// put into the map, so each later call builds a new one again.
		User user = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getContactList().get(username);
		if(user == null){
			user = new User(username);
		}

		// An empty or null nick falls back to the username, so list rows have text to show.
		if(user != null && TextUtils.isEmpty(user.getNick()))
			user.setNick(username);



		return user;
	}

	/**
	 * 设置用户头像
	 * @param context
	 * @param username
	 * @param imageView
	 */
	public static void setUserAvatar(Context context, String username, ImageView imageView){

		// The avatar comes from a server lookup rather than the contact map; the view stays
		// unchanged until that request succeeds.
		getImgurl(username,context, imageView);

	}

	/**
	 * 设置用户头像2
	 * @param username
	 */
	public static void setUserAvatar2(Context context, String username, ImageView imageView){
		User user = getUserInfo(username);
		// Uses the cached contact's avatar URL with a gray placeholder; with no URL the view is
		// filled with the gray color resource itself.
		if(user != null && user.getAvatar() != null){
			Picasso.with(context).load(user.getAvatar()).placeholder(R.color.lightgry).into(imageView);

		}else{
			Picasso.with(context).load(R.color.lightgry).into(imageView);
		}
	}


	private static void getImgurl(String userId,final Context mContext,final ImageView imageView) {
		// The last stored latitude and longitude are read from the login preferences and sent with
		// the user id as query parameters.
		SharedUtils sharedUtils = new SharedUtils(mContext,"login");
		sharedUtils.getLoginkey();
		sharedUtils.getUserid();
		final double lat =  sharedUtils.getLat();
		final double lon =  sharedUtils.getLon();
		String url = "http://m.venue.example/app/1.3/userview.jsp?userid="+userId+"&lat="+lat+"&lng="+lon;
		HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A response holding errormsg is treated as a server-side failure: the message is
				// toasted and the view keeps its old image.
				if(JSON.parseObject(responseInfo.result).getString("errormsg")!=null){
					Toast.makeText(mContext, JSON.parseObject(responseInfo.result).getString("errormsg"), Toast.LENGTH_SHORT).show();
					return;
				}else{


					JSONObject json = JSONObject.parseObject(responseInfo.result);
					// The photos field is used as the image URL; the gray placeholder shows until
					// Picasso finishes.
					Picasso.with(mContext).load(json.getString("photos")).placeholder(R.color.lightgry).into(imageView);


				}
			}

			// Network failures are ignored, leaving the view as it was.
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});

	}

	/**
	 * 设置群组成员头像
	 * @param context
	 * @param imgurl
	 * @param imageView
	 */
	public static void setGroupMemberAvater(Context context,String imgurl,ImageView imageView){

		if("".equals(imgurl)&&imgurl!=null){
			Picasso.with(context).load(R.color.lightgry).into(imageView);
		}else{
			Picasso.with(context).load(imgurl).placeholder(R.drawable.app_icon).into(imageView);
		}
	}


	/**
	 * 设置当前用户头像
	 */
	public static void setCurrentUserAvatar(final Context context, final ImageView imageView) {

		// A new BitmapUtils is made per call; the same instance is reused inside the callbacks to
		// show the saved file.
		final BitmapUtils mBitmapUtils = new BitmapUtils(context);

		SharedUtils sharedUtils = new SharedUtils(context,"login");

		final UserDao userDao = new UserDao(context);

		// A stored value of {} is treated as no cached profile, so the profile is fetched from the
		// server first and that request also sets the avatar.
		final String userinfo  = userDao.getInfo(sharedUtils.getUserid());
		if ("{}".equals(userinfo)){
			getUserinfo(sharedUtils,context,userDao,imageView,mBitmapUtils);

		}else if (JSON.parseObject(userinfo).getString("photos") != null) {

			// Avatar cache directory; it must match the path saveFile writes to, or cached files
			// are never found.
			final String imageDir = Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_image/";

			// The last path segment of the photo URL becomes the cache file name, e.g. a URL
			// ending in /a/b/p12.png is cached as p12.png, so two URLs with the same last segment
			// share one file.
			String[] array = JSON.parseObject(userinfo).getString("photos").split("/");
			int len = array.length;
			final String filename = array[len - 1];// 取出文件名

			File file = new File(imageDir + filename);
			// A cached file is shown directly, with no network access.
			if (file.exists()) {
				mBitmapUtils.display(imageView, imageDir + filename);

			} else {
				mBitmapUtils.display(imageView, JSON.parseObject(userinfo).getString("photos"), new BitmapLoadCallBack<View>() {
							@Override
							public void onLoadCompleted(View container, String uri, Bitmap bitmap,
							                            BitmapDisplayConfig config, BitmapLoadFrom from) {
								try {
									// After download the bitmap is written to the cache and shown
									// again from that file; a write failure only prints the stack
									// trace.
									saveFile(bitmap,filename);
									mBitmapUtils.display(imageView, imageDir + filename);
								} catch (IOException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onLoadFailed(View container, String uri, Drawable drawable) {

							}
						}
				);
			}
		}



	}

	private static void getUserinfo(final SharedUtils sharedUtils,final Context context,final UserDao userD,final ImageView imageView,final BitmapUtils mBitmapUtils) {
		// Fetches the logged-in user's full profile using the stored user id and login key.
		String url = "https://m.venue.example/app/1.3/userinfo.jsp?userid="+sharedUtils.getUserid()+"&loginkey="+sharedUtils.getLoginkey();

		HttpRequest.doGet(url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(JSON.parseObject(responseInfo.result).getString("errormsg")!=null){
					Toast.makeText(context, JSON.parseObject(responseInfo.result).getString("errormsg"), Toast.LENGTH_SHORT).show();
					return;
				}else{
					try {
						// The stored profile is cleared, then the fresh JSON is saved both in the
						// application and in UserDao, so later calls to setCurrentUserAvatar take
						// the cached branch.
						userD.deleteInfo();
						SolriZaApplication.setUserinfo("");
						SolriZaApplication.setUserinfo(responseInfo.result);
						userD.insert(sharedUtils.getUserid(),responseInfo.result);


						final String imageDir = Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_image/";

						// Same file-name and cache rules as the stored-profile branch; a missing
						// photos field throws here and is caught below, after the profile has
						// already been saved.
						String[] array = JSON.parseObject(responseInfo.result).getString("photos").split("/");
						int len = array.length;
						final String filename = array[len - 1];// 取出文件名

						File file = new File(imageDir + filename);
						if (file.exists()) {
							mBitmapUtils.display(imageView, imageDir + filename);

						} else {
							mBitmapUtils.display(imageView, JSON.parseObject(responseInfo.result).getString("photos"), new BitmapLoadCallBack<View>() {
										@Override
										public void onLoadCompleted(View container, String uri, Bitmap bitmap,
																	BitmapDisplayConfig config, BitmapLoadFrom from) {
											try {
												saveFile(bitmap,filename);
												mBitmapUtils.display(imageView, imageDir + filename);
											} catch (IOException e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onLoadFailed(View container, String uri, Drawable drawable) {

										}
									}
							);
						}

					}catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		// Creates the cache directory if it is absent; the result of mkdirs is not checked, so a
		// failure shows up as an IOException from FileOutputStream.
		String path = Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_image/";
		File dirFile = new File(path);
		dirFile.mkdirs();
		File myCaptureFile = new File(path +fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// PNG is lossless, so the quality argument 100 has no effect; an existing file with
			// the same name is overwritten.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} finally {
			// Closing in finally releases the file even when compression or flushing throws.
			bos.close();
		}
	}
	
	/**
	 * 设置用户昵称
	 */
	public static void setUserNick(String username,Context context,TextView textView){
		// The nickname comes from the server, not from the contact map, and is set on the view
		// asynchronously.
		getCurrentUserNick(username, context, textView);
	}
	
	public static void setCurrentUserNick(TextView textView){
		((DemoHXSDKHelper)HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
	}
	
	private static void getCurrentUserNick(String userId,final Context mContext,final TextView textView) {
		String url = "http://m.venue.example/app/1.3/userview.jsp?userid="+userId;
		HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(JSON.parseObject(responseInfo.result).getString("errormsg")!=null){
					Toast.makeText(mContext, JSON.parseObject(responseInfo.result).getString("errormsg"), Toast.LENGTH_SHORT).show();
					return;
				}else{


					JSONObject json = JSONObject.parseObject(responseInfo.result);
					// A response without a nickname field passes null, so the view shows no text.
					textView.setText(json.getString("nickname"));


				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});

	}
	
	
	/**
	 * 保存或更新某个用户
	 * @param newUser
	 */
	public static void saveUserInfo(User newUser){
		// Users without a username are ignored, since the contact map is keyed by username.
		if (newUser == null || newUser.getUsername() == null) {
            return;
        }
		((DemoHXSDKHelper)HXSDKHelper.getInstance()).saveContact(newUser);
	}
	
	
}
