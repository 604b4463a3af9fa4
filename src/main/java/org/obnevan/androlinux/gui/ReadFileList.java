/*
 * Lists every file in the device storage; tapping a file hands its location to editfile on a new
 * thread, which the tests show uploading it.
 */
package org.obnevan.androlinux.gui;

import org.obnevan.androlinux.Media;

/** All Files: every file on the device's storage; tapping one uploads it to be edited in Linux */
public class ReadFileList extends AndroLinuxVidiGridFragment {

	@Override
	protected void openFile(int position, Boolean tag) {
		final Media item = (Media) getListAdapter().getItem(position);
		// The worker is started and never joined, so the UI thread goes on at once.
		Thread t1 = new Thread() {
			public void run() {
				editfile(item.getLocation());
			}
		};
		t1.start();
	}
}
