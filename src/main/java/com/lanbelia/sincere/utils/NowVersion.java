/*
 * Reads the versionName of the app's own installed package from the PackageManager, and gives an
 * empty string if the lookup fails.
 */
package com.lanbelia.sincere.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 当前安装的版本名
 */
public class NowVersion {

	public String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
