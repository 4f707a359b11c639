/*
 * Shows a full-screen zipper lock that opens when the user drags down a narrow centre track, next
 * to a clock and date. Touch events on the zipper image pick one of ten frames from the finger's
 * height, and frameNumber records how far the drag has gone. Once the last frame has been drawn,
 * the next touch event finishes the activity and, if the shared preference isSoundEnabled is true,
 * plays a roar. The clock is redrawn on create, on resume and on each system minute tick while the
 * activity is in the foreground. A phone-state listener, registered in onCreate and removed in
 * onDestroy, closes the screen when a call goes off-hook, and the back key is swallowed.
 */
package com.fenrovio.cat.zipper.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LockActivity extends Activity {

    /**
     * Ten zipper frames in drag order: index 0 is shown at rest and index 9 is the final step
     * before unlock.
     */
    private final int[] IMAGE_UNZIP = {
            R.drawable.z1, R.drawable.z2, R.drawable.z3,
            R.drawable.z4, R.drawable.z5, R.drawable.z6,
            R.drawable.z7, R.drawable.z8, R.drawable.z9,R.drawable.z10
    };

    private ImageView zipImageView;

    /**
     * One past the index of the frame setImage last drew, so a value of 10 means frame 9 has been
     * shown and the next touch event unlocks.
     */
    private int frameNumber = 0;

    /**
     * True once a touch has started in the top sixth of the zipper inside the centre track, and it
     * stays true only while later events stay inside that track.
     */
    private boolean isDownFromStart = false;

    TextView txtime, txtAmPm, txtday,txtdaymon;

    StateListener phoneStateListener;

    /**
     * Registered only between onResume and onPause, so minute ticks refresh the clock just while
     * the activity is visible.
     */
    private final BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateclock();
        }
    };

    /**
     * Recomputed from the zipper view on every touch event, so they follow the view's current
     * size.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mStartWidthRange;
    private int mEndWidthRange;


    /**
     * Draws the frame at the given index and sets frameNumber to index plus one. Any index outside
     * 0 to 9, such as 10 when the finger is at the very bottom edge, draws nothing and leaves
     * frameNumber unchanged.
     */
    private void setImage(int frame) {
        switch (frame) {
            case 0:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[0]);
                frameNumber = 1;
                break;
            case 1:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[1]);
                frameNumber = 2;
                break;
            case 2:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[2]);
                frameNumber = 3;
                break;
            case 3:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[3]);
                frameNumber = 4;
                break;
            case 4:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[4]);
                frameNumber = 5;
                break;
            case 5:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[5]);
                frameNumber = 6;
                break;
            case 6:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[6]);
                frameNumber = 7;
                break;
            case 7:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[7]);
                frameNumber = 8;
                break;
            case 8:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[8]);
                frameNumber = 9;
                break;
            case 9:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[9]);
                frameNumber = 10;
                break;
            default:
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zipper_lock);
        zipImageView = findViewById(R.id.zipImageView);
        // Starts on the resting frame, which matches the initial frameNumber of 0.
        zipImageView.setBackgroundResource(IMAGE_UNZIP[0]);

        Typeface timeTypeface = Typeface.createFromAsset(getAssets(),
                "SFDigitalReadout-Heavy.ttf");

        Typeface dateTypeface = Typeface.createFromAsset(getAssets(),
                "SFDigitalReadout-Heavy.ttf");

        txtime = findViewById(R.id.txttime);
        txtime.setTypeface(timeTypeface);

        txtAmPm = findViewById(R.id.txttime1);
        txtAmPm.setTypeface(timeTypeface);


        txtday = findViewById(R.id.txtday);
        txtday.setTypeface(dateTypeface);

        txtdaymon = findViewById(R.id.txtdaymon);
        txtdaymon.setTypeface(dateTypeface);

        // Fills the clock once now; onResume fills it again and registers the minute receiver.
        updateclock();

        new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                zipImageView.setBackgroundResource(IMAGE_UNZIP[msg.arg1]);
                frameNumber = msg.arg1;
                return false;
            }

        });
        zipImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScreenHeight = zipImageView.getHeight();
                mScreenWidth = zipImageView.getWidth();

                // Only the middle fifth of the width counts as the zipper track
                mStartWidthRange = mScreenWidth / 5 * 2;
                // For a 500-pixel-wide view, 500 / 5 * 2 = 200 and 500 / 5 * 3 = 300, so only x
                // strictly between 200 and 300 moves the zipper.
                mEndWidthRange = mScreenWidth / 5 * 3;

                // frameNumber reaches 10 only after setImage(9) on an earlier event, so the unlock
                // happens on the next event of any kind after the last frame is shown.
                if (frameNumber >= 10) {
                    frameNumber = 0;
                    isDownFromStart = true;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Defaults to false, so no sound plays until the preference has been stored as
                    // true.
                    boolean isSoundEnabled = sharedPref.getBoolean("isSoundEnabled", false);

                    if (isSoundEnabled) {

                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.tiger_roar);
                        // Releases the player when the clip ends, because the local reference is
                        // gone once this handler returns.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }

                    finish();
                } else {

                    // Each event first drops back to the resting frame, and setImage(0) leaves
                    // frameNumber at 1. Only a valid drag below replaces that frame, so leaving
                    // the track snaps the zipper back.
                    frameNumber = 0;

                    setImage(0);
                    // Touches in the top sixth of the view and inside the track arm the drag. With
                    // a height of 1200, that means y below 200.
                    if (event.getY() < mScreenHeight / 6 && event.getX() > mStartWidthRange && event.getX() < mEndWidthRange) {
                        isDownFromStart = true;

                    } else if (isDownFromStart && event.getX() > mStartWidthRange && event.getX() < mEndWidthRange) {

                        // Maps the finger height to a frame. With a height of 1000, each frame
                        // covers 100 pixels, so y = 950 gives 9, which draws the last frame and
                        // sets frameNumber to 10.
                        int y = (int) (event.getY() / (mScreenHeight / 10));
                        setImage(y);

                    } else {
                        // Any event outside the track cancels the drag, so the user must start
                        // again from the top.
                        isDownFromStart = false;

                    }

                }

                // Consuming every event, including the first down event, keeps the later move and
                // up events coming to this listener.
                return true;
            }

        });

        phoneStateListener = new StateListener();
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Cleared in onDestroy with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Reads the system 12/24 setting on each call. Only the value 12, in any case, selects hh:mm
     * plus an AM/PM marker. The value 24, any other value or an unset setting gives HH:mm and
     * leaves the AM/PM text as it was. The day line uses dd,MMMM, so the fifth of March prints as
     * 05,March.
     */
    @SuppressLint("SimpleDateFormat")
    public void updateclock() {

        SimpleDateFormat sdfWeekday = new SimpleDateFormat("EEEE");
        String strWeekday = sdfWeekday.format(new Date());
        txtday.setText(strWeekday);

        SimpleDateFormat sdfDayMonth = new SimpleDateFormat("dd,MMMM");
        String strDayMonth = sdfDayMonth.format(new Date());
        txtdaymon.setText(strDayMonth);


        if ("12".equalsIgnoreCase(Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24))) {
            SimpleDateFormat sdfHours = new SimpleDateFormat("hh:mm");
            SimpleDateFormat sdfAmPm = new SimpleDateFormat("aaa");
            Calendar calendar = Calendar.getInstance();
            txtime.setText(sdfHours.format(calendar.getTime()));
            txtAmPm.setText(sdfAmPm.format(calendar.getTime()));
        } else {
            SimpleDateFormat sdfHours24 = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            txtime.setText(sdfHours24.format(calendar.getTime()));

        }


    }

    /**
     * Returning false without calling super skips the framework's back-key tracking, so the back
     * key does not finish the lock screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(clockReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes first because any ticks sent while paused were missed.
        updateclock();
        registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onDestroy() {
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * Finishes the lock screen when a call goes off-hook, whether answered or placed, so the call
     * screen is not covered. Ringing and idle change nothing.
     */
    class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_IDLE:
                default:

                    break;

            }

        }
    }
}
