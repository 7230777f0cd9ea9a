/*
 * Static helpers that act on the device through a root shell or hidden framework APIs. They clear
 * Dalvik caches, rewrite locale and time-zone keys in /system/build.prop, copy files, grant a
 * permission to this package, change the running locale and reboot. Most shell helpers build a
 * Command, add it to Shell.startRootShell() and block in waitForCommand until it finishes;
 * grantPermission and reboot only queue their command and return. Callers that write under /system
 * must remount it RW first, as updateBuildProp assumes.
 */
package com.selsatec.florus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.root.tools.Command;
import com.root.tools.RootUtils;
import com.root.tools.Shell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

@SuppressWarnings({"ResultOfMethodCallIgnored", "BooleanMethodIsAlwaysInverted"})
class SystemUtils {

    public static void clearDalvikCache() {
        // /cache is made writable here and never remounted read-only. The remount result is not
        // checked, so the rm commands run either way.
        RootUtils.remount("/cache", "rw");
        try {
            // The three globs form one Command, and the shell expands them. A pattern that matches
            // nothing only makes that rm fail, and exit codes are not checked.
            Command command = new Command(0, false,
                            "rm -r /data/dalvik-cache/*",
                            "rm -r /cache/dalvik-cache/*",
                            "rm -r /cache/dc/*"
            );
            Shell.startRootShell().add(command);
            // startRootShell is called a second time to get the shell to poll. waitForCommand uses
            // that shell only for status and logging, because its loop ends on
            // command.isFinished().
            SystemUtils.waitForCommand(Shell.startRootShell(), command);
        } catch (Exception ignored) {
        }
    }

