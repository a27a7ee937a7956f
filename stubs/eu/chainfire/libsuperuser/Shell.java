/*
 * Stand-in for libsuperuser's root shell (eu.chainfire:libsuperuser, not served by any registry here).
 * This machine plays the rooted device: a command runs with "sh -c" here and its output lines come back.
 * Only what RootUtils calls.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {
    public static class SU {
        /**
         * Runs the command and returns its standard output, one line an item, or null when the
         * shell could not be run.
         */
        public static List<String> run(String command) {
            try {
                Process process = new ProcessBuilder("sh", "-c", command).start();
                process.getOutputStream().close();
                List<String> lines = new ArrayList<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) lines.add(line);
                }
                process.waitFor();
                return lines;
            } catch (IOException | InterruptedException e) {
                return null;
            }
        }

        /** Whether the shell runs. */
        public static boolean available() {
            // True whenever sh runs; libsuperuser's available() also requires the id output to
            // show root, uid=0.
            return run("id") != null;
        }
    }
}
