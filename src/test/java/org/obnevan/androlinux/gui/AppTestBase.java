/*
 * Each test gets a fresh server whose storage is a temporary folder, with the JVM proxy set to it,
 * and MainActivity launched fully. Helpers drive the UI through Robolectric shadows. idle runs the
 * tasks queued on the main looper, and waitFor lets background threads progress between idles. The
 * server is stopped after every test.
 */
package org.obnevan.androlinux.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import community.CommunityServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.obnevan.androlinux.Installation;
import org.obnevan.androlinux.Media;
import org.obnevan.androlinux.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity started as the launcher starts it, with the server stand-in behind the proxy settings */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The folder's root is the server's storage; remoteFile puts a user's files in a subfolder
	 * named by the installation id.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	protected CommunityServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() throws IOException {
		// Port 0 is passed, and the port the server reports is read back for the proxy.
		server = new CommunityServer(0, storage.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// fileURLtoEdit is static, so each test starts it at null; the tests either assert null or
		// set it themselves.
		MainActivity.fileURLtoEdit = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs the fragment commits that onCreate queued, so shown() returns the first entry's
		// fragment.
		idle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds, for at most 10 s */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked once before any sleep. After that there are at most 1000 rounds
		// of 10 ms: the sleep lets worker threads run, and idle runs what they posted to the UI
		// thread. If the condition still fails, the assertion fails the test.
		boolean holds = condition.getAsBoolean();
		for (int i = 0; i < 1000 && !holds; i++) {
			Thread.sleep(10);
			idle();
			holds = condition.getAsBoolean();
		}
		assertTrue(holds);
	}

	protected Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	protected void tapSidebar(int position) {
		ListView sidebar = activity.findViewById(R.id.sidebar);
		// Goes through the sidebar's click listener, as a real tap would, and idle then runs the
		// fragment commit.
		shadowOf(sidebar).performItemClick(position);
		idle();
	}

	/** Taps the grid's item with the title, and picks the option from the options it offers */
	protected static void choose(AndroLinuxVidiGridFragment grid, String title, CharSequence[] options, int option) {
		for (int i = 0; i < grid.getListAdapter().getCount(); i++)
			if (((Media) grid.getListAdapter().getItem(i)).getTitle().equals(title))
				((GridView) grid.getView().findViewById(android.R.id.list)).performItemClick(null, i, 0);
		if (options == null)
			return;
		assertArrayEquals(options, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	/** All Files, shown from the sidebar, with the files (name, text, ...) written under external storage */
	protected AndroLinuxVidiGridFragment showAllFiles(String... namesAndTexts) throws Exception {
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			File file = new File(Environment.getExternalStorageDirectory(), namesAndTexts[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), namesAndTexts[i + 1].getBytes());
		}
		tapSidebar(0);
		final AndroLinuxVidiGridFragment grid = (AndroLinuxVidiGridFragment) shown();
		waitFor(() -> grid.getListAdapter().getCount() == namesAndTexts.length / 2);
		return grid;
	}

	protected static String[] titles(ListAdapter adapter) {
		String[] titles = new String[adapter.getCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = ((Media) adapter.getItem(i)).getTitle();
		return titles;
	}

	/** A file of the user's on the server */
	protected File remoteFile(String name, String text) throws IOException {
		File file = new File(storage.getRoot(), Installation.id(activity) + "/" + name);
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), text.getBytes()).toFile();
	}
}
