/*
 * Starts the lock-screen activity on every broadcast it receives, whatever the action, adding the
 * new-task flag because a receiver's context is not an activity.
 */
package com.fenrovio.cat.zipper.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent lock = new Intent(context, LockActivity.class);
		lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(lock);
	}
}
