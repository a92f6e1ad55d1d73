/*
 * Map screen, built on AMap, where the user picks a location by tapping the map. It marks the
 * stored current position. It then marks either the xiaoqu from the stored area JSON, when
 * MainActivity.isMyLocation is set, or a previously chosen other position, whose coordinates are
 * fetched from the server when none are stored. A tap stores the tapped coordinates as the other
 * position, updates MainActivity's static flags and closes the screen. The MapView must receive
 * the activity's lifecycle calls, which onCreate and the overrides below forward.
 */
package com.solriza.android.nearbaraction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;

/***
 * 选择位置页面
 */
public class SelectPositionActivity extends Activity {
	private AMap aMap;
	private MapView mapView;
	private Button selectloc_back = null;

	private SharedUtils sharedUtils;
	private TextView selectloc_title;
	private ImageView to_selectloc = null;
	private float zoom = 16;
	private long lasttime = 0;// 上次操作的时间
	private boolean isDouble = false;// 是否是双击屏幕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlocation);
		mapView = (MapView) findViewById(R.id.selectloc_map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		sharedUtils = new SharedUtils(this, "login");
		selectloc_title = (TextView) findViewById(R.id.selectloc_title);
		selectloc_back = (Button) findViewById(R.id.selectloc_back);
		selectloc_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// init runs after sharedUtils and selectloc_title are set, since addMarker uses both.
		init();
		to_selectloc = (ImageView) findViewById(R.id.to_selectloc);

		to_selectloc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap adds the markers again on top of those already on the map; none are
				// removed first.
				addMarker();

			}
		});
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The map is fetched once, before addMarker needs aMap.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		addMarker();
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition position) {

				float zoom = position.zoom;
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {
			}
		});
		// 添加地图点击事件
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				// Clearing isMyLocation makes a later addMarker call take the other-position
				// branch and find the coordinates stored here.
				MainActivity.isMyLocation = false;
				MainActivity.isOnback = true;
				sharedUtils.setLatOther(arg0.latitude);
				sharedUtils.setLonOther(arg0.longitude);
				finish();
			}

		});
	}

	/**
	 * 添加标记
	 */
	private void addMarker() {
		try {
			// Two icons form an animated marker that alternates between them at the stored current
			// position.
			ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mylocal));
			giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.mylocal1));
			LatLng l1;
			double sharelat = sharedUtils.getLat();
			double sharelon = sharedUtils.getLon();
			// Either coordinate being exactly 0 counts as unset, and fixed fallback coordinates
			// are used instead.
			if (sharelat == 0 || sharelon == 0) {
				l1 = new LatLng(40.032283, 116.314604);
			} else {
				l1 = new LatLng(sharelat, sharelon);
			}
			aMap.addMarker(new MarkerOptions().position(l1).icons(giflist) // 添加自定义显示的图标
					.draggable(false));
			if (MainActivity.isMyLocation) {
				double lat = 0;
				double lon = 0;
				// Each coordinate is parsed on its own, and a failure leaves that one at 0. The
				// fallback is used only when both are 0.
				try {
					lat = JSON.parseObject(sharedUtils.getArea()).getDouble("xqlat");
				} catch (Exception e) {
					MyLog.e("SelectPositionActivity+addMarker", e);
				}
				try {
					lon = JSON.parseObject(sharedUtils.getArea()).getDouble("xqlng");
				} catch (Exception e) {
					MyLog.e("SelectPositionActivity+addMarker", e);
				}
				if (lat == 0 && lon == 0) {
					lat = 40.032283;
					lon = 116.314604;
				}
				LatLng l = new LatLng(lat, lon);
				String title = JSON.parseObject(sharedUtils.getArea()).getString("xiaoquname");
				// A title containing "null" skips the marker and the camera move. A missing title
				// throws here, and the outer catch logs it.
				if (!title.contains("null")) {
					Marker marker1 = aMap.addMarker(new MarkerOptions().position(l).title(title)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).draggable(false));
					marker1.showInfoWindow();
					selectloc_title.setText(title);
					// changeLatLng keeps the current zoom and pans there over 500 ms.
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(l), 500L, null);
				}
			} else {
				// Both other coordinates at 0 means no position is stored, so the title is shown
				// at once and the coordinates are requested from the server.
				if (sharedUtils.getLatOther() == 0 && sharedUtils.getLonOther() == 0) {
					String areacode = JSON.parseObject(sharedUtils.getOthArea()).getString("areacode");
					String xiaoquid = JSON.parseObject(sharedUtils.getOthArea()).getString("xiaoquid");
					String title = JSON.parseObject(sharedUtils.getOthArea()).getString("xiaoquname");
					selectloc_title.setText(title);
					dogetXiaoquLat(areacode, xiaoquid);
				} else {
					// Stored other coordinates are used directly, without a request.
					LatLng l = new LatLng(sharedUtils.getLatOther(), sharedUtils.getLonOther());
					String title = JSON.parseObject(sharedUtils.getOthArea()).getString("xiaoquname");
					if (!title.contains("null")) {
						Marker marker1 = aMap.addMarker(new MarkerOptions().position(l).title(title)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).draggable(false));
						marker1.showInfoWindow();
						selectloc_title.setText(title);
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(l), 500L, null);
					}
				}
			}
		} catch (Exception e) {
			MyLog.e("SelectPositionActivity", e);
		}
	}

	/**
	 * 获取小区经纬度
	 */
	private void dogetXiaoquLat(String areacode, String xiaoquid) {
		// A response containing "errormsg" is ignored. Otherwise its lat and lng fields place a
		// marker drawn above others (zIndex 15), and the camera moves there at zoom 16.
		String url = "http://m.app.example/app/1.3/xiaoqu.jsp" + "?area=" + areacode + "&xiaoquid=" + xiaoquid;
		HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {

					if (!responseInfo.result.contains("errormsg")) {
						LatLng l = new LatLng(JSON.parseObject(responseInfo.result).getDouble("lat"),
								JSON.parseObject(responseInfo.result).getDouble("lng"));
						// The title comes from the stored other area, not from the response.
						String title = JSON.parseObject(sharedUtils.getOthArea()).getString("xiaoquname");
						Marker marker = aMap
								.addMarker(new MarkerOptions().position(l).title(title).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).draggable(false).zIndex(15));
						marker.showInfoWindow();
						selectloc_title.setText(title);
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l, 16), 500L, null);
					}
				} catch (Exception e) {
					MyLog.e("SelectPositionActivity+dogetXiaoquLat()", e);
				}

			}

			// Request failures are ignored: the title set by addMarker stays, and no marker is
			// added.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle override forwards to mapView, alongside the onCreate call.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
