// Stand-in for Facebook Audience Network (the served SDK does not run here): interstitial callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener
{
    void onInterstitialDisplayed ( Ad ad );

    void onInterstitialDismissed ( Ad ad );
}
