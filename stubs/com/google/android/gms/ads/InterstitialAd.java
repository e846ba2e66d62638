// Stand-in for Google Mobile Ads (not served here): with no ad server, loadAd delivers a blank ad
// at once and show() displays nothing but logs that it was shown; a shown ad is used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd ( Context context )
    {
    }

    public void setAdUnitId ( String adUnitId )
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd ( AdRequest request )
    {
        loaded = true;
    }

    public boolean isLoaded ()
    {
        return loaded;
    }

    public void show ()
    {
        loaded = false;
        Log.d ( "MobileAds" , "interstitial shown " + adUnitId );
    }
}
