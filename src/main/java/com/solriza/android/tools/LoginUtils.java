/*
 * Logs the stored user back in. doLogin reads the username, password, area JSON, device token and
 * coordinates from SharedUtils, builds a GET query on Urls.LOGIN, and sends it through
 * HttpRequest.doGet. On a transport failure, or a reply with an errormsg field, the callback hands
 * the session to ExitUtils.removeUser. Otherwise it writes the returned account fields back into
 * the same SharedUtils and then calls LoginCallBack.onRefresh. isMobileNO is a separate check for
 * an 11-digit mobile number.
 */
package com.solriza.android.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

@SuppressLint("InlinedApi")
public class LoginUtils {
	/**
	 * Holds the handle of the most recent login request; each doLogin call overwrites it, so only
	 * the latest request can be reached here.
	 */
	public static HttpHandler<String> handler1;

	public static HttpHandler<String> doLogin(final SharedUtils sharedUtils,
			final Context context, final Activity activity,
			final LoginCallBack callBack) {
		final String username = sharedUtils.getUser();
		final String password = sharedUtils.getPassword();
		final String jsonarea = sharedUtils.getArea();
		String area;
		// getArea defaults to "{}", so with no stored area both ids fall back to "0"; for example
		// {"areacode":"021"} gives area "021" and xiaoquid "0".
		if (JSON.parseObject(jsonarea).getString("areacode") == null) {
			area = "0";
		} else {
			area = JSON.parseObject(jsonarea).getString("areacode");
		}
		final String xiaoquid = JSON.parseObject(jsonarea).getString("xiaoquid") == null ? "0"
				: JSON.parseObject(jsonarea).getString("xiaoquid");
		String umtoken = sharedUtils.getDeviceToken();
		// Urls.LOGIN already ends in "?mobile=", so the username becomes that value; username,
		// password and token are URI-encoded, while area, xiaoquid and the coordinates are
		// appended as they are.
		String url = Urls.LOGIN + Uri.encode(username) + "&password=" + Uri.encode(password) + "&area="
				+ area + "&xiaoquid=" + xiaoquid + "&lat="
				+ sharedUtils.getLat() + "&lng=" + sharedUtils.getLon()
				+ "&umtoken=" + Uri.encode(umtoken);
		handler1 = HttpRequest.doGet(url, new RequestCallBack<String>() {

			// No LoginCallBack method is invoked on this path, so onRefresh fires only after a
			// successful login.
			@Override
			public void onFailure(HttpException error, String msg) {
				ExitUtils.removeUser(sharedUtils, context, activity);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any errormsg key, even with an empty value, counts as a rejected login.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					ExitUtils.removeUser(sharedUtils, context, activity);
				} else {
					sharedUtils.setUsername(username);
					sharedUtils.setPassword(password);
					// Missing response fields are stored as "" except userid, which falls back to
					// "0", matching getUserid's default.
					sharedUtils.setHxpwd(JSON.parseObject(responseInfo.result).getString(
							"hxpwd") == null ? "" : JSON.parseObject(responseInfo.result)
							.getString("hxpwd"));
					sharedUtils.setIsnew(JSON.parseObject(responseInfo.result).getString(
							"isnew") == null ? "" : JSON.parseObject(responseInfo.result)
							.getString("isnew"));
					sharedUtils
							.setUserid(JSON.parseObject(responseInfo.result).getString(
									"userid") == null ? "0" : JSON.parseObject(
									responseInfo.result).getString("userid"));
					sharedUtils.setLoginkey(JSON.parseObject(responseInfo.result)
							.getString("loginkey") == null ? ""
							: JSON.parseObject(responseInfo.result).getString("loginkey"));
					// Records the time of this successful login before the caller is notified.
					sharedUtils.setPassTime(System.currentTimeMillis());
					callBack.onRefresh();
				}
			}
		});
		return handler1;
	}

	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

		// isEmpty covers both null and an empty string; matches requires the whole string to fit,
		// so "13812345678" passes while "12812345678" or any 12-digit number fails.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

}
