package com.solriza.android.colorselect;

/**
 * @category 颜色改动监听器
 * 
 * 
 */
public interface OnColorChangedListener
{
	/**
	 * 当颜色改动的时候回调函数
	 * 
	 * @param color
	 */
	void onColorChanged(int color);
}
