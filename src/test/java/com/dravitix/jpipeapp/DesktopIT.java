/*
 * Launches the installed desktop program in a separate JVM, with a new home directory and
 * workspace. It polls once a second, up to 120 times, for a window whose title marks an expired
 * trial, searching with the xdotool command. The program's combined output goes to a log file,
 * whose contents become the assertion message if no window is found. The finally block kills the
 * process whatever the outcome.
 */
package com.dravitix.jpipeapp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Starts the assembled desktop program (target/install) and waits for its workbench window.
 */
public class DesktopIT {
    @Test
    public void workbenchWindowOpensUnlicensed() throws Exception {
        // Both the home directory and the workspace (ws) live in a new temporary directory.
        File home = Files.createTempDirectory("ferrite").toFile();
        // The jpipe.install system property must be set; new File with a null path throws
        // NullPointerException.
        File install = new File(System.getProperty("jpipe.install"));
        Process app = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duser.home=" + home, "-jar", new File(install, "plugins/org.eclipse.equinox.launcher.jar").getPath(),
            "-data", new File(home, "ws").getPath())
            .redirectErrorStream(true).redirectOutput(new File(home, "log")).start();
        try {
            boolean found = false;
            // Stops as soon as the window is found or the program exits, whichever comes first.
            for (int i = 0; i < 120 && !found && app.isAlive(); i++) {
                Thread.sleep(1000);
                // xdotool treats the name as a regular expression, so the brackets are escaped to
                // match literally.
                Process search = new ProcessBuilder("xdotool", "search", "--name", "Ferrite 1.0 \\[Trial Expired\\]").start();
                InputStream in = search.getInputStream();
                // Any byte of output from the search counts as a matching window.
                found = in.read() != -1;
                search.waitFor();
            }
            assertTrue(new String(Files.readAllBytes(new File(home, "log").toPath())), found);
        } finally {
            // Waiting after destroyForcibly ensures the program has ended before the test returns.
            app.destroyForcibly().waitFor();
        }
    }
}
