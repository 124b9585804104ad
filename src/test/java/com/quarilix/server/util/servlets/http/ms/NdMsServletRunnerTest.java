package com.quarilix.server.util.servlets.http.ms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.util.servlets.http.NdServletRunnerTest;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Microsoft VM runner starts the server like NdServletRunner, but takes the browser for the
 * start URL from the registry's .html association; the com.ms stand-in has no registry, so it falls
 * back to the inherited default, which is not installed here.
 */
class NdMsServletRunnerTest
{
    @TempDir
    Path dir;

    @AfterEach
    void stopServerProcesses()
    {
        new NdServletRunnerTest().stopServerProcesses();
    }

    @Test
    void startsTheServerAndFallsBackToTheDefaultBrowserWithoutARegistry() throws Exception
    {
        String[] args = NdServletRunnerTest.serverArgs(dir, "-startURL", "http://localhost/index.html");
        NdWrappedRuntimeException e = assertThrows(NdWrappedRuntimeException.class, () -> new NdMsServletRunner().start(args));
        assertTrue(e.getCause() instanceof IOException && e.getCause().getMessage().contains("\"netscape\""), e.toString());
        assertEquals("<html>Pricing</html>", NdServletRunnerTest.get(args[1], "/index.html").body());
    }
}
