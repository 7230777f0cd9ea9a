package com.selsatec.florus;

import android.view.View;

import com.a.b.a_2;

/**
 * Click handler for the locale button. Each failed check shows its own error dialog, and the
 * locale task only starts when all three checks pass.
 */
class LocaleButtonListener implements View.OnClickListener {
    final MainActivity activity;

    LocaleButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The checks are nested, so a_2.b() is reached only when a_2.c() is true, and the
        // permission grant only when both are.
        if (a_2.c()) {
            if (a_2.b()) {
                // SystemLocaleTask starts only if grantPermission reports success. grantPermission
                // returns true as soon as the command is queued without throwing, so the grant
                // itself may not have finished.
                if (SystemUtils.grantPermission(activity, "android.permission.CHANGE_CONFIGURATION")) {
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
