// Stand-in for the ads SDK's AdListener: no ad network here, so no ad ever loads and it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
