package com.quarilix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs external commands and waits for them.
 */
public class NdCommandExecutor {

    /**
     * Runs command with its arguments and waits for its end.
     *
     * @param env extra environment entries "NAME=value", or null
     * @param dir the working directory, or null for the current one
     */
    public static NdCommandResult execute(String command, String[] args, String[] env, File dir)
        throws IOException, InterruptedException {
        List<String> commandLine = new ArrayList<>();
        commandLine.add(command);
        commandLine.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(commandLine).directory(dir).redirectErrorStream(true);
        for (int i = 0; env != null && i < env.length; i++) {
            int eq = env[i].indexOf('=');
            builder.environment().put(env[i].substring(0, eq), env[i].substring(eq + 1));
        }
        Process process = builder.start();
        List<String> output = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.add(line);
            }
        }
        return new NdCommandResult(process.waitFor(), output.toArray(new String[0]));
    }
}
