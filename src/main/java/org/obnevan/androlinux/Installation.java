/*
 * Creates the id file on the first call with a random UUID and reads the whole file back on every
 * call, so each call returns the same text for as long as the app's files folder is kept.
 */
package org.obnevan.androlinux;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** This installation's id, made once and kept in the app's files folder: the server knows the user by it. */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Synchronized on the class, so two threads in the process cannot both find the file missing
	 * and both write one.
	 */
	public synchronized static String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			byte[] bytes = new byte[(int) installation.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(installation));
			in.readFully(bytes);
			in.close();
			return new String(bytes);
		} catch (IOException e) {
			// An I/O failure becomes unchecked, so callers get no checked exception to handle.
			throw new RuntimeException(e);
		}
	}
}
