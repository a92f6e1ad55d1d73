/*
 * Holds a reply-style record as private String fields and a list of SolriZaPhotoBean, reached only
 * through the accessors. Each String starts as "" except userid, which starts as "0", and photos
 * starts as an empty ArrayList, so a new bean returns no nulls. Setters store their arguments
 * unchanged, nulls included. Serializing the bean also writes the photo list, which succeeds only
 * while that list and every photo in it are serializable.
 */
package com.solriza.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicbackBean implements Serializable  {
	private String toreplycontent = "";
	private String topicid = "";
	private String infotype = "";
	private String indexid = "";
	private String statusname = "";
	private String updatetime = "";
	private String status = "";
	private String posttime = "";
	private String toreplyid = "";
	/**
	 * Defaults to "0", matching TopicBean, so an unset user id reads as "0" rather than empty.
	 */
	private String userid = "0";
	/**
	 * toreplyfloor and floor are text, so String ordering puts "10" before "9"; parse them before
	 * comparing numerically.
	 */
	private String toreplyfloor = "";
	private String areacode = "";
	private String photo = "";
	private String toreplyusername = "";
	/**
	 * Starts empty so getPhotos never returns null unless setPhotos(null) was called.
	 */
	private List<SolriZaPhotoBean> photos=new ArrayList<SolriZaPhotoBean>();
	private String content = "";
	private String username = "";
	private String title = "";
	private String floor = "";
	private String replyid = "";
	
	
	public String getInfotype() {
		return infotype;
	}
	public void setInfotype(String infotype) {
		this.infotype = infotype;
	}
	public String getToreplycontent() {
		return toreplycontent;
	}
	public void setToreplycontent(String toreplycontent) {
		this.toreplycontent = toreplycontent;
	}
	public String getTopicid() {
		return topicid;
	}
	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}
	public String getIndexid() {
		return indexid;
	}
	public void setIndexid(String indexid) {
		this.indexid = indexid;
	}
	public String getStatusname() {
		return statusname;
	}
	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPosttime() {
		return posttime;
	}
	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}
	public String getToreplyid() {
		return toreplyid;
	}
	public void setToreplyid(String toreplyid) {
		this.toreplyid = toreplyid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getToreplyfloor() {
		return toreplyfloor;
	}
	public void setToreplyfloor(String toreplyfloor) {
		this.toreplyfloor = toreplyfloor;
	}
	public String getAreacode() {
		return areacode;
	}
	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getToreplyusername() {
		return toreplyusername;
	}
	public void setToreplyusername(String toreplyusername) {
		this.toreplyusername = toreplyusername;
	}
	/**
	 * Returns the live list, so changes made through it alter this bean.
	 */
	public List<SolriZaPhotoBean> getPhotos() {
		return photos;
	}
	/**
	 * Stores the caller's list by reference; later changes the caller makes to it show up here.
	 */
	public void setPhotos(List<SolriZaPhotoBean> photos) {
		this.photos = photos;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getReplyid() {
		return replyid;
	}
	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	/**
	 * Null fields print as the word null; the last entry, infotype, follows "," with no space,
	 * unlike the ", " before the others.
	 */
	@Override
	public String toString() {
		// Unlike TopicBean's text, this one prints every field, with photos shown through each
		// SolriZaPhotoBean's toString.
		return "TopicbackBean [toreplycontent=" + toreplycontent
				+ ", topicid=" + topicid 
				+ ", indexid=" + indexid
				+ ", statusname=" + statusname
				+ ", updatetime=" + updatetime
				+ ", status=" + status 
				+ ", posttime=" + posttime
				+ ", toreplyid=" + toreplyid
				+ ", userid=" + userid 
				+ ", toreplyfloor=" + toreplyfloor
				+ ", areacode=" + areacode 
				+ ", photo=" + photo
				+ ", toreplyusername=" + toreplyusername 
				+ ", photos=" + photos
				+ ", content=" + content 
				+ ", username=" + username
				+ ", title=" + title 
				+ ", floor=" + floor 
				+ ", replyid=" + replyid
				+ ",infotype=" + infotype
				+ "]";
	}
	

	
}
