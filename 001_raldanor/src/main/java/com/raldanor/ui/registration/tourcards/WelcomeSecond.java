/*
 * Shows the second welcome card by inflating a fixed layout as this fragment's view.
 */
package com.raldanor.ui.registration.tourcards;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldanor.R;

/**
 * class for getting welcome card 2
 */

public class WelcomeSecond extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching to the fragment manager; container only supplies layout
        // parameters for the inflated root.
        return inflater.inflate(R.layout.fragment_card_second, container, false);
    }
}
