/*
 * Lets the user choose one of three push-notification modes, stores the choice as an int through
 * SharedUtils.setTongzhi and applies it to the push agent. Mode 1 disables push after confirmation
 * in DialogNewInfoOpen, mode 2 enables push with a nightly quiet period, and mode 0 enables push
 * with no quiet period. Exactly one of the three check images is visible, mirroring the stored
 * mode on open and after each choice.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solriza.android.R;
import com.solriza.android.tools.SharedUtils;
import com.umeng.message.PushAgent;

public class NewInfoGongNeng extends Activity implements View.OnClickListener {

	private SharedUtils share;
	private ImageView newinfo_gongneng_open_img, newinfo_gongneng_time_img,
			newinfo_gongneng_over_img;
	private RelativeLayout newinfo_gongneng_open_rel,
			newinfo_gongneng_time_rel, newinfo_gongneng_over_rel;
	private PushAgent mPushAgent;
	private Button newinfo_gongneng_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newinfo_gongneng);
		share = new SharedUtils(this, "login");
		mPushAgent = PushAgent.getInstance(this);
		initview();
	}

	private void saveTongzhi(int tongzhi) {
		this.share.setTongzhi(tongzhi);
	}

	private void initview() {
		newinfo_gongneng_back = (Button) findViewById(R.id.newinfo_gongneng_back);
		newinfo_gongneng_back.setOnClickListener(this);

		newinfo_gongneng_open_rel = (RelativeLayout) findViewById(R.id.newinfo_gongneng_open_rel);
		newinfo_gongneng_open_rel.setOnClickListener(this);
		newinfo_gongneng_time_rel = (RelativeLayout) findViewById(R.id.newinfo_gongneng_time_rel);
		newinfo_gongneng_time_rel.setOnClickListener(this);
		newinfo_gongneng_over_rel = (RelativeLayout) findViewById(R.id.newinfo_gongneng_over_rel);
		newinfo_gongneng_over_rel.setOnClickListener(this);

		newinfo_gongneng_open_img = (ImageView) findViewById(R.id.newinfo_gongneng_open_img);
		newinfo_gongneng_time_img = (ImageView) findViewById(R.id.newinfo_gongneng_time_img);
		newinfo_gongneng_over_img = (ImageView) findViewById(R.id.newinfo_gongneng_over_img);
		// Any stored value other than 0 or 1 is shown as the quiet-hours mode 2.
		if (share.getTongzhi() == 0) {
			newinfo_gongneng_open_img.setVisibility(View.GONE);
			newinfo_gongneng_time_img.setVisibility(View.GONE);
			newinfo_gongneng_over_img.setVisibility(View.VISIBLE);
		} else if (share.getTongzhi() == 1) {
			newinfo_gongneng_open_img.setVisibility(View.VISIBLE);
			newinfo_gongneng_time_img.setVisibility(View.GONE);
			newinfo_gongneng_over_img.setVisibility(View.GONE);
		} else {
			newinfo_gongneng_open_img.setVisibility(View.GONE);
			newinfo_gongneng_time_img.setVisibility(View.VISIBLE);
			newinfo_gongneng_over_img.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newinfo_gongneng_back:
			finish();
			break;
		case R.id.newinfo_gongneng_open_rel:
			// Turning push off goes through a confirmation dialog; nothing is stored or changed
			// unless its doShutOn callback runs.
			DialogNewInfoOpen open = new DialogNewInfoOpen(NewInfoGongNeng.this);
			open.setInfolister(new DialogNewInfoOpen.InfoLister() {
				
				@Override
				public void doShutOn() {
					saveTongzhi(1);
					mPushAgent.disable();//关闭接收推送消息
					newinfo_gongneng_open_img.setVisibility(View.VISIBLE);
					newinfo_gongneng_time_img.setVisibility(View.GONE);
					newinfo_gongneng_over_img.setVisibility(View.GONE);
					
				}
			});
			open.show();
			break;
		case R.id.newinfo_gongneng_time_rel:
			saveTongzhi(2);
			mPushAgent.enable();//开启接收推送消息
			// Arguments are start hour, start minute, end hour and end minute, so the quiet period
			// runs from 22:00 to 07:00 across midnight.
			mPushAgent.setNoDisturbMode(22, 0, 7, 0);
			newinfo_gongneng_open_img.setVisibility(View.GONE);
			newinfo_gongneng_time_img.setVisibility(View.VISIBLE);
			newinfo_gongneng_over_img.setVisibility(View.GONE);
			break;
		case R.id.newinfo_gongneng_over_rel:
			// Mode 0 also re-enables push, undoing an earlier mode 1.
			saveTongzhi(0);
			mPushAgent.enable();//开启接收推送消息
			mPushAgent.setNoDisturbMode(0, 0, 0, 0);//全为0即关闭免打扰时段
			newinfo_gongneng_open_img.setVisibility(View.GONE);
			newinfo_gongneng_time_img.setVisibility(View.GONE);
			newinfo_gongneng_over_img.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

}
