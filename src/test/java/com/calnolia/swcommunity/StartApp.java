package com.calnolia.swcommunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with the backend stand-in running first, and prints each screen
 * it reaches. The user's taps are given by view id names in the system property "taps"
 * (comma-separated); the README shows the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host host = new Host();
        host.print = true;
        host.launch();
        host.settle();
        String taps = System.getProperty("taps", "");
        for (String name : taps.split(",")) {
            if (name.trim().isEmpty()) continue;
            int id = Host.app().getResources().getIdentifier(name.trim(), "id", Host.app().getPackageName());
            System.out.println("-- tap " + name.trim());
            host.tap(id);
        }
    }
}
