package com.calnolia.swcommunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with the backend stand-in running first, and prints each screen
 * it reaches. What the user does is given in the system property "taps", comma-separated: a view id
 * name taps that view, "id=text" types the text into it, "allow" allows what the system's permission
 * dialog asks. The README shows the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host host = new Host();
        host.print = true;
        host.launch();
        pause(host);
        for (String step : System.getProperty("taps", "").split(",")) {
            if (step.trim().isEmpty()) continue;
            String[] part = step.trim().split("=", 2);
            int id = Host.app().getResources().getIdentifier(part[0], "id", Host.app().getPackageName());
            System.out.println("-- " + step.trim());
            if (step.trim().equals("allow")) {
                host.allowPermissions();
                pause(host);
            } else if (part.length == 2) {
                host.type(id, part[1]);
            } else {
                host.tap(id);
                pause(host);
            }
        }
        System.out.println(host.describe());
    }

    /** Lets a second pass, as a user waits for the screen to answer. */
    private static void pause(Host host) {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) host.settle();
    }
}
