/*
 * Reads the country key from the app's private preferences file once, in onCreate, and hands
 * control to EmailActivity on continue.
 */
package com.belnebex.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the country that the country screen stored and moves on to EmailActivity.
 */
public class NetworksActivity extends AppCompatActivity
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_networks );

        TextView countryView = findViewById ( R.id.countryView );
        // The empty-string default leaves the view blank when no country was saved yet.
        countryView.setText ( getSharedPreferences ( getString ( R.string.app_file_name ) , Context.MODE_PRIVATE ).getString ( getString ( R.string.country ) , "" ) );

        findViewById ( R.id.continueBtn ).setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                // The intent carries no extras, and this activity is not finished, so it stays on
                // the back stack under EmailActivity.
                startActivity ( new Intent ( NetworksActivity.this , EmailActivity.class ) );
            }
        } );
    }
}
