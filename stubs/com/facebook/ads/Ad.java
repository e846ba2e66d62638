// Stand-in for Facebook Audience Network (the served SDK does not run here): an ad.
package com.facebook.ads;

public interface Ad
{
}
