/*
 * Tests for the local AndroLinux folder grid and the All Files grid. Uploading moves the app to
 * Remote Files and sets the file to edit. A failed upload stays on the local grid. Share offers
 * the file through a chooser, and Delete removes the file and reloads the list. Files are written
 * under external storage and checked on the server's storage.
 */
package org.obnevan.androlinux.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.obnevan.androlinux.Installation;
import org.obnevan.androlinux.Media;

public class LocalFilesTest extends AppTestBase {

	private final File folder = new File(Environment.getExternalStorageDirectory(), "AndroLinux");

	/** The local grid, shown as a download shows it, with the files of external storage /AndroLinux */
	private AndroLinuxVidiGridFragment showLocalFiles(String... names) throws Exception {
		folder.mkdirs();
		for (String name : names)
			Files.write(new File(folder, name).toPath(), name.getBytes());
		activity.getSupportFragmentManager().beginTransaction().detach(shown())
				.attach(activity.getFragment("mobileworldlocal")).commit();
		idle();
		final AndroLinuxVidiGridFragment grid = (AndroLinuxVidiGridFragment) shown();
		waitFor(() -> grid.getListAdapter().getCount() == names.length);
		return grid;
	}

	/**
	 * The order sets the indexes that choose picks: 0 uploads, 1 shares, 2 deletes.
	 */
	private static final CharSequence[] OPTIONS = { "Upload file", "Share", "Delete", "Cancel" };

	/** The upload reached the server, is the file to edit, and Remote Files lists it */
	private void assertUploaded(String name, String text) throws Exception {
		waitFor(() -> "mobileworldremote".equals(shown().getTag()));
		final AndroLinuxVidiGridFragment remote = (AndroLinuxVidiGridFragment) shown();
		waitFor(() -> remote.getListAdapter().getCount() == 1);
		assertEquals(name, ((Media) remote.getListAdapter().getItem(0)).getTitle());
		assertEquals(MainActivity.fileURLtoEdit, ((Media) remote.getListAdapter().getItem(0)).getLocation());
		File stored = new File(storage.getRoot(), Installation.id(activity) + "/" + name);
		assertEquals(text, new String(Files.readAllBytes(stored.toPath())));
	}

	@Test
	public void uploadFileSendsItAndShowsRemoteFiles() throws Exception {
		// The name has a space and is also the file's content, so the name and the text must both
		// survive the upload.
		choose(showLocalFiles("my notes.txt", "b.txt"), "my notes.txt", OPTIONS, 0);
		assertUploaded("my notes.txt", "my notes.txt");
	}

	@Test
	public void failedUploadStaysOnTheLocalGrid() throws Exception {
		AndroLinuxVidiGridFragment grid = showLocalFiles("b.txt");
		// The server stops after the list has loaded, so only the upload fails.
		server.stop();
		choose(grid, "b.txt", OPTIONS, 0);
		Thread.sleep(1000);
		idle();
		assertEquals("mobileworldlocal", shown().getTag());
		assertNull(MainActivity.fileURLtoEdit);
	}

	@Test
	public void shareOffersTheFile() throws Exception {
		choose(showLocalFiles("b.txt"), "b.txt", OPTIONS, 1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + new File(folder, "b.txt").getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesTheFileAndReadsTheListAgain() throws Exception {
		final AndroLinuxVidiGridFragment grid = showLocalFiles("my notes.txt", "b.txt");
		choose(grid, "my notes.txt", OPTIONS, 2);
		// The wait needs both the file to be gone and the list to have reloaded with one item.
		waitFor(() -> !new File(folder, "my notes.txt").exists() && grid.getListAdapter().getCount() == 1);
		assertEquals("b.txt", ((Media) grid.getListAdapter().getItem(0)).getTitle());
	}

	@Test
	public void allFilesListsFilesInSubfoldersAndUploadsTheTappedOne() throws Exception {
		AndroLinuxVidiGridFragment grid = showAllFiles("Documents/work/plan.txt", "plan");
		File file = new File(Environment.getExternalStorageDirectory(), "Documents/work/plan.txt");
		assertEquals(file.getPath(), ((Media) grid.getListAdapter().getItem(0)).getLocation());
		// All Files uploads on a plain tap, so no options are passed.
		choose(grid, "plan.txt", null, 0);
		assertUploaded("plan.txt", "plan");
	}
}
