package com.raldanor.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Offers the LAN server purchase when billing is available and says it is not otherwise.
 */
public class DialogLanServerPurchase extends DialogFragment {

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    private final boolean billingAvailable;
    private final NoticeDialogListener listener;

    public DialogLanServerPurchase(boolean billingAvailable, NoticeDialogListener listener) {
        this.billingAvailable = billingAvailable;
        this.listener = listener;
        // Kept across a rotation, so the fragment manager needs no other constructor; its listener
        // then belongs to the detached fragment, where a click does nothing.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("LAN server");
        if (billingAvailable) {
            builder.setMessage("Reach this device from browsers on your local network.")
                    .setPositiveButton("Buy", (d, which) -> listener.onDialogPositiveClick(this))
                    .setNegativeButton("Cancel", null);
        } else {
            builder.setMessage("Purchases are not available on this device.")
                    .setNegativeButton("OK", null);
        }
        return builder.create();
    }
}
