/*
 * Static HTTP helpers and small screen and platform helpers. GET and form POST share read(), and
 * both turn any IOException into "" so the caller cannot tell a failure from an empty body.
 * uploadFile instead throws. HttpURLConnection throws from getInputStream on an error status, so
 * an error status also ends as "" or as a thrown exception.
 */
package org.obnevan.androlinux;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Util {

	/** The id of the sidebar entry that is shown */
	public static String sidebarTag = "";
	/**
	 * Prefix of the fragment ids: MainActivity opens urlPrefix + "5", and the tests use ids such
	 * as mobileworldlocal and mobileworldremote.
	 */
	public static String urlPrefix = "mobileworld";

	/** GET: the body, or "" when it fails */
	public static String getResponse(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			return "";
		}
	}

	public static String postResponse1param(String url, String name, String value) {
		// The value is URL-encoded and the name is sent as given.
		return post(url, name + "=" + URLEncoder.encode(value));
	}

	public static String postforedit(String url, String file, String username) {
		return post(url, "file=" + URLEncoder.encode(file) + "&username=" + URLEncoder.encode(username));
	}

	/**
	 * The form body is written as UTF-8, and the reply is read through read().
	 */
	private static String post(String url, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			return "";
		}
	}

	/** Multipart POST of the file under the given name, for the given user; throws when it fails */
	public static String uploadFile(String url, String filename, String username, File file) throws IOException {
		// The boundary is made from the current time, so each upload uses a different one.
		String boundary = "AndroLinux" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// Each part starts with "--" and the boundary, with CRLF line ends. Two plain fields, name
		// and username, come first, then the file part with its bytes.
		out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n" + filename + "\r\n");
		out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"username\"\r\n\r\n" + username + "\r\n");
		out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		InputStream in = new FileInputStream(file);
		// copy closes the file stream once it reaches the end.
		copy(in, out);
		// The final boundary ends in "--", which closes the multipart body.
		out.writeBytes("\r\n--" + boundary + "--\r\n");
		out.close();
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Buffers the whole body in memory and then decodes it as UTF-8.
		copy(conn.getInputStream(), body);
		return body.toString("UTF-8");
	}

	/** Copies the stream to its end, and closes it */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1. Only the input stream is closed; the output
		// stays open for the caller.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
	}

	public static int convertDpToPx(int dp) {
		// For example, a density of 1.5 turns 10 dp into 15 px. This needs
		// AndroLinuxApplication.onCreate to have run, or getAppContext is null.
		return Math.round(dp * AndroLinuxApplication.getAppContext().getResources().getDisplayMetrics().density);
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
