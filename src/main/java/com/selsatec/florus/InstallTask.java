/*
 * Runs the overlay install off the UI thread. It copies the bundled overlay APKs from assets into
 * a private staging folder and drops each one whose version is already installed. With root it
 * then remounts /system and replaces the vendor overlay folder. It also adds or removes the
 * color-icons overlay and either edits build.prop or restores its backup, following the
 * preferences. A progress dialog covers the run, and onPostExecute passes the result and locale
 * code to the listener as step 1.
 */
package com.selsatec.florus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.root.tools.RootUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Boolean result is false whenever an exception escapes the copy or the system steps.
 */
class InstallTask extends AsyncTask<String, Integer, Boolean> {  // Returns boolean

    private final Context context;
    private final StepListener listener;
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    private String localeCode;

    public InstallTask(Context context) {
        this.context = context;

        // Throws ClassCastException at construction when the context does not implement
        // StepListener.
        listener = (StepListener) context;
    }

    @Override
    protected Boolean doInBackground(String... locale) {
        return installOverlays(locale);
    }

    protected Boolean installOverlays(String... locale) {
        // Only the first argument is used; executing with no arguments throws here, before the try
        // block.
        localeCode = locale[0];
        final File tempDir = new File(context.getFilesDir().getAbsolutePath() + "/ci");

        // Wiping the staging folder first keeps files left over from earlier runs from being
        // copied to /system.
        if (MainActivity.overlayDir.exists()) {
            SystemUtils.deleteRecursive(MainActivity.overlayDir);
        }
        MainActivity.overlayDir.mkdirs();

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        AssetManager assetManager = context.getAssets();
        PackageManager packageManager = context.getPackageManager();
        InputStream in = null;
        OutputStream out = null;
        boolean result = true;

        try {
            SystemUtils.setPermissions(MainActivity.overlayDir.getAbsolutePath(), 0755);

            for (String filename : assetManager.list("overlay")) {
                String targetName;
                // The color-icons overlay is staged apart in tempDir, so that it is installed only
                // when its preference is on.
                if (filename.equals("Settings_ci_overlay.apk")) {
                    targetName = tempDir.getAbsolutePath() + "/" + filename;
                } else {
                    targetName = MainActivity.overlayDir.getAbsolutePath() + "/" + filename;
                }

                in = assetManager.open("overlay/" + filename);
                out = new FileOutputStream(targetName);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

                SystemUtils.setPermissions(targetName, 0644);

                // getPackageArchiveInfo returns null for a file it cannot parse, and such a file
                // is then always kept for copying.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(targetName, PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    String overlayPackageName = packageInfo.packageName;
                    int overlayVersion = packageInfo.versionCode;
                    try {  // Let's see what version we already have
                        int version = packageManager.getPackageInfo(overlayPackageName, PackageManager.GET_META_DATA).versionCode;
                        // The staged copy is deleted when the installed package has the same
                        // versionCode and its APK is still on disk. For example, staged version 3
                        // against installed version 3 is skipped, while against installed version
                        // 2 it is kept.
                        if (version == overlayVersion) {
                            PackageInfo installedPackage = packageManager.getPackageInfo(overlayPackageName, PackageManager.GET_INSTRUMENTATION);
                            File apk = new File(installedPackage.applicationInfo.sourceDir);
                            if (apk.exists()) {
                                new File(targetName).delete();
                                // Pseudo diff-update!
                            }
                        }
                    } catch (PackageManager.NameNotFoundException ignore) {
                        // means there's no package installed with package name provided and we're garanteed to reach installation
                    }
                }
            }
            // If the remount fails, every /system step is skipped and result is false.
            result = RootUtils.remount("/system", "RW");
            if (result) {  // Mounting system as RW was Ok
                // The existing vendor overlay folder is deleted and replaced only when at least
                // one staged file is left after the version check.
                if (MainActivity.overlayDir.list().length > 0) {
                    RootUtils.deleteFile("/system/vendor/overlay", false);
                    result &= SystemUtils.copyFiles(MainActivity.overlayDir.getAbsolutePath(), "/system/vendor/overlay");
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Defaults: the build.prop change is on and color icons are off when the
                // preferences have never been set.
                boolean changeProp = prefs.getBoolean("change_build_prop", true);

                if (prefs.getBoolean("use_color_icons", false)) {
                    // Each later step is joined into result, so a failure of any step that ran
                    // stays in the returned value.
                    if (tempDir.list().length > 0) {
                        result &= RootUtils.copyFile(tempDir.getAbsolutePath() + "/Settings_ci_overlay.apk",
                                "/system/vendor/overlay", false, true);
                    }
                } else {  // Color icons disabled
                    RootUtils.deleteFile( "/system/vendor/overlay" + "/Settings_ci_overlay.apk", false);
                }

                if (changeProp) {
                    // Any code other than "ru" gets the uk/UA values and the Kiev time zone.
                    if ("ru".equals(localeCode)) {
                        result &= SystemUtils.updateBuildProp("ru", "RU", "Europe/Moscow");
                    } else {
                        result &= SystemUtils.updateBuildProp("uk", "UA", "Europe/Kiev");
                    }
                } else {  // Custom build.prop disabled. Reverting to original one
                    // The .frs file acts as the build.prop backup: it is copied back and then
                    // deleted, so a later run does not restore it again.
                    if (new File("/system/build.prop.frs").exists()) {
                        result &= RootUtils.copyFile("/system/build.prop.frs", "/system/build.prop", false, true);
                        RootUtils.deleteFile("/system/build.prop.frs", false);
                    }
                }
                // Returns /system to read-only after the changes; an exception thrown earlier
                // skips this step.
                RootUtils.remount("/system", "RO");
            }

            // Both staging folders are removed after either remount outcome, but not when an
            // exception was thrown.
            SystemUtils.deleteRecursive(MainActivity.overlayDir);
            SystemUtils.deleteRecursive(tempDir);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        // The context must be an Activity for the dialog window to show; it is non-cancelable, so
        // the user waits until the task finishes.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Делаем все хорошо. Подождите...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Enabled again by MainActivity.onStep step 1 after onPostExecute.
        MainActivity.ruButton.setEnabled(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        progressDialog.dismiss();

        // Always reports step 1, for both "ru" and "uk", so onStep switches the locale to
        // localeCode.
        listener.onStep(1, localeCode, result);
    }

}
