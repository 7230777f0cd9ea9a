/*
 * Shows a one-button alert that cannot be dismissed any other way, with its text passed in the
 * fragment arguments so that it survives the fragment being recreated. newInstance is the only
 * code here that sets that argument, and a dialog created without it falls back to a fixed default
 * text.
 */
package com.selsatec.florus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialog extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String dialogMessage;
        // Arguments are missing only when the fragment was created without newInstance.
        if (args != null) {
            dialogMessage = args.getString("dialogMessage");
        } else {
            dialogMessage = "Ой, а мне нечего вам тут показывать...";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Что-то пошло не так")
                .setPositiveButton("Ок", this)
                .setMessage(dialogMessage)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Only the positive button closes the dialog; any other button value is ignored.
        switch (whichButton) {
            case Dialog.BUTTON_POSITIVE:
                dialog.cancel();
                break;
            default:
                break;
        }
    }

    public static MessageDialog newInstance (String message) {
        MessageDialog dialog = new MessageDialog();
        // Non-cancelable, so back presses and taps outside do nothing and only the button closes
        // it.
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("dialogMessage", message);
        dialog.setArguments(args);
        return dialog;
    }
}
