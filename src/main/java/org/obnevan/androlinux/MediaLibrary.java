/*
 * A single MediaLibrary, made on the first getInstance call whatever Context is passed, holds a
 * list of Handlers that callers add and remove.
 */
package org.obnevan.androlinux;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class MediaLibrary {

	private static MediaLibrary instance;
	private final ArrayList<Handler> mUpdateHandler = new ArrayList<Handler>();

	public synchronized static MediaLibrary getInstance(Context context) {
		if (instance == null)
			instance = new MediaLibrary();
		return instance;
	}

	public void addUpdateHandler(Handler handler) {
		// The same handler can be added twice; remove takes out only one occurrence.
		mUpdateHandler.add(handler);
	}

	public void removeUpdateHandler(Handler handler) {
		mUpdateHandler.remove(handler);
	}
}
