/*
 * Drives the remote-files screen against the test's community server: listing, downloading and
 * deleting the files stored for the user. Each test seeds files with remoteFile and opens the
 * screen through showRemoteFiles. It then picks an action from a file's menu with choose, whose
 * last argument indexes OPTIONS (0 is Download, 1 is Delete). Results come after network calls, so
 * they are awaited with waitFor rather than checked at once.
 */
package org.obnevan.androlinux.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.obnevan.androlinux.Media;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RemoteFilesTest extends AppTestBase {

	/**
	 * Both conditions must hold. An empty grid already has a count of 0 before anything is
	 * fetched, so for showRemoteFiles(0) only the closed dialog shows that the list was actually
	 * read.
	 */
	private AndroLinuxVidiGridFragment showRemoteFiles(int count) throws Exception {
		tapSidebar(2);
		final AndroLinuxVidiGridFragment grid = (AndroLinuxVidiGridFragment) shown();
		waitFor(() -> grid.getListAdapter().getCount() == count && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		return grid;
	}

	private static final CharSequence[] OPTIONS = { "Download", "Delete", "Cancel" };

	@Test
	public void noFilesGivesTheToast() throws Exception {
		showRemoteFiles(0);
		waitFor(() -> "0 Remote Files".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadSavesTheFileAndShowsTheLocalGrid() throws Exception {
		remoteFile("my notes.txt", "hello");
		choose(showRemoteFiles(1), "my notes.txt", OPTIONS, 0);
		waitFor(() -> "mobileworldlocal".equals(shown().getTag()));
		// A download lands in the AndroLinux folder on external storage and keeps its name, space
		// included.
		File saved = new File(Environment.getExternalStorageDirectory(), "AndroLinux/my notes.txt");
		assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
		final AndroLinuxVidiGridFragment local = (AndroLinuxVidiGridFragment) shown();
		waitFor(() -> local.getListAdapter().getCount() == 1);
		assertEquals(saved.getPath(), ((Media) local.getListAdapter().getItem(0)).getLocation());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void downloadWithoutContentLengthSavesTheFile() throws Exception {
		// With chunked set, the server sends the body without a Content-Length. This checks that
		// saving does not depend on a known size.
		server.chunked = true;
		remoteFile("b.txt", "hello");
		choose(showRemoteFiles(1), "b.txt", OPTIONS, 0);
		waitFor(() -> "mobileworldlocal".equals(shown().getTag()));
		File saved = new File(Environment.getExternalStorageDirectory(), "AndroLinux/b.txt");
		assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void listsTheFilesAndDeleteRemovesOneAndReadsTheListAgain() throws Exception {
		final File deleted = remoteFile("my notes.txt", "one");
		remoteFile("b.txt", "two");
		final AndroLinuxVidiGridFragment grid = showRemoteFiles(2);
		String[] titles = titles(grid.getListAdapter());
		// The server lists a folder's files with File.list, which gives no set order, so the
		// titles are sorted before they are compared.
		Arrays.sort(titles);
		assertArrayEquals(new String[] { "b.txt", "my notes.txt" }, titles);
		choose(grid, "my notes.txt", OPTIONS, 1);
		waitFor(() -> !deleted.exists() && grid.getListAdapter().getCount() == 1);
		assertEquals("b.txt", ((Media) grid.getListAdapter().getItem(0)).getTitle());
	}
}
