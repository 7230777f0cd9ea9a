/*
 * Stand-in for the root-shell library's shell (no registry serves that library): one root shell
 * for the app that runs queued commands in turn, each in the phone's su.
 */
package com.a.a.b;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b {
    private static final String[] SU_PLACES = {"/system/xbin/su", "/system/bin/su", "/sbin/su"};
    private static b rootShell;

    /** b_3: commands are queued or running; c: the output of one is being read. */
    public volatile boolean b_3, c;
    private int pending;
    private final ExecutorService queue = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "root shell");
        thread.setDaemon(true);
        return thread;
    });

    /** The su of the phone, looked for only where a phone keeps it; null when it has none. */
    public static String su() {
        for (String place : SU_PLACES) {
            if (new File(place).canExecute()) {
                return place;
            }
        }
        return null;
    }

    /** The open root shell; fails when the phone has no su. */
    public static synchronized b h() throws IOException {
        if (su() == null) {
            throw new IOException("su not found");
        }
        if (rootShell == null) {
            rootShell = new b();
        }
        return rootShell;
    }

    public a a(a command) {
        synchronized (this) {
            pending++;
            b_3 = true;
        }
        queue.execute(() -> {
            command.run(su(), this);
            synchronized (this) {
                b_3 = --pending > 0;
            }
        });
        return command;
    }

    /** Where the command stands, for the log. */
    public String c(a command) {
        return "Command " + (command.d() ? "is running" : "is waiting") + ", " + pending + " in the queue";
    }
}
