/*
 * Runs a Jetty server from a property tree. configureServer loads a properties file, defaulting to
 * NdJettyHttpServer.properties, and overrides the listener address, the root directory and one
 * property per servlet. It then builds servers from the tree. startServer and shutdownServer start
 * and stop all built servers, and checked failures are wrapped in NdWrappedRuntimeException.
 */
package com.quarilix.server.util.servlets.http.jetty;

import com.quarilix.server.util.servlets.http.NdHttpServer;
import com.quarilix.util.NdWrappedRuntimeException;
import com.mortbay.Jetty.Server;
import com.mortbay.Util.PropertyTree;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NdJettyHttpServer extends NdHttpServer {
    /**
     * Replaced on each configureServer call.
     */
    private PropertyTree configuration;

    protected PropertyTree loadConfigurationFile(String propertiesFile) throws IOException, FileNotFoundException {
        PropertyTree properties = new PropertyTree();
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(propertiesFile));
        try {
            properties.load(in);
        } finally {
            // Closing in finally releases the file handle even when load throws.
            in.close();
        }
        return properties;
    }

    protected void configureServer(String propertiesFile, String port, String host, String root, ServletProperty[] servlets) {
        if (propertiesFile == null) {
            propertiesFile = "NdJettyHttpServer.properties";
        }
        try {
            configuration = loadConfigurationFile(propertiesFile);
        } catch (FileNotFoundException exc) {
            throw new NdWrappedRuntimeException(exc);
        } catch (IOException exc) {
            throw new NdWrappedRuntimeException(exc);
        }
        // For example, host "localhost" and port "8080" give "localhost:8080"; a null host would
        // append as "null".
        String address = new StringBuffer().append(host).append(":").append(port).toString();
        configuration.setProperty("main.LISTENER.all.ADDRS", address);
        configuration.setProperty("main.root.File.PROPERTY.FILES.FileBase.DIRECTORY", root);
        // Each servlet's name is used as a property key, so a later entry with the same name
        // overwrites an earlier one.
        int servletsLength = servlets.length;
        for (int i = 0; i < servletsLength; i++)
            configuration.setProperty(servlets[i].name, servlets[i].value);
        try {
            Server.buildServers(configuration);
        } catch (Exception ex) {
            throw new NdWrappedRuntimeException(ex);
        }
    }

    protected void startServer() {
        try {
            Server.startAll();
        } catch (Exception exc) {
            throw new NdWrappedRuntimeException(exc);
        }
    }

    protected void shutdownServer() {
        Server.stopAll();
    }

    /**
     * Any runtime failure during start is printed and ends the process with exit status 1.
     */
    public static void main(String[] args) {
        try {
            new NdJettyHttpServer().start(args);
        } catch (RuntimeException exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }
}
