/*
 * Confirmation dialog shown when a change needs a restart: "Yes" reboots the phone through
 * SystemUtils.reboot, and "No" cancels the dialog.
 */
package com.selsatec.florus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class RebootDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public RebootDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Требуется перезагрузка")
                .setPositiveButton("Да", this)
                .setNegativeButton("Нет", this)
                .setMessage("Для вступления действий в силу необходимо перезагрузить телефон.\n\nВы готовы?");
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case Dialog.BUTTON_NEGATIVE:
                // Only closes the dialog; nothing else is undone or scheduled here.
                dialog.cancel();
                break;
            case Dialog.BUTTON_POSITIVE:
                // Choosing "Yes" goes straight to SystemUtils.reboot() with no further confirmation.
                SystemUtils.reboot();
                break;
        }
    }

    public static RebootDialogFragment newInstance() {
        RebootDialogFragment dialog = new RebootDialogFragment();
        // Non-cancelable, so the user has to answer with one of the buttons; back presses and
        // outside taps do nothing.
        dialog.setCancelable(false);
        return dialog;
    }
}
