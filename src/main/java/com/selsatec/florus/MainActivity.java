/*
 * Builds the main screen, wires four buttons to their click listeners and receives the results of
 * background tasks through StepListener.onStep, which always runs after a task ends. The static
 * fields share the buttons and the staging folder with those tasks: InstallTask reads overlayDir
 * and disables ruButton, and onStep enables the buttons again. Step 1 follows an overlay install
 * and then switches the system locale to the requested language, step 2 only offers a reboot, and
 * step 3 switches to en-US after a successful restore. onCreate must run before any task starts,
 * because the static fields stay null until then.
 */
package com.selsatec.florus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

public class MainActivity extends Activity implements StepListener {

    /**
     * Static so that listeners and tasks can enable or disable them without holding the activity;
     * each onCreate reassigns them, so they point at the views of the latest activity instance.
     */
    public static Button ruButton, ukButton, clearAppsButton, enButton;
    /**
     * overlayDir is a staging folder in the app's private storage, so writing it needs no root;
     * InstallTask deletes and recreates it on every run.
     */
    public static File overlayDir, cacheDir;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().setTitle("Локализация Flyme 5");

        ruButton = findViewById(R.id.button);
        ukButton = findViewById(R.id.button5);
        clearAppsButton = findViewById(R.id.button2);
        enButton = findViewById(R.id.button3);

        // On the listed device codes the three language buttons start disabled and only the
        // restore button is usable; every other device code, including unknown ones, keeps them
        // all enabled.
        switch (Build.DEVICE) {
            case "mx4pro":
            case "mx4":
            case "mx3":
            case "m1note":
            case "PRO5":
                ruButton.setEnabled(false);
                ukButton.setEnabled(false);
                enButton.setEnabled(false);
                break;
            default:
                break;
        }

        overlayDir = new File(getFilesDir().getAbsolutePath() + "/overlay");
        cacheDir = getCacheDir();

        // Every listener gets this activity, and InstallTask casts its context to StepListener, so
        // whatever is passed here must implement that interface.
        ruButton.setOnClickListener(new RuClickListener(this));
        ukButton.setOnClickListener(new UkClickListener(this));
        clearAppsButton.setOnClickListener(new RestoreClickListener(this));
        enButton.setOnClickListener(new LocaleButtonListener(this));
    }

    /**
     * Step values other than 1, 2 and 3 change nothing except enabling enButton again at the end.
     */
    @Override
    public void onStep(int step, String lang, boolean result) {

        if (step == 1) {  // Installing overlays
            if (result) {  // Copying completed successfully
                // The mz_intelligent_voice system setting is set to 0 only when the copy
                // succeeded, and before the locale changes.
                Settings.System.putInt(getContentResolver(),
                        "mz_intelligent_voice", 0);
                if (SystemUtils.hasPermission(this, Manifest.permission.CHANGE_CONFIGURATION)) {
                    // lang is the code the task was started with, so "ru" gives new Locale("ru")
                    // with no country part.
                    if (SystemUtils.updateLocale(new Locale(lang))) {
                        RebootDialogFragment.newInstance().show(getFragmentManager(), "reboot");
                    } else {
                        MessageDialog.newInstance("Не удалось сменить локаль. Попробуйте еще раз, либо используйте MoreLocale 2").show(getFragmentManager(), "error");
                    }
                } else {
                    MessageDialog.newInstance("Не удалось получить необходимые разрешения для изменения локали системы").show(getFragmentManager(), "error");
                }
            } else {  // Something went wrong while copying
                MessageDialog.newInstance("Не смогли завершить операции копирования файлов").show(getFragmentManager(), "error");
            }
            // Enabled again whatever the outcome, matching InstallTask.onPreExecute, which
            // disabled it.
            ruButton.setEnabled(true);  // Reenabling button

        } else if (step == 2) {
            // Step 2 has no result to check; it only offers a reboot and enables the restore
            // button again.
            RebootDialogFragment.newInstance().show(getFragmentManager(), "reboot");
            clearAppsButton.setEnabled(true);
        } else if (step == 3) {  // Changing locale to US english
            if (!result) {  // /system could not be remounted, so nothing was restored
                MessageDialog.newInstance("Не смогли завершить операции копирования файлов").show(getFragmentManager(), "error");
            } else if (SystemUtils.hasPermission(MainActivity.this, Manifest.permission.CHANGE_CONFIGURATION)) {
                if (SystemUtils.updateLocale(new Locale("en", "US"))) {
                    RebootDialogFragment.newInstance().show(getFragmentManager(), "reboot");
                } else {
                    MessageDialog.newInstance("Не удалось сменить локаль. Попробуйте еще раз, либо используйте MoreLocale 2").show(getFragmentManager(), "error");
                }
            } else {
                MessageDialog.newInstance("Не удалось получить необходимые разрешения для изменения локали системы").show(getFragmentManager(), "error");
            }
        }
        // enabling button
        enButton.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.main_menu_settings:
                Intent intent = new Intent(this, Preference.class);
                startActivity(intent);
                return true;

            case R.id.main_menu_clear_dalvik:
                DalvikCacheDialogFragment.newInstance().show(getFragmentManager(), "wipe");
                return super.onOptionsItemSelected(item);

            case R.id.main_menu_about:
                // The About dialog is built inline; setting LinkMovementMethod on the developer
                // and thanks views makes the links in their HTML text clickable.
                Dialog d = new Dialog(this);
                d.setTitle(getText(R.string.about));
                d.setContentView(R.layout.about);
                ((TextView) d.findViewById(R.id.about_version)).setText(Html.fromHtml("<b>Версия 7.1</b>"));
                ((TextView) d.findViewById(R.id.about_developer)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) d.findViewById(R.id.about_developer)).setText(Html.fromHtml(getResources().getString(R.string.developer)));
                ((TextView) d.findViewById(R.id.about_thanks)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) d.findViewById(R.id.about_thanks)).setText(Html.fromHtml(getResources().getString(R.string.thanks)));
                d.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
