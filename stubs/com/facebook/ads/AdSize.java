// Stand-in for Facebook Audience Network (the served SDK does not run here): banner sizes.
package com.facebook.ads;

public enum AdSize
{
    BANNER_HEIGHT_50
}
