/*
 * Shows a country-picker screen that either sends an authenticated user straight on to
 * MainActivity or lets the user choose a country and continue to NetworksActivity. Settings live
 * in one private SharedPreferences file. onCreate reads the ads mode from it, AdNetworkShiftTask
 * asks the server which ad network to use and writes the answer back, and setCountryInfo stores
 * the chosen country and its code. The ads mode picks between an AdMob interstitial loaded up
 * front and a Facebook interstitial that is built and shown on each continue click. The mode is
 * read before the server replies, so a changed value takes effect only the next time a screen
 * reads it, not in this instance.
 */
package com.belnebex.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnebex.quiz.activity.MainActivity;
import com.belnebex.quiz.helper.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends AppCompatActivity
{

    private RelativeLayout selectCountryBtn;
    private Button continueBtn;
    private FragmentManager fm;
    /**
     * Empty means no country has been chosen yet. The continue handler checks its length, and
     * setCountryInfo compares it against the three country resource strings.
     */
    public String selected_country = "";
    private SharedPreferences appFile;
    /**
     * One editor is reused for every write in this activity, including the write made from the
     * server response. Each put is followed by commit, which writes to disk synchronously.
     */
    private SharedPreferences.Editor appFileEditor;
    public InterstitialAd fbInterstitialAd;
    /**
     * Read once in onCreate and never refreshed here. The handlers test for "google" and
     * "facebook"; any other value leaves no AdMob ad to show.
     */
    public String adMode;
    public com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    public TextView selectedCountryView;


    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_country );

        // Sets up push notifications. Messages that arrive while the app is in front are shown as
        // system notifications, and the device is unsubscribed when the user turns notifications
        // off.
        OneSignal.startInit ( this ).inFocusDisplaying ( OneSignal.OSInFocusDisplayOption.Notification ).unsubscribeWhenNotificationsAreDisabled ( true ).init ();

        // AdMob is initialised with the app id from a string resource before any AdMob ad is
        // created below.
        MobileAds.initialize ( this , getResources ().getString ( R.string.adAppId ) );

        appFile = getSharedPreferences ( getResources ().getString ( R.string.app_file_name ) , Context.MODE_PRIVATE );
        appFileEditor = appFile.edit ();

        selectCountryBtn = findViewById ( R.id.countrySelectLayout );
        continueBtn = findViewById ( R.id.continueBtn );

        selectedCountryView = findViewById ( R.id.countryView );

        fm = getSupportFragmentManager ();

        // The Facebook ad SDK is initialised before any Facebook ad object is created in this
        // activity.
        AudienceNetworkAds.initialize ( this );

        // Falls back to the default mode resource when no mode has been stored yet.
        adMode = appFile.getString ( getResources ().getString ( R.string.ads_mode ) , getResources ().getString ( R.string.ads_mode_default ) );

        // An absent flag reads as false, so a first run stays on the country screen.
        if ( appFile.getBoolean ( getString ( R.string.is_authenticated ) , false ) == true )
        {
            if ( Utils.isNetworkAvailable ( CountryActivity.this ) )
            {
                // Authenticated and online: opens MainActivity with type "default" and finishes
                // this activity so that Back does not return here. The rest of onCreate still runs
                // after finish, including the ad request below.
                Intent intent = new Intent ( CountryActivity.this , MainActivity.class );
                intent.putExtra ( "type" , "default" );
                intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TASK );
                intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity ( intent );
                finish ();
            }
            else
            {
                // Offline: stays on this screen and shows a retry snackbar that stays up until the
                // network is available.
                setSnackBar ();
            }


        }

        // Started on every create, whichever branch ran above. Its result only updates the stored
        // ads mode.
        new AdNetworkShiftTask ( CountryActivity.this ).execute ();


        // Only "google" mode creates an AdMob interstitial here; in any mode other than "facebook"
        // the continue handler shows it when it exists and has loaded.
        if ( adMode.equals ( "google" ) )
        {
            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd ( this );
            googleInterstitialAd.setAdUnitId ( getString ( R.string.admob_interstitial_id ) );
            AdRequest adRequest = new AdRequest.Builder ().build ();
            googleInterstitialAd.loadAd ( adRequest );
        }

        selectCountryBtn.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                // Each tap adds a new CountriesFragment under a tag made unique by the current
                // time, so repeated taps can stack several dialogs. commitAllowingStateLoss lets
                // the add go through even after the activity state has been saved.
                FragmentTransaction ft = fm.beginTransaction ();
                CountriesFragment dialogFragment = new CountriesFragment ();
                ft.add ( dialogFragment , "ua_" + System.currentTimeMillis () );
                ft.commitAllowingStateLoss ();
            }
        } );

        continueBtn.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {


                // An empty selection only shows a toast. The ad step below still runs in both
                // branches.
                if ( selected_country.length () == 0 )
                    Toast.makeText ( CountryActivity.this , "Please select your country" , Toast.LENGTH_SHORT ).show ();
                else
                {
                    // The country is saved before the next screen starts. This activity is not
                    // finished, so Back returns to it.
                    setCountryInfo ();
                    Intent intent = new Intent ( CountryActivity.this , NetworksActivity.class );
                    startActivity ( intent );
                }


                // "facebook" builds and loads a new ad on every click. Other modes can only show
                // the AdMob ad prepared in onCreate.
                if ( adMode.equals ( "facebook" ) )
                    showFacebookInterstitial ();
                else
                {
                    // AdMob loads asynchronously, so an ad that has not finished loading, or was
                    // never created, is skipped rather than shown.
                    if ( googleInterstitialAd != null && googleInterstitialAd.isLoaded () )
                    {
                        googleInterstitialAd.show ();

                    }
                    else
                    {
                        Log.d ( "UGASHO" , "The interstitial wasn't loaded yet." );
                    }
                }


            }
        } );

    }

    /**
     * Stores the country name and, when it equals one of the three country resource strings, the
     * matching code. Any other name leaves the previously stored code unchanged. Example: a
     * selected_country equal to country_two stores country_code_two under the country_code key.
     */
    private void setCountryInfo ()
    {
        appFileEditor.putString ( getResources ().getString ( R.string.country ) , selected_country ).commit ();

        if ( selected_country.equals ( getResources ().getString ( R.string.country_one ) ) )
            appFileEditor.putString ( getResources ().getString ( R.string.country_code ) , getResources ().getString ( R.string.country_code_one ) ).commit ();
        else if ( selected_country.equals ( getResources ().getString ( R.string.country_two ) ) )
            appFileEditor.putString ( getResources ().getString ( R.string.country_code ) , getResources ().getString ( R.string.country_code_two ) ).commit ();

        else if ( selected_country.equals ( getResources ().getString ( R.string.country_three ) ) )
            appFileEditor.putString ( getResources ().getString ( R.string.country_code ) , getResources ().getString ( R.string.country_code_three ) ).commit ();

    }

    /**
     * Destroys the previous Facebook interstitial, builds a new one and shows it from onAdLoaded as
     * soon as it arrives. That can be after the user has already moved to the next screen.
     */
    public void showFacebookInterstitial ()
    {
        if ( fbInterstitialAd != null )
            fbInterstitialAd.destroy ();
        // The placement id comes from a string resource. The listener is attached before loadAd so
        // that the load callbacks reach it.
        fbInterstitialAd = new InterstitialAd ( this , getResources ().getString ( R.string.facebook_interstitial ) );
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener ()
        {
            // Log tag shared by the callbacks below.
            String TAG ="mautam";
            @Override
            public void onInterstitialDisplayed ( Ad ad )
            {
                // Interstitial displayed callback
                Log.d ( TAG , "Interstitial ad displayed." );
            }

            @Override
            public void onInterstitialDismissed ( Ad ad )
            {
                // Interstitial dismissed callback
                Log.d ( TAG , "Interstitial ad dismissed." );
            }

            @Override
            public void onError ( Ad ad , AdError adError )
            {
                // Ad error callback
                Log.d ( TAG , "Interstitial ad failed to load: " + adError.getErrorMessage () );
            }

            @Override
            public void onAdLoaded ( Ad ad )
            {
                // Interstitial ad is loaded and ready to be displayed
                fbInterstitialAd.show ();
            }

            @Override
            public void onAdClicked ( Ad ad )
            {
                // Ad clicked callback
                Log.d ( TAG , "Interstitial ad clicked!" );
            }

            @Override
            public void onLoggingImpression ( Ad ad )
            {
                // Ad impression logged callback
                Log.d ( TAG , "Interstitial ad impression logged!" );
            }
        };
        fbInterstitialAd.setAdListener ( interstitialAdListener );
        fbInterstitialAd.loadAd ();
    }

    @Override
    protected void onDestroy ()
    {
        // Releases only the most recent Facebook interstitial, the one the field still references.
        // Earlier ones were destroyed when they were replaced.
        if ( fbInterstitialAd != null )
            fbInterstitialAd.destroy ();
        super.onDestroy ();
    }

    /**
     * Posts the app's package identifier to the server's ads_network.php endpoint and stores the
     * returned ad network name as the ads mode. It is an inner class so that its listeners can use
     * the activity's preferences editor and resources.
     */
    class AdNetworkShiftTask extends AsyncTask<Void, Void, Void>
    {
        private Response.Listener<String> responseListener;
        private Response.ErrorListener errorListener;
        private Context context;
        private String API;

        /**
         * Builds both listeners and resolves the endpoint URL right away, on the calling thread.
         * The URL is the stored API base, or its default resource, followed by ads_network.php.
         */
        public AdNetworkShiftTask ( Context context )
        {
            this.context = context;
            responseListener = getResponseListener ();
            errorListener = getErrorListener ();
            API = appFile.getString ( getResources ().getString ( R.string.api_base ) , getResources ().getString ( R.string.api_base_default ) ) + "ads_network.php";

        }

        /**
         * Only enqueues the request; Volley runs it on its own threads and delivers the listeners
         * on the main thread. Each execution builds a new request queue, stopped once the request
         * has finished.
         */
        @Override
        protected Void doInBackground ( Void... voids )
        {
            AdDeciderRequest request = new AdDeciderRequest ( API , responseListener , errorListener );
            // A new queue for each run means executions share no state. The finished listener
            // stops the queue after success and failure alike.
            final RequestQueue queue = Volley.newRequestQueue ( context );
            queue.addRequestFinishedListener ( new RequestQueue.RequestFinishedListener<String> ()
            {
                @Override
                public void onRequestFinished ( Request<String> finished )
                {
                    queue.stop ();
                }
            } );
            queue.add ( request );
            return null;
        }

        /**
         * Expects a JSON object with a boolean "success". When it is true the object must also
         * hold "ad_net"; when it is false it must hold "message".
         */
        private Response.Listener<String> getResponseListener ()
        {
            return new Response.Listener<String> ()
            {
                @Override
                public void onResponse ( String response )
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject ( response );
                        // A missing key, or a body that is not JSON, throws JSONException. The
                        // exception is only logged, and the stored mode stays as it was.
                        boolean status = jsonObj.getBoolean ( "success" );
                        if ( status )
                        {
                            String adNet = jsonObj.getString ( "ad_net" );
                            // The new mode is used the next time any screen reads ads_mode, not by
                            // this running instance.
                            appFileEditor.putString ( getResources ().getString ( R.string.ads_mode ) , adNet ).commit ();

                        }
                        else
                        {
                            //showing the server message
                            String message = jsonObj.getString ( "message" );
                            // The toast uses the context passed to the task, which here is this
                            // activity.
                            Toast.makeText ( context , message , Toast.LENGTH_SHORT ).show ();
                        }


                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace ();
                    }
                }
            };
        }

        /**
         * Maps Volley's error subclasses to string resources and shows each as a toast.
         */
        protected Response.ErrorListener getErrorListener ()
        {
            // unexpected response
            return new Response.ErrorListener ()
            {

                @Override
                public void onErrorResponse ( VolleyError error )
                {
                    String message = null;
                    // Volley's NoConnectionError extends NetworkError, so it reaches the network
                    // branch. An error of any type not listed shows nothing, and message stays
                    // null.
                    if ( error instanceof TimeoutError )
                    {
                        message = context.getResources ().getString ( R.string.timeout_error );
                        Toast.makeText ( context , message , Toast.LENGTH_SHORT ).show ();
                    }
                    else if ( error instanceof AuthFailureError )
                    {
                        message = context.getResources ().getString ( R.string.authentication_error );
                        Toast.makeText ( context , message , Toast.LENGTH_SHORT ).show ();
                    }
                    else if ( error instanceof NetworkError )
                    {
                        message = context.getResources ().getString ( R.string.network_error );
                        Toast.makeText ( context , message , Toast.LENGTH_SHORT ).show ();
                    }
                    else if ( error instanceof ServerError )
                    {
                        message = context.getResources ().getString ( R.string.serverbusy_error );
                        Toast.makeText ( context , message , Toast.LENGTH_SHORT ).show ();
                    }
                    else if ( error instanceof ParseError )
                    {
                        message = context.getResources ().getString ( R.string.parse_error );
                        Toast.makeText ( context , message , Toast.LENGTH_SHORT ).show ();
                    }
                }
            };
        }

        /**
         * POST request whose form body carries only the package parameter. Volley calls getParams
         * and form-encodes the map into the body.
         */
        private class AdDeciderRequest extends StringRequest
        {
            private Map<String, String> params;

            public AdDeciderRequest ( String url , Response.Listener <String> listener , Response.ErrorListener errorListener )
            {
                super ( Request.Method.POST , url , listener , errorListener );
                params = new HashMap<String, String> ();

                //adding data to request
                params.put ( "package" , getResources ().getString ( R.string.ad_pkg_name ) );

            }

            @Override
            public Map<String, String> getParams ()
            {
                // Returns the map built in the constructor, so every call sees the same entries.
                return params;
            }
        }
    }

    /**
     * Shows an indefinite no-internet snackbar over the content view. It stays up until its retry
     * action dismisses it.
     */
    public void setSnackBar ()
    {
        final Snackbar snackbar = Snackbar.make ( findViewById ( android.R.id.content ) , getString ( R.string.msg_no_internet ) , Snackbar.LENGTH_INDEFINITE );
        snackbar.setAction ( getString ( R.string.retry ) , new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                // The snackbar dismisses itself after any action click, so offline a new one
                // takes its place.
                if ( Utils.isNetworkAvailable ( CountryActivity.this ) )
                    snackbar.dismiss ();
                else
                    setSnackBar ();
            }
        } );
        snackbar.show ();
    }
}
