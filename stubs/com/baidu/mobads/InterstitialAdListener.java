// Stand-in for the interstitial ad SDK's listener type: only what the app implements.
package com.baidu.mobads;

public interface InterstitialAdListener {
	void onAdDismissed();
}
