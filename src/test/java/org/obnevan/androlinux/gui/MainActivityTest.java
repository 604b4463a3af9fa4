/*
 * Checks the main screen under Robolectric. The sidebar starts visible with four entries, each
 * with a title and an icon, and the file list is shown first. Tapping the third entry puts the
 * remote-files screen in the placeholder and hides the sidebar, and the home item brings the
 * sidebar back.
 */
package org.obnevan.androlinux.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.obnevan.androlinux.R;

public class MainActivityTest extends AppTestBase {

	@Test
	public void opensWithTheSidebarAndShowsTheTappedEntry() {
		ListView sidebar = activity.findViewById(R.id.sidebar);
		assertEquals(View.VISIBLE, sidebar.getVisibility());
		String[] titles = { "All Files", "Linux", "Remote Files", "Reconnect" };
		assertEquals(titles.length, sidebar.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// Each row is built from the adapter directly, not taken from the ListView's children,
			// so the check does not depend on the rows having been laid out.
			View item = sidebar.getAdapter().getView(i, null, sidebar);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.titlexxx)).getText().toString());
			assertNotNull(((ImageView) item.findViewById(R.id.imagexxx)).getDrawable());
		}
		assertTrue(shown() instanceof ReadFileList);

		tapSidebar(2);
		assertEquals("mobileworldremote", shown().getTag());
		assertEquals(activity.findViewById(R.id.fragment_placeholder), shown().getView().getParent());
		assertEquals(View.GONE, sidebar.getVisibility());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		// idle() runs first because the sidebar's visibility change is posted to the view's queue,
		// not applied at once.
		idle();
		assertEquals(View.VISIBLE, sidebar.getVisibility());
	}
}
