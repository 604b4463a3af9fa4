/*
 * Supplies the four sidebar rows (label and icon) to a list view and turns a selected row's URL
 * into a fragment. fetchFragment matches substrings of the URL. File rows get a ReadFileList or
 * grid fragment. The reconnect, new-session and edit rows also start a background thread that asks
 * the community server for a host, requests a guest session, fills a ConnectionBean through
 * SettingSelected and launches RemoteCanvasActivity. newgame runs the same new-session thread
 * without building a fragment, and the selected URL is published in Util.sidebarTag for other
 * screens to read.
 */
package org.obnevan.androlinux.gui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iiordanov.bVNC.ConnectionBean;
import com.iiordanov.bVNC.RemoteCanvasActivity;
import com.iiordanov.bVNC.Utils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.obnevan.androlinux.AndroLinuxApplication;
import org.obnevan.androlinux.Installation;
import org.obnevan.androlinux.R;
import org.obnevan.androlinux.Util;

public class SidebarAdapter extends BaseAdapter {

	/**
	 * One sidebar row: id is the URL that fetchFragment matches on, and name and drawable are what
	 * getView shows.
	 */
	static class SidebarEntry {
		String id, name;
		Drawable drawable;

		public SidebarEntry(String _id, String _name, Drawable _drawable) {
			this.id = _id;
			this.name = _name;
			this.drawable = _drawable;
		}
	}

	/**
	 * Static, so every construction replaces the list for all instances; getCount, getItem and
	 * getView all read it.
	 */
	static List<SidebarEntry> entries = null;
	private LayoutInflater mInflater;
	/**
	 * Filled by fetchFragment under the URL it matched (tmpURL), so a repeated URL replaces the
	 * fragment stored earlier; it starts sized to the number of rows.
	 */
	private HashMap<String, Fragment> mFragments;
	private Context mContext;

	// Reads the bounds from the first stream and decodes the scaled bitmap from the second
	public static Bitmap decodeFile(InputStream boundsStream, InputStream imageStream) {
		// Two streams are needed because this bounds-only pass consumes the first one and fills
		// only outWidth and outHeight, not pixels.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(boundsStream, null, option);

		int width_tmp = option.outWidth;
		int height_tmp = option.outHeight;
		int scale = 1;

		// Doubles scale while halving both sides still leaves at least 70 px. For 600x400, 300x200
		// and 150x100 pass and 75x50 fails, so scale ends at 4; an image under 140 px on either
		// side keeps scale 1.
		while (true) {
			if (width_tmp / 2 < 70 || height_tmp / 2 < 70)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// A fresh Options object keeps inJustDecodeBounds false so real pixels are decoded,
		// sampling every scale-th pixel; scale 4 turns 600x400 into about 150x100.
		BitmapFactory.Options sOption = new BitmapFactory.Options();
		sOption.inSampleSize = scale;
		return BitmapFactory.decodeStream(imageStream, null, sOption);

	}

	/**
	 * Builds the rows in display order, and the URL suffixes chosen here ("allfiles", "2",
	 * "remote", "1") decide which fetchFragment branch each row reaches. Strings and icons come
	 * from the given context, which is also kept for the network threads and activity launches,
	 * while the inflater uses the application context.
	 */
	public SidebarAdapter(Context context) {
		this.mContext = context;

		// Get the resources
		entries = Arrays.asList(new SidebarEntry[] {
				new SidebarEntry(Util.urlPrefix
						+ "allfiles",
						this.mContext.getResources().getString(R.string.AllFiles),
						this.mContext.getResources().getDrawable(
								R.drawable.lofolderremote)),
				new SidebarEntry(Util.urlPrefix + "2", this.mContext
						.getResources().getString(R.string.linux),
						this.mContext.getResources().getDrawable(
								R.drawable.lowriter)),
				new SidebarEntry(Util.urlPrefix + "remote", this.mContext
						.getResources().getString(R.string.RemoteFiles),
						this.mContext.getResources().getDrawable(
								R.drawable.lofolderlocal)),
				new SidebarEntry(Util.urlPrefix + "1", this.mContext
						.getResources().getString(R.string.Reconnect),
						this.mContext.getResources().getDrawable(
								R.drawable.loreconnect)) });
		mInflater = LayoutInflater.from(AndroLinuxApplication
				.getAppContext());
		this.mFragments = new HashMap<String, Fragment>(entries.size());
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by their position.
		return 0;
	}

	/* ********** */
	/* Views */
	/* ********** */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view;
		final SidebarEntry sidebarEntry = entries.get(position);

		// Reuses the recycled row view when the list offers one and inflates a fresh one
		// otherwise; title and icon are always reset, so no content from a previous position
		// survives.
		if (v == null) {
			view = mInflater.inflate(R.layout.androlinux_sidebar_item, parent,
					false);
		} else {
			view = v;
		}
		TextView title = view.findViewById(R.id.titlexxx);
		title.setText(sidebarEntry.name);

		ImageView image = view.findViewById(R.id.imagexxx);
		image.setImageDrawable(sidebarEntry.drawable);

		return view;
	}

