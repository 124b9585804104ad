/*
 * Checks two naming helpers of NdDeploymentUtil: the conversions its main prints, captured by
 * swapping System.out for an in-memory buffer, and the proxy method name made from a single-letter
 * input.
 */
package com.quarilix.server.deploygen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** NdDeploymentUtil's main prints the web-service type and method names made from sample names. */
class NdDeploymentUtilTest {

    @Test
    void mainPrintsTheTypeAndMethodNameConversions() {
        // The original stream is kept so the finally block can put it back even if main throws;
        // otherwise later tests would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            NdDeploymentUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        // Both checks use the same input: the type name starts upper case and the method name
        // lower case, underscores are dropped, and the letter after the digit is raised, so "3dd"
        // becomes "3Dd".
        assertTrue(printed.contains("Foo_Bar_Service_3dd=FooBarService3Dd"), printed);
        assertTrue(printed.contains("Foo_Bar_Service_3dd=fooBarService3Dd"), printed);
    }

    @Test
    void aOneLetterNameGivesAOneLetterProxyMethodName() {
        assertEquals("a", NdDeploymentUtil.makeValidWebServiceProxyMethodName("a"));
    }
}
