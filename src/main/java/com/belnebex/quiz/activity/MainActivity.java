package com.belnebex.quiz.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belnebex.quiz.R;

/**
 * The screen an authenticated user lands on; it shows the app's name.
 */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_main );
    }
}
