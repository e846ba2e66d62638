// Stand-in for Google Mobile Ads (not served here): initialisation only logs, no ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds
{
    public static void initialize ( Context context , String appId )
    {
        Log.d ( "MobileAds" , "initialized " + appId );
    }
}
