package com.quarilix.server.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class NdVersionTest
{
    @Test
    void mainPrintsItsVersionLine()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            NdVersion.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String line = buffer.toString().trim();
        assertTrue(line.startsWith("$Source: ") && line.contains("/server/config/NdVersion.java") && line.endsWith(" Version: 1.0"), line);
    }
}
