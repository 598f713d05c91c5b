// Stand-in for the ad service's InterstitialAd (com.google.android.gms.ads), which is not rebuilt here.
// There is no ad network: loadAd loads nothing, so the listener is never called and isLoaded() is false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
