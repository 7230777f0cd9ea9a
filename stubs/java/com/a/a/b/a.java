/*
 * Stand-in for the root-shell library's command (no registry serves that library): the lines to
 * run, their exit code and whether they have started and finished. The shell (b) runs it.
 */
package com.a.a.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class a {
    /** Lines of output read so far, and lines of output handled so far. */
    public int f, g;
    private final String[] commands;
    private volatile boolean executing, finished;
    private volatile int exitCode = -1;

    public a(int id, boolean handlerEnabled, String... commands) {
        this(id, 0, commands);
    }

    /** The timeout is not enforced: a command runs until its lines end. */
    public a(int id, int timeout, String... commands) {
        this.commands = commands;
    }

    public String c() {
        return String.join("\n", commands);
    }

    public boolean d() {
        return executing;
    }

    public boolean e() {
        return finished;
    }

    public int f() {
        return exitCode;
    }

    /** Runs the lines in su, then marks the command finished and wakes whoever waits on it. */
    void run(String su, b shell) {
        executing = true;
        try {
            if (su == null) {
                throw new IOException("su not found");
            }
            Process process = new ProcessBuilder(su, "-c", c()).redirectErrorStream(true).start();
            shell.c = true;
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while (output.readLine() != null) {
                    f++;
                    g++;
                }
            }
            exitCode = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            shell.c = false;
            synchronized (this) {
                executing = false;
                finished = true;
                notifyAll();
            }
        }
    }
}
