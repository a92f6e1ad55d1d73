/*
 * Shows every city from UserDao, sorted by the pinyin of its name, and filters the list as the
 * user types. Tapping a city saves it as the "other area", broadcasts a refresh and closes the
 * screen. onCreate first reads the current area's JSON to show the current city name. The citys
 * list is shared by the adapter, showCitys and the click handler. showCitys refills it in place,
 * so a tapped position always indexes the same sorted order that is on screen.
 */
package com.solriza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.HanziToPinyin;
import com.solriza.android.bean.AreaBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.citylist.KeySort;
import com.solriza.android.iviews.citylist.LanguageComparator_EN;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***
 * 切换城市：城市列表（按拼音排序，可搜索），选中后首页切换到该城市
 */
public class ChangeCityActivity extends Activity {
	private SharedUtils sharedUtils;
	private UserDao userDao;
	/**
	 * The adapter's backing list. It must be changed in place and never reassigned, because the
	 * ArrayAdapter keeps this reference.
	 */
	private List<String> citys = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	// 城市名的拼音首字母
	private KeySort<String, String> keySort = new KeySort<String, String>() {
		@Override
		public String getKey(String cityname) {
			// The key joins the target string of every token HanziToPinyin returns for the name.
			// It therefore covers the whole converted name, not only its first letters.
			StringBuilder sb = new StringBuilder();
			for (HanziToPinyin.Token t : HanziToPinyin.getInstance().get(cityname)) {
				sb.append(t.target);
			}
			return sb.toString();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changecity);
		sharedUtils = new SharedUtils(this, "login");
		userDao = new UserDao(this);
		ListView changecity_list = (ListView) findViewById(R.id.changecity_list);
		// MainActivity.isMyLocation chooses between the stored own-location area and the stored
		// other area; either is a JSON string with an "areacode" field.
		String areacode = JSON.parseObject(MainActivity.isMyLocation ? sharedUtils
				.getArea() : sharedUtils.getOthArea()).getString("areacode");
		// The city code is the first four characters of areacode, or the whole code if it is
		// shorter. For example "123456" gives "1234" and "12" stays "12"; a missing areacode gives
		// "".
		String citycode = areacode == null ? "" : areacode.substring(0,
				Math.min(4, areacode.length()));
		((TextView) findViewById(R.id.changecity_now)).setText("当前城市："
				+ userDao.getCityName(citycode));
		findViewById(R.id.changecity_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, citys);
		// The adapter must be set before showCitys runs, because showCitys calls
		// adapter.notifyDataSetChanged.
		changecity_list.setAdapter(adapter);
		showCitys(userDao.getCity());
		((EditText) findViewById(R.id.changecity_edt)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// After trimming, an empty box shows the full list again; any other text shows
				// userDao.getCity(sousuo) instead.
				String sousuo = s.toString().trim();
				showCitys(sousuo.length() == 0 ? userDao.getCity() : userDao
						.getCity(sousuo));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		changecity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String cityname = citys.get(position);
				String code = userDao.getCityCode(cityname);
				AreaBean ab = userDao.getArea(code);
				// Clearing isMyLocation makes the next read, such as the one in onCreate, use the
				// other area that is saved below.
				MainActivity.isMyLocation = false;
				sharedUtils.setIsOtherArea(true);
				// The JSON is built by string concatenation in the same shape MyNearActivity
				// writes, with xiaoquid fixed to "0" and the city name stored as xiaoquname.
				sharedUtils.setOthArea("{\"areacode\":\"" + code
						+ "\",\"xiaoquid\":\"0\",\"xiaoquname\":\"" + cityname
						+ "\"}");
				sharedUtils.setLatOther(ab.getLatitude());
				sharedUtils.setLonOther(ab.getLongitude());
				// The refresh broadcast is sent before finish, so whatever receives it reloads
				// with the new area.
				sendBroadcast(new Intent("com.jtkj.main.refresh"));
				finish();
			}
		});
	}

	/**
	 * Sorts the caller's list in place by comparing keySort keys, which are recomputed for every
	 * comparison, with LanguageComparator_EN. It then copies the list into citys.
	 */
	private void showCitys(List<String> list) {
		final LanguageComparator_EN comparator = new LanguageComparator_EN();
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return comparator.compare(keySort.getKey(a), keySort.getKey(b));
			}
		});
		// Clear and addAll keep the same list object that the adapter holds, so
		// notifyDataSetChanged is enough to redraw.
		citys.clear();
		citys.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
