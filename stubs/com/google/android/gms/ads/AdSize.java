// Stand-in: a banner's height in Android dp.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Fixed at 50 dp here; the real smart banner's height depends on the screen's height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
