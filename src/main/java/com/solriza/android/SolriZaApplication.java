/*
 * Sets up the process when it starts: it stores the singleton, initialises the assets database
 * manager and the chat SDK helper, and registers a Umeng push click handler. Tapping a
 * notification that carries a custom payload turns that JSON into a Bundle and a curstaus code. It
 * then starts MainActivity in a new task; MainActivity reads getCurstaus to decide which screen to
 * open. The other static fields are process-wide values that screens share through the static
 * getters and setters, and they reset when the process restarts.
 */
package com.solriza.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.dao.AssetsDatabaseManager;
import com.solriza.android.hxutils.DemoHXSDKHelper;
import com.solriza.android.tools.MyLog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class SolriZaApplication extends Application {
	/**
	 * Assigned in onCreate; getInstance returns null before then.
	 */
	private static SolriZaApplication instance;
	private static PushAgent mPushAgent;
	private static int curstart = 0;// 1: MainActivity 正在运行
	private static int curstaus = 0;// 点击通知后MainActivity要打开的: 1话题 2资讯 3用户 4商圈
	private static long gpsTime = 0;// 上次定位的时间
	private static boolean isfabu_zixun = false;// 是否可以发布资讯（吧主）
	private static String userinfo = "";// 用户信息 (userinfo.jsp)

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is assigned first so that initialisation code after it can already call
		// getInstance.
		instance = this;
		AssetsDatabaseManager.initManager(this);
		new DemoHXSDKHelper().onInit(this);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// msg.custom is the payload string that openNotification parses.
				openNotification(context, msg.custom);
			}
		});
	}

	/**
	 * 点击通知: 自定义内容是和网页调起app相同的json (action: topicview, webview, userview, topiclist),
	 * 设置curstaus后启动MainActivity, 由它打开相应的界面
	 */
	private static void openNotification(Context context, String custom) {
		try {
			// A malformed payload, or a missing "url" for webview, throws inside this try. The
			// exception is logged at the catch, and MainActivity is not started.
			JSONObject customJson = JSON.parseObject(custom);
			String action = customJson.getString("action");
			Bundle bundle = new Bundle();
			if ("topicview".equals(action)) {
				TopicBean topicBean = new TopicBean();
				topicBean.setAreacode(customJson.getString("area"));
				topicBean.setTopicid(customJson.getString("infoid"));
				topicBean.setXiaoquid(customJson.getString("xiaoquid"));
				topicBean.setTopictype(customJson.getString("infotype"));
				bundle.putSerializable("topicbean", topicBean);
				curstaus = 1;
			} else if ("webview".equals(action)) {
				TopicBean b = new TopicBean();
				b.setAreacode(customJson.getString("area"));
				b.setInfoid(customJson.getString("infoid"));
				b.setInfotype(customJson.getString("infotype"));
				b.setDigest(customJson.getString("digest"));
				b.setTitle(customJson.getString("title"));
				b.setSource(customJson.getString("source"));
				b.setHeadimgs(customJson.getString("headimgs"));
				// Escaped separators are turned back into real ones; for example "p?a=1&amp;b=2"
				// becomes "p?a=1&b=2".
				bundle.putString("url", customJson.getString("url").replace("&amp;", "&"));
				bundle.putString("title", "");
				bundle.putSerializable("zixuntp", b);
				curstaus = 2;
			} else if ("userview".equals(action)) {
				bundle.putString("userid", customJson.getString("userid"));
				curstaus = 3;
			} else if ("topiclist".equals(action)) {
				bundle.putString("area", customJson.getString("area"));
				curstaus = 4;
			}
			// For an unknown action the bundle stays empty and curstaus keeps its previous value,
			// yet MainActivity is still started.
			Intent intent = new Intent(context, MainActivity.class);
			// The context comes from the push handler rather than an Activity, and Android
			// requires FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			MyLog.e("SolriZaApplication", e);
		}
	}

	public static SolriZaApplication getInstance() {
		return instance;
	}

	public static PushAgent getmPushAgent() {
		return mPushAgent;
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
