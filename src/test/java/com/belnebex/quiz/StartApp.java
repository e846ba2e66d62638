/*
 * Starts whatever activity the manifest's launch intent names, after writing the -Dapi system
 * property into api_base so the app talks to a server chosen on the command line. It idles the
 * main looper 40 times at 50 ms, about two seconds, to let network answers arrive. It then draws
 * the window's decor view into a bitmap, writes it as a PNG and prints the activity name with the
 * stored ads_mode.
 */
package com.belnebex.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app's launcher activity in Robolectric, with api_base set from -Dapi, and saves a
 * picture of its screen as target/screen.png. Run it as the README says; the test command skips it.
 */
@RunWith ( RobolectricTestRunner.class )
@GraphicsMode ( GraphicsMode.Mode.NATIVE )
public class StartApp
{
    @Test
    public void start () throws Exception
    {
        Context context = RuntimeEnvironment.getApplication ();
        // Without -Dapi the property is null, and putString with null removes the key rather than
        // storing a value.
        context.getSharedPreferences ( context.getString ( R.string.app_file_name ) , Context.MODE_PRIVATE ).edit ().putString ( context.getString ( R.string.api_base ) , System.getProperty ( "api" ) ).commit ();
        Intent intent = context.getPackageManager ().getLaunchIntentForPackage ( context.getPackageName () );
        // Class.forName with asSubclass turns the manifest's class name into an Activity type, so
        // this follows the launcher entry instead of naming a class.
        Activity activity = Robolectric.buildActivity ( Class.forName ( intent.getComponent ().getClassName () ).asSubclass ( Activity.class ) , intent ).setup ().get ();
        for ( int i = 0 ; i < 40 ; i++ )
        {
            Thread.sleep ( 50 );
            shadowOf ( Looper.getMainLooper () ).idle ();
        }

        View screen = activity.getWindow ().getDecorView ();
        Bitmap picture = Bitmap.createBitmap ( screen.getWidth () , screen.getHeight () , Bitmap.Config.ARGB_8888 );
        screen.draw ( new Canvas ( picture ) );
        try ( FileOutputStream out = new FileOutputStream ( "target/screen.png" ) )
        {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress ( Bitmap.CompressFormat.PNG , 100 , out );
        }
        // "(none)" is printed when no ads_mode was saved during the wait.
        System.out.println ( activity.getLocalClassName () + " shown, saved target/screen.png; ads_mode from the server: " + context.getSharedPreferences ( context.getString ( R.string.app_file_name ) , Context.MODE_PRIVATE ).getString ( context.getString ( R.string.ads_mode ) , "(none)" ) );
    }
}
