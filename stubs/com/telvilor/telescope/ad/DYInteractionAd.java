// Stand-in for the ad service's interstitial ad (not part of this project); it shows nothing.
package com.telvilor.telescope.ad;

import android.app.Activity;

public class DYInteractionAd {

    public void loadAd(Activity activity) {
    }

    public void destroyAd() {
    }
}
