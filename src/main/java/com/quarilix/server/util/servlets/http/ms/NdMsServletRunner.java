/*
 * Extends the servlet runner so that the default browser is read from the Windows registry. The
 * `.html` key's default value gives a program id, and that id's shell open command line is parsed
 * to get the executable path. Registry errors, runtime errors, missing values or a command that
 * cannot be parsed all fall back to the inherited lookup.
 */
package com.quarilix.server.util.servlets.http.ms;

import com.quarilix.server.util.servlets.http.NdServletRunner;
import com.ms.lang.RegKey;
import com.ms.lang.RegKeyException;

public class NdMsServletRunner extends NdServletRunner {
    protected String getDefaultBrowser() {
        String browser = null;
        RegKey rootKey = null;
        RegKey htmlKey = null;
        RegKey commandKey = null;
        try {
            rootKey = RegKey.getRootKey(1);
            htmlKey = new RegKey(rootKey, ".html", 1);
            String progId = htmlKey.getStringValue("", null);
            if (progId != null) {
                commandKey = new RegKey(rootKey, progId + "\\shell\\open\\command", 1);
                String commandLine = commandKey.getStringValue("", null);
                if (commandLine != null) {
                    commandLine = commandLine.trim();
                    // A quoted command yields the text between the quotes, so `"C:\App\b.exe" %1`
                    // gives `C:\App\b.exe`; with no closing quote, browser stays null.
                    if (commandLine.startsWith("\"")) {
                        int closeQuote = commandLine.indexOf("\"", 1);
                        if (closeQuote > 0) {
                            browser = commandLine.substring(1, closeQuote);
                        }
                    }
                    else {
                        // An unquoted command yields the text before the first space, so `b.exe
                        // %1` gives `b.exe`; without a space, the whole trimmed line is used.
                        int spaceIndex = commandLine.indexOf(" ");
                        if (spaceIndex > 0) {
                            browser = commandLine.substring(0, spaceIndex);
                        }
                        else if (commandLine.length() > 0) {
                            browser = commandLine;
                        }
                    }
                }
            }
        }
        catch (RegKeyException regkeyexception) {
        }
        catch (RuntimeException runtimeexception) {
        }
        finally {
            // Keys are closed in the reverse order they were opened, whether or not the lookup
            // succeeded.
            if (commandKey != null) {
                commandKey.close();
            }
            if (htmlKey != null) {
                htmlKey.close();
            }
            if (rootKey != null) {
                rootKey.close();
            }
        }
        if (browser == null) {
            browser = super.getDefaultBrowser();
        }
        return browser;
    }

    public static void main(String args[]) {
        try {
            NdMsServletRunner runner = new NdMsServletRunner();
            runner.start(args);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

}
