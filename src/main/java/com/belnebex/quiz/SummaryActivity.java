/*
 * Reaching this screen is what records setup as complete: onCreate sets the is_authenticated flag
 * in the app's private preferences before showing the saved country. Continue then opens
 * MainActivity with the type extra set to default.
 */
package com.belnebex.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belnebex.quiz.activity.MainActivity;

/**
 * Shows the stored country and marks the user authenticated, so that the next launch of
 * CountryActivity goes straight to MainActivity; continue opens MainActivity.
 */
public class SummaryActivity extends AppCompatActivity
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_summary );

        SharedPreferences appFile = getSharedPreferences ( getString ( R.string.app_file_name ) , Context.MODE_PRIVATE );
        // commit() writes synchronously, so the flag is stored before the user can act; merely
        // opening this screen sets it, with no check of earlier steps.
        appFile.edit ().putBoolean ( getString ( R.string.is_authenticated ) , true ).commit ();

        TextView countryView = findViewById ( R.id.countryView );
        // Empty default: the view stays blank when no country was stored.
        countryView.setText ( appFile.getString ( getString ( R.string.country ) , "" ) );

        findViewById ( R.id.continueBtn ).setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                Intent intent = new Intent ( SummaryActivity.this , MainActivity.class );
                intent.putExtra ( "type" , "default" );
                // Both flags act on the current task's back stack; CLEAR_TOP finishes any
                // activities above an existing MainActivity instance.
                intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TASK );
                intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity ( intent );
            }
        } );
    }
}
