/*
 * Handles the Russian button by checking in turn that root exists, that root access was granted,
 * and that CHANGE_CONFIGURATION could be granted. Each failed check shows its own message dialog,
 * and only when all pass does InstallTask start with "ru".
 */
package com.selsatec.florus;

import android.view.View;

import com.root.tools.RootUtils;

class RuClickListener implements View.OnClickListener {
    final MainActivity activity;

    public RuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (RootUtils.isRootAvailable()) {
            if (RootUtils.isAccessGiven()) {
                // The permission is secured before copying, because onStep needs it afterwards to
                // switch the system locale.
                if (SystemUtils.grantPermission(activity, android.Manifest.permission.CHANGE_CONFIGURATION)) {
                    // A new task is created on every click, since an AsyncTask instance can run
                    // only once.
                    new InstallTask(activity).execute("ru");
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
