package com.garbenor.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

public final class MetaDataResolver {
	private MetaDataResolver(){}
	
	private static HashMap<String, Object> sCache = new HashMap<String, Object>();
	
	public static String resolveString(Context context,String key,String defaultValue){
		// Values are cached per key for the life of the process; a key whose meta-data entry is
		// missing is cached as null, so each call for it queries the package manager again.
		String value = (String) sCache.get(key);
		if(value != null){
			return value;
		}
		
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.
			getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				Bundle bundle = ai.metaData;
				if (null != bundle) {
					// A meta-data value that is not a string, such as a plain number in the
					// manifest, is converted to its string form.
					Object raw = bundle.get(key);
					value = raw != null ? String.valueOf(raw) : null;
					sCache.put(key,value);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Exceptions.printStackTrace(e);
		}
		if(value == null){
			value = defaultValue;
		}
		return value;
	}
}
