/*
 * Data holder for one member of a group chat or nearby list: identity, profile text, distance,
 * last visit, and home and work area fields. Setters fill the fields and getters read them back
 * with no conversion. Only age is numeric; distance and last visit time stay as strings in
 * whatever form they are set.
 */
package com.solriza.android.bean;

/**
 * 群聊或近吧成员
 */
public class NearChatBean {

	private String id;
	private String name;
	private String links;
	/**
	 * age is an int, so an age that was never set reads as 0 rather than null, unlike the string
	 * fields.
	 */
	private int age;
	private String autograph;
	private String gender;
	private String distance;
	private String lastvisittime;
	/**
	 * The home fields pair one for one with the work fields below: area, xiaoqu and xqname.
	 */
	private String homearea;
	private String homexiaoqu;
	private String homexqname;
	private String workarea;
	private String workxiaoqu;
	private String workxqname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLastvisittime() {
		return lastvisittime;
	}

	public void setLastvisittime(String lastvisittime) {
		this.lastvisittime = lastvisittime;
	}

	public String getHomearea() {
		return homearea;
	}

	public void setHomearea(String homearea) {
		this.homearea = homearea;
	}

	public String getHomexiaoqu() {
		return homexiaoqu;
	}

	public void setHomexiaoqu(String homexiaoqu) {
		this.homexiaoqu = homexiaoqu;
	}

	public String getHomexqname() {
		return homexqname;
	}

	public void setHomexqname(String homexqname) {
		this.homexqname = homexqname;
	}

	public String getWorkarea() {
		return workarea;
	}

	public void setWorkarea(String workarea) {
		this.workarea = workarea;
	}

	public void setWorkxiaoqu(String workxiaoqu) {
		this.workxiaoqu = workxiaoqu;
	}

	public String getWorkxqname() {
		return workxqname;
	}

	public void setWorkxqname(String workxqname) {
		this.workxqname = workxqname;
	}

}
