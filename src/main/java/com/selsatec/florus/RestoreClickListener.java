/*
 * Handles the restore button: after the two root checks it starts ClearAppsTask with no arguments,
 * and unlike the language buttons it never requests CHANGE_CONFIGURATION.
 */
package com.selsatec.florus;

import android.view.View;

import com.root.tools.RootUtils;

class RestoreClickListener implements View.OnClickListener {
    final MainActivity activity;

    public RestoreClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (RootUtils.isRootAvailable()) {
            if (RootUtils.isAccessGiven()) {
                // A fresh task is created on every click, since an AsyncTask instance can run only
                // once.
                new ClearAppsTask(activity).execute();
            } else {
                MessageDialog.newInstance("Для работы приложения необходимо ему предоставить привелегии суперпользователя")
                        .show(activity.getFragmentManager(), "error");
            }
        } else {
            MessageDialog.newInstance("Приложение работает только на рутированных устройствах")
                    .show(activity.getFragmentManager(), "error");
        }
    }
}
