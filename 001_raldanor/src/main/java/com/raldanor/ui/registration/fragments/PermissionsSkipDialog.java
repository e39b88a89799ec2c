package com.raldanor.ui.registration.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.raldanor.R;
import com.raldanor.WebkeyApplication;
import com.raldanor.service.services.Settings;

/**
 * Asks whether to skip the permissions. Confirming ends the registration as the done button
 * does; the permissions can still be given later on the main screen.
 */
public class PermissionsSkipDialog extends DialogFragment {
    private static final String LOGTAG = "PermissionsSkipDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permissions_skip_question)
                .setPositiveButton(R.string.button_skip, (dialog, which) -> skip())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void skip() {
        WebkeyApplication.log(LOGTAG, "permissions skipped");
        new Settings(getActivity()).setNewReg(false);
        getActivity().finish();
    }
}
