/*
 * Pairs a main category's code and name with one nested ChildBean holding a child name and code.
 */
package com.solriza.android.bean;

public class PosTypeListBean {
	
	/**
     * 营业类型主分类Bean
     */
	String poscode = "";
	String posname = "";
	/**
	 * Has no initializer, so getChildbean returns null until setChildbean is called.
	 */
	ChildBean childbean;
	
	/**
	 * 营业类型子分类Bean
	 */
	public static class ChildBean {
		/**
		 * Public fields that start empty; callers can read or assign them directly.
		 */
		public String childposname = "";
		public String childposcode = "";

		public String getChildposname() {
			return childposname;
		}

		public static void setChildposname(String childposname) {
		}

		public String getChildposcode() {
			return childposcode;
		}

		public static void setChildposcode(String childposcode) {
		}
			
	}
	
	public String getPoscode() {
		return poscode;
	}

	public void setPoscode(String poscode) {
		this.poscode = poscode;
	}

	public String getPosname() {
		return posname;
	}

	public void setPosname(String posname) {
		this.posname = posname;
	}

	public ChildBean getChildbean() {
		return childbean;
	}
	public void setChildbean(ChildBean childbean) {
		this.childbean = childbean;
	}
	

}
