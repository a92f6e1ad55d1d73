/*
 * Decides on launch whether to show the four-page guide. On the first run, as reported by
 * SharedUtils, it shows a ViewPager of full-page images, and the enter button appears once the
 * last page is reached. Pressing that button clears the first-run flag and opens MainActivity. On
 * later runs MainActivity opens at once. Every route resets the stored location expiry before
 * starting MainActivity and then finishes this activity.
 */
package com.solriza.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.tools.PermissionHelper;
import com.solriza.android.tools.SharedUtils;

public class WelcomeActivity extends Activity{

    private PermissionHelper permissionHelper;

	/**
	 * Backgrounds for the guide pages in order; getCount returns 4, so this array must keep four
	 * entries.
	 */
	private int[] imageIds = new int[] {R.drawable.guide_one,R.drawable.guide_two, R.drawable.guide_three,R.drawable.guide_four};
	private ViewPager view_pager = null;
	private SharedUtils shaUtils = null;
	private Button comein = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shaUtils = new SharedUtils(WelcomeActivity.this, "login");
		if(shaUtils.isFirst()){
			setContentView(R.layout.activity_welcome);
			comein = (Button) findViewById(R.id.comein);

            permissionHelper = new PermissionHelper(this);
			view_pager = (ViewPager) findViewById(R.id.view_pager);
			view_pager.setAdapter(new MyAdapter());
			view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Index 3 is the last of the four pages; the button stays visible once shown,
					// even after paging back.
					if(position == 3){
						comein.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			comein.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the flag before leaving means the next launch skips the guide.
					shaUtils.setFirst(false);
					Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
					shaUtils.resetLocationExpiredTime();
					startActivity(intent);
					WelcomeActivity.this.finish();
				}
			});

		}else{
			if("0".equals(shaUtils.getUserid())){
				Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
				shaUtils.resetLocationExpiredTime();
				startActivity(intent);
				WelcomeActivity.this.finish();
			}else{
				Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
				shaUtils.resetLocationExpiredTime();
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		}
	}
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 4;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
                                Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a plain View with the image as its background and its position as its
			// id; isViewFromObject works because the view itself is returned as the key.
			View v= new View(WelcomeActivity.this);
			v.setBackgroundResource(imageIds[position]);
			v.setId(position);
			container.addView(v,0);
			return v;

		}
	}
}
