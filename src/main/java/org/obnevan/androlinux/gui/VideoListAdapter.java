/*
 * Adapts Media items to grid cells and also acts as their Comparator. The sort key and direction
 * kept in its fields decide how sort orders the items. Saved times, by location, fill each cell's
 * time text. Each cell's more button asks the owning fragment for its popup menu.
 */
package org.obnevan.androlinux.gui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Comparator;
import java.util.HashMap;

import org.obnevan.androlinux.Media;
import org.obnevan.androlinux.R;

public class VideoListAdapter extends ArrayAdapter<Media> implements Comparator<Media> {

	public final static int SORT_BY_TITLE = 0;
	public final static int SORT_BY_LENGTH = 1;

	/**
	 * -1 matches neither key, so the first sortBy call is always ascending.
	 */
	private int mSortBy = -1;
	private int mSortDirection = 1;
	private boolean mListMode = false;
	private HashMap<String, Long> mTimes = new HashMap<String, Long>();
	private AndroLinuxVidiGridFragment mFragment;

	public VideoListAdapter(Context context, AndroLinuxVidiGridFragment fragment) {
		super(context, 0);
		mFragment = fragment;
	}

	/** The saved times, by location, that the items show */
	public void setLastMedia(String lastMedia, HashMap<String, Long> times) {
		mTimes = times;
	}

	public void setListMode(boolean value) {
		mListMode = value;
		notifyDataSetChanged();
	}

	/** Sorts by title or length; the same choice again reverses the order */
	public void sortBy(int sortby) {
		// Trace: the fields start at -1 and 1. sortBy(0) sets the direction to 1. sortBy(0) again
		// sets it to -1. sortBy(1) sets it back to 1.
		mSortDirection = sortby == mSortBy ? -mSortDirection : 1;
		mSortBy = sortby;
		sort(this);
	}

	@Override
	public int compare(Media item1, Media item2) {
		// Any key other than length compares the titles without regard to case.
		int compare = mSortBy == SORT_BY_LENGTH ? Long.compare(item1.getLength(), item2.getLength())
				: item1.getTitle().compareToIgnoreCase(item2.getTitle());
		return mSortDirection * compare;
	}

	/** Replaces the item of the same location */
	public void update(Media item) {
		// Linear search: only the first item with the same location is replaced, at the same
		// index. If no item matches, nothing changes.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getLocation().equals(item.getLocation())) {
				remove(getItem(i));
				insert(item, i);
				return;
			}
		}
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// A view handed in for reuse is rebound rather than inflated again.
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(R.layout.androlinux_video_grid_item, parent, false);
		Media media = getItem(position);
		((LinearLayout) v).setOrientation(mListMode ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		((TextView) v.findViewById(R.id.item_title)).setText(media.getTitle());
		// Saved times are in milliseconds: 65000 becomes 65 seconds, shown as "01:05". A location
		// with no row shows "".
		Long time = mTimes.get(media.getLocation());
		((TextView) v.findViewById(R.id.item_time)).setText(time == null ? "" : DateUtils.formatElapsedTime(time / 1000));
		// The listener is set again on each bind, so a reused view reports its current position.
		v.findViewById(R.id.item_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mFragment.onContextPopupMenu(view, position);
			}
		});
		return v;
	}
}
