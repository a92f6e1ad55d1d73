/*
 * Binds a third-party social login to a phone number. onCreate reads the social profile from the
 * launching intent and the stored area and session data from SharedUtils, then shows the profile
 * picture and caches a copy under path2. The user asks for an SMS code, which starts a 60-second
 * lockout on the request button, and then submits the number and the code. DoBunderPhone posts the
 * profile fields with one image file and writes the reply back to SharedUtils before opening
 * MainActivity or OneLoginActivity. The fields filename and path2 are shared by the image callback
 * and the upload, which sends either the cached picture or the default image.
 */
package com.solriza.android.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.HttpUtil;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.SharedUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneBundleActivity extends Activity implements View.OnClickListener {
	
	private Button shouji_back,shouji_getsms_password,shouji_btn_login;
	private TimeCount time ;
	private EditText shouji_edt_username,shouji_edt_password;
	private String leixingid="";
	private String leixing="";
	private String username=""; 
	private String password1="";
	private String Phone_picture="";
	private String device_token="";
	/**
	 * Directory for both the downloaded profile picture and the default customimage.png; saveFile
	 * builds the same path on its own, so the two must stay in step.
	 */
	String path2 = 	Environment.getExternalStorageDirectory().getPath()+"/Solriza/solriza_image/";
	private ImageView shouji_logo;
	private BitmapUtils bitmapUtils;
	private SharedUtils sharedUtils;
	private String userid,loginkey,hxpwd;
	private HttpHandler<String> handler = null;
	private onLoadDialog dialog=null;
	/**
	 * Set once in initview and read again by DoBunderPhone, so the upload looks for the same file
	 * the image callback wrote.
	 */
	private String filename = "";
	private String screen_name="";
	private String area="";
	private String xiaoquid="";
	private String lat  = "";
	private String lon = "";
	private String unionid = "";
	private String gender = "";
	private String version="";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouji_bundle);
		try {
			version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		unionid = getIntent().getExtras().getString("unionid");
		Phone_picture = getIntent().getExtras().getString("Phone_picture");
		leixingid=getIntent().getExtras().getString("openid");
		leixing=getIntent().getExtras().getString("platform1");
		screen_name=getIntent().getExtras().getString("screen_name");
		// A missing gender extra defaults to the 男 value, and any value other than 男 becomes F, so
		// only 男 maps to M.
		gender=getIntent().getExtras().getString("gender","男");
		if(gender.equals("男")){
			gender="M";
		}else{
			gender="F";
		}
		sharedUtils = new SharedUtils(PhoneBundleActivity.this, "login");
		userid=sharedUtils.getUserid();
		loginkey=sharedUtils.getLoginkey();
		hxpwd = sharedUtils.getHxpwd();
		// Sixty seconds counted in one-second ticks; this is the lockout shown on the SMS button.
		time = new TimeCount(60000, 1000);
		String jsonarea = sharedUtils.getArea();
		// Each field of the stored area JSON falls back to a fixed default when absent: 0 for area
		// and xiaoquid, and fixed coordinates for lat and lon. All four values are later sent with
		// the bind request.
		area = JSON.parseObject(jsonarea).getString("areacode")==null?"0":JSON.parseObject(jsonarea).getString("areacode");
		xiaoquid=JSON.parseObject(jsonarea).getString("xiaoquid")==null?"0":JSON.parseObject(jsonarea).getString("xiaoquid");
		lat =  JSON.parseObject(jsonarea).getString("xqlat")==null?"40.033388":JSON.parseObject(jsonarea).getString("xqlat");
		lon =  JSON.parseObject(jsonarea).getString("xqlng")==null?"116.317687":JSON.parseObject(jsonarea).getString("xqlng");
		device_token = sharedUtils.getDeviceToken();
		// initview must run before addlistener, because the listeners are set on buttons that
		// initview looks up; initData creates the dialog used by both network calls.
		initview();
		initData();
		addlistener();
		
		
	}

	private void initview() {
		bitmapUtils = new BitmapUtils(this.getApplicationContext());
		shouji_back=(Button)findViewById(R.id.shouji_back);
		shouji_logo = (ImageView) findViewById(R.id.shouji_logo);
		// User id followed by the current time in milliseconds, e.g. userid 12 at time 5000 gives
		// 125000.png, so each opening of the screen writes a new file.
		filename =  userid+System.currentTimeMillis() +".png";
		bitmapUtils.display(shouji_logo, Phone_picture,new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				// When the picture cannot be loaded, the default image is written so that the
				// upload still has a file.
				saveCustonImage();
				
			}
			
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				try {
					// The loaded bitmap is copied to path2+filename and then shown from that local
					// copy. A write error is ignored; if the file was never created, the upload
					// falls back to the default image.
					saveFile(arg2, filename);
				} catch (IOException e) {
				}
				bitmapUtils.display(shouji_logo, path2+filename);
				
			}
		});
		shouji_getsms_password=(Button)findViewById(R.id.shouji_getsms_password);
		shouji_edt_username=(EditText)findViewById(R.id.shouji_edt_username);
		shouji_edt_password=(EditText)findViewById(R.id.shouji_edt_password);
		shouji_btn_login=(Button)findViewById(R.id.shouji_btn_login);
		
	}
	
	private void initData (){
		dialog = new onLoadDialog(this);
	}
	
	private void addlistener(){
		shouji_back.setOnClickListener(this);
		shouji_getsms_password.setOnClickListener(this);
		shouji_btn_login.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouji_back:
			this.finish();
			break;
			
		case R.id.shouji_getsms_password: {
			String mobile = shouji_edt_username.getText().toString().trim();
			boolean checkMobileNO = LoginUtils.isMobileNO(mobile);
			// An invalid number only shows a toast; it neither starts the timer nor sends a
			// request.
			if(checkMobileNO != true){
				Toast.makeText(this, "请填写正确手机号",Toast.LENGTH_SHORT).show();
			}else{
				// The timer starts before the request is sent, so the button stays locked for the
				// full minute even if the request fails.
				time.start();
				getRandpwd(mobile);
				
			}
			break;
		}
			
		case R.id.shouji_btn_login:
			username = shouji_edt_username.getText().toString().trim();
			password1=shouji_edt_password.getText().toString().trim();
			// Both fields must be non-empty after trimming; the code itself is checked only by the
			// server's reply.
			if(!"".equals(username)&& !"".equals(password1)){
	
				new DoBunderPhone().execute();
			}else{
				Toast.makeText(this, "手机号码或验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * 
	 * 获取随机验证码
	 */
	private HttpHandler<String> getRandpwd(String username){
		// The number is appended to the query string as typed. The dialog is shown in onStart and
		// dismissed on both success and failure.
		handler =  HttpRequest.doGet("http://m.service.example/app/1.3/randpwd.jsp?mobile="+username, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(PhoneBundleActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// A result field equal to "true" means the code was sent; otherwise the server's
				// errormsg is shown if present, or else a generic retry message.
				if(JSON.parseObject(responseInfo.result).getString("result")!=null && "true".equals(JSON.parseObject(responseInfo.result).getString("result"))){
					Toast.makeText(PhoneBundleActivity.this, "验证码已发送到你手机，请注意查收", Toast.LENGTH_SHORT).show();
				}else if(JSON.parseObject(responseInfo.result).getString("errormsg")!=null){
					Toast.makeText(PhoneBundleActivity.this, JSON.parseObject(responseInfo.result).getString("errormsg"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PhoneBundleActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}
			
		});
		
		return handler;
		
	}

	/**
	 * Drives the SMS button: each tick greys it out, disables it and shows the seconds left, e.g.
	 * 59000 ms left shows (59). onFinish restores the orange text and makes the button clickable
	 * again.
	 */
	class TimeCount extends CountDownTimer { 
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			shouji_getsms_password.setText("重新获取验证码");
			shouji_getsms_password.setClickable(true);
			shouji_getsms_password.setTextColor(getResources().getColor(R.color.orange));
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			shouji_getsms_password.setTextColor(getResources().getColor(R.color.txtgrey));
			shouji_getsms_password.setClickable(false);
			shouji_getsms_password.setText("("+millisUntilFinished/1000 +") 秒后可重新发送");
		}
	}
	
	class DoBunderPhone extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// Every value comes from fields set in onCreate and onClick before execute, and they
			// are read directly on the background thread.
			Map<String, String> params = new HashMap<String, String>();
			params.put("openid", leixingid);
			params.put("platform", leixing);
			params.put("mobile", username);
			params.put("password", password1);
			params.put("nickname", screen_name);
			params.put("lat", lat);
			params.put("lng", lon);
			params.put("unionid", unionid);
			params.put("gender", gender);
			params.put("umtoken", device_token);
			params.put("area", area);
			params.put("xiaoquid", xiaoquid);
			params.put("ver", version);
			
			List<String> pathlist = new ArrayList<String>();
			File f = new File(path2+filename);
			// Exactly one image is uploaded: the cached profile picture if it was saved, otherwise
			// the default image, which is created here if it does not exist yet.
			if(f.exists()){
				pathlist.add(path2+filename);
			}else{
				saveCustonImage();
				pathlist.add(path2+"customimage.png");
			}
			
			return HttpUtil.doPost("http://m.service.example/app/1.3/openuser.jsp" , params, pathlist);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// If the reply parses to null, the dialog is dismissed and the screen stays as it is.
			if(JSON.parseObject(result)!=null){
				if(JSON.parseObject(result).getString("errormsg")!=null){
					Toast.makeText(PhoneBundleActivity.this, JSON.parseObject(result).getString("errormsg"), Toast.LENGTH_SHORT).show();
				}else{
					// A reply without isnew stores the session, records the pass time, resets the
					// location expiry and opens MainActivity. A reply with isnew stores the same
					// session fields and opens OneLoginActivity instead. In both cases a missing
					// userid is stored as 0 and other missing strings as empty.
					if(JSON.parseObject(result).getString("isnew")==null){
						sharedUtils.setUsername(username);
						sharedUtils.setPassword(password1);
						sharedUtils.setHxpwd((JSON.parseObject(result).getString("hxpwd")==null)?"":JSON.parseObject(result).getString("hxpwd"));
						sharedUtils.setIsnew((JSON.parseObject(result).getString("isnew")==null)?"":JSON.parseObject(result).getString("isnew"));
						sharedUtils.setUserid((JSON.parseObject(result).getString("userid")==null)?"0":JSON.parseObject(result).getString("userid"));
						sharedUtils.setLoginkey((JSON.parseObject(result).getString("loginkey")==null)?"":JSON.parseObject(result).getString("loginkey"));
						sharedUtils.setPassTime(System.currentTimeMillis());

						Intent intent = new Intent(PhoneBundleActivity.this, MainActivity.class);
						sharedUtils.resetLocationExpiredTime();
						startActivity(intent);
						PhoneBundleActivity.this.finish();
					}else{
						sharedUtils.setUsername(username);
						sharedUtils.setPassword(password1);
						sharedUtils.setHxpwd((JSON.parseObject(result).getString("hxpwd")==null)?"":JSON.parseObject(result).getString("hxpwd"));
						sharedUtils.setIsnew((JSON.parseObject(result).getString("isnew")==null)?"":JSON.parseObject(result).getString("isnew"));
						sharedUtils.setUserid((JSON.parseObject(result).getString("userid")==null)?"0":JSON.parseObject(result).getString("userid"));
						sharedUtils.setLoginkey((JSON.parseObject(result).getString("loginkey")==null)?"":JSON.parseObject(result).getString("loginkey"));
						
						Intent intent1 = new Intent(PhoneBundleActivity.this,OneLoginActivity.class);
						startActivity(intent1);
						PhoneBundleActivity.this.finish();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog shown here is dismissed in onPostExecute.
			dialog.show();
			super.onPreExecute();
		}
		
	}
	/**
	 * 保存图片
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// Rebuilds the same directory as path2; mkdirs creates it when needed. For PNG, the
		// quality value 100 has no effect.
		String path = Environment.getExternalStorageDirectory().getPath()+"/Solriza/solriza_image/";
		File dirFile = new File(path);
	    dirFile.mkdirs();
	    File myCaptureFile = new File(path + fileName);
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	    try {
	    	bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
	    	bos.flush();
	    } finally {
	    	// The stream is closed even when compress or flush throws, and the exception still
	    	// reaches the caller.
	    	bos.close();
	    }
	}
	/**
	 * 保存默认图片
	 */
	private void saveCustonImage() {
		File file = new File(path2+"customimage.png");
		// The default image is written only once; later calls find the file and do nothing.
		if (file.exists() == false) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 decodes without an alpha channel, at two bytes per pixel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// 资源文件读取流
			InputStream is = getResources().openRawResource(R.drawable.item_bg);
			try {
				// saveFile prepends the image directory, so only the file name is passed
				saveFile(BitmapFactory.decodeStream(is, null, opt), file.getName());
			} catch (IOException e) {
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			
		} 
	}
	
	
}
