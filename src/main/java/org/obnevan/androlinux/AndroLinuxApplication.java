/*
 * Holds the Application in a static field from onCreate on, so getAppContext returns null before
 * that.
 */
package org.obnevan.androlinux;

import android.app.Application;
import android.content.Context;

public class AndroLinuxApplication extends Application {

	private static AndroLinuxApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getAppContext() {
		return instance;
	}
}
