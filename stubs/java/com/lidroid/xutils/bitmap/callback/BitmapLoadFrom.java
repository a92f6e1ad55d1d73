package com.lidroid.xutils.bitmap.callback;

/** Replacement of xUtils 2's BitmapLoadFrom: where a bitmap came from; this replacement keeps no cache, so always URI. */
public enum BitmapLoadFrom {
	/**
	 * xUtils 2's enum also has MEMORY_CACHE and DISK_CACHE.
	 */
	URI
}
