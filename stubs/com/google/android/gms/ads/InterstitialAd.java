// Stand-in for the full-screen ad: no ad service is reached. A load ends a moment later on the
// main looper, and show() only logs that the ad is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    static final long LOAD_MS = 1000;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always succeeds after LOAD_MS here; a real load can fail and reports that through
        // onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) listener.onAdLoaded();
        }, LOAD_MS);
    }

    public void show() {
        Log.i("InterstitialAd", "Interstitial ad shown");
    }
}