    // Rewrites the timezone, language and region keys and keeps every other line as it is. Each
    // line is split on "=" and only the part before the first "=" is compared, so
    // "ro.product.locale.region=US" with region "cn" becomes "ro.product.locale.region=CN".
    // Returns false on any exception, but true even if a mv command exits non-zero, since exit
    // codes are not checked.
    public static boolean updateBuildProp(String lang, String region, String timeZone) {
        try {
            // The new contents are built in a temp file, which needs no root to write, and are
            // moved over /system/build.prop only at the end.
            File build = File.createTempFile("build", ".prop");
            InputStream inputStream = new FileInputStream("/system/build.prop");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            BufferedWriter writer = new BufferedWriter(new FileWriter(build));
            StringBuilder sb = new StringBuilder();
            String line;
            String[] splitted = null;
            while ((line = reader.readLine()) != null) {
                // An empty line splits to [""] and a line without "=" splits to itself, so both
                // fall to default and are copied unchanged. A matched key's whole value is
                // replaced, even if it contained "=".
                splitted = line.split("\\=");
                switch (splitted[0]) {
                    case "persist.sys.timezone":
                    // Matches a key written with a space before "=", as in "persist.sys.timezone
                    // =UTC"; the space is kept in the rebuilt line.
                    case "persist.sys.timezone ":
                        line = splitted[0] + "=" + timeZone;
                        break;
                    case "ro.product.locale.language":
                    case "persist.sys.meizu.region":
                        line = splitted[0] + "=" + lang.toLowerCase();
                        break;
                    case "ro.product.locale.region":
                        // This case has no break and falls through to default, which only breaks,
                        // so the outcome is the same.
                        line = splitted[0] + "=" + region.toUpperCase();
                    default:
                        break;
                }
                // Every line gets the platform line separator, and the whole file is held in
                // memory until the single write below.
                sb.append(line).append(System.getProperty("line.separator"));
            }
            writer.write(sb.toString());
            reader.close();
            inputStream.close();
            writer.close();
            // 0644 is an octal literal: the owner can read and write, while group and others can
            // only read.
            setPermissions(build.getAbsolutePath(), 0644);
            // Keep a backup of the original build.prop only once
            if (!new File("/system/build.prop.frs").exists()) {
                Command backupCommand = new Command(0, false, "mv /system/build.prop /system/build.prop.frs");
                Shell.startRootShell().add(backupCommand);
                SystemUtils.waitForCommand(Shell.startRootShell(), backupCommand);
            }
            // mv overwrites /system/build.prop; when the backup mv above has run, this puts the
            // new file where the old one was renamed away.
            Command moveCommand = new Command(0, false, "mv " + build.getAbsolutePath() + " /system/build.prop");
            Shell.startRootShell().add(moveCommand);
            SystemUtils.waitForCommand(Shell.startRootShell(), moveCommand);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Returns true only when cp exits 0. Paths are pasted into the command unquoted, so a path
    // with a space, such as "/sdcard/a b", is split into two arguments. -r copies directories, -p
    // keeps mode and times, and -f replaces existing targets.
    public static boolean copyFiles(String oldPath, String newPath) {
        boolean success = true;
        try {
            Command command = new Command(0, false, "cp -rpf " + oldPath + " " + newPath);
            Shell.startRootShell().add(command);
            SystemUtils.waitForCommand(Shell.startRootShell(), command);
            if (command.getExitCode() != 0)
                success = false;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }


    // Deletes children before their parent, because File.delete fails on a non-empty directory;
    // every delete result is ignored.
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    // Uses the hidden ActivityManagerNative to fetch the current Configuration, set its locale and
    // userSetLocale fields, and push it back with updateConfiguration, which requires
    // CHANGE_CONFIGURATION. Returns false when any reflective step fails; an exception thrown
    // inside an invoked method arrives as an InvocationTargetException.
    @SuppressWarnings({"unchecked"})
    public static boolean updateLocale(Locale locale) {
        try {
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
            Object config = am.getClass().getMethod("getConfiguration").invoke(am);
            config.getClass().getDeclaredField("locale").set(config, locale);
            config.getClass().getDeclaredField("userSetLocale").setBoolean(config, true);
            am.getClass().getMethod("updateConfiguration", new Class[]{Configuration.class}).invoke(am, config);
        } catch (InvocationTargetException | ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Calls the hidden android.os.FileUtils.setPermissions, keeping owner and group (-1)
    public static int setPermissions(String file, int mode) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> myFileUtils = Class.forName("android.os.FileUtils");
        Method setPermissions = myFileUtils.getMethod("setPermissions",
                String.class,
                Integer.TYPE,
                Integer.TYPE,
                Integer.TYPE
        );
        // mode is passed on unchanged, so callers give an octal value such as 0644; the returned
        // Integer is unboxed into the int result.
        return (Integer) setPermissions.invoke(null, file, mode, -1, -1);
    }

    public static boolean grantPermission(Context context, String permission) {
        boolean result;
        try {
            // 10000 is this command's timeout argument. The command is only added to the shell and
            // never waited on, so result is true whenever queuing succeeds, whatever pm grant
            // later prints.
            Command command = new Command(0, 10000, String.format("pm grant %s %s",
                    context.getPackageName(), permission));
            Shell.startRootShell().add(command);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    // Asks PackageManager about this app's own package; no root shell is involved.
    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void reboot() {
        try {
            // The command is queued and not awaited; a failure to start the shell is only printed.
            Shell.startRootShell().add(new Command(0, false, "reboot"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Blocks until the command has finished, logging progress and stalled shells
    private static void waitForCommand(Shell shell, Command command) {
        // Polls every 2 seconds until isFinished() is true. An interrupt is only logged, so the loop
        // keeps going and only command.isFinished() can end it.
        while (!command.isFinished()) {
            // The status string is only logged and has no effect on when the loop ends.
            String output = shell.getStatus(command);
            Log.d("RootTools v4.2", output);
            Log.d("RootTools v4.2", "Processed " + command.totalOutputProcessed + " of " + command.totalOutput + " output from command.");
            synchronized (command) {
                try {
                    if (!command.isFinished()) {
                        command.wait(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A command that is neither executing nor finished after a wait has stalled. The
            // branches only log which shell flags explain the stall, and the loop keeps polling.
            if (!(command.isExecuting() || command.isFinished())) {
                if (!shell.isExecuting && !shell.isReading) {
                    Log.e("RootTools v4.2", "Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: " + command.getCommand());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                } else if (shell.isExecuting && !shell.isReading) {
                    Log.e("RootTools v4.2", "Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: " + command.getCommand());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                } else {
                    Log.e("RootTools v4.2", "Waiting for a command to be executed in a shell that is not reading! \n\n Command: " + command.getCommand());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                }
            }
        }
    }
}
