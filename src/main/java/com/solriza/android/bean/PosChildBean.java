/*
 * Holds one child entry's name and code as public strings that start empty, so callers can use
 * either the fields or the accessors.
 */
package com.solriza.android.bean;

public class PosChildBean {
	
	public String childposname = "";
	public String childposcode = "";
	public String getChildposname() {
		return childposname;
	}
	public void setChildposname(String childposname) {
		this.childposname = childposname;
	}
	public String getChildposcode() {
		return childposcode;
	}
	public void setChildposcode(String childposcode) {
		this.childposcode = childposcode;
	}

}
