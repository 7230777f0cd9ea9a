/*
 * Stand-in for the root-shell library (no registry serves that library): each call runs one shell
 * command in the phone's su and waits for it.
 */
package com.root.tools;

import java.util.Locale;

public class RootUtils {
    public static boolean isRootAvailable() {
        return Shell.su() != null;
    }

    public static boolean isAccessGiven() {
        return run("[ \"$(id -u)\" = 0 ]");
    }

    /** Remounts exactly the mount point named, mode "rw" or "ro" in either case. */
    public static boolean remount(String mountPoint, String mode) {
        return run("mount -o remount," + mode.toLowerCase(Locale.ROOT) + " " + mountPoint);
    }

    /** The shell expands a "*" in the path; the app remounts by itself, so remountAsRw is not used. */
    public static boolean deleteFile(String path, boolean remountAsRw) {
        return run("rm -r " + path);
    }

    public static boolean copyFile(String source, String destination, boolean remountAsRw, boolean preserveAttributes) {
        return run("cp " + (preserveAttributes ? "-p " : "") + source + " " + destination);
    }

    private static boolean run(String line) {
        try {
            Command command = Shell.startRootShell().add(new Command(0, false, line));
            synchronized (command) {
                while (!command.isFinished()) {
                    command.wait();
                }
            }
            return command.getExitCode() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
