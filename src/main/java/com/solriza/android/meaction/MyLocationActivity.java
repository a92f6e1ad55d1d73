/*
 * Shows an AMap map centred on coordinates passed in the launching intent, with a marker titled by
 * an address. When the intent carries no address, the name comes from the stored area JSON. With
 * the isshow extra set, a send button returns a location and that address to the caller as the
 * activity result. The MapView receives the activity lifecycle calls, and a broadcast is sent once
 * setup finishes.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.solriza.android.R;
import com.solriza.android.dao.UserDao;
import com.solriza.android.tools.SharedUtils;

public class MyLocationActivity extends Activity{
	private MyRefreshBroad reciver;
	private ImageView to_mylocation = null;
	private Button mylocation_back = null;
	private AMap aMap;
	private MapView mapView;
	private Button send;
	private SharedUtils sharedUtils;
	private boolean isshowbt = false;
	private double latitude = 0;
	private double longitude = 0;
	private String address = null;
	private UserDao userDao;
	private String areacode;
	private String xiaoquname;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylocation);
		sharedUtils = new SharedUtils(MyLocationActivity.this,"login");
		mapView = (MapView) findViewById(R.id.map);
		userDao = new UserDao(MyLocationActivity.this);
		// The MapView gets this call with the saved state before init uses its map.
		mapView.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isshowbt = intent.getExtras().getBoolean("isshow",false);
		// These default coordinates apply when the extras carry no latitude or longitude.
		latitude = intent.getExtras().getDouble("latitude",40.032283);
		longitude = intent.getExtras().getDouble("longitude",116.314604);
		address = intent.getExtras().getString("address", "");
		// When there is no address extra, the stored area's xiaoquname is used if it is non-empty.
		// Otherwise the name is the area name that UserDao finds for its areacode.
		if (TextUtils.isEmpty(address)) {
			String area = sharedUtils.getArea();
			areacode = JSON.parseObject(area).getString("areacode");
			xiaoquname = JSON.parseObject(area).getString("xiaoquname");
			if (!TextUtils.isEmpty(xiaoquname)) {
				address = xiaoquname;
			} else {
				address = userDao.getArea(areacode).getAreaname();
			}
		}
		send = (Button) findViewById(R.id.mylocation_send);
		// The send button is made visible and wired only when isshow is true. Otherwise it keeps
		// its layout visibility.
		if (isshowbt) {
			send.setVisibility(View.VISIBLE);
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The result returns the coordinates held in SharedUtils, plus the resolved
					// address, with RESULT_OK.
					intent.putExtra("latitude", sharedUtils.getLat());
					intent.putExtra("longitude", sharedUtils.getLon());
					intent.putExtra("address",address);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		to_mylocation = (ImageView) findViewById(R.id.to_mylocation);
		mylocation_back = (Button) findViewById(R.id.mylocation_back);
		mylocation_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyLocationActivity.this.finish();
			}
		});
		init();
		to_mylocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears every marker on the map, then redraws the marker and moves the camera
				// back to the intent coordinates.
				aMap.clear();
				addMarker();
			}
		});
		// Sends this action each time the screen is created, with no extras attached.
		Intent t = new Intent("com.solriza.android.me.locationtomain");
		sendBroadcast(t);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		aMap = mapView.getMap();
		addMarker();
	}

	/**
	 * Animates the camera to zoom level 16 on the stored point. 500 ms later it adds a
	 * non-draggable marker titled with address and opens its info window. The Handler is created
	 * in this method, so the marker is added on the thread that called addMarker.
	 */
	private void addMarker() {
		final LatLng l = new LatLng(latitude, longitude);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l, 16));
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Marker marker = aMap.addMarker(new MarkerOptions().position(l)
						.title(address)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
						.draggable(false));
				marker.showInfoWindow();
			}
		}, 500);
	}
	private void addMarker_dingwei() {
		final LatLng l = new LatLng(sharedUtils.getLat(),sharedUtils.getLon());
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l, 16));
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Marker marker = aMap.addMarker(new MarkerOptions().position(l)
						.title(sharedUtils.getAddress())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
						.draggable(false));
				marker.showInfoWindow();
			}
		}, 500);
	}
	/**
	 * Each lifecycle callback calls super and then forwards the same event to mapView.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	public class MyRefreshBroad extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			aMap.clear();
			addMarker();
		}
		
	}

}
