/*
 * Shows a grid or single-column list of files, either fetched as a name list from a remote server
 * or gathered by walking external storage, and offers per-file actions to upload, share, download
 * or delete them. The shared string Util.sidebarTag decides which source is read. updateList
 * clears the adapter on the UI thread, then starts background threads that call doReadremoteDir or
 * doReadlocalDir, and those post every Media back to the UI thread one at a time. Tapping an item
 * goes through openFile, which shows an options dialog and runs network or disk work on new
 * threads; upload and download finish by swapping the fragment in MainActivity's placeholder. A
 * message handler and a two-party barrier let another thread hand over a Media to refresh and wait
 * until the adapter has taken it.
 */
package org.obnevan.androlinux.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import org.obnevan.androlinux.DatabaseManager;
import org.obnevan.androlinux.Installation;
import org.obnevan.androlinux.Media;
import org.obnevan.androlinux.MediaLibrary;
import org.obnevan.androlinux.R;
import org.obnevan.androlinux.ThumbnailerManager;
import org.obnevan.androlinux.Util;
import org.obnevan.androlinux.WeakHandler;
import org.obnevan.androlinux.interfaces.ISortable;

public class AndroLinuxVidiGridFragment extends GridFragment implements ISortable {

	protected static final String ACTION_SCAN_START = "org.obnevan.androlinux.gui.ScanStart";
	protected static final String ACTION_SCAN_STOP = "org.obnevan.androlinux.gui.ScanStop";

	/**
	 * Sizes are in dp and are converted to pixels by Util.convertDpToPx wherever they are applied;
	 * the item width and horizontal spacing also decide in hasSpaceForGrid whether two columns
	 * fit.
	 */
	private static final int GRID_ITEM_WIDTH_DP = 156;
	private static final int GRID_HORIZONTAL_SPACING_DP = 20;
	private static final int GRID_VERTICAL_SPACING_DP = 20;
	/**
	 * List mode passes this horizontal spacing as a raw pixel value, which for 0 needs no
	 * conversion; the vertical list spacing is converted.
	 */
	private static final int LIST_HORIZONTAL_SPACING_DP = 0;
	private static final int LIST_VERTICAL_SPACING_DP = 10;
	private static final int GRID_STRETCH_MODE = GridView.STRETCH_COLUMN_WIDTH;
	private static final int LIST_STRETCH_MODE = GridView.STRETCH_COLUMN_WIDTH;
    private ProgressDialog pgDialog;

	// Messages
	protected static final int UPDATE_ITEM = 0;
	private VideoListAdapter mVideoAdapter;
	/**
	 * Static and shared by every instance: only the first onCreate creates it, and each remote
	 * read appends to it on the UI thread; nothing here clears it, so it grows across reloads.
	 */
	private static List<Media> prevMedia = null;

	/**
	 * Starts empty so onCreate's space stripping has a string to work on even if init was never
	 * called.
	 */
	private String mUrl = "";
	protected TextView mTextViewNomedia;
	private MediaLibrary mMediaLibrary;

	/**
	 * Set in onCreate, so it refers to the most recently created fragment and stays null before
	 * any onCreate.
	 */
	private static AndroLinuxVidiGridFragment instance = null;

	public Context mContext;

	/**
	 * The two parties are the handler thread in updateItem and whichever thread calls await after
	 * setItemToUpdate; neither passes until both have arrived.
	 */
	protected final CyclicBarrier mBarrier = new CyclicBarrier(2);

	protected Media mItemToUpdate;

	/**
	 * Call this before onCreate for the url's spaces to be stripped. Call it before any remote
	 * read, upload, download or delete, because those pass mContext to Installation.id.
	 */
	public void init(String url, Context context) {
		mUrl = url;
		mContext = context;
	}

	private ThumbnailerManager mThumbnailerManager;

