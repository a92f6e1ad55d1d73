/*
 * Holds one entry's name, area code, id, coordinates and distance, all as Strings that start
 * empty.
 */
package com.solriza.android.bean;

public class XiaoQuListBean {
	
	String xiaoquname="";
	String areacode="";
	String xiaoquid="";
	/**
	 * Coordinates are text here, unlike AreaBean's doubles; Double.parseDouble on the default ""
	 * throws NumberFormatException, so check for empty before converting.
	 */
	String xqlng="";
	String xqlat="";
    /**
     * distance is also text, so sorting entries by it as Strings puts "10" before "9".
     */
    String distance="";
    
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getXiaoquname() {
		return xiaoquname;
	}
	public void setXiaoquname(String xiaoquname) {
		this.xiaoquname = xiaoquname;
	}
	public String getAreacode() {
		return areacode;
	}
	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}
	public String getXiaoquid() {
		return xiaoquid;
	}
	public void setXiaoquid(String xiaoquid) {
		this.xiaoquid = xiaoquid;
	}
	public String getXqlng() {
		return xqlng;
	}
	public void setXqlng(String xqlng) {
		this.xqlng = xqlng;
	}
	public String getXqlat() {
		return xqlat;
	}
	public void setXqlat(String xqlat) {
		this.xqlat = xqlat;
	}
	@Override
	public String toString() {
		return "XiaoQuListBean [xiaoquname=" + xiaoquname
				+ ", areacode=" + areacode 
				+ ", xiaoquid=" + xiaoquid
				+ ", xqlng=" + xqlng
				+ ", xqlat=" + xqlat
				+ ",distance" + distance
				+ "]";
	}
	
	

	
}
