/*
 * Builds a titled list dialog from the countries string array and writes the tapped entry into the
 * hosting activity. The array is read once and shared with the click listener, which uses the row
 * position to pick the entry.
 */
package com.belnebex.quiz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Lists the countries; a pick becomes the country screen's selected_country and shows in its
 * selectedCountryView, and the dialog closes.
 */
public class CountriesFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog ( Bundle savedInstanceState )
    {
        // Declared final so the anonymous listener can index it; which is the tapped row's
        // position, so 1 gives the second entry.
        final String[] countries = getResources ().getStringArray ( R.array.countries );
        return new AlertDialog.Builder ( getActivity () ).setTitle ( R.string.select_country ).setItems ( countries , new DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick ( DialogInterface dialog , int which )
            {
                // Precondition: the dialog must be shown from a CountryActivity, since any other
                // host makes this cast throw ClassCastException.
                CountryActivity activity = (CountryActivity) getActivity ();
                activity.selected_country = countries[which];
                activity.selectedCountryView.setText ( countries[which] );
                dismiss ();
            }
        } ).create ();
    }
}
