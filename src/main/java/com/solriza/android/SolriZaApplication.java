package com.solriza.android;

import android.app.Application;

import com.solriza.android.dao.AssetsDatabaseManager;

public class SolriZaApplication extends Application {
	private static SolriZaApplication instance;
	private static int curstart = 0;// 1: MainActivity 正在运行
	private static int curstaus = 0;// 点击通知后MainActivity要打开的: 1话题 2资讯 3用户 4商圈
	private static long gpsTime = 0;// 上次定位的时间
	private static boolean isfabu_zixun = false;// 是否可以发布资讯（吧主）
	private static String userinfo = "";// 用户信息 (userinfo.jsp)

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AssetsDatabaseManager.initManager(this);
	}

	public static SolriZaApplication getInstance() {
		return instance;
	}

	public static int getCurstart() {
		return curstart;
	}

	public static void setCurstart(int curstart) {
		SolriZaApplication.curstart = curstart;
	}

	public static int getCurstaus() {
		return curstaus;
	}

	public static void setCurstaus(int curstaus) {
		SolriZaApplication.curstaus = curstaus;
	}

	public static long getGpsTime() {
		return gpsTime;
	}

	public static void setGpsTime(long gpsTime) {
		SolriZaApplication.gpsTime = gpsTime;
	}

	public static boolean isIsfabu_zixun() {
		return isfabu_zixun;
	}

	public static void setIsfabu_zixun(boolean isfabu_zixun) {
		SolriZaApplication.isfabu_zixun = isfabu_zixun;
	}

	public static void setUserinfo(String userinfo) {
		SolriZaApplication.userinfo = userinfo;
	}
}
