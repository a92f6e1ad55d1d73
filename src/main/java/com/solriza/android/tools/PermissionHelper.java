/*
 * Requests, from its constructor, whichever of five listed permissions the activity lacks. The
 * answer comes back to the activity's onRequestPermissionsResult with REQUEST_CODE.
 */
package com.solriza.android.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 创建时申请应用用到而尚未授予的危险权限 (Android 6.0 以上)
 */
public class PermissionHelper {
	public static final int REQUEST_CODE = 100;
	private static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

	public PermissionHelper(Activity activity) {
		// Before API 23 permissions are granted at install, so there is nothing to request.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		List<String> need = new ArrayList<String>();
		for (String p : PERMISSIONS) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				need.add(p);
			}
		}
		// When all five are granted, no dialog is shown; if only the camera is missing, the
		// request carries a one-element array.
		if (!need.isEmpty()) {
			activity.requestPermissions(need.toArray(new String[need.size()]), REQUEST_CODE);
		}
	}
}
