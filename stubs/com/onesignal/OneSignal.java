// Stand-in for the OneSignal push SDK (its Google Play services parts are not served here):
// init() only logs; no push service is reached.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal
{
    public enum OSInFocusDisplayOption
    {
        Notification
    }

    public static Builder startInit ( Context context )
    {
        return new Builder ();
    }

    public static class Builder
    {
        public Builder inFocusDisplaying ( OSInFocusDisplayOption displayOption )
        {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled ( boolean unsubscribe )
        {
            return this;
        }

        public void init ()
        {
            Log.d ( "OneSignal" , "initialized" );
        }
    }
}
