package com.cyvanix.fd1gdx;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a user does (see README) and plays the steps of the file named by -Dsteps, one a
 * line: "frames N", "tap NAME" (its middle; "NAME#2" the second of that name), "tap NAME X Y" (a point of the
 * clip in layout units from its top left), "tap X Y" (screen pixels), "back", "alarm" (the next alarm the app set fires),
 * "install PACKAGE LABEL" (the user leaves, installs that app and comes back);
 * '#' starts a comment. After
 * each step it prints the
 * screen on top with its visible controls and texts, after the analytics and offers stand-ins' log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private int printedLogs;

    @Test
    public void run() throws Exception {
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("steps", "steps.txt")),
                StandardCharsets.UTF_8);
        AppHost host = new AppHost();
        host.start();
        try {
            host.frames(1);
            printStandInLogs();
            System.out.println("> start\n" + host.describe());
            for (String line : steps) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                String result = "";
                switch (words[0]) {
                    case "frames":
                        host.frames(Integer.parseInt(words[1]));
                        break;
                    case "back":
                        host.back();
                        break;
                    case "install":
                        host.away(() -> host.install(words[1], line.trim().split("\\s+", 3)[2]));
                        break;
                    case "alarm":
                        if (!host.alarm()) {
                            result = "  (no alarm set)\n";
                        }
                        break;
                    case "tap":
                        if (words.length == 3 && words[1].matches("\\d+")) {
                            host.tapAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                        } else if (!(words.length == 4 ? host.tap(words[1], Float.parseFloat(words[2]),
                                Float.parseFloat(words[3])) : host.tap(words[1]))) {
                            result = "  (no visible " + words[1] + ")\n";
                        }
                        break;
                    default:
                        result = "  (unknown step)\n";
                }
                host.frames(30);
                printStandInLogs();
                System.out.println("> " + line.trim() + "\n" + result + host.describe());
            }
        } finally {
            host.stop();
        }
    }

    /** Prints the log lines of the analytics and offers stand-ins written since the last call. */
    private void printStandInLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem log = logs.get(printedLogs);
            if (log.tag.equals("FlurryAgent") || log.tag.equals("TapjoyConnect")) {
                System.out.println(log.tag + ": " + log.msg);
            }
        }
    }
}
