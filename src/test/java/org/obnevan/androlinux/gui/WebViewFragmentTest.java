/*
 * Shows a WebViewFragment in the placeholder and checks that the page loads with JavaScript on. It
 * also checks that full progress closes the loading dialog and that a finished page gets a
 * javascript: URL. Finally, it checks that pingThread runs while the fragment is shown and ends
 * once the activity pauses.
 */
package org.obnevan.androlinux.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.obnevan.androlinux.R;
import org.robolectric.shadows.ShadowDialog;

public class WebViewFragmentTest extends AppTestBase {

	@Test
	public void showsThePageHidesTheDialogAndKeepsTheSessionWhileShown() throws Exception {
		String url = "http://www.appserver.example/community/user.php?username=someone";
		WebViewFragment web = new WebViewFragment();
		web.init(url);
		activity.showLoadingDialog(activity.getString(R.string.loading));
		// commit() only schedules the transaction; idle() runs it so that the fragment's view
		// exists.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, web).commit();
		idle();

		WebView page = web.getView().findViewById(R.id.webPage);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertTrue(web.pingThread.isAlive());

		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));

		controller.pause();
		// join waits at most five seconds, so a thread that never ends fails the next assert
		// instead of hanging the test.
		web.pingThread.join(5000);
		assertFalse(web.pingThread.isAlive());
	}
}
