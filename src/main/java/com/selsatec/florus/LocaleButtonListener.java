/*
 * Click handler that checks for root, then for granted root access, then asks for
 * CHANGE_CONFIGURATION. It starts a SystemLocaleTask only when all three succeed, and each failing
 * check shows its own error dialog.
 */
package com.selsatec.florus;

import android.view.View;

import com.root.tools.RootUtils;

class LocaleButtonListener implements View.OnClickListener {
    final MainActivity activity;

    LocaleButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The checks are nested, so RootUtils.isAccessGiven() is reached only when
        // RootUtils.isRootAvailable() is true, and the permission grant only when both are.
        if (RootUtils.isRootAvailable()) {
            if (RootUtils.isAccessGiven()) {
                // grantPermission returns true as soon as the pm grant command is queued, without
                // waiting for it, so the task can start before the grant has taken effect.
                if (SystemUtils.grantPermission(activity, android.Manifest.permission.CHANGE_CONFIGURATION)) {
                    // The activity serves as the task's Context and also as its StepListener.
                    new SystemLocaleTask(activity).execute();
                } else {
                    MessageDialog.newInstance("Не удалось получить необходимые разрешения для изменения локали системы").show(activity.getFragmentManager(), "error");
                }
            } else {
                MessageDialog.newInstance("Для работы приложения необходимо ему предоставить привелегии суперпользователя").show(activity.getFragmentManager(), "error");
            }
        } else {
            MessageDialog.newInstance("Приложение работает только на рутированных устройствах").show(activity.getFragmentManager(), "error");
        }
    }
}
