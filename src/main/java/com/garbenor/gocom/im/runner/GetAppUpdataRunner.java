/*
 * Reads the installed app's versionName from the package manager, records it in VersionManager as
 * the current version, then sends it to the connection's appUpdata.
 */
package com.garbenor.gocom.im.runner;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.garbenor.core.Event;
import com.garbenor.core.VersionManager;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetAppUpdataRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		PackageInfo info;
		PackageManager pm = GCApplication.getInstance().getPackageManager();
		try {
				info = pm.getPackageInfo(GCApplication.getInstance().getPackageName(), PackageManager.GET_CONFIGURATIONS);
				String appversion = info.versionName;
				VersionManager.getVersionManager().setNow_version(appversion);
				GCIMSystem.mConnection.appUpdata(appversion);
				// Returns true once appUpdata finishes; exceptions thrown by appUpdata are not
				// caught here and propagate to the caller.
				return true;
			} catch (NameNotFoundException e) {
				// A NameNotFoundException for the app's own package is only printed, and the
				// method then falls through to return false.
				e.printStackTrace();
			}return false;
	}
}
