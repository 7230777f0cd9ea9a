/*
 * Stand-in for the root-shell library's shell (no registry serves that library): one root shell
 * for the app that runs queued commands in turn, each in the phone's su.
 */
package com.root.tools;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Shell {
    private static final String[] SU_PLACES = {"/system/xbin/su", "/system/bin/su", "/sbin/su"};
    private static Shell rootShell;

    /** Commands are queued or running; the output of one is being read. */
    public volatile boolean isExecuting, isReading;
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
    public static synchronized Shell startRootShell() throws IOException {
        if (su() == null) {
            throw new IOException("su not found");
        }
        if (rootShell == null) {
            rootShell = new Shell();
        }
        return rootShell;
    }

    public Command add(Command command) {
        synchronized (this) {
            pending++;
            isExecuting = true;
        }
        queue.execute(() -> {
            command.run(su(), this);
            synchronized (this) {
                isExecuting = --pending > 0;
            }
        });
        return command;
    }

    /** Where the command stands, for the log. */
    public String getStatus(Command command) {
        return "Command " + (command.isExecuting() ? "is running" : "is waiting") + ", " + pending + " in the queue";
    }
}
