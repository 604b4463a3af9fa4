/*
 * The start command of README.md, not a test: it does the host's part. It starts the community server
 * stand-in on 127.0.0.1, points http.proxyHost/http.proxyPort at it, launches MainActivity under
 * Robolectric as the launcher would, and prints what the screen shows.
 */
package org.obnevan.androlinux.gui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import community.CommunityServer;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnevan.androlinux.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server keeps its files in a fresh temporary folder; it is given port 0, and the port
		// it reports through port() is the one the proxy setting below uses.
		CommunityServer server = new CommunityServer(0, Files.createTempDirectory("community").toFile());
		// These JVM-wide proxy properties send every plain-HTTP request made through
		// HttpURLConnection to the local server, so the app's URLs reach it whatever host they
		// name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// setup() runs create, start, resume and visible, as a launch from the launcher would.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks still queued on the main looper, such as the pending fragment commits, so
		// the screen is complete before it is printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + activity.getTitle() + " ==");
		ListView sidebar = activity.findViewById(R.id.sidebar);
		System.out.println("Sidebar (" + (sidebar.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "):");
		for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
			// Each row is built through the adapter with no view to reuse, as the ListView builds
			// it.
			View item = sidebar.getAdapter().getView(i, null, sidebar);
			System.out.println("  " + ((TextView) item.findViewById(R.id.titlexxx)).getText());
		}
		// The fragment in the placeholder carries the sidebar entry's id as its tag.
		Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
		System.out.println("Content: " + content.getClass().getSimpleName() + " (" + content.getTag() + ")");
		server.stop();
	}
}
