/*
 * Carries one area record: a set of code and name strings plus longitude and latitude held as
 * doubles. Each String field starts as "" and each coordinate as 0, so a fresh bean never returns
 * null from a getter; only a setter given null makes one do so. Accessors read and write the
 * fields directly with no checks, and toString joins most fields into a single line of text.
 */
package com.solriza.android.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and bytes written under the old shape then fail to read back with
 * InvalidClassException.
 */
public class AreaBean implements Serializable{
    String areacode="";
    String areaname="";
    /**
     * Both coordinates default to 0, so a bean whose position was never set reads as the point
     * 0,0.
     */
    double longitude=0;
    double latitude=0;
    String xiaoquid="";
    String xiaoquname="";
    String engname="";
    String fullname="";
    String pareacode="";
    String zonecode="";
    String postcode="";
    String level="";
    String listorder="";


    public String getXiaoquname() {
		return xiaoquname;
	}

	public void setXiaoquname(String xiaoquname) {
		this.xiaoquname = xiaoquname;
	}

	public String getXiaoquid() {
		return xiaoquid;
	}

	public void setXiaoquid(String xiaoquid) {
		this.xiaoquid = xiaoquid;
	}

	public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getEngname() {
        return engname;
    }

    public void setEngname(String engname) {
        this.engname = engname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getPareacode() {
        return pareacode;
    }

    public void setPareacode(String pareacode) {
        this.pareacode = pareacode;
    }

    public String getZonecode() {
        return zonecode;
    }

    public void setZonecode(String zonecode) {
        this.zonecode = zonecode;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getListorder() {
        return listorder;
    }

    public void setListorder(String listorder) {
        this.listorder = listorder;
    }

    /**
     * xiaoquid and xiaoquname are left out of this text.
     */
    @Override
    public String toString() {
        return "AreaBean [areacode=" + areacode + ", areaname=" + areaname
                + ", longitude=" + longitude + ", latitude=" + latitude + ",listorder=" + listorder +",level=" + level + ",postcode=" + postcode + ",zonecode=" + zonecode
                + ",pareacode=" + pareacode + ",fullname=" + fullname + ",engname=" + engname + "]";
    }



}
