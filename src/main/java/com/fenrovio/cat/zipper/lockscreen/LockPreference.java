/*
 * Builds a settings screen from the prefs XML resource, which also starts LockService and hosts
 * share, rate, more-apps and five cross-promotion entries, plus a banner and an interstitial ad.
 * The share and app entries are ImagePreference items whose clicks come back to onPreferenceClick.
 * rateApp and moreApp get their own listeners in initPreferences instead. Every store link goes
 * through crossPromotion. The interstitial is requested in onCreate and again on back press, and
 * displayInterstitial shows it only once it has loaded.
 */
package com.fenrovio.cat.zipper.lockscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class LockPreference extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	/**
	 * Kept as fields so onPreferenceClick can tell which item was clicked by identity.
	 */
	private ImagePreference share;
    private ImagePreference app1;
    private ImagePreference app2;
    private ImagePreference app3;
    private ImagePreference app4;
    private ImagePreference app5;

    
	/**
	 * Shared by onCreate and onBackPressed, which both reuse the same adRequest, so onCreate must
	 * have set them first.
	 */
	InterstitialAd interstitial;
	AdView adView;
	AdRequest adRequest ;
	
    
    /**
     * Opens the url with ACTION_VIEW; if no app on the device can open it, the click does nothing.
     */
    private void crossPromotion(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // no app on this device opens the link
        }
    }
    
    private void initPreferences() {
        findPreference("rateApp").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The market scheme points at this app's own store page, built from the
                        // running package name.
                        String url = "market://details?id="
                                + getApplicationContext().getPackageName();
                        crossPromotion(url);
                        return false;
                    }

                });
        findPreference("moreApp").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String url = "https://play.google.com/store/apps/developer?id=CG-Med&hl=en";
                        crossPromotion(url);
                        return false;
                    }

                });
       
    }
       
    @Override
    public void onBackPressed() {
        // Requests a fresh interstitial and replaces the listener set in onCreate.
        // super.onBackPressed runs right away, without waiting for the ad to load.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }

        });
        super.onBackPressed();
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts LockService, which disables the system keyguard. Calling startService again on a
        // running service delivers another start request rather than a second instance.
        startService(new Intent(this, LockService.class));
        addPreferencesFromResource(R.xml.prefs);
        setContentView(R.layout.ad_layout);
        
        // The cast requires the share key in the prefs XML to be an ImagePreference. Its title and
        // icon are filled right after lookup, and the same pattern follows for app1 to app5.
        share = (ImagePreference) findPreference("share");
        share.setOnPreferenceClickListener(this);
        share.title = getResources().getString(R.string.share);
        share.mImage = R.drawable.share1;
     
     
        app1 = (ImagePreference) findPreference("app1");
        app1.setOnPreferenceClickListener(this);
        app1.title = getResources().getString(R.string.app1);
        app1.mImage = R.drawable.trans_icon1;
        
        app2 = (ImagePreference) findPreference("app2");
        app2.setOnPreferenceClickListener(this);
        app2.title = getResources().getString(R.string.app2);
        app2.mImage = R.drawable.unicorn_icon1;
        
        
        app3 = (ImagePreference) findPreference("app3");
        app3.setOnPreferenceClickListener(this);
        app3.title = getResources().getString(R.string.app3);
        app3.mImage = R.drawable.bunny_icon1;
        
        
        app4 = (ImagePreference) findPreference("app4");
        app4.setOnPreferenceClickListener(this);
        app4.title = getResources().getString(R.string.app4);
        app4.mImage = R.drawable.lollipop_icon1;
        
        app5 = (ImagePreference) findPreference("app5");
        app5.setOnPreferenceClickListener(this);
        app5.title = getResources().getString(R.string.app5);
        app5.mImage = R.drawable.cheetah_icon1;


        initPreferences();
        startService(new Intent(this, LockService.class));
        
       
		// Create a banner ad.
        adView = new AdView(this);
        // One request object is reused for the banner and for every interstitial load.
        adRequest = new AdRequest.Builder().build();
     
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.BANNER_AD));

        // Start loading the ad.
        adView.loadAd(adRequest);

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_AD));
        
        // Add the adView.
        RelativeLayout layout = findViewById(R.id.startAppBanner);
        // The banner goes into the startAppBanner container of ad_layout.
        layout.addView(adView);

        // Load the interstitial ad.
        interstitial.loadAd(adRequest);
        // Shows the interstitial as soon as it finishes loading.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }

        });

    }
        

    /**
     * Puts the same text in the subject and the body; the chooser is titled with the activity
     * title.
     */
    private void shareThisApp() {
        String content = getString(R.string.share_text_content);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        intent.putExtra(Intent.EXTRA_TEXT, content);

        startActivity(Intent.createChooser(intent, getTitle()));
    }

    
    /**
     * Shows the ad only when one has loaded; otherwise it does nothing.
     */
    private void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Matches the clicked item by identity against the stored fields; rateApp and moreApp never
     * reach here. Returning false leaves the default click handling in place.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == share) {
            shareThisApp();
        }
        else if(preference == app1)
    	{
    		String url = "https://play.google.com/store/apps/details?id=com.fenrovio.lockscreen";
    		crossPromotion(url);
    	}
    	else if(preference == app2)
    	{
    		String url = "https://play.google.com/store/apps/details?id=com.fenrovio.jeans.zipper.lockscreen.free";
    		crossPromotion(url);
    	}
    	else if(preference == app3)
    	{
    		String url = "https://play.google.com/store/apps/details?id=com.cgm.love.zipper.lockscreen";
    		crossPromotion(url);
    	}
    	else if(preference == app4)
    	{
    		String url = "https://play.google.com/store/apps/details?id=com.fenrovio.survivalninja";
    		crossPromotion(url);
    	}
    	else if(preference == app5)
    	{
    		String url = "https://play.google.com/store/apps/details?id=com.fenrovio.fruitcandylinkpath";
    		crossPromotion(url);
    	}

        return false;
    }    
}
