/*
 * Stand-in for the root-shell library's short-named entry point (no registry serves that
 * library): it hands on to com.root.tools.RootUtils, the same library under readable names.
 */
package com.a.b;

import android.util.Log;

import com.a.a.b.b;
import com.root.tools.RootUtils;

import java.io.IOException;

public class a_2 {
    public static boolean c() {
        return RootUtils.isRootAvailable();
    }

    public static boolean b() {
        return RootUtils.isAccessGiven();
    }

    public static boolean a(String mountPoint, String mode) {
        return RootUtils.remount(mountPoint, mode);
    }

    public static boolean a(String path, boolean remountAsRw) {
        return RootUtils.deleteFile(path, remountAsRw);
    }

    public static b a(boolean root) throws IOException {
        return com.a.a.a_2.a(root);
    }

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
