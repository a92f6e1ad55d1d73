/*
 * Holds one nearby area as three strings: name, code and distance. Setters store each value and
 * getters return it unchanged; the distance is kept as text, not as a number.
 */
package com.solriza.android.bean;

/**
 * 附近的商圈 (nearby.jsp 的 arealist)
 */
public class AreaListBean {

	private String areaname;
	private String areacode;
	private String distance;

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
