/*
 * Asks the user to confirm clearing the Dalvik-cache directories. Confirming clears them through
 * SystemUtils.clearDalvikCache and then reboots at once; the other button just closes the dialog.
 */
package com.selsatec.florus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DalvikCacheDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public DalvikCacheDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Очистка Dalvik-cache директорий")
                .setPositiveButton("Я готов", this)
                .setNegativeButton("В другой раз", this)
                .setMessage("Вы собираетесь очистить Dalvik-cache директории.\nЭто должно помочь, если у вас не запускаются некоторые стоковые приложения после русификации.\n\n" +
                        "Учтите,что после выполения данной операции будет произведена принудительная перезагрука устройства c пересозданием Dalvik-cache директорий, которое займет некоторое время.");
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case Dialog.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            case Dialog.BUTTON_POSITIVE:
                // clearDalvikCache waits for its rm command and swallows any exception, so the
                // reboot below follows even when clearing failed.
                SystemUtils.clearDalvikCache();
                SystemUtils.reboot();
                break;
        }
    }

    public static DalvikCacheDialogFragment newInstance() {
        DalvikCacheDialogFragment dialog = new DalvikCacheDialogFragment();
        // Non-cancelable, so only the two buttons can close the dialog; back presses and outside
        // taps are ignored.
        dialog.setCancelable(false);
        return dialog;
    }
}
