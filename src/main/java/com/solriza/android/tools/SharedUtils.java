/*
 * Wraps one SharedPreferences file, named by the caller, with typed getters and setters for login
 * data, device token, location, area JSON and display settings. Every setter writes through the
 * single shared editor and commits at once, so a value is persisted before the setter returns and
 * the next getter sees it. Getters supply fixed defaults when a key was never written, and clear
 * wipes every key in the file.
 */
package com.solriza.android.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
	private SharedPreferences sp;
	/**
	 * Created once in the constructor and reused by every setter; each put is committed
	 * immediately, so no edits are left pending.
	 */
	private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	public SharedUtils(Context context, String spName) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	// First Start
	public boolean isFirst() {
		// Defaults to true, so a fresh install reports a first start until setFirst(false) is
		// committed.
		return sp.getBoolean("isFirst", true);
	}

	public void setFirst(boolean isFirst) {
		editor.putBoolean("isFirst", isFirst).commit();
	}

	public int getTongzhi() {
		return sp.getInt("tongzhi", 0);
	}

	public void setTongzhi(int tongzhi) {
		editor.putInt("tongzhi", tongzhi).commit();
	}

	public boolean getXiaoxi() {
		return sp.getBoolean("xiaoxi", true);
	}

	public void setXiaoxi(boolean xiaoxi) {
		editor.putBoolean("xiaoxi", xiaoxi).commit();
	}

	// User Name
	public String getUser() {
		return sp.getString("username", "");
	}

	public void setUsername(String username) {
		editor.putString("username", username).commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	public void setPassword(String password) {
		editor.putString("password", password).commit();
	}

	public void setUserid(String userid) {
		editor.putString("userid", userid).commit();
	}

	public String getUserid() {
		// Defaults to "0", the same fallback doLogin stores when the server sends no userid.
		return sp.getString("userid", "0");
	}
	
	// 设备号
	public void setDeviceToken(String devicetoken){
		editor.putString("token", devicetoken).commit();
	}
	public String getDeviceToken(){
		return sp.getString("token", "");
	}

	public void setHxpwd(String hxpwd) {
		editor.putString("hxpwd", hxpwd).commit();
	}

	public String getHxpwd() {
		return sp.getString("hxpwd", "");
	}

	public void setLoginkey(String loginkey) {
		editor.putString("loginkey", loginkey).commit();
	}

	public String getLoginkey() {
		return sp.getString("loginkey", "");
	}

	public void setIsnew(String isnew) {
		editor.putString("isnew", isnew).commit();
	}

	public String getIsnew() {
		return sp.getString("isnew", "");
	}

	// Location
	public double getLat() {
		// Coordinates are kept as strings via String.valueOf and parsed back here, so a never-set
		// value reads as 0.0.
		return Double.parseDouble(sp.getString("lat", "0"));
	}

	public void setLat(double lat) {
		editor.putString("lat", String.valueOf(lat)).commit();
	}

	public double getLon() {
		return Double.parseDouble(sp.getString("lon", "0"));
	}

	public void setLon(double lon) {
		editor.putString("lon", String.valueOf(lon)).commit();
	}

	public String getAddress() {
		return sp.getString("address", "");
	}

	public void setAddress(String address) {
		// String.valueOf turns a null address into the text "null" rather than removing the key.
		editor.putString("address", String.valueOf(address)).commit();
	}

	public void setArea(String areainfo) {
		editor.putString("areainfo", areainfo).commit();
	}

	public String getArea() {
		// Defaults to "{}" so callers can parse the value as a JSON object even before any area is
		// saved.
		return sp.getString("areainfo", "{}");
	}

	public void setOthArea(String othareainfo) {
		editor.putString("othareainfo", othareainfo).commit();
	}

	public String getOthArea() {
		return sp.getString("othareainfo", "{}");
	}

	public void setIsOtherArea(boolean isother) {
		editor.putBoolean("isother", isother).commit();
	}

	public boolean getIsOtherArea() {
		return sp.getBoolean("isother", false);
	}

	public void setBarzhu(String barzhu) {
		editor.putString("barzhu", barzhu).commit();
	}

	public String getBarzhu() {
		return sp.getString("barzhu", "");
	}

	public double getLatOther() {
		// The "other" coordinates use their own keys, so they never overwrite lat and lon.
		return Double.parseDouble(sp.getString("latother", "0"));
	}

	public void setLatOther(double latother) {
		editor.putString("latother", String.valueOf(latother)).commit();
	}

	public double getLonOther() {
		return Double.parseDouble(sp.getString("lonother", "0"));
	}

	public void setLonOther(double lonother) {
		editor.putString("lonother", String.valueOf(lonother)).commit();
	}

	public String getTopicType() {
		return sp.getString("topictype", "1");
	}

	public void setTopicType(String topictype) {
		editor.putString("topictype", topictype).commit();
	}

	public void setPassTime(long time) {
		editor.putLong("passtime", time).commit();
	}

	public long getPassTime() {
		return sp.getLong("passtime", 0);
	}

	public void setRefreshTime(long time) {
		editor.putLong("refresh", time).commit();
	}

	public long getRefreshTime() {
		return sp.getLong("refresh", 0);
	}

	// 定位
	public void setLocationExpiredTime() {
		// 2 * 600 * 1000 = 1,200,000 ms, so the stored deadline is twenty minutes from now.
		long interval = 2 * 600 * 1000;
		editor.putLong("locationexpiredtime",
				(System.currentTimeMillis() + interval)).commit();
	}

	public void resetLocationExpiredTime() {
		// Zero is also the getter's default, so a reset value and a never-set value both lie
		// before any current time.
		editor.putLong("locationexpiredtime", 0).commit();

	}

	public long getLocationExpiredTime() {
		return sp.getLong("locationexpiredtime", 0);
	}
	/**
	 * The key comes from the caller and shares the file with the fixed keys above, so a key such
	 * as "username" would overwrite login data.
	 */
	public void setNickName(String nk,String nv){
		editor.putString(nk, nv).commit();
	}
	public String getNickName(String nk){
		return sp.getString(nk, "");
	}
	/**
	 * Same caller-keyed storage as setNickName; a missing key reads back as "".
	 */
	public void setLeftOccupation(String key,String list){
		editor.putString(key, list).commit();
	}
	public String getLeftOccupation(String key){
		return sp.getString(key, "");
	}
	public void clear(){
		// Removes every key, including credentials and the first-start flag, so isFirst returns
		// true again afterwards; the clear takes effect only at commit.
		editor.clear();
		editor.commit();
	}
}
