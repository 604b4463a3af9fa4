/*
 * A Handler base bound to the main looper, so its messages run on the UI thread whichever thread
 * creates it; the owner is held only through a WeakReference.
 */
package org.obnevan.androlinux;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** A Handler on the UI thread that holds its owner weakly. */
public abstract class WeakHandler<T> extends Handler {

	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		super(Looper.getMainLooper());
		mOwner = new WeakReference<T>(owner);
	}

	/**
	 * Returns null once the owner has been collected, so subclasses must check the result.
	 */
	public T getOwner() {
		return mOwner.get();
	}
}
