/*
 * Tests of the file grid against a running app: opening item options by long press and by the more
 * button, spacing and column width after a turn to landscape, sorting from the options menu,
 * replacing an item from a worker thread, showing saved times, and the sizes that
 * SidebarAdapter.decodeFile gives.
 */
package org.obnevan.androlinux.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.obnevan.androlinux.DatabaseManager;
import org.obnevan.androlinux.Media;
import org.obnevan.androlinux.R;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class GridTest extends AppTestBase {

	@Test
	public void longPressAndPopupButtonOpenTheOptions() throws Exception {
		remoteFile("a.txt", "abc");
		// Sidebar entry 2 shows the server's files for this installation, here the one file just
		// written.
		tapSidebar(2);
		AndroLinuxVidiGridFragment grid = (AndroLinuxVidiGridFragment) shown();
		waitFor(() -> grid.getListAdapter().getCount() == 1);
		GridView gv = grid.getView().findViewById(android.R.id.list);

		gv.getChildAt(0).performLongClick();
		// The first item of the long-press dialog leads to a second dialog with the file's
		// options.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertArrayEquals(new CharSequence[] { "Download", "Delete", "Cancel" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The more button's popup leads, through its first item, to the same three-option dialog.
		gv.getChildAt(0).findViewById(R.id.item_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		idle();
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void layoutFollowsTheScreenWidth() throws Exception {
		GridView gv = shown().getView().findViewById(android.R.id.list);
		assertEquals(0, gv.getRequestedHorizontalSpacing());

		// The GridView read before the change is the one checked after it, so the change must
		// reach the existing view.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		assertEquals(20, gv.getRequestedHorizontalSpacing());
		assertEquals(156, gv.getRequestedColumnWidth());
	}

	@Test
	public void optionsMenuSortsByNameAndLengthAndReverses() throws Exception {
		// The texts' sizes are b 1, a 3 and c 2. By name the order is a, b, c; the same choice
		// again reverses it to c, b, a. Length is a new choice, so the order is ascending again:
		// b, c, a.
		AndroLinuxVidiGridFragment grid = showAllFiles("b.txt", "x", "a.txt", "xxx", "c.txt", "xx");
		shadowOf(activity).clickMenuItem(R.id.ml_menu_sortby_name);
		assertArrayEquals(new String[] { "a.txt", "b.txt", "c.txt" }, titles(grid.getListAdapter()));
		shadowOf(activity).clickMenuItem(R.id.ml_menu_sortby_name);
		assertArrayEquals(new String[] { "c.txt", "b.txt", "a.txt" }, titles(grid.getListAdapter()));
		shadowOf(activity).clickMenuItem(R.id.ml_menu_sortby_length);
		assertArrayEquals(new String[] { "b.txt", "c.txt", "a.txt" }, titles(grid.getListAdapter()));
	}

	@Test
	public void itemUpdateReplacesTheItemOnTheUiThread() throws Exception {
		final AndroLinuxVidiGridFragment grid = showAllFiles("a.txt", "x", "b.txt", "y");
		String location = ((Media) grid.getListAdapter().getItem(1)).getLocation();
		final Media renamed = new Media(activity, location, 0L, 1L, 0, null, "renamed", "artist", "genre",
				"album", 200, 300, "http://uuuuuuuu");
		// The update runs on a worker thread. waitFor's idle calls run the UI work the worker
		// waits for, and the worker ends only after that work has run.
		Thread worker = new Thread() {
			public void run() {
				grid.setItemToUpdate(renamed);
				try {
					grid.await();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		worker.start();
		waitFor(() -> !worker.isAlive());
		assertEquals(renamed, grid.getListAdapter().getItem(1));
		// The count stays 2, so the item is replaced and not added.
		assertEquals(2, grid.getListAdapter().getCount());
	}

	@Test
	public void itemsShowTheirSavedTimes() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "a.txt");
		ContentValues values = new ContentValues();
		values.put("location", file.getPath());
		values.put("time", 65000L);
		// The row is written before the grid loads, so the adapter's saved times include it.
		DatabaseManager.getInstance(activity).getWritableDatabase().insert(DatabaseManager.MEDIA_TABLE_NAME, null, values);
		AndroLinuxVidiGridFragment grid = showAllFiles("a.txt", "x", "b.txt", "y");
		GridView gv = grid.getView().findViewById(android.R.id.list);
		// Items are matched by title because their order is not fixed: 65000 ms shows as "01:05"
		// for a.txt, and b.txt has no row, so it shows "".
		for (int i = 0; i < 2; i++) {
			Media media = (Media) grid.getListAdapter().getItem(i);
			TextView time = grid.getListAdapter().getView(i, null, gv).findViewById(R.id.item_time);
			assertEquals(media.getTitle().equals("a.txt") ? "01:05" : "", time.getText().toString());
		}
	}

	@Test
	public void decodeFileReducesByPowersOfTwoKeepingBothSidesAt70() {
		// Each row is width, height, expected width, expected height. 300x200 halves to 150x100,
		// since a second halving would give a height of 50. 600x139 stays as it is, since one
		// halving would make the height 69. 560x1120 is divided by 8, giving 70x140.
		int[][] sizesAndResults = { { 300, 200, 150, 100 }, { 600, 139, 600, 139 }, { 560, 1120, 70, 140 } };
		for (int[] size : sizesAndResults) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			Bitmap bitmap = SidebarAdapter.decodeFile(new ByteArrayInputStream(png.toByteArray()),
					new ByteArrayInputStream(png.toByteArray()));
			assertEquals(size[2], bitmap.getWidth());
			assertEquals(size[3], bitmap.getHeight());
		}
	}
}
