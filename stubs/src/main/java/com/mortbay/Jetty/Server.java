/* Stand-in for the old Jetty (Mort Bay) server configuration (com.mortbay.Jetty.Server): builds and runs Eclipse Jetty 9.4 servers. */
package com.mortbay.Jetty;

import com.mortbay.Util.PropertyTree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Reads the old Jetty configuration tree, in which lists are separated by ';' or ',':
 * <pre>
 * S.LISTENER.l.ADDRS                     host:port list; each S with a listener is a server
 * S.STACKS                               handler stacks (contexts), default: each X with a PATHS or handler entry
 * S.X.PATHS                              context path of stack X ("/", "/app/*"), default "/"
 * S.X.H.PROPERTY.FILES.f.DIRECTORY       directory served by handler H, and the resource base of stack X
 * S.X.H.PROPERTY.FILES.f.PATHS           its path specs ("/" or "/docs/*"), default "/"
 * S.X.H.PROPERTY.SERVLET.n.CLASS         servlet class
 * S.X.H.PROPERTY.SERVLET.n.PATHS         its path specs ("/Dump", "/servlet/*", "*.jsp"), default "/n"
 * S.X.H.PROPERTY.SERVLET.n.PROPERTY.p    its init parameters
 * </pre>
 */
public class Server
{
    private static final List<org.eclipse.jetty.server.Server> servers = new ArrayList<>();

    static
    {
        // Jetty logs through its own logger, off as SLF4J without a binding left it, so the start line is the first output on stderr.
        System.getProperties().putIfAbsent("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
        System.getProperties().putIfAbsent("log.LEVEL", "OFF");
    }

    public static synchronized void buildServers(PropertyTree config)
    {
        for (String s : children(config, "", "LISTENER\\.[^.]+\\.ADDRS"))
        {
            org.eclipse.jetty.server.Server server = new org.eclipse.jetty.server.Server();
            for (String l : children(config, s + ".LISTENER.", "ADDRS"))
            {
                for (String addr : list(config.getProperty(s + ".LISTENER." + l + ".ADDRS")))
                {
                    ServerConnector connector = new ServerConnector(server);
                    int colon = addr.lastIndexOf(':');
                    String host = addr.substring(0, Math.max(colon, 0));
                    connector.setHost(host.isEmpty() || host.equals("0.0.0.0") ? null : host);
                    connector.setPort(Integer.parseInt(addr.substring(colon + 1)));
                    server.addConnector(connector);
                }
            }
            ContextHandlerCollection contexts = new ContextHandlerCollection();
            List<String> stacks = list(config.getProperty(s + ".STACKS"));
            if (stacks.isEmpty())
            {
                stacks.addAll(children(config, s + ".", "PATHS|[^.]+\\.PROPERTY\\.(FILES|SERVLET)\\..+"));
            }
            for (String x : stacks)
            {
                String stack = s + "." + x + ".";
                String path = config.getProperty(stack + "PATHS", "/").replaceAll("/?\\*$", "");
                ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
                context.setContextPath(path.isEmpty() ? "/" : path);
                for (String h : children(config, stack, "PROPERTY\\.(FILES|SERVLET)\\..+"))
                {
                    String files = stack + h + ".PROPERTY.FILES.";
                    for (String f : children(config, files, "DIRECTORY"))
                    {
                        context.setResourceBase(config.getProperty(files + f + ".DIRECTORY"));
                        for (String p : list(config.getProperty(files + f + ".PATHS", "/")))
                        {
                            ServletHolder holder = new ServletHolder(h + "." + f + p, DefaultServlet.class);
                            holder.setInitParameter("resourceBase", config.getProperty(files + f + ".DIRECTORY"));
                            // Under a prefix such as /docs/*, the file path is what follows the prefix.
                            holder.setInitParameter("pathInfoOnly", String.valueOf(!p.equals("/")));
                            context.addServlet(holder, p);
                        }
                    }
                    String servlets = stack + h + ".PROPERTY.SERVLET.";
                    for (String n : children(config, servlets, "CLASS"))
                    {
                        ServletHolder holder = new ServletHolder();
                        holder.setName(n);
                        holder.setClassName(config.getProperty(servlets + n + ".CLASS"));
                        String params = servlets + n + ".PROPERTY.";
                        for (String key : config.stringPropertyNames())
                        {
                            if (key.startsWith(params))
                            {
                                holder.setInitParameter(key.substring(params.length()), config.getProperty(key));
                            }
                        }
                        for (String p : list(config.getProperty(servlets + n + ".PATHS", "/" + n)))
                        {
                            context.addServlet(holder, p);
                        }
                    }
                }
                contexts.addHandler(context);
            }
            server.setHandler(contexts);
            servers.add(server);
        }
    }

    public static synchronized void startAll() throws Exception
    {
        for (org.eclipse.jetty.server.Server server : servers)
        {
            server.start();
        }
        // Once every listener is open, as the old API did.
        for (org.eclipse.jetty.server.Server server : servers)
        {
            System.err.println("Listening on " + server.getURI());
        }
    }

    public static synchronized void stopAll()
    {
        for (org.eclipse.jetty.server.Server server : servers)
        {
            try
            {
                server.stop();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Cannot stop the HTTP server", e);
            }
        }
        servers.clear();
    }

    /** The names one level below prefix (in key order) whose keys continue with a remainder matching tail. */
    private static Set<String> children(PropertyTree config, String prefix, String tail)
    {
        Set<String> names = new LinkedHashSet<>();
        for (String key : new TreeSet<>(config.stringPropertyNames()))
        {
            int dot = key.indexOf('.', prefix.length());
            if (key.startsWith(prefix) && dot > prefix.length() && key.substring(dot + 1).matches(tail))
            {
                names.add(key.substring(prefix.length(), dot));
            }
        }
        return names;
    }

    private static List<String> list(String value)
    {
        List<String> items = new ArrayList<>();
        for (String item : value == null ? new String[0] : value.split("[;,]"))
        {
            if (!item.trim().isEmpty())
            {
                items.add(item.trim());
            }
        }
        return items;
    }
}
