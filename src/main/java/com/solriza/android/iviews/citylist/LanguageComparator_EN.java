/*
 * Orders strings alphabetically, ignoring the case of letters.
 */
package com.solriza.android.iviews.citylist;

import java.util.Comparator;

//按小写字母顺序排序
public class LanguageComparator_EN implements Comparator<String> {
	public int compare(String ostr1, String ostr2) {
		return ostr1.compareToIgnoreCase(ostr2);
	}
}
