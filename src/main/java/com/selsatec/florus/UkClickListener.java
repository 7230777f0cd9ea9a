/*
 * Handles the Ukrainian button with the same three checks as the Russian one, each failure showing
 * its own dialog. It starts InstallTask with "uk", which leads to the uk/UA build.prop values and
 * the Ukrainian locale in onStep.
 */
package com.selsatec.florus;

import android.view.View;

import com.root.tools.RootUtils;

class UkClickListener implements View.OnClickListener {
    final MainActivity activity;

    public UkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (RootUtils.isRootAvailable()) {
            if (RootUtils.isAccessGiven()) {
                // Checked before the task starts, so that onStep can change the locale once
                // copying ends.
                if (SystemUtils.grantPermission(activity, android.Manifest.permission.CHANGE_CONFIGURATION)) {
                    new InstallTask(activity).execute("uk");
                } else {
                    MessageDialog.newInstance("Не удалось получить необходимые разрешения для изменения локали системы")
                            .show(activity.getFragmentManager(), "error");
                }

            } else {
                MessageDialog.newInstance("Для работы приложения необходимо предоставить привелегии суперпользователя")
                        .show(activity.getFragmentManager(), "error");
            }
        } else {
            MessageDialog.newInstance("Приложение работает только на рутированных устройствах")
                    .show(activity.getFragmentManager(), "error");
        }
    }
}
