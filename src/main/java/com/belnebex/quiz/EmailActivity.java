/*
 * Collects the user's email address, sends it to the server in the background and moves on to
 * SummaryActivity. onCreate reads the ads mode once from the shared preferences file and uses it
 * twice: to show either the AdMob banner or a Facebook banner, and to prepare an AdMob
 * interstitial only in "google" mode. Each continue click validates the input. When it passes, the
 * click starts SendEmailTask and the next screen, and then shows an interstitial from the network
 * the mode names. SendEmailTask posts the package, email and app name and reports the outcome
 * through toasts, which may appear after the next screen is already up.
 */
package com.belnebex.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends AppCompatActivity
{
    private ImageView backBtn;
    private Button continueBtn;
    public SharedPreferences appFile;
    public SharedPreferences.Editor appFileEditor;
    /**
     * Updated on every continue click. The task receives the value from click time, so later edits
     * do not affect a request already started.
     */
    public String email = "";
    public EditText emailEdit;
    /**
     * Read once in onCreate. Any value other than "google" shows the Facebook banner.
     */
    public String adMode;
    public com.google.android.gms.ads.AdView googleBannerAdView;
    public LinearLayout facebookBannerContainer;
    public AdView fbAdView;
    public InterstitialAd fbInterstitialAd;
    public com.google.android.gms.ads.InterstitialAd googleInterstitialAd;


    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_email );

        appFile = getSharedPreferences ( getResources ().getString ( R.string.app_file_name ) , Context.MODE_PRIVATE );
        appFileEditor = appFile.edit ();

        backBtn = findViewById ( R.id.icon );
        backBtn.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                onBackPressed ();
            }
        } );

        continueBtn = findViewById ( R.id.continueBtn );
        emailEdit = findViewById ( R.id.fullnameEdit );

        // Falls back to the default mode resource when no mode has been stored.
        adMode = appFile.getString ( getResources ().getString ( R.string.ads_mode ) , getResources ().getString ( R.string.ads_mode_default ) );

        googleBannerAdView = findViewById ( R.id.adView );
        facebookBannerContainer = findViewById ( R.id.banner_container );

        // Only one banner is visible at a time. "google" shows and loads the AdMob view from the
        // layout; any other value hides it and builds a Facebook banner in the container.
        if ( adMode.equals ( "google" ) )
        {
            googleBannerAdView.setVisibility ( View.VISIBLE );
            facebookBannerContainer.setVisibility ( View.GONE );


            AdRequest adRequest = new AdRequest.Builder ().build ();
            googleBannerAdView.loadAd ( adRequest );

            

        }
        else
        {
            googleBannerAdView.setVisibility ( View.GONE );
            facebookBannerContainer.setVisibility ( View.VISIBLE );

            showFacebookBannerAd ();

        }

        // The AdMob interstitial is prepared only in "google" mode; in any mode other than
        // "facebook" the continue handler shows it when it exists and has loaded.
        if ( adMode.equals ( "google" ) )
        {
            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd ( this );
            googleInterstitialAd.setAdUnitId ( getString ( R.string.admob_interstitial_id ) );
            AdRequest adRequest = new AdRequest.Builder ().build ();
            googleInterstitialAd.loadAd ( adRequest );
        }

        continueBtn.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {

                // The input is read on each click, so edits made after a failed attempt are picked
                // up.
                email = emailEdit.getText ().toString ();
                // Echoes the raw input on every click, whether it is valid or not.
                Toast.makeText ( EmailActivity.this , email , Toast.LENGTH_SHORT ).show ();

                if ( isValidEmail ( email ) )
                {
                    // The request runs in the background while SummaryActivity starts. This
                    // activity is not finished, so Back returns here, and a second click sends the
                    // address again.
                    new SendEmailTask ( EmailActivity.this , email ).execute ();

                    Intent intent = new Intent ( EmailActivity.this , SummaryActivity.class );
                    startActivity ( intent );
                }
                else
                {
                    Toast.makeText ( EmailActivity.this , "Invalid email" , Toast.LENGTH_SHORT ).show ();
                }

                // The ad step runs whether or not the email was valid. "facebook" builds a new ad
                // on every click.
                if ( adMode.equals ( "facebook" ) )
                    showFacebookInterstitial ();
                else
                {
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
     * A loose check: the text must be non-empty and contain "@" and "." anywhere, in any order.
     * Example: "a.b@c" passes, while "user@host" fails because it has no dot.
     */
    public boolean isValidEmail ( String email )
    {
        if ( email.length () != 0 && email.contains ( "@" ) && email.contains ( "." ) ) return true;
        else return false;
    }

    /**
     * Creates a 50dp-high Facebook banner for the placement named in a string resource and adds it
     * to the container before loading. Every listener callback is empty, so the outcome of the
     * load has no effect on the screen.
     */
    private void showFacebookBannerAd ()
    {
        fbAdView = new AdView ( this , getResources ().getString ( R.string.facebook_banner ) , AdSize.BANNER_HEIGHT_50 );

        // Add the ad view to your activity layout
        facebookBannerContainer.addView ( fbAdView );

        // Request an ad
        fbAdView.loadAd ();

        final AdListener listener = new AdListener ()
        {
            @Override
            public void onError ( Ad ad , AdError adError )
            {
                // Ad error callback
            }

            @Override
            public void onAdLoaded ( Ad ad )
            {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked ( Ad ad )
            {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression ( Ad ad )
            {
                // Ad impression logged callback
            }
        };

        fbAdView.setAdListener ( listener );


    }

    /**
     * Destroys the previous Facebook interstitial, builds a new one and shows it from onAdLoaded as
     * soon as it arrives. That can be after SummaryActivity has started.
     */
    public void showFacebookInterstitial ()
    {
        if ( fbInterstitialAd != null )
            fbInterstitialAd.destroy ();
        // The listener is attached before loadAd so that the load callbacks reach it.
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
        if ( fbInterstitialAd != null )
            fbInterstitialAd.destroy ();
        super.onDestroy ();
    }

    /**
     * Posts the entered email, together with the package and app name, to send_email.php and
     * reports the result in a toast. It is an inner class so that the request and listeners can
     * use the activity's preferences and resources.
     */
    class SendEmailTask extends AsyncTask<Void, Void, Void>
    {
        private Response.Listener<String> responseListener;
        private Response.ErrorListener errorListener;
        private Context context;
        private String email;
        private String API;

        /**
         * Builds both listeners and the endpoint URL on the calling thread. The URL is the stored
         * API base, or its default resource, followed by send_email.php.
         */
        public SendEmailTask ( Context context , String email )
        {
            this.context = context;
            responseListener = getResponseListener ();
            errorListener = getErrorListener ();
            this.email = email;
            API = appFile.getString ( getResources ().getString ( R.string.api_base ) , getResources ().getString ( R.string.api_base_default ) ) + "send_email.php";
        }

        /**
         * Only enqueues the request; Volley delivers the listeners on the main thread. A new
         * request queue is built per execution and stopped once the request has finished.
         */
        @Override
        protected Void doInBackground ( Void... voids )
        {
            SendEmailRequest request = new SendEmailRequest ( API , email , responseListener , errorListener );
            // The finished listener stops this per-run queue after success and failure alike.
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
                        // A body that is not JSON, or lacks an expected key, throws JSONException.
                        // The exception is only logged, so the user sees no toast.
                        boolean status = jsonObj.getBoolean ( "success" );
                        if ( status )
                        {
                            // Toasts are not tied to a visible screen, so this one appears even if
                            // SummaryActivity is already in front.
                            Toast.makeText ( EmailActivity.this , "Email sent" , Toast.LENGTH_SHORT ).show ();


                        }
                        else
                        {
                            //showing the server message
                            String message = jsonObj.getString ( "message" );
                            // The failure text comes from the server's "message" field.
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
         * Maps the same five Volley error types to string resources as CountryActivity does.
         * NoConnectionError falls under NetworkError, and any other type shows nothing.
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
         * POST whose form body carries package, email and app_name. Volley builds the body from
         * getParams.
         */
        private class SendEmailRequest extends StringRequest
        {
            private Map<String, String> params;

            public SendEmailRequest ( String url , String email , Response.Listener <String> listener , Response.ErrorListener errorListener )
            {
                super ( Request.Method.POST , url , listener , errorListener );
                params = new HashMap<String, String> ();

                //adding data to request
                params.put ( "package" , getResources ().getString ( R.string.ad_pkg_name ) );
                params.put ( "email" , email );
                params.put ( "app_name" , getResources ().getString ( R.string.app_name ) );

            }

            @Override
            public Map<String, String> getParams ()
            {
                return params;
            }
        }
    }
}
