package com.eltanix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * The device's id and its network state.
 */
public class NetUtils {

	public static String getDeviceID() {
		return Build.SERIAL;
	}

	/**
	 * True when a network connection is up.
	 */
	public static boolean checkNetwork(Context context) {
		// No active network gives null, which counts as not connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
