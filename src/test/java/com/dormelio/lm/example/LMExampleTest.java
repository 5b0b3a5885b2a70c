/*
 * Runs LMExample.main with System.out redirected into a buffer, then checks that the printed text
 * holds each expected line of the exchange: login, grant, denial, release and disconnect. The
 * timeout fails the test if main does not return within 30 seconds.
 */
package com.dormelio.lm.example;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The example (job 11).
 *
 */
public class LMExampleTest {
    /**
     * The example plays the whole exchange and ends by itself.
     */
    @Test(timeout = 30000)
    public void examplePlaysTheWholeExchange() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush is on, so each println reaches the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            LMExample.main(new String[0]);
        } finally {
            // Restored in finally so later output goes to the real stdout even when main throws.
            System.setOut(stdout);
        }

        String text = out.toString();
        for (String line : new String[] {
                "server: login of alice", "client: granted seat 101",
                "client: denied: All 1 seats of the license are in use.",
                "server: release of seat 101", "client: seat released",
                "server: the client disconnected"}) {
            // Appending the line separator requires each message to end a line, so for example
            // "granted seat 1010" would not match "granted seat 101".
            assertTrue(text, text.contains(line + System.lineSeparator()));
        }
    }
}
