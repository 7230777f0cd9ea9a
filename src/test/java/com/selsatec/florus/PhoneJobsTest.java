/*
 * Each test first runs a layout script that rebuilds the phone's files under real absolute paths
 * such as /system, /data and /cache. It then opens MainActivity through Start, taps buttons, menu
 * items or dialog texts, and checks the files, mount flags, system settings and dialogs that
 * result. Start.tap waits until the AsyncTask pool and the root shell are idle before returning,
 * so each assertion sees finished work.
 */
package com.selsatec.florus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The root jobs, run on the stand-in phone that stubs/phone lays out afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
    /**
     * SystemUtils.updateBuildProp ends every line with the platform line separator. Exact
     * comparisons against this text therefore hold only where that separator is "\n", and they
     * include the final newline.
     */
    private static final String ORIGINAL_PROP = "ro.product.model=MX5\nro.product.locale.language=zh\n"
            + "ro.product.locale.region=CN\npersist.sys.meizu.region=zh\npersist.sys.timezone=Asia/Shanghai\n";
    /**
     * Comes from the latest launch and serves as the Context for preferences, the content resolver
     * and the package manager.
     */
    private MainActivity main;

    @Before
    public void layOutPhone() throws Exception {
        // The layout runs before launch, so the activity starts on fresh files. A non-zero exit
        // fails the test inside phone().
        phone("bash stubs/phone");
        main = Start.launch();
    }

    private static void phone(String command) throws Exception {
        // inheritIO sends the script's output to the test log. A command that fails stops the test
        // before anything is tapped.
        assertEquals(0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }

    private static String read(String path) throws Exception {
        return Files.readString(Path.of(path));
    }

    /**
     * Used to check that a job puts a mount back to read-only after writing to it.
     */
    private static boolean readOnly(String mountPoint) throws Exception {
        return Files.getFileStore(Path.of(mountPoint)).isReadOnly();
    }

    private void assertRebootAsked(String locale) throws Exception {
        // The dialog text must start right after the "-- dialog --" marker that Start.screen
        // writes. The locale is compared as Locale.toString, for example "ru" or "en_US".
        assertTrue(Start.screen().contains("-- dialog --\nТребуется перезагрузка\n"));
        assertEquals(locale, Resources.getSystem().getConfiguration().locale.toString());
    }

    @Test
    public void russianInstallsOverlaysAndSwitchesLocale() throws Exception {
        // With default preferences, only the base Settings overlay is expected, not the color-icon
        // one.
        Start.tap("button");
        assertTrue(new File("/system/vendor/overlay/Settings_overlay.apk").exists());
        assertFalse(new File("/system/vendor/overlay/Settings_ci_overlay.apk").exists());
        // Traced from ORIGINAL_PROP: zh becomes ru, CN becomes RU, and Asia/Shanghai becomes
        // Europe/Moscow. The model line matches no key, so it is copied unchanged.
        assertEquals("ro.product.model=MX5\nro.product.locale.language=ru\nro.product.locale.region=RU\n"
                + "persist.sys.meizu.region=ru\npersist.sys.timezone=Europe/Moscow\n", read("/system/build.prop"));
        // The untouched original is expected in the backup file.
        assertEquals(ORIGINAL_PROP, read("/system/build.prop.frs"));
        assertTrue(readOnly("/system"));
        assertEquals(0, Settings.System.getInt(main.getContentResolver(), "mz_intelligent_voice"));
        assertRebootAsked("ru");
    }

    @Test
    public void ukrainianWritesKievAndSwitchesLocale() throws Exception {
        Start.tap("button5");
        // A containment check on consecutive lines, so the order of the rewritten keys matters.
        assertTrue(read("/system/build.prop").contains("language=uk\nro.product.locale.region=UA\n"
                + "persist.sys.meizu.region=uk\npersist.sys.timezone=Europe/Kiev\n"));
        assertRebootAsked("uk");
    }

    @Test
    public void englishRemovesOverlaysAndBackup() throws Exception {
        // Installing Russian first creates the overlay directory and the backup, which the English
        // job is then expected to remove.
        Start.tap("button");
        Start.tap("button3");
        assertFalse(new File("/system/vendor/overlay").exists());
        assertFalse(new File("/system/build.prop.frs").exists());
        assertEquals(ORIGINAL_PROP, read("/system/build.prop"));
        assertTrue(readOnly("/system"));
        assertRebootAsked("en_US");
    }

    @Test
    public void removeAppsDeletesListedPaths() throws Exception {
        Start.tap("button2");
        for (String path : new String[]{"/data/app/BaiduMap", "/data/app/SogouInput.apk",
                "/data/app/com.meizu.media.reader-1/base.apk", "/system/app/GameCenter", "/system/priv-app/Wallet"}) {
            // The path is the assertion message, so a failure names the file that is still there.
            assertFalse(path, new File(path).exists());
        }
        // File.list returns null for a missing directory, which would throw here. The directory
        // must therefore still exist but be empty.
        assertEquals(0, new File("/custom/3rd-party/apk").list().length);
        assertTrue(readOnly("/system") && readOnly("/custom"));
        // Only the dialog is checked; this job is not expected to change the locale.
        assertTrue(Start.screen().contains("-- dialog --\nТребуется перезагрузка\n"));
    }

    @Test
    public void dalvikCacheIsEmptiedThenPhoneReboots() throws Exception {
        Start.tap("main_menu_clear_dalvik");
        // The confirmation is tapped by its button text on the dialog.
        Start.tap("Я готов");
        assertEquals(0, new File("/data/dalvik-cache").list().length);
        // A missing directory makes list() return null and throws, so both directories must exist
        // and both counts must be zero.
        assertEquals(0, new File("/cache/dalvik-cache").list().length + new File("/cache/dc").list().length);
        // The test takes this marker file as proof that the reboot command ran.
        assertTrue(new File("/data/rebooted").exists());
    }

    @Test
    public void yesInRebootDialogRebootsPhone() throws Exception {
        Start.tap("button2");
        // No reboot is expected until the dialog's button is tapped.
        assertFalse(new File("/data/rebooted").exists());
        Start.tap("Да");
        assertTrue(new File("/data/rebooted").exists());
    }

    @Test
    public void colorIconsPreferenceAddsItsOverlay() throws Exception {
        // commit writes synchronously, so the value is stored before the install reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("use_color_icons", true).commit();
        Start.tap("button");
        assertTrue(new File("/system/vendor/overlay/Settings_ci_overlay.apk").exists());
    }

    @Test
    public void buildPropOffPutsBackupBack() throws Exception {
        Start.tap("button");
        // The first install creates the backup; with build.prop editing turned off, the second
        // install is expected to move the backup back.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("change_build_prop", false).commit();
        Start.tap("button");
        assertEquals(ORIGINAL_PROP, read("/system/build.prop"));
        assertFalse(new File("/system/build.prop.frs").exists());
    }

    @Test
    public void overlayInstalledAtSameVersionIsNotCopied() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.selsatec.florus.overlay.settings";
        installed.versionCode = 1;
        installed.applicationInfo = new ApplicationInfo();
        // The package is registered at version 1 with a source file that exists on the laid-out
        // phone. The overlay should then be seen as already installed and not copied, while
        // build.prop is still rewritten.
        installed.applicationInfo.sourceDir = "/system/build.prop";
        shadowOf(main.getPackageManager()).installPackage(installed);
        Start.tap("button");
        assertFalse(new File("/system/vendor/overlay/Settings_overlay.apk").exists());
        assertTrue(read("/system/build.prop").contains("language=ru"));
    }

    @Test
    public void russianCodeIsMatchedByValue() throws Exception {
        // new String gives an object distinct from the interned literal, so only a comparison by
        // value matches it. execute bypasses tap, so settle is called directly.
        new InstallTask(main).execute(new String("ru"));
        Start.settle();
        assertTrue(read("/system/build.prop").contains("language=ru"));
    }

    private void assertCopyFailureShown() throws Exception {
        assertTrue(Start.screen().contains("-- dialog --\nЧто-то пошло не так\n"
                + "Не смогли завершить операции копирования файлов\n"));
        // The reboot dialog fragment must not have been added.
        assertNull(main.getFragmentManager().findFragmentByTag("reboot"));
    }

    @Test
    public void systemThatWillNotRemountIsReportedAsFailure() throws Exception {
        // A mount script that always exits 1 is written into /system/bin. Both the install and the
        // English job are then expected to report a copy failure, with the first dialog dismissed
        // by its button in between.
        phone("mount -o remount,rw /system && printf '#!/bin/sh\\nexit 1\\n' > /system/bin/mount"
                + " && chmod 755 /system/bin/mount && mount -o remount,ro /system");
        Start.tap("button");
        assertCopyFailureShown();
        Start.tap("Ок");
        Start.tap("button3");
        assertCopyFailureShown();
    }

    @Test
    public void overlayCopyFailureIsReportedThoughBuildPropIsWritten() throws Exception {
        // Without /system/vendor, the overlay copy is expected to fail even though build.prop is
        // still written.
        phone("mount -o remount,rw /system && rmdir /system/vendor && mount -o remount,ro /system");
        Start.tap("button");
        assertTrue(read("/system/build.prop").contains("language=ru"));
        assertCopyFailureShown();
    }

    @Test
    public void withoutSuButtonSaysNotRootedAndStartsNothing() throws Exception {
        // Unmounting /system is expected to leave no su that Shell.su() can find.
        phone("umount /system");
        Start.tap("button");
        assertTrue(Start.screen().contains("-- dialog --\nЧто-то пошло не так\n"
                + "Приложение работает только на рутированных устройствах\n"));
        assertNull(main.getFragmentManager().findFragmentByTag("reboot"));
        // The language button must stay enabled after the refusal.
        assertTrue(MainActivity.ruButton.isEnabled());
    }
}
