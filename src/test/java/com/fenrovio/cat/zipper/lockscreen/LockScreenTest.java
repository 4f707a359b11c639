/*
 * Runs the lock screen end to end. The settings screen starts the service, a screen-off broadcast
 * makes the registered receiver start the lock activity, and touches, keys, clock ticks and
 * call-state changes then act on that activity. screenOff() must run before any pause, resume or
 * destroy step, because it fills the lockScreen controller those steps use. Zipper frames are read
 * back by the drawable resource each background was created from.
 */
package com.fenrovio.cat.zipper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
    private ServiceController<LockService> service;
    private ActivityController<LockActivity> lockScreen;

    @Before
    public void startServiceAsTheSettingsScreenDoes() {
        // The test uses the exact service intent the settings screen started, so it fails if that
        // screen stops starting the service; create() alone is enough for the checks below.
        Intent started = shadowOf(Robolectric.buildActivity(LockPreference.class).setup().get()).getNextStartedService();
        service = Robolectric.buildService(LockService.class, started).create();
    }

    private LockActivity screenOff() {
        app.sendBroadcast(screenOff);
        // The broadcast is delivered on the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The receiver starts the activity from a non-activity context, which requires the
        // new-task flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        lockScreen = Robolectric.buildActivity(LockActivity.class, started).setup();
        return lockScreen.get();
    }

    /** Touches the zipper image at a part of its width and height; answers the frame shown then. */
    private static int touch(LockActivity lock, float x, float y) {
        View zip = lock.findViewById(R.id.zipImageView);
        // The coordinates are the fractions times the view's size; for example, x 0.5 on a
        // 400-pixel-wide image touches at 200.
        zip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, zip.getWidth() * x, zip.getHeight() * y, 0));
        return shadowOf(zip.getBackground()).getCreatedFromResId();
    }

    private static String text(LockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void serviceDisablesKeyguardAndWatchesTheScreenUntilDestroyed() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        assertTrue(shadowOf(app).getReceiversForIntent(screenOff).get(0) instanceof LockReceiver);
        service.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOff));
    }

    @Test
    public void screenOffOpensTheLockScreenWithTheClockInTheAssetFont() {
        String before = now("HH:mm");
        LockActivity lock = screenOff();
        // The time is sampled both before and after opening, so the check still holds if the
        // minute rolls over in between.
        assertTrue(text(lock, R.id.txttime).equals(before) || text(lock, R.id.txttime).equals(now("HH:mm")));
        // With no 12-hour setting yet, the am/pm field is empty.
        assertEquals("", text(lock, R.id.txttime1));
        assertEquals(now("EEEE"), text(lock, R.id.txtday));
        assertEquals(now("dd,MMMM"), text(lock, R.id.txtdaymon));
        assertEquals(R.drawable.z1, shadowOf(lock.findViewById(R.id.zipImageView).getBackground()).getCreatedFromResId());
        for (int id : new int[] {R.id.txttime, R.id.txttime1, R.id.txtday, R.id.txtdaymon}) {
            TextView view = lock.findViewById(id);
            assertEquals("SFDigitalReadout-Heavy.ttf", shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }
        // Switching to 12-hour time and sending a time tick makes the open screen fill the am/pm
        // field without being reopened.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(now("aaa"), text(lock, R.id.txttime1));
    }

    @Test
    public void twelveHourSettingShowsAmPmWhenTheScreenComesBack() {
        LockActivity lock = screenOff();
        // The setting changes between pause and resume, so this checks that resuming re-reads the
        // clock format.
        lockScreen.pause();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        lockScreen.resume();
        // The hour has two digits from 00 to 12 and the minutes run from 00 to 59, for example
        // 09:05.
        assertTrue(text(lock, R.id.txttime).matches("(0\\d|1[0-2]):[0-5]\\d"));
        assertEquals(now("aaa"), text(lock, R.id.txttime1));
    }

    /**
     * This collects the shadow of each media player created; the list starts empty for every test
     * because JUnit makes a new instance per test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private void unzip(boolean sound) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isSoundEnabled", sound).commit();
        // Every source reports a 500 ms length and no preparation delay, so playback can start
        // without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LockActivity lock = screenOff();
        int[] frames = {R.drawable.z1, R.drawable.z2, R.drawable.z3, R.drawable.z4, R.drawable.z5,
                R.drawable.z6, R.drawable.z7, R.drawable.z8, R.drawable.z9, R.drawable.z10};
        for (int k = 0; k < frames.length; k++) {
            // Each tenth of the height maps to one frame: k 3 touches at 0.37 and expects z4, and
            // k 9 touches at 0.97 and expects z10 without unlocking yet.
            assertEquals(frames[k], touch(lock, 0.5f, k / 10f + 0.07f));
        }
        assertFalse(lock.isFinishing());
        // A second move in the bottom band, after z10 is shown, is what unlocks.
        touch(lock, 0.5f, 0.97f);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unzippingDownTheTrackUnlocksWithTheRoar() {
        unzip(true);
        // With sound on, the first player created must have reached the started state.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void unzippingWithSoundOffPlaysNothing() {
        unzip(false);
        assertTrue(players.isEmpty());
    }

    @Test
    public void touchOffTheTrackDropsBackAndStaysLocked() {
        LockActivity lock = screenOff();
        touch(lock, 0.5f, 0.05f);
        assertEquals(R.drawable.z6, touch(lock, 0.5f, 0.55f));
        // A touch at a tenth of the width leaves the track and resets the zipper to z1; a later
        // move at the bottom also shows z1 and does not unlock.
        assertEquals(R.drawable.z1, touch(lock, 0.1f, 0.65f));
        assertEquals(R.drawable.z1, touch(lock, 0.5f, 0.97f));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void backKeyIsIgnored() {
        LockActivity lock = screenOff();
        // Both the down and the up event of the back key are sent, so neither half of the key
        // press can close the screen.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void answeringACallClosesTheLockScreenRingingDoesNot() {
        LockActivity lock = screenOff();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing alone keeps the screen open; only off-hook, an answered call, finishes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(lock.isFinishing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(lock.isFinishing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        LockActivity gone = screenOff();
        // Once this second screen is destroyed, a later off-hook change must no longer reach it,
        // so it is never asked to finish.
        lockScreen.destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(gone.isFinishing());
    }
}
