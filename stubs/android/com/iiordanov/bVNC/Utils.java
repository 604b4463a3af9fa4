/* Stand-in for the VNC viewer's helpers (com.iiordanov.bVNC, served by no registry): the one called. */
package com.iiordanov.bVNC;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

	public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}
}
