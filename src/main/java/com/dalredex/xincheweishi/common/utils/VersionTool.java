/*
 * Looks up the installed package's PackageInfo through the application context. If the package
 * manager cannot find the app's own package, it logs the error and returns an empty PackageInfo
 * rather than null.
 */
package com.dalredex.xincheweishi.common.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalredex.xincheweishi.ui.core.CoreApplication;

/**
 * 版本工具类
 */
public class VersionTool {

	/**
	 * 取出当前安装版本
	 */
	public static PackageInfo getPackInfo() {
		PackageManager manager = CoreApplication.context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(CoreApplication.context
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The empty PackageInfo has default fields such as a zero versionCode and a null
			// versionName, so callers should not rely on them.
			info = new PackageInfo();
		}
		return info;

	}

}
