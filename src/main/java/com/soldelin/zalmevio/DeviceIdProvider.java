package com.soldelin.zalmevio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this install: made once and kept in the app's preferences, then sent to the
 * server as the device id.
 */
public class DeviceIdProvider {
	private Context context;

	public DeviceIdProvider(Context context) {
		this.context = context;
	}

	public Object getDeviceId() {
		SharedPreferences pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String id = pref.getString("DEVICE_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			pref.edit().putString("DEVICE_ID", id).commit();
		}
		return id;
	}
}
