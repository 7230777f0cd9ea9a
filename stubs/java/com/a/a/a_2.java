/*
 * Stand-in for the root-shell library's shell entry point (no registry serves that library).
 */
package com.a.a;

import com.a.a.b.b;

import java.io.IOException;

public class a_2 {
    /** The app only asks for the root shell. */
    public static b a(boolean root) throws IOException {
        return b.h();
    }
}
