/*
 * Holds one photo's id, two links and a headimgs string, set through setters or all at once by the
 * four-argument constructor.
 */
package com.solriza.android.bean;

import java.io.Serializable;

public class SolriZaPhotoBean implements Serializable{
	/**
	 * No initializers, so after the no-argument constructor every getter returns null.
	 */
	String photoid;
	String link;
	String linkS;
	String headimgs;

	public SolriZaPhotoBean() {
	}

	/**
	 * Parameter order is link, linkS, photoid, headimgs, not field order; all are Strings, so a
	 * swapped call still compiles.
	 */
	public SolriZaPhotoBean(String link,String linkS,String photoid,String headimgs) {
		this.link=link;
		this.linkS=linkS;
		this.photoid=photoid;
		this.headimgs=headimgs;
	}

	public String getHeadimgs() {
		return headimgs;
	}

	public void setHeadimgs(String headimgs) {
		this.headimgs = headimgs;
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}


	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getLinkS() {
		return linkS;
	}
	public void setLinkS(String linkS) {
		this.linkS = linkS;
	}


	@Override
	public String toString() {
		return "SolriZaPhotoBean [link=" + link + ", linkS=" + linkS + ",headimgs=" + headimgs + "]";
	}

	
}