	/**
	 * Needs MainActivity.instance to exist, because the session branches show its loading dialog
	 * before returning. It returns at once, and any remote session is opened later by a background
	 * thread.
	 */
	public Fragment fetchFragment(String url) {
		{
			// Lifting the thread policy lets the '5' branch make its user.php request
			// synchronously on the calling thread without StrictMode penalties.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		String tmpURL = url;
		Fragment frag = null;
		// Published before matching so WebViewFragment's ping loop can read it. Any URL containing
		// 'video' is redirected to the file list, and both the tag and the lookup URL become
		// exactly 'allfiles'.
		Util.sidebarTag = url;
		if (Util.sidebarTag.contains("video")) {
			Util.sidebarTag = "allfiles";
			tmpURL = "allfiles";
		}

		// Order matters because matching is by substring: 'allfiles' and 'local'/'remote' are
		// tested before the digit cases, so a URL holding both a word and a digit goes to a file
		// view.
		if (tmpURL.contains("allfiles")) {
			frag = new ReadFileList();
			((ReadFileList) frag).init(tmpURL,mContext);
		} else if ((tmpURL.contains("local")) || (tmpURL.contains("remote"))) {
			AndroLinuxVidiGridFragment fragment2 = new AndroLinuxVidiGridFragment();
			fragment2.init(tmpURL,mContext);
			frag = fragment2;
		} else if (tmpURL.contains("1")) {

			MainActivity.instance
					.showLoadingDialog(mContext.getString(R.string.loading));

			// First asks the server which host serves this installation id, and a reply without
			// 'communi' is treated as no connection: the dialog is hidden and the thread stops.
			// Otherwise it posts to reconnect.php for a guest session name, configures the
			// connection and starts the canvas activity as a new task, since mContext need not be
			// an activity.
			Thread sessionLoader = new Thread() {
				public void run() {
					String username = Installation.id(mContext);
					String myServerhost = Util.getResponse("http://www.appserver.example/community/"
							+ "user.php?username=" + username);
					if (!myServerhost.contains("communi")) {
						MainActivity.instance.hideLoadingDialog();
						MainActivity.instance.alertNoInternet();
						return;
					}
					String sessionguest = Util.postResponse1param("http://"
							+ myServerhost + ".appserver.example/community/reconnect.php?username="
							+ username, "username", username);

					ActivityManager.MemoryInfo mi = Utils
							.getMemoryInfo(mContext);
					if (mi.lowMemory)
						System.gc();

					ConnectionBean selected = new ConnectionBean(mContext);

					// Set other misc parameters
					selected = SettingSelected(selected, myServerhost+".appserver.example",
							sessionguest);
					Log.d("xxzz", " sessionguest" + sessionguest);

					MainActivity.desdeorin = true;
					Intent intent = new Intent(mContext,
							RemoteCanvasActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.iiordanov.bVNC.CONNECTION",
							selected.Gen_getValues());
					mContext.startActivity(intent);

				}
			};
			sessionLoader.start();

			// The caller gets a grid fragment immediately while the session is still being opened
			// on the thread above.
			AndroLinuxVidiGridFragment fragment2 = new AndroLinuxVidiGridFragment();
			fragment2.init(tmpURL,mContext);
			frag = fragment2;
		} else if (tmpURL.contains("2")) {

			MainActivity.instance
					.showLoadingDialog(mContext.getString(R.string.loading));

			// Same flow as the reconnect branch, except that the guest session comes from a GET to
			// new.php with tipo=1, exactly as in newgame.
			Thread sessionLoader = new Thread() {
				public void run() {
					String username = Installation.id(mContext);
					String myServerhost = Util.getResponse("http://www.appserver.example/community/"
							+ "user.php?username=" + username);
					if (!myServerhost.contains("communi")) {
						MainActivity.instance.hideLoadingDialog();
						MainActivity.instance.alertNoInternet();
						return;
					}
					String sessionguest = Util.getResponse("http://"
							+ myServerhost + ".appserver.example/community/androlinux/new.php?username="
							+ username + "&tipo=1");

					ActivityManager.MemoryInfo mi = Utils
							.getMemoryInfo(mContext);
					if (mi.lowMemory)
						System.gc();

					ConnectionBean selected = new ConnectionBean(mContext);

					// Set other misc parameters
					selected = SettingSelected(selected,myServerhost+".appserver.example",
							sessionguest);
					Log.d("xxzz", " sessionguest" + sessionguest);

					MainActivity.desdeorin = true;
					Intent intent = new Intent(mContext,
							RemoteCanvasActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.iiordanov.bVNC.CONNECTION",
							selected.Gen_getValues());
					mContext.startActivity(intent);

				}
			};
			sessionLoader.start();

			AndroLinuxVidiGridFragment fragment2 = new AndroLinuxVidiGridFragment();
			fragment2.init(tmpURL,mContext);
			frag = fragment2;
		} else if (tmpURL.contains("5")) {
			MainActivity.instance
					.showLoadingDialog(mContext.getString(R.string.loading));

			// Runs on the calling thread and ignores the reply; it only contacts the server with
			// the installation id.
			String username = Installation.id(mContext);
			Util.getResponse("http://www.appserver.example/community/" + "user.php?username=" + username);

			// With no file chosen for editing, an alert is posted to the UI thread and only the
			// grid fragment is returned; its OK button merely dismisses it.
			if (MainActivity.fileURLtoEdit == null) {
				MainActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.instance);
						builder.setTitle(MainActivity.instance.getResources()
								.getString(android.R.string.dialog_alert_title));
						builder.setMessage(MainActivity.instance
								.getResources().getString(R.string.nofiletoedit));
						builder.setCancelable(false);

						builder.setPositiveButton(MainActivity.instance
								.getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

									}
								});

						builder.show();
					}
				});

				AndroLinuxVidiGridFragment fragment2 = new AndroLinuxVidiGridFragment();
				fragment2.init(tmpURL,mContext);
				frag = fragment2;
			} else {
				MainActivity.instance
						.showLoadingDialog(mContext.getString(R.string.loading));

				// Same host lookup, then MainActivity.fileURLtoEdit is posted to edit.php and the
				// reply names the guest session to connect to.
				Thread sessionLoader = new Thread() {
					public void run() {
						String username = Installation.id(mContext);
						String myServerhost = Util
								.getResponse("http://www.appserver.example/community/"
										+ "user.php?username=" + username);
						if (!myServerhost.contains("communi")) {
							MainActivity.instance.hideLoadingDialog();
							MainActivity.instance.alertNoInternet();
							return;
						}
						String sessionguest = Util.postforedit("http://"
								+ myServerhost
								+ ".appserver.example/community/androlinux/edit.php?username=" + username,
								MainActivity.fileURLtoEdit, username);

						ActivityManager.MemoryInfo mi = Utils
								.getMemoryInfo(mContext);
						if (mi.lowMemory)
							System.gc();

						ConnectionBean selected = new ConnectionBean(mContext);

						// Set other misc parameters
						selected = SettingSelected(selected,myServerhost+".appserver.example",
								sessionguest);
						Log.d("xxzz", " sessionguest" + sessionguest);

						MainActivity.desdeorin = true;
						Intent intent = new Intent(mContext,
								RemoteCanvasActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("com.iiordanov.bVNC.CONNECTION",
								selected.Gen_getValues());
						mContext.startActivity(intent);

					}
				};
				sessionLoader.start();

				AndroLinuxVidiGridFragment fragment2 = new AndroLinuxVidiGridFragment();
				fragment2.init(tmpURL,mContext);
				frag = fragment2;
			}
		}

		// The fragment survives configuration changes and is stored under tmpURL, so a 'video' URL
		// is recorded under 'allfiles'.
		frag.setRetainInstance(true);
		mFragments.put(tmpURL, frag);
		return frag;
	}

	/**
	 * Opens a new session like the '2' branch of fetchFragment, but returns no fragment and leaves
	 * Util.sidebarTag unchanged.
	 */
	public void newgame() {
		MainActivity.instance
				.showLoadingDialog(mContext.getString(R.string.loading));

		Thread sessionLoader = new Thread() {
			public void run() {
				String username = Installation.id(mContext);
				String myServerhost = Util.getResponse("http://www.appserver.example/community/"
						+ "user.php?username=" + username);
				if (!myServerhost.contains("communi")) {
					MainActivity.instance.hideLoadingDialog();
					MainActivity.instance.alertNoInternet();
					return;
				}
				String sessionguest = Util.getResponse("http://"
							+ myServerhost + ".appserver.example/community/androlinux/new.php?username="
							+ username + "&tipo=1");

				ActivityManager.MemoryInfo mi = Utils.getMemoryInfo(mContext);
				if (mi.lowMemory)
					System.gc();

				ConnectionBean selected = new ConnectionBean(mContext);

				// Set other misc parameters
				selected = SettingSelected(selected,myServerhost+".appserver.example",
						sessionguest);
				Log.d("xxzz", " sessionguest" + sessionguest);

				MainActivity.desdeorin = true;
				Intent intent = new Intent(mContext, RemoteCanvasActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.iiordanov.bVNC.CONNECTION", selected.Gen_getValues());
				mContext.startActivity(intent);

			}
		};
		sessionLoader.start();
	}

	/**
	 * Applies a fixed set of display, input and encoding settings; only the address and the guest
	 * name vary. The guest name serves as both nickname and user name, and it also yields the
	 * port.
	 */
	private ConnectionBean SettingSelected(ConnectionBean selected,
			String myServerhost, String sessionguest) {
		// Set the variables based on the properties
		selected.setConsoleMode(false);
		selected.set_Id(1);
		selected.setAutoXWidth(0);
		selected.setRdpHeight(0);
		selected.setKeepPassword(true);
		selected.setEnableSound(false);
		selected.setVisualStyles(false);
		selected.setNickname(sessionguest);
		selected.setFollowMouse(false);
		selected.setRdpWidth(0);
		selected.setExtraKeysToggleType(1);
		selected.setShowZoomButtons(false);
		selected.setLayoutMap("English (US)");
		selected.setPrefEncoding(7);
		selected.setRemoteSoundType(2);
		selected.setConnectionType(0);
		selected.setFontSmoothing(false);
		selected.setUseDpadAsArrows(true);
		selected.setUserName(sessionguest);
		selected.setScaleModeAsString("MATRIX");
		// Port is "59" followed by the guest number
		String port = "59" + sessionguest.replace("guest", "");
		// For example, 'guest12' becomes '5912', giving port 5912; a reply that is still not a
		// number after removing 'guest', such as an error page, falls back to port 1000.
		try {
			selected.setPort(Integer.parseInt(port));
		} catch (Exception e) {
			selected.setPort(1000);
		}
		selected.setPassword("VNC_PASSWORD_PLACEHOLDER");
		selected.setUsePortrait(false);
		selected.setInputMode("TOUCH_ZOOM_MODE");
		selected.setAddress(myServerhost);
		selected.setWindowContents(false);
		selected.setColorModel("C24bit");
		return selected;
	}

}
