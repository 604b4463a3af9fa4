/*
 * Tests that sidebar entries and the edit menu item start the remote viewer with a session the
 * server hands out, and that an unreachable server gives the no-internet alert and starts nothing.
 */
package org.obnevan.androlinux.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.iiordanov.bVNC.ConnectionBean;
import com.iiordanov.bVNC.RemoteCanvasActivity;

import org.junit.Test;
import org.obnevan.androlinux.R;
import org.robolectric.shadows.ShadowAlertDialog;

public class LinuxSessionTest extends AppTestBase {

	private Intent viewer;

	/** Waits for the viewer that the app starts and checks the session it is handed */
	private void assertViewerOpens(String guest) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each call sees a new start.
		waitFor(() -> (viewer = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(RemoteCanvasActivity.class.getName(), viewer.getComponent().getClassName());
		ContentValues connection = viewer.getParcelableExtra("com.iiordanov.bVNC.CONNECTION");
		assertEquals("community.appserver.example", connection.getAsString(ConnectionBean.ADDRESS));
		// The port is "59" followed by the guest's number: guest01 gives 5901.
		assertEquals(Integer.valueOf("59" + guest.substring(5)), connection.getAsInteger(ConnectionBean.PORT));
		assertEquals(guest, connection.getAsString(ConnectionBean.USERNAME));
		assertEquals("MATRIX", connection.getAsString("SCALEMODE"));
	}

	private void assertAlert(int message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void linuxAndNewgameOpenNewSessions() throws Exception {
		// Entry 1 opens a new session as guest01, and newgame then opens another as guest02.
		tapSidebar(1);
		assertViewerOpens("guest01");
		((SidebarAdapter) ((ListView) activity.findViewById(R.id.sidebar)).getAdapter()).newgame();
		assertViewerOpens("guest02");
	}

	@Test
	public void reconnectOpensTheUsersSession() throws Exception {
		tapSidebar(1);
		assertViewerOpens("guest01");
		// Entry 3 reconnects to the session this installation already has, so it is guest01 again.
		tapSidebar(3);
		assertViewerOpens("guest01");
	}

	@Test
	public void editFileInLinuxNeedsAnUploadedFile() throws Exception {
		// With fileURLtoEdit null the item only alerts. Once it is set, a session opens and the
		// server records that URL as the file guest01 edits.
		shadowOf(activity).clickMenuItem(R.id.ml_menu_editfile);
		assertAlert(R.string.nofiletoedit);

		MainActivity.fileURLtoEdit = "http://community.mediashare.example/runxx/someone/a.txt";
		shadowOf(activity).clickMenuItem(R.id.ml_menu_editfile);
		assertViewerOpens("guest01");
		assertEquals(MainActivity.fileURLtoEdit, server.editedFiles.get("guest01"));
	}

	@Test
	public void unreachableServerGivesTheAlertAndNoViewer() throws Exception {
		server.stop();
		tapSidebar(1);
		assertAlert(R.string.nointernet);
		tapSidebar(3);
		((SidebarAdapter) ((ListView) activity.findViewById(R.id.sidebar)).getAdapter()).newgame();
		// Nothing arrives to wait for, so a fixed one-second sleep gives the background work time
		// to finish before the check.
		Thread.sleep(1000);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
