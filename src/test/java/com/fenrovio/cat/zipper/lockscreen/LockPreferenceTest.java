/*
 * Tests the settings activity, building a fresh, resumed instance before each test. Rows are found
 * by preference key through the list adapter rather than by a fixed index. Clicks go through the
 * list's item-click path, and the test then reads the next activity the shadow recorded. Together
 * the tests check the image rows, the sound switch in default shared preferences, the share and
 * store links, the banner, the service start and closing on back.
 */
package com.fenrovio.cat.zipper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockPreferenceTest {
    private LockPreference activity;

    @Before
    public void open() {
        // setup() runs create, start, resume and visible, so the rows, the banner and the service
        // start already exist when a test begins.
        activity = Robolectric.buildActivity(LockPreference.class).setup().get();
    }

    /**
     * Scans the adapter for the row with this key, so tests do not depend on row order or on rows
     * placed between the ones they check.
     */
    private int position(String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        // Failing here is also how a test asserts that a row exists, as done below for the switch
        // and the two link rows.
        throw new AssertionError("no row " + key);
    }

    private Intent click(String key) {
        ListView list = activity.getListView();
        int i = position(key);
        // The row view is built on demand through the adapter, and the index serves as both the
        // click position and the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithRowsBannerAndService() {
        ListView list = activity.getListView();
        String[] keys = {"share", "app1", "app2", "app3", "app4", "app5"};
        // Titles line up with keys by index, so share pairs with R.string.share and app3 pairs
        // with R.string.app3.
        int[] titles = {R.string.share, R.string.app1, R.string.app2, R.string.app3, R.string.app4, R.string.app5};
        for (int k = 0; k < keys.length; k++) {
            View row = list.getAdapter().getView(position(keys[k]), null, list);
            assertEquals(activity.getString(titles[k]), ((TextView) row.findViewById(android.R.id.title)).getText().toString());
            ImageView image = row.findViewById(android.R.id.icon);
            // The check needs a drawable, a visible icon and a visible icon parent, which is what
            // the custom row binding sets; the key names the row that failed.
            assertTrue(keys[k], image.getDrawable() != null && image.getVisibility() == View.VISIBLE
                    && ((View) image.getParent()).getVisibility() == View.VISIBLE);
        }
        position("isSoundEnabled");
        position("rateApp");
        position("moreApp");
        RelativeLayout banner = activity.findViewById(R.id.startAppBanner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(LockService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void soundSwitchStoresTheSettingTheLockScreenReads() {
        click("isSoundEnabled");
        // Each default is the opposite of the expected value, false here and true below, so an
        // assertion passes only if the click actually stored the setting.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSoundEnabled", false));
        click("isSoundEnabled");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSoundEnabled", true));
    }

    @Test
    public void shareOpensAChooserOfPlainText() {
        Intent chooser = click("share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_text_content), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_text_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        Intent intent = click("rateApp");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.fenrovio.cat.zipper.lockscreen", intent.getDataString());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        assertEquals("https://play.google.com/store/apps/developer?id=CG-Med&hl=en", click("moreApp").getDataString());
    }

    @Test
    public void eachPromotedAppOpensItsOwnStorePage() {
        String page = "https://play.google.com/store/apps/details?id=";
        String[] ids = {"com.fenrovio.lockscreen", "com.fenrovio.jeans.zipper.lockscreen.free",
                "com.cgm.love.zipper.lockscreen", "com.fenrovio.survivalninja", "com.fenrovio.fruitcandylinkpath"};
        for (int k = 0; k < ids.length; k++) {
            // Keys pair with ids by index: k 0 clicks app1 and expects the first id.
            Intent intent = click("app" + (k + 1));
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(page + ids[k], intent.getDataString());
        }
    }

    @Test
    public void backClosesTheScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
