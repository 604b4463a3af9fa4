/*
 * Stand-in for the sliding sidebar library behind MainActivity.mMenu (served by no registry):
 * a FrameLayout whose last child, the sidebar, is shown over the content or hidden. Callable from any thread.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Hides the sidebar: the content is shown above it */
	public void showAbove() {
		setMenuVisibility(GONE);
	}

	public void toggle() {
		setMenuVisibility(getChildAt(getChildCount() - 1).getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	private void setMenuVisibility(final int visibility) {
		post(new Runnable() {
			public void run() {
				getChildAt(getChildCount() - 1).setVisibility(visibility);
			}
		});
	}
}
