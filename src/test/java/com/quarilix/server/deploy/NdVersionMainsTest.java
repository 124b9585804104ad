package com.quarilix.server.deploy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * P10: the version mains of the deploy packages (rules, servlets, servlets.http) and the servlet utility
 * packages (http, html, jetty, ms) each print their version line.
 */
class NdVersionMainsTest
{
    static Stream<Class<?>> versionClasses()
    {
        return Stream.of(com.quarilix.server.deploy.rules.NdVersion.class,
            com.quarilix.server.deploy.servlets.NdVersion.class,
            com.quarilix.server.deploy.servlets.http.NdVersion.class,
            com.quarilix.server.util.servlets.http.NdVersion.class,
            com.quarilix.server.util.servlets.http.html.NdVersion.class,
            com.quarilix.server.util.servlets.http.jetty.NdVersion.class,
            com.quarilix.server.util.servlets.http.ms.NdVersion.class);
    }

    @ParameterizedTest
    @MethodSource("versionClasses")
    void printsTheVersionLine(Class<?> versionClass) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            versionClass.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().trim().endsWith("Version: 1.0"), out.toString());
    }
}
