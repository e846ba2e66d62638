/*
 * Walks the screens after the country picker as the app does, building each one from the intent
 * the previous screen started. start() consumes that intent and checks its target. emailScreen
 * stores an ads mode and presses continue on NetworksActivity to reach EmailActivity, and submit
 * then types an email and presses continue. The tests cover the banner chosen for each ads mode,
 * email validation, the email request to the local server, the mapping of each request error to a
 * message, and the authentication flag that SummaryActivity records.
 */
package com.belnebex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.belnebex.quiz.activity.MainActivity;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Networks, email and summary screens, each started with the intent that the screen before it sent.
 */
@RunWith ( RobolectricTestRunner.class )
public class ScreensAfterCountryTest extends AppTest
{
    private <T extends Activity> T start ( Class<T> screen )
    {
        // Building from the consumed intent keeps any extras the previous screen added, such as
        // MainActivity's type.
        Intent intent = nextStarted ();
        assertEquals ( screen.getName () , intent.getComponent ().getClassName () );
        return Robolectric.buildActivity ( screen , intent ).setup ().get ();
    }

    private EmailActivity emailScreen ( String adsMode )
    {
        // ads_mode is stored before EmailActivity is created, because the tests expect the banner
        // to be chosen from it during setup.
        appFile.edit ().putString ( "ads_mode" , adsMode ).commit ();
        Robolectric.buildActivity ( NetworksActivity.class ).setup ().get ().findViewById ( R.id.continueBtn ).performClick ();
        return start ( EmailActivity.class );
    }

    private EmailActivity submit ( String adsMode , String email )
    {
        EmailActivity activity = emailScreen ( adsMode );
        activity.emailEdit.setText ( email );
        activity.findViewById ( R.id.continueBtn ).performClick ();
        return activity;
    }

    @Test
    public void networksShowsStoredCountryAndOpensEmail ()
    {
        appFile.edit ().putString ( "country" , "Canada" ).commit ();
        NetworksActivity activity = Robolectric.buildActivity ( NetworksActivity.class ).setup ().get ();

        assertEquals ( "Canada" , ( (TextView) activity.findViewById ( R.id.countryView ) ).getText ().toString () );
        activity.findViewById ( R.id.continueBtn ).performClick ();
        start ( EmailActivity.class );
    }

    @Test
    public void emailBannerFollowsAdsMode ()
    {
        EmailActivity google = emailScreen ( "google" );
        assertEquals ( View.VISIBLE , google.googleBannerAdView.getVisibility () );
        assertEquals ( View.GONE , google.facebookBannerContainer.getVisibility () );

        // With a mode other than google, the Google banner must be hidden and a Facebook AdView
        // must be added as the container's first child.
        EmailActivity other = emailScreen ( "other" );
        LinearLayout container = other.facebookBannerContainer;
        assertEquals ( View.GONE , other.googleBannerAdView.getVisibility () );
        assertEquals ( View.VISIBLE , container.getVisibility () );
        assertTrue ( container.getChildAt ( 0 ) instanceof com.facebook.ads.AdView );
    }

    @Test
    public void backIconLeavesEmailScreen ()
    {
        EmailActivity activity = emailScreen ( "google" );

        activity.findViewById ( R.id.icon ).performClick ();

        assertTrue ( activity.isFinishing () );
    }

    @Test
    public void invalidEmailToastsAndStays ()
    {
        // The test expects the entered address toasted first and "Invalid email" last, with no
        // next screen and the Google interstitial still shown.
        submit ( "google" , "nobody@example" );

        assertTrue ( ShadowToast.showedToast ( "nobody@example" ) );
        assertEquals ( "Invalid email" , ShadowToast.getTextOfLatestToast () );
        assertNull ( nextStarted () );
        assertTrue ( logged ( "MobileAds" , "interstitial shown" ) );
    }

    @Test
    public void validEmailIsSentAndOpensSummary () throws Exception
    {
        // SummaryActivity must open at once, while the server's reply comes later, so waitFor
        // idles the looper until the "Email sent" toast. The outbox line is package, app name Quiz
        // and address, separated by spaces.
        submit ( "facebook" , "ann@example.com" );

        start ( SummaryActivity.class );
        waitFor ( () -> ShadowToast.showedToast ( "Email sent" ) );
        assertEquals ( "com.belnebex.quiz Quiz ann@example.com\n" , outbox.toString () );
        assertTrue ( logged ( "mautam" , "Interstitial ad displayed." ) );
    }

    @Test
    public void continueInAnotherAdsModeStillOpensSummary ()
    {
        submit ( "unity" , "ann@example.com" );

        start ( SummaryActivity.class );
        assertTrue ( logged ( "UGASHO" , "The interstitial wasn't loaded yet." ) );
    }

    @Test
    public void serverRefusalToastsItsMessage () throws Exception
    {
        EmailActivity activity = emailScreen ( "google" );

        // Runs the task directly with an address that has no @, which the local server refuses
        // with "Invalid email address: " plus the address; the activity must toast that message.
        activity.new SendEmailTask ( activity , "nobody" ).execute ();

        waitFor ( () -> ShadowToast.showedToast ( "Invalid email address: nobody" ) );
    }

    @Test
    public void requestErrorsToastTheirText ()
    {
        EmailActivity activity = emailScreen ( "google" );
        // Feeds each Volley error subclass straight to the task's error listener, with no network
        // involved; each must map to its own string resource, read back from the latest toast.
        Response.ErrorListener listener = activity.new SendEmailTask ( activity , "ann@example.com" ).getErrorListener ();

        listener.onErrorResponse ( new TimeoutError () );
        assertEquals ( activity.getString ( R.string.timeout_error ) , ShadowToast.getTextOfLatestToast () );
        listener.onErrorResponse ( new AuthFailureError () );
        assertEquals ( activity.getString ( R.string.authentication_error ) , ShadowToast.getTextOfLatestToast () );
        listener.onErrorResponse ( new NetworkError () );
        assertEquals ( activity.getString ( R.string.network_error ) , ShadowToast.getTextOfLatestToast () );
        listener.onErrorResponse ( new ServerError () );
        assertEquals ( activity.getString ( R.string.serverbusy_error ) , ShadowToast.getTextOfLatestToast () );
        listener.onErrorResponse ( new ParseError () );
        assertEquals ( activity.getString ( R.string.parse_error ) , ShadowToast.getTextOfLatestToast () );
    }

    @Test
    public void summaryAuthenticatesSoTheNextLaunchGoesToMain ()
    {
        appFile.edit ().putString ( "country" , "Canada" ).commit ();
        // Only creating the activity, with no click, must set is_authenticated.
        SummaryActivity activity = Robolectric.buildActivity ( SummaryActivity.class ).setup ().get ();

        assertEquals ( "Canada" , ( (TextView) activity.findViewById ( R.id.countryView ) ).getText ().toString () );
        assertTrue ( appFile.getBoolean ( "is_authenticated" , false ) );
        activity.findViewById ( R.id.continueBtn ).performClick ();
        assertEquals ( "default" , start ( MainActivity.class ).getIntent ().getStringExtra ( "type" ) );

        // A fresh CountryActivity, standing for a later launch, must now forward to MainActivity;
        // this relies on Robolectric's default connected network.
        Robolectric.buildActivity ( CountryActivity.class ).setup ();
        start ( MainActivity.class );
    }
}
