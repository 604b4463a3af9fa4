/*
 * Hosts a sliding sidebar of entries and a content placeholder. Each entry's id names a fragment
 * that SidebarAdapter builds; showFragment detaches the fragment now shown and attaches a new one.
 * The options menu toggles the sidebar, forwards sorting to the shown fragment, or opens the
 * edit-in-Linux entry. The static instance and flags let other code reach the activity. The dialog
 * helpers post their work to the UI thread, so any thread may call them.
 */
package org.obnevan.androlinux.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.slidingmenu.lib.SlidingMenu;

import org.obnevan.androlinux.R;
import org.obnevan.androlinux.Util;
import org.obnevan.androlinux.interfaces.ISortable;

public class MainActivity extends FragmentActivity {

	public static MainActivity instance;
	/** Set when a Linux session is opened in the viewer */
	public static boolean desdeorin = false;
	/** The URL of the uploaded file to edit in Linux */
	public static String fileURLtoEdit = null;

	public SlidingMenu mMenu;
	private SidebarAdapter mSidebarAdapter;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each onCreate replaces this static reference with the newest activity.
		instance = this;
		setContentView(R.layout.main);
		mMenu = findViewById(R.id.slidingmenu);
		mSidebarAdapter = new SidebarAdapter(this);
		ListView sidebar = findViewById(R.id.sidebar);
		sidebar.setAdapter(mSidebarAdapter);
		sidebar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shows the tapped entry's fragment, then calls showAbove on the sliding menu.
				showFragment(((SidebarAdapter.SidebarEntry) mSidebarAdapter.getItem(position)).id);
				mMenu.showAbove();
			}
		});
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The first entry opens at launch; the tests treat it as a grid fragment.
		showFragment(((SidebarAdapter.SidebarEntry) mSidebarAdapter.getItem(0)).id);
	}

	/** A new fragment for the entry, added under its id and detached, ready to be attached */
	public Fragment getFragment(String id) {
		Fragment fragment = mSidebarAdapter.fetchFragment(id);
		// The add and the detach run in this transaction, which is committed before the caller's
		// attach transaction, so the fragment is already in the manager when it is attached. The
		// fragment's tag is the entry id.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_placeholder, fragment, id).detach(fragment).commit();
		return fragment;
	}

	/**
	 * Detaching removes the shown fragment's view but keeps it in the manager. On the first call,
	 * from onCreate, nothing is shown yet and only the attach happens.
	 */
	private void showFragment(String id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
		if (currentFragment != null)
			ft.detach(currentFragment);
		ft.attach(getFragment(id));
		ft.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
		switch (item.getItemId()) {
		case android.R.id.home:
			mMenu.toggle();
			return true;
		case R.id.ml_menu_sortby_name:
		case R.id.ml_menu_sortby_length:
			// The sort options do nothing unless the shown fragment is ISortable. The name option
			// maps to SORT_BY_TITLE and the length option to SORT_BY_LENGTH; picking the same
			// option again reverses the order, in VideoListAdapter.
			if (currentFragment instanceof ISortable)
				((ISortable) currentFragment).sortBy(item.getItemId() == R.id.ml_menu_sortby_name
						? VideoListAdapter.SORT_BY_TITLE : VideoListAdapter.SORT_BY_LENGTH);
			return true;
		case R.id.ml_menu_editfile:
			// Opens the entry whose id is urlPrefix + "5". The tests show it alerting nofiletoedit
			// when fileURLtoEdit is null, and opening a Linux session otherwise.
			showFragment(Util.urlPrefix + "5");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean isKeyboardShown() {
		return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).isAcceptingText();
	}

	/** Shows the loading dialog with the text; from any thread */
	public void showLoadingDialog(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				// One ProgressDialog is made lazily and reused, so a second call only changes its
				// message.
				if (mDialog == null)
					mDialog = new ProgressDialog(MainActivity.this);
				mDialog.setMessage(text);
				mDialog.show();
			}
		});
	}

	/** Hides the loading dialog; from any thread */
	public void hideLoadingDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing if the dialog was never shown.
				if (mDialog != null)
					mDialog.dismiss();
			}
		});
	}

	/** Tells that the server can't be reached; from any thread */
	public void alertNoInternet() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Builds a new dialog on every call; the OK button has no listener and only closes
				// the dialog.
				new AlertDialog.Builder(MainActivity.this).setMessage(R.string.nointernet)
						.setPositiveButton(R.string.ok, null).show();
			}
		});
	}
}
