/*
 * Drives CountryActivity, the launcher screen, through Robolectric. launch() resolves the
 * package's launch intent, checks that it names CountryActivity and runs the full lifecycle. The
 * tests cover ad and push initialisation seen in the log, the ad-network request to the local
 * server, the returning-user shortcut to MainActivity with its offline snackbar, the country
 * picker, and the continue button in each ads mode.
 */
package com.belnebex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belnebex.quiz.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith ( RobolectricTestRunner.class )
public class CountryActivityTest extends AppTest
{
    private CountryActivity launch ()
    {
        Intent intent = context.getPackageManager ().getLaunchIntentForPackage ( context.getPackageName () );
        // Fails early if the manifest's launcher entry stops naming CountryActivity, which every
        // other test here assumes.
        assertEquals ( CountryActivity.class.getName () , intent.getComponent ().getClassName () );
        return Robolectric.buildActivity ( CountryActivity.class , intent ).setup ().get ();
    }

    @Test
    public void launchShowsCountryScreenWithPushAndAdsInitialised ()
    {
        CountryActivity activity = launch ();

        assertEquals ( "Select your country" , activity.selectedCountryView.getHint ().toString () );
        // On the test classpath these library classes only log "initialized", so these checks
        // prove that the init calls ran, not that any service was reached.
        assertTrue ( logged ( "OneSignal" , "initialized" ) );
        assertTrue ( logged ( "MobileAds" , "initialized" ) );
        assertTrue ( logged ( "AudienceNetworkAds" , "initialized" ) );
    }

    @Test
    public void adNetworkAnswerIsStoredAsAdsMode () throws Exception
    {
        launch ();

        // The answer arrives asynchronously, so the looper is idled until the facebook entry for
        // com.belnebex.quiz shows up as ads_mode.
        waitFor ( () -> "facebook".equals ( appFile.getString ( "ads_mode" , null ) ) );
    }

    @Test
    public void adNetworkRefusalToastsServerMessage () throws Exception
    {
        // With an empty table the server answers success false with "Unknown package: " plus the
        // posted package; the activity must toast that text and leave ads_mode unset.
        networks.clear ();
        launch ();

        waitFor ( () -> ShadowToast.showedToast ( "Unknown package: com.belnebex.quiz" ) );
        assertNull ( appFile.getString ( "ads_mode" , null ) );
    }

    @Test
    public void adNetworkErrorToastsNetworkError () throws Exception
    {
        // Stopping the server first makes the request fail to connect, which must map to the
        // network_error string.
        server.stop ();
        launch ();

        waitFor ( () -> ShadowToast.showedToast ( context.getString ( R.string.network_error ) ) );
    }

    @Test
    public void returningUserOnlineGoesToMainActivity ()
    {
        // A stored is_authenticated flag plus the default connected network must skip this screen:
        // the next intent opens MainActivity with type default, and the activity finishes.
        appFile.edit ().putBoolean ( "is_authenticated" , true ).commit ();
        CountryActivity activity = launch ();

        Intent next = nextStarted ();
        assertEquals ( MainActivity.class.getName () , next.getComponent ().getClassName () );
        assertEquals ( "default" , next.getStringExtra ( "type" ) );
        assertTrue ( activity.isFinishing () );
    }

