// Stand-in for Facebook Audience Network (the served SDK does not run here): why an ad failed.
package com.facebook.ads;

public class AdError
{
    private final String errorMessage;

    public AdError ( String errorMessage )
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage ()
    {
        return errorMessage;
    }
}
