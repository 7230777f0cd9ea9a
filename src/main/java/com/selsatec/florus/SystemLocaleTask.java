package com.selsatec.florus;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.root.tools.RootUtils;

/**
 * Background task that, with "/system" switched to "RW", processes the overlay directory, rewrites
 * build.prop for zh/CN and Asia/Shanghai, then switches back to "RO". The context must implement
 * StepListener.
 */
class SystemLocaleTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final StepListener listener;
    private ProgressDialog progressDialog;

    public SystemLocaleTask(Context context) {
        this.context = context;
        this.listener = (StepListener) context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // If "/system" cannot be switched to "RW", all of these steps are skipped and finishTask
        // reports failure.
        boolean remounted = RootUtils.remount("/system", "RW");
        if (remounted) {
            RootUtils.deleteFile("/system/vendor/overlay", false);
            SystemUtils.updateBuildProp("zh", "CN", "Asia/Shanghai");
            // This runs after updateBuildProp, which may have just created the
            // "/system/build.prop.frs" backup.
            RootUtils.deleteFile("/system/build.prop.frs", false);
            RootUtils.remount("/system", "RO");
        }
        return remounted;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Делаем все хорошо. Подождите...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The static enButton must already be set; onStep enables it again after the task ends.
        MainActivity.enButton.setEnabled(false);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        finishTask(result);
    }

    protected void finishTask(Boolean result) {
        progressDialog.dismiss();
        // Reports step 3, with success = false when "/system" could not be remounted.
        listener.onStep(3, "", result);
    }

}
