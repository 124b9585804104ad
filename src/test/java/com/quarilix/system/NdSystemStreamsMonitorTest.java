/*
 * Checks that NdSystemStreamsMonitor forwards text printed on System.out and System.err to their
 * listeners and stops doing so after disconnect.
 */
package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class NdSystemStreamsMonitorTest
{
    @Test
    void listenersGetFlushedTextWithoutEchoOfTheirOwnOutput()
    {
        NdSystemStreamsMonitor monitor = new NdSystemStreamsMonitor();
        List<String> out = new CopyOnWriteArrayList<>();
        List<String> err = new CopyOnWriteArrayList<>();
        NdStringWriterListener outListener = e -> {
            out.add(e.getContents());
            // Printed from inside the listener; the expected out list holds only "hello", so this
            // output must not be passed back to the listener.
            System.out.println("written by the listener");
        };
        monitor.addOutStreamListener(outListener);
        monitor.addErrStreamListener(e -> err.add(e.getContents()));

        System.out.println("hello");
        // A print without a newline still reaches the error listener as "oops".
        System.err.print("oops");
        // Writes after disconnect are expected to reach no listener.
        monitor.disconnect();
        System.out.println("after disconnect");
        System.err.print("after disconnect");

        assertEquals(List.of("hello" + System.lineSeparator()), out);
        assertEquals(List.of("oops"), err);
    }
}
