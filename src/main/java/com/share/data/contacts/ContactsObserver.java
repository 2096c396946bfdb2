/*
 * Forwards contact-change notifications to a Handler as a message. release clears queued messages
 * and drops the handler, and onChange uses that handler, so onChange must not run after release.
 */
package com.share.data.contacts;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Monitor the change of the contacts
 * 
 */
public class ContactsObserver extends ContentObserver {
	private Handler handler;
	private static String tag = "ContentObserver";
	private int what = 1;

	public ContactsObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.v(tag, "the contacts has changed");
		// The message has what 1 and a fixed string as obj, so the receiver learns only that
		// something changed, not what changed.
		Message msg = handler.obtainMessage(what, "gaibian");
		msg.sendToTarget();
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		this.handler = null;
	}
}
