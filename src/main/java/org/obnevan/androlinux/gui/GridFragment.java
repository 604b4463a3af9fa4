/*
 * setListAdapter can come before or after the view exists: the adapter is kept and set on the
 * GridView in onViewCreated, or at once if the view is already there.
 */
package org.obnevan.androlinux.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/** A fragment showing a grid: the GridView @android:id/list of its view, registered for the context menu */
public class GridFragment extends Fragment {

	private ListAdapter mAdapter;

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (getView() != null)
			((GridView) getView().findViewById(android.R.id.list)).setAdapter(adapter);
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GridView grid = view.findViewById(android.R.id.list);
		grid.setAdapter(mAdapter);
		// Registering for the context menu makes a long press on an item open the fragment's
		// context menu.
		registerForContextMenu(grid);
	}
}
