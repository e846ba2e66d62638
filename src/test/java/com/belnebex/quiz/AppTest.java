/*
 * Base for the Robolectric tests. Before each test it fills the network table so com.belnebex.quiz
 * maps to facebook, starts a QuizServer on port 0 so the system picks a free port, and stores that
 * server's base URL under api_base. Subclasses may edit networks or stop the server before
 * launching an activity, since the server keeps and reads this same map. waitFor, logged and
 * nextStarted read back what the app did.
 */
package com.belnebex.quiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import quizapp.QuizServer;

/**
 * Starts the server stand-in on a free loopback port and points the app's api_base setting at it.
 */
public abstract class AppTest
{
    protected final Map<String, String> networks = new HashMap<> ();
    /**
     * Wrapped in an autoflushing PrintStream, so each email line the server accepts is visible at
     * once through outbox.toString().
     */
    protected final ByteArrayOutputStream outbox = new ByteArrayOutputStream ();
    protected QuizServer server;
    protected Context context;
    protected SharedPreferences appFile;

    @Before
    public void startServer () throws Exception
    {
        networks.put ( "com.belnebex.quiz" , "facebook" );
        server = new QuizServer ( 0 , networks , new PrintStream ( outbox , true ) );
        context = RuntimeEnvironment.getApplication ();
        appFile = context.getSharedPreferences ( context.getString ( R.string.app_file_name ) , Context.MODE_PRIVATE );
        appFile.edit ().putString ( context.getString ( R.string.api_base ) , "http://127.0.0.1:" + server.port () + "/api/" ).commit ();
    }

    @After
    public void stopServer ()
    {
        server.stop ();
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    protected static void waitFor ( BooleanSupplier condition ) throws InterruptedException
    {
        // Polls at most 200 times at 50 ms, about 10 seconds, idling the main looper each round;
        // the assert after the loop fails the test if the condition never held.
        for ( int i = 0 ; i < 200 && !condition.getAsBoolean () ; i++ )
        {
            Thread.sleep ( 50 );
            shadowOf ( Looper.getMainLooper () ).idle ();
        }
        assertTrue ( condition.getAsBoolean () );
    }

    protected static boolean logged ( String tag , String start )
    {
        // Prefix match, so a message such as "initialized" followed by an app id still matches
        // start "initialized".
        return ShadowLog.getLogsForTag ( tag ).stream ().anyMatch ( log -> log.msg.startsWith ( start ) );
    }

    protected Intent nextStarted ()
    {
        // Takes the next recorded startActivity intent off the queue, or null when none is left;
        // each call consumes one.
        return shadowOf ( RuntimeEnvironment.getApplication () ).getNextStartedActivity ();
    }
}
