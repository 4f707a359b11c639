/*
 * Keeps the system keyguard disabled and listens for the screen turning off while the service
 * runs, restoring both on destroy.
 */
package com.fenrovio.cat.zipper.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class LockService extends Service {
	
	LockReceiver lockReceiver;
	KeyguardManager.KeyguardLock lock;


	@Override
	public IBinder onBind(Intent intent) {
		// Start-only; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		KeyguardManager kgm = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
		lock =kgm.newKeyguardLock("IN");
		lock.disableKeyguard();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		lockReceiver = new LockReceiver();
		// Screen-off broadcasts reach only receivers registered at runtime.
		registerReceiver(lockReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(lockReceiver);
		lock.reenableKeyguard();
	}
}