    @Test
    public void returningUserOfflineKeepsSnackbarUntilOnline ()
    {
        appFile.edit ().putBoolean ( "is_authenticated" , true ).commit ();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService ( Context.CONNECTIVITY_SERVICE );
        android.net.NetworkInfo online = connectivityManager.getActiveNetworkInfo ();
        // Null active network info means no connection, so the activity must stay and show a
        // snackbar instead of forwarding.
        shadowOf ( connectivityManager ).setActiveNetworkInfo ( null );
        CountryActivity activity = launch ();
        // Advances the looper clock by one second so that posted work, such as showing the
        // snackbar, runs.
        shadowOf ( Looper.getMainLooper () ).idleFor ( Duration.ofSeconds ( 1 ) );

        assertNull ( nextStarted () );
        assertFalse ( activity.isFinishing () );
        TextView message = activity.findViewById ( android.support.design.R.id.snackbar_text );
        assertEquals ( "No internet connection" , message.getText ().toString () );

        // A retry while still offline must leave a snackbar on screen.
        activity.findViewById ( android.support.design.R.id.snackbar_action ).performClick ();
        shadowOf ( Looper.getMainLooper () ).idleFor ( Duration.ofSeconds ( 1 ) );
        assertNotNull ( activity.findViewById ( android.support.design.R.id.snackbar_text ) );

        // Restoring the saved network info and retrying again must dismiss the snackbar, so its
        // text view is no longer found.
        shadowOf ( connectivityManager ).setActiveNetworkInfo ( online );
        activity.findViewById ( android.support.design.R.id.snackbar_action ).performClick ();
        shadowOf ( Looper.getMainLooper () ).idleFor ( Duration.ofSeconds ( 1 ) );
        assertNull ( activity.findViewById ( android.support.design.R.id.snackbar_text ) );
    }

    @Test
    public void pickedCountryShowsInCountryView ()
    {
        CountryActivity activity = launch ();

        activity.findViewById ( R.id.countrySelectLayout ).performClick ();
        shadowOf ( Looper.getMainLooper () ).idle ();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog ();
        ListView list = dialog.getListView ();
        // The countries array must hold three entries; clicking position 1 picks the second, which
        // must be Canada, and the dialog must close.
        assertEquals ( 3 , list.getAdapter ().getCount () );
        list.performItemClick ( null , 1 , 1 );
        shadowOf ( Looper.getMainLooper () ).idle ();

        assertEquals ( "Canada" , activity.selectedCountryView.getText ().toString () );
        assertEquals ( "Canada" , activity.selected_country );
        assertFalse ( dialog.isShowing () );
    }

    @Test
    public void continueWithoutCountryToastsAndStays ()
    {
        CountryActivity activity = launch ();

        // With selected_country unset, continue must toast, open nothing, and still show the
        // Google interstitial, which logs "interstitial shown" under MobileAds here.
        activity.findViewById ( R.id.continueBtn ).performClick ();

        assertEquals ( "Please select your country" , ShadowToast.getTextOfLatestToast () );
        assertNull ( nextStarted () );
        assertTrue ( logged ( "MobileAds" , "interstitial shown" ) );
    }

    @Test
    public void continueWithCountryStoresItAndOpensNetworks ()
    {
        // In facebook mode, continue must save the country and its code CA, open NetworksActivity
        // and log the mautam message, which comes from the Facebook interstitial's display
        // callback.
        appFile.edit ().putString ( "ads_mode" , "facebook" ).commit ();
        CountryActivity activity = launch ();
        activity.selected_country = "Canada";

        activity.findViewById ( R.id.continueBtn ).performClick ();

        assertEquals ( "Canada" , appFile.getString ( "country" , null ) );
        assertEquals ( "CA" , appFile.getString ( "country_code" , null ) );
        assertEquals ( NetworksActivity.class.getName () , nextStarted ().getComponent ().getClassName () );
        assertTrue ( logged ( "mautam" , "Interstitial ad displayed." ) );
    }

    @Test
    public void continueInAnotherAdsModeStillOpensNetworks ()
    {
        // In unity mode the test expects the UGASHO log that no interstitial was loaded, yet
        // NetworksActivity must still open.
        appFile.edit ().putString ( "ads_mode" , "unity" ).commit ();
        CountryActivity activity = launch ();
        activity.selected_country = "Canada";

        activity.findViewById ( R.id.continueBtn ).performClick ();

        assertEquals ( NetworksActivity.class.getName () , nextStarted ().getComponent ().getClassName () );
        assertTrue ( logged ( "UGASHO" , "The interstitial wasn't loaded yet." ) );
    }
}
