/*
 * Stand-in for the root-shell library's command (no registry serves that library): the lines to
 * run, their exit code and whether they have started and finished. The Shell runs it.
 */
package com.root.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Command {
    /** Lines of output read so far, and lines of output handled so far. */
    public int totalOutput, totalOutputProcessed;
    private final String[] commands;
    private volatile boolean executing, finished;
    private volatile int exitCode = -1;

    public Command(int id, boolean handlerEnabled, String... commands) {
        this(id, 0, commands);
    }

    /** The timeout is not enforced: a command runs until its lines end. */
    public Command(int id, int timeout, String... commands) {
        this.commands = commands;
    }

    public String getCommand() {
        return String.join("\n", commands);
    }

    public boolean isExecuting() {
        return executing;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getExitCode() {
        return exitCode;
    }

    /** Runs the lines in su, then marks the command finished and wakes whoever waits on it. */
    void run(String su, Shell shell) {
        executing = true;
        try {
            if (su == null) {
                throw new IOException("su not found");
            }
            Process process = new ProcessBuilder(su, "-c", getCommand()).redirectErrorStream(true).start();
            shell.isReading = true;
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while (output.readLine() != null) {
                    totalOutput++;
                    totalOutputProcessed++;
                }
            }
            exitCode = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            shell.isReading = false;
            synchronized (this) {
                executing = false;
                finished = true;
                notifyAll();
            }
        }
    }
}
