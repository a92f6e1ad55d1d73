/*
 * Holds one menu entry of title, url and icon strings; FindAdapter shows the title and passes the
 * icon string to BitmapUtils to display.
 */
package com.solriza.android.bean;

/**
 * 发现页的菜单项 (find.jsp 的 menuitems)
 */
public class FindBean {

	private String title;
	private String url;
	private String icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
