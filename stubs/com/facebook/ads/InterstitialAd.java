// Stand-in for Facebook Audience Network (the served SDK does not run here): with no ad server,
// loadAd delivers a blank ad at once and show() displays nothing but reports it to the listener;
// destroy() drops the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    private InterstitialAdListener listener;

    public InterstitialAd ( Context context , String placementId )
    {
    }

    public void setAdListener ( InterstitialAdListener listener )
    {
        this.listener = listener;
    }

    public void loadAd ()
    {
        listener.onAdLoaded ( this );
    }

    public boolean show ()
    {
        listener.onInterstitialDisplayed ( this );
        return true;
    }

    public void destroy ()
    {
        listener = null;
    }
}
