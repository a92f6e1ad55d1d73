/*
 * Maps a value of type V to the key it is sorted or grouped by.
 */
package com.solriza.android.iviews.citylist;

public interface KeySort<K, V> {
	public K getKey(V v);
}