	private Thread iralocaldirthread = null;
	private File mCurrentNode = null;
	private File mLastNode = null;
	private File mRootNode = null;
	/**
	 * Scratch list filled by addFiles; doReadlocalDir clears it first so repeated reads do not
	 * pile up entries.
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (prevMedia == null) {
			prevMedia = new ArrayList<Media>();
		}
		mUrl = mUrl.replaceAll(" ", "");
		mVideoAdapter = new VideoListAdapter(getActivity(), this);
		mMediaLibrary = MediaLibrary.getInstance(getActivity());
		setListAdapter(mVideoAdapter);
		instance = this;
	}

	public static AndroLinuxVidiGridFragment getinstance() {
		return instance;
	}

	/**
	 * Runs on a worker thread started by updateList. It shows the loading dialog, asks the server
	 * for this installation's host, fetches the file list from that host, clears the adapter, then
	 * adds one Media per entry. Every view change is posted with runOnUiThread because this method
	 * itself runs off the UI thread.
	 */
	protected void doReadremoteDir() {

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.instance.showLoadingDialog(getString(R.string.loading));
			}
		});

		// Both requests use the installation id as the user name; the first answer becomes the
		// host label inside the second request.
		String identifier = Installation.id(mContext);
		String myServerhost = Util
				.getResponse("http://www.mediashare.example/community/user.php?username="
						+ identifier);
		// Runs of ten pipes are first collapsed to five, so the split below on exactly five pipes
		// leaves no empty entry between them: "a||||||||||b" becomes "a|||||b" and splits into "a"
		// and "b".
		String respuesta = Util
				.getResponse("http://" + myServerhost
						+ ".mediashare.example/community/listfiles.php?username="
						+ identifier + "&tipo=3").replace(
						"||||||||||", "|||||");
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						mVideoAdapter.clear();
						mTextViewNomedia.setText("");

					} catch (Exception e) {
					}

				}
			});

		} catch (Exception e) {
		}

		int count = 0;
		try {
			// An answer of five characters or fewer counts as an empty listing, so count stays 0
			// and the branch with the zero-count toast runs.
			if (respuesta.length()>5) {
				List<String> files = new ArrayList<String>(Arrays.asList(respuesta.split("\\|\\|\\|\\|\\|")));
				for (int i = 0; i < files.size(); i++) {
					System.out.println("mobileworldxxzz"+" ---> " +files.get(i));
					// The display name is the URL-decoded text after the last slash, so
					// ".../My%20Clip.mp4" shows as "My Clip.mp4". A decoding failure jumps to the
					// outer catch, which skips all remaining entries.
					final Media media = new Media(getActivity().getApplicationContext(), files.get(i),
							0L, 100L, 0, null,
							URLDecoder.decode(files.get(i).substring(files.get(i).lastIndexOf("/") + 1,files.get(i).length()), "UTF-8"), "artist",
							"genre", "album", 200, 300,
							"http://uuuuuuuu");
					count++;
					
				// Each entry is posted separately; media is final so the Runnable can capture it.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
							mVideoAdapter.add(media);
							mVideoAdapter.notifyDataSetChanged();
							prevMedia.add(media);
					}
				});
				}

			}

			// runOnUiThread from a worker thread queues Runnables in order, so this re-set of the
			// adapter runs after all the add calls queued above.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					setListAdapter(mVideoAdapter);
				}
			});
			
			// The dialog is hidden in both branches; an empty result also shows a toast whose
			// count is 0.
			if (count > 0) {
				MainActivity.instance.hideLoadingDialog();
			} else {
				MainActivity.instance.hideLoadingDialog();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(getActivity(), "0 "+ getResources().getString(R.string.RemoteFiles),Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Lists the files under external storage /AndroLinux, or, for All Files, under external storage */
	protected void doReadlocalDir() {
		// The Media entries built below carry each file's length and name and are added to the
		// adapter one post at a time from this worker thread. updateList only calls this method
		// for tags containing "local" or "allfiles".
		mRootNode = Util.sidebarTag.contains("local") ? new File(Environment.getExternalStorageDirectory(), "AndroLinux")
				: Environment.getExternalStorageDirectory();
		mFiles.clear();
		addFiles(mRootNode);
		for (int i = 0; i < mFiles.size(); i++) {
			final Media media = new Media(getActivity().getApplicationContext(), mFiles.get(i).getPath(),
					0L, mFiles.get(i).length(), 0, null, mFiles.get(i).getName(), "artist",
					"genre", "album", 200, 300, "http://uuuuuuuu");
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mVideoAdapter.add(media);
				}
			});
		}
	}

	/**
	 * Depth-first walk that adds every non-directory to mFiles; directories themselves are never
	 * added. listFiles returns null for a node that is not a readable directory, which ends that
	 * branch quietly, and each directory level adds one recursion.
	 */
	private void addFiles(File node) {
		File[] children = node.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				addFiles(child);
			else
				mFiles.add(child);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.androlinux_video_grid, container, false);
		// The reads and onDestroy clear this text view, and it is only assigned here, so it stays
		// null until a view has been created.
		mTextViewNomedia = v.findViewById(R.id.textview_nomedia);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every new view starts a fresh load from whatever source Util.sidebarTag names.
		updateList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so library updates reach this list only
		// while the fragment is resumed.
		mMediaLibrary.removeUpdateHandler(mHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		HashMap<String, Long> times = DatabaseManager.getInstance(getActivity()).getVideoTimes(getActivity());
		mVideoAdapter.setLastMedia("/AndroLinux", times);
		mVideoAdapter.notifyDataSetChanged();
		mMediaLibrary.addUpdateHandler(mHandler);
		// The layout is recomputed on each resume, since the screen width can differ from when the
		// view was built.
		updateViewMode();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting breaks any thread still blocked in await; that thread gets
		// BrokenBarrierException instead of waiting for a partner that will never come.
		mBarrier.reset();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mVideoAdapter.clear();
				mTextViewNomedia.setText("");
			}
		});
	}

	/**
	 * Returns false when two items plus one spacing and the grid's padding reach the screen width.
	 * For example, if the conversions gave 312 px per item and 40 px spacing with no padding, a
	 * 600 px wide screen gets list mode, because 664 ≥ 600. With no activity attached it answers
	 * true.
	 */
	private boolean hasSpaceForGrid(View v) {
		boolean hasSpace = true;
		Activity activity = getActivity();
		if (activity != null) {
			GridView grid = v.findViewById(android.R.id.list);
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(outMetrics);
			int itemWidth = Util.convertDpToPx(GRID_ITEM_WIDTH_DP);
			int horizontalspacing = Util.convertDpToPx(GRID_HORIZONTAL_SPACING_DP);
			int width = grid.getPaddingLeft() + grid.getPaddingRight()
					+ horizontalspacing + itemWidth * 2;
			if (width >= outMetrics.widthPixels) {
				hasSpace = false;
			}
		}
		return hasSpace;
	}

	private void updateViewMode() {
		if (getView() == null || getActivity() == null)
			return;
		// Compute the left/right padding dynamically
		GridView gv = getView().findViewById(android.R.id.list);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		// widthPixels is divided by 100 in integer math before being scaled by density cubed and
		// halved, and the result is clamped to 0..100 px. For example, 1080 px at density 2 gives
		// 10 × 8 / 2 = 40, and 1440 px at density 3 gives 14 × 27 / 2 = 189, clamped to 100.
		int sidePadding = (int) ((outMetrics.widthPixels / 100)
				* Math.pow(outMetrics.density, 3) / 2);
		sidePadding = Math.max(0, Math.min(100, sidePadding));
		gv.setPadding(sidePadding, gv.getPaddingTop(), sidePadding,
				gv.getPaddingBottom());

		// The listener is set again on every call; a click opens the options dialog for that
		// position.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("xxzz", " onItemClick id " + id);
				openFile(position,false);
			}
		});

		// Grid mode lets the view fit as many fixed-width columns as the width allows; list mode
		// uses one stretched column. The adapter is told which mode is active so its item views
		// match.
		if (hasSpaceForGrid(getView())) {
			gv.setNumColumns(GridView.AUTO_FIT);
			gv.setStretchMode(GRID_STRETCH_MODE);
			gv.setHorizontalSpacing(Util.convertDpToPx(GRID_HORIZONTAL_SPACING_DP));
			gv.setVerticalSpacing(Util.convertDpToPx(GRID_VERTICAL_SPACING_DP));
			gv.setColumnWidth(Util.convertDpToPx(GRID_ITEM_WIDTH_DP));
			mVideoAdapter.setListMode(false);
		} else {
			gv.setNumColumns(1);
			gv.setStretchMode(LIST_STRETCH_MODE);
			gv.setHorizontalSpacing(LIST_HORIZONTAL_SPACING_DP);
			gv.setVerticalSpacing(Util.convertDpToPx(LIST_VERTICAL_SPACING_DP));
			mVideoAdapter.setListMode(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only real portrait or landscape values trigger the relayout; any other orientation value
		// leaves the layout as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewMode();
		}
	}
	
	/**
	 * Runs on a worker thread from the local options dialog. A link without "runxx/" is a local
	 * path: the file is uploaded under its URL-encoded name, and the server reply, with "OKFILE"
	 * and "---" removed, becomes MainActivity.fileURLtoEdit. Any other link is stored unchanged.
	 * Any failure during upload hides the dialog and returns before the fragment switch below.
	 */
	protected void editfile(String link) {
		if (link.contains("runxx/")==false) {
			try {
				Uri fileUri = Uri.parse("file://"+link);
				File uploadFile = new File(fileUri.getPath());
				if (!uploadFile.exists()) {
				}
				// URLEncoder turns spaces into plus signs, so "My Clip.mp4" is sent as
				// "My+Clip.mp4".
				String filename = URLEncoder.encode(link.substring(link.lastIndexOf("/") + 1,link.length()), "UTF-8");
				MainActivity.instance.showLoadingDialog(getString(R.string.uploading));//para congelar
				Log.d("mobileworldxxzz", "subiendo");
				String identifier = Installation.id(mContext);
				String myServerhost = Util
						.getResponse("http://www.mediashare.example/community/user.php?username="
								+ identifier);
				MainActivity.fileURLtoEdit = Util.uploadFile("http://"+ myServerhost+ ".mediashare.example/community/upload.php?username="+ identifier,  filename, identifier,uploadFile).replace("OKFILE","").replace("---","");
				MainActivity.instance.hideLoadingDialog();//para descongelar
			} catch (Exception e) {
				MainActivity.instance.hideLoadingDialog();//para descongelar
				return;
			}
		} else {
			MainActivity.fileURLtoEdit = link;
		}
		try {
			// popBackStack only queues a pop, so the loop queues one pop per entry present at the
			// start and empties the back stack. The current fragment is then detached and the one
			// named "mobileworldremote" is attached; an exception here is swallowed and the
			// current screen stays.
			Fragment currentFragment = MainActivity.instance.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
			for (int i = 0; i < MainActivity.instance.getSupportFragmentManager().getBackStackEntryCount(); i++) {
				MainActivity.instance.getSupportFragmentManager().popBackStack();
			}
			FragmentTransaction ft = MainActivity.instance.getSupportFragmentManager().beginTransaction();
			ft.detach(currentFragment);
			ft.attach(MainActivity.instance.getFragment("mobileworldremote"));
			ft.commit();
			MainActivity.instance.mMenu.showAbove();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on a worker thread from the remote options dialog. It builds the download address from
	 * the installation's host, the id and the link's last path segment, then saves the body into
	 * the AndroLinux folder. Finally it switches the placeholder to the fragment named
	 * "mobileworldlocal".
	 */
	protected void downloadfile(String link) {

		String identifier = Installation.id(mContext);
		String filename = link.substring(link.lastIndexOf("/") + 1,link.length());
		String myServerhost = Util.getResponse("http://www.mediashare.example/community/user.php?username="+ identifier);
		final String urltodownload = "http://"
				+ myServerhost
				+ ".mediashare.example/downloadsxxx/"
				+ identifier
				+ "/"
				+ filename;

		// The still-encoded name goes into the URL and the decoded name names the file on disk, so
		// "My%20Clip.mp4" is fetched as is and saved as "My Clip.mp4".
		final String filedownloaded = URLDecoder.decode(filename);

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
			 MainActivity.instance.showLoadingDialog(getString(R.string.downloading));//para congelar
			}
		});

		try {
			File folder = new File(Environment.getExternalStorageDirectory()
					.toString() + "/AndroLinux");
			if (!folder.exists()) {
				folder.mkdir();
			}
			File dest_file = new File(Environment.getExternalStorageDirectory()
					.toString() + "/AndroLinux/", filedownloaded);
			// The canonical destination must lie strictly inside the folder. A decoded name such
			// as "../x" resolves outside it, and the IOException skips the download and lands in
			// the catch that hides the dialog.
			if (!dest_file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name: " + filedownloaded);
			}
			URL u = new URL(urltodownload);
			URLConnection conn = u.openConnection();
			// The length comes from this connection, while the bytes come from a separate
			// connection that URL.openStream makes.
			int contentLength = conn.getContentLength();
			DataInputStream stream = new DataInputStream(u.openStream());
			byte[] buffer;
			try {
				// The whole body is held in memory before the file is opened, so the file is
				// created only after the download has finished. With a known length, readFully
				// throws EOFException, an IOException, if the stream ends early.
				if (contentLength < 0) {
					// no length given (a chunked reply): read to the end
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					Util.copy(stream, body);
					buffer = body.toByteArray();
				} else {
					buffer = new byte[contentLength];
					stream.readFully(buffer);
				}
			} finally {
				stream.close();
			}
			DataOutputStream fos = new DataOutputStream(
					new FileOutputStream(dest_file));
			try {
				fos.write(buffer);
				fos.flush();
			} finally {
				fos.close();
			}

			// The dialog is hidden before the fragment switch is posted; both catch blocks below
			// hide it as well, so a failed download does not leave it showing.
			MainActivity.instance.hideLoadingDialog();//para descongelar
		
			try {
				MainActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						try {
							
							Fragment currentFragment = MainActivity.instance.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
							for (int i = 0; i < MainActivity.instance.getSupportFragmentManager().getBackStackEntryCount(); i++) {
								MainActivity.instance.getSupportFragmentManager().popBackStack();
							}
							FragmentTransaction ft = MainActivity.instance.getSupportFragmentManager().beginTransaction();
							ft.detach(currentFragment);
							ft.attach(MainActivity.instance.getFragment("mobileworldlocal"));
							ft.commit();
							// show again the menu
							MainActivity.instance.mMenu.showAbove();

						} catch (Exception e) {

						}
					}
				});

			} catch (Exception e) {

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			MainActivity.instance.hideLoadingDialog();//para descongelar
		} catch (IOException e) {
			e.printStackTrace();
			MainActivity.instance.hideLoadingDialog();//para descongelar
		}
	}

	protected void sharefile(String link) {
		Log.d("mobileworldxxzz", "share link " + link);

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri fileUri = Uri.parse("file://"+link);
		sharingIntent.setType("*/*");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		startActivity(Intent.createChooser(sharingIntent, getActivity()
				.getResources().getString(R.string.menu_share)));

	}

	/**
	 * A link without "runxx/" is deleted from disk; any other link is removed on the server by
	 * posting its last path segment together with the installation id. Either way updateList
	 * reloads, and it posts its own work through MainActivity.instance to the UI thread.
	 */
	protected void deletefile(String link) {
		Log.d("mobileworldxxzz", "delete link " + link);
		if (link.contains("runxx/")==false) {
			try {
				File f = new File(link);
				// File.delete reports failure by returning false rather than throwing, so a file
				// that cannot be removed just reappears in the reloaded list.
				f.delete();
			} catch (Exception e) {
				Log.e("mobilewordxxzz", e.getMessage());
			}
			updateList();
		} else {
			try {
				String identifier = Installation.id(mContext);
				String myServerhost = Util.getResponse("http://www.mediashare.example/community/user.php?username="+ identifier);
				String filename = link.substring(link.lastIndexOf("/") + 1,link.length());
				Util.postforedit("http://" + myServerhost + ".mediashare.example/community/remove.php?username="+ identifier, filename, identifier);
			} catch (Exception e) {
			}
			updateList();
		}
	}

	protected void openFile(int position, Boolean tag) {
		// The item is resolved from the adapter before the dialog opens, so the chosen action acts
		// on this Media even if the list reloads meanwhile.
		final Media item = (Media) getListAdapter().getItem(position);
		
		// An empty tag is treated as "local" and stays set that way for later calls.
		if ("".equals(Util.sidebarTag)) {
			Util.sidebarTag="local";
		}
		
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (Util.sidebarTag.contains("local")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getActivity().getResources().getString(R.string.options)+ ":");
					builder.setItems(new CharSequence[] {
							getActivity().getResources().getString(R.string.uploadfile),
							getActivity().getResources().getString(R.string.sharefile),
							getActivity().getResources().getString(R.string.deletefile),
							getActivity().getResources().getString(R.string.cancel) },new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The case numbers must follow the order of the item
											// array above: upload, share, delete, cancel. Upload
											// and delete do disk or network work, so they get
											// their own threads.
											switch (which) {

											case 0:
												Thread t1 = new Thread() {
													public void run() {
														editfile(item.getLocation());
													}
												};
												t1.start();
												break;
											case 1:
												sharefile(item.getLocation());
												break;
											case 2:
												Thread t2 = new Thread() {
													public void run() {
														deletefile(item.getLocation());
													}
												};
												t2.start();
												break;
											case 3:
												break;
											}
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
				// This is a separate if, not an else-if, so a tag containing both "local" and
				// "remote" shows both dialogs.
				if (Util.sidebarTag.contains("remote")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getActivity().getResources().getString(R.string.options)+ ":");
					builder.setItems(new CharSequence[] {
							getActivity().getResources().getString(R.string.downloadfile),
							getActivity().getResources().getString(R.string.deletefile),
							getActivity().getResources().getString(R.string.cancel) },new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The indexes map to download, delete and cancel, in
											// the order of the item array above.
											switch (which) {

											case 0:
												Thread t2 = new Thread() {
													public void run() {
														downloadfile(item.getLocation());
													}
												};
												t2.start();
												break;
											case 1:
												Thread t3 = new Thread() {
													public void run() {
														deletefile(item.getLocation());
													}
												};
												t3.start();
												break;
											case 2:
												break;
											}
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			
			}
		});

		
	}

	/**
	 * Ignores which menu item was chosen and always returns true, so every context or popup item
	 * opens the same options dialog for that position.
	 */
	private boolean handleContextItemSelected(MenuItem menu, int position) {
		openFile(position,true);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		final MenuInflater inflater = getActivity().getMenuInflater();
		
		if (Util.sidebarTag.contains("local")) {
			inflater.inflate(R.menu.localfiles_list, menu);
		}
		if (Util.sidebarTag.contains("remote")) {
			inflater.inflate(R.menu.remotefiles_list, menu);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem menu) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menu.getMenuInfo();
		// Because the helper always returns true, the super call is never reached.
		return handleContextItemSelected(menu, info.position)? true : super.onContextItemSelected(menu);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onContextPopupMenu(View anchor, final int position) {
		// PopupMenu is unavailable before Honeycomb, so a long click on the anchor is simulated
		// instead. If the tag contains both words, one popup gets both menus inflated and is shown
		// twice.
		if (Util.isHoneycombOrLater() == false) {
			anchor.performLongClick();
		} else {
			
				PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
				
				if (Util.sidebarTag.contains("local")) {
					popupMenu.getMenuInflater().inflate(R.menu.localfiles_list, popupMenu.getMenu());
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							return handleContextItemSelected(item, position);
						}
					});
					popupMenu.show();
				}
				
				if (Util.sidebarTag.contains("remote")) {
					popupMenu.getMenuInflater().inflate(R.menu.remotefiles_list, popupMenu.getMenu());
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							return handleContextItemSelected(item, position);
						}
					});
					popupMenu.show();
				
			}
		}
	}

	@Override
	public void sortBy(int sortby) {
		mVideoAdapter.sortBy(sortby);
	}

	// Media library

	private static class VideoListHandler extends
			WeakHandler<AndroLinuxVidiGridFragment> {

		public VideoListHandler(AndroLinuxVidiGridFragment owner) {
			super(owner);
		}

		/**
		 * The owner is held weakly; once getOwner gives null, messages are dropped. UPDATE_ITEM
		 * refreshes one item, 100 reloads the whole list, and any other value is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			AndroLinuxVidiGridFragment fragment = getOwner();
			if (fragment == null)
				return;

			switch (msg.what) {
			case UPDATE_ITEM:
				fragment.updateItem();
				break;
			case 100:
				fragment.updateList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the handler's thread after setItemToUpdate. It passes mItemToUpdate to the adapter,
	 * then waits at the barrier until the other party calls await. An interruption or a broken
	 * barrier, such as after onDestroy resets it, simply ends the wait.
	 */
	private void updateItem() {
		mVideoAdapter.update(mItemToUpdate);
		try {
			mBarrier.await();
		} catch (InterruptedException | BrokenBarrierException e) {
		}
	}

	/**
	 * Works in two hops: the UI thread clears the adapter and starts a checker thread, which
	 * starts yet another thread for the read. A tag containing any digit from 1 to 5 loads
	 * nothing. "remote" is tested before "local" and "allfiles", so a tag holding both words uses
	 * the remote read.
	 */
	private void updateList() {

		MainActivity.instance.runOnUiThread(new Runnable() {

			public void run() {
				mVideoAdapter.clear();
				setListAdapter(mVideoAdapter);
				Thread loadingmobileworld = new Thread() {
					public void run() {
						if (mVideoAdapter != null
								&& getActivity() != null
								&& Util.sidebarTag.contains("1") == false
								&& Util.sidebarTag.contains("2") == false
								&& Util.sidebarTag.contains("3") == false
								&& Util.sidebarTag.contains("4") == false
								&& Util.sidebarTag.contains("5") == false) {

							if (Util.sidebarTag.contains("remote")) {
								Thread readRemoteThread = new Thread() {
									public void run() {
										doReadremoteDir();
									}
								};
								readRemoteThread.start();
							} else if (Util.sidebarTag.contains("local") || Util.sidebarTag.contains("allfiles")) {
								iralocaldirthread = new Thread() {
									public void run() {
										doReadlocalDir();
									}
								};
								iralocaldirthread.start();
							} else {
								Log.d("xxzz", "nada de nada");
							}
							
						}
					}
				};
				loadingmobileworld.start();
			}
		});
		
	}

	/**
	 * As a field initializer, the handler exists from construction, before onResume registers it
	 * with the media library.
	 */
	private Handler mHandler = new VideoListHandler(
			this);

	/**
	 * Callers call this first and then await. The handler's updateItem is the barrier's second
	 * party, so await returns only after the adapter has taken the item. A second call before the
	 * message is handled replaces the item.
	 */
	public void setItemToUpdate(Media item) {
		mItemToUpdate = item;
		mHandler.sendEmptyMessage(UPDATE_ITEM);
	}

	public void await() throws InterruptedException, BrokenBarrierException {
		mBarrier.await();
	}

	/**
	 * Releases any current waiters with BrokenBarrierException and leaves the barrier ready for
	 * the next pair of parties.
	 */
	public void resetBarrier() {
		mBarrier.reset();
	}

	public void setThumbnailerManager(ThumbnailerManager thumbnailerManager) {
		mThumbnailerManager = thumbnailerManager;
	}
}
