/*
 * Keeps only the location, length and title out of the constructor's arguments; the others are
 * accepted and dropped. The getters return those three values unchanged.
 */
package org.obnevan.androlinux;

import android.content.Context;
import android.graphics.Bitmap;

public class Media {

	private final String mLocation;
	private final long mLength;
	private final String mTitle;

	public Media(Context context, String location, long time, long length, int type,
			Bitmap picture, String title, String artist, String genre, String album,
			int width, int height, String artworkURL) {
		mLocation = location;
		mLength = length;
		mTitle = title;
	}

	public String getLocation() {
		return mLocation;
	}

	public long getLength() {
		return mLength;
	}

	public String getTitle() {
		return mTitle;
	}
}
