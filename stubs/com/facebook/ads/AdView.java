// Stand-in for Facebook Audience Network (the served SDK does not run here): a banner view that
// stays blank; loadAd reports a loaded ad to a listener set before it.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad
{
    private AdListener listener;

    public AdView ( Context context , String placementId , AdSize adSize )
    {
        super ( context );
    }

    public void setAdListener ( AdListener listener )
    {
        this.listener = listener;
    }

    public void loadAd ()
    {
        if ( listener != null )
            listener.onAdLoaded ( this );
    }
}
