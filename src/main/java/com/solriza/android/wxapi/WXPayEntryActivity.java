/*
 * Shows the outcome of a WeChat payment. onCreate builds the views and then hands the launching
 * intent to the IWXAPI, which calls back onResp; onNewIntent does the same when an existing
 * instance is reused. onResp sets the icon and text and, on success, records isSuccess and
 * broadcasts a wallet refresh. Both exit paths, the back button and the on-screen back button,
 * read isSuccess: when it is true they also close the recharge screen and broadcast a finish
 * action.
 */
package com.solriza.android.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.meaction.MoneyChongZhiActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

@SuppressLint("NewApi")
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView pay_result_tv;
    private Button pay_result_back;
    private ImageView pay_result_img;
    /**
     * Only a successful payment response sets this, and it is never reset, so one success makes
     * every later exit close the recharge flow too.
     */
    private boolean isSuccess=false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// onResp writes to these views, so they must be looked up before the intent is handled.
		initview();
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        
	}

	private void initview() {//初始化各个按钮
		pay_result_tv = (TextView) findViewById(R.id.pay_result_tv);//支付结果文字说明
		pay_result_img = (ImageView) findViewById(R.id.pay_result_img);//支付结果图标
		pay_result_back = (Button) findViewById(R.id.pay_result_back);
				
		//支付结果页面的返回图标
		pay_result_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSuccess){
					MoneyChongZhiActivity.back(WXPayEntryActivity.this);//关闭充值详情页
					Intent it=new Intent("com.jtkj.me.mymoneyfinish");
					sendBroadcast(it);
				}
				// The screen finishes in every case; without a success, only this screen closes.
				WXPayEntryActivity.this.finish();
			}
		});//点击返回图标，关闭支付结果页
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newer intent so later getIntent calls return it rather than the launching
		// one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onBackPressed() {
		if(isSuccess){
			MoneyChongZhiActivity.back(this);//关闭充值详情页
			Intent it=new Intent("com.jtkj.me.mymoneyfinish");
			sendBroadcast(it);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {//微信支付的回调类型
			if(resp.errCode == 0){//支付成功，根据errCode来判断我点击支付结果的状态
				pay_result_img.setImageDrawable(this.getResources().getDrawable(R.drawable.success_icon));
				pay_result_tv.setText("支付成功");
				isSuccess=true;
				Intent it=new Intent("com.solriza.android.meaction.mymoney");
				this.sendBroadcast(it);//发送广播，更新“我的钱包”中的用户余额
			}else if(-1 == resp.errCode){//支付失败
				pay_result_img.setImageDrawable(this.getResources().getDrawable(R.drawable.error_icon));
				pay_result_tv.setText("支付失败");
			}else if(-2 == resp.errCode){//取消支付
				pay_result_img.setImageDrawable(this.getResources().getDrawable(R.drawable.error_icon));
				pay_result_tv.setText("取消支付");
			}
		}
	}
}
