package com.quarilix.server.util.servlets.http;

import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is the base class for servers which will host servlets.
 * It includes standard handling for launching and shutting down the
 * servers.  Subclasses need to implement the startServer(),
 * shutdownServer(), and configureServer() methods.  The standard
 * usage is that the main() method will instantiate an instance of its
 * subclass, and then call NdHttpServer.start(), and pass the args
 * which were passed to the main() method.
 * <p>The arguments which can be passed to start() are:<ul>
 * <li><code>-help</code>: Displays usage information including
 *      arguments which will be recognized by the server.</li>
 * <li><code>-serverProps &lt;file&gt;</code>: Specifies the server
 *      properties file passed to configureServer().</li>
 * <li><code>-docbase &lt;dir&gt;</code>: Specifies the document base.
 *      If it is not specified, "webpages" will be used.</li>
 * <li><code>-port &lt;port&gt;</code>: Specifies the port on which the
 *      server will listen.  If it is not specified, port 8080 will be
 *      used.</li>
 * <li><code>-inet &lt;inet&gt;</code>: Specifies the inet on which the
 *      server will listen.  If it is not specified, "localhost" will be
 *      used.</li>
 * <li><code>-shutdown</code>: If this is specified, the server will be
 *      shut down if it is running.  Whoever defines the server should
 *      think carefully about whether it is safe to permit this!</li>
 * <li><code>-noCheckIsRunning</code>: If this is specified, the server
 *      will not check to see if it is already running.  This should be
 *      done with care, since most servers are not safe to start
 *      multiple instances of.</li>
 * <li><code>-silentAfterStart</code>: This silences the server's System.out
 *      and lets only the first block written to System.err through.</li>
 * <li><code>-setProp &lt;name=value&gt;</code>: This specifies a named
 *      property to be passed to configureServer().  This parameter can be
 *      specified multiple times.</li>
 * </ul>
 */
public abstract class NdHttpServer {

    /**
    *  Class which holds a property name and its value
    */
    public static class ServletProperty {

        public String name;
        public String value;

        public ServletProperty(String inName, String inValue) {
            name = inName;
            value = inValue;
        }
    }
    	
    /**
     * Configure the server from the command-line arguments and pass them
     * on to configureServer().  Subclasses can override this if they
     * want to.
     */
    protected void configure(String[] args) {
        String serverPropsFile = getArg(args, "-serverProps");
        String port = getPort(args);
        String inet = getInet(args);
        String runDir = getArg(args, "-docbase");
        if (runDir == null) runDir = "webpages";        
        ServletProperty[] props = processPropertyArguments(args);
        configureServer(serverPropsFile, port, inet, runDir, props);

    }

    /**
     * Process properties arguments. This creates an array of property objects and
     * returns it to the caller.
     */
    protected ServletProperty[] processPropertyArguments(String[] args) {
      Vector propertiesVector = new Vector();
      // The bound stops one short of the end, so a trailing "-setProp" with no value is ignored
      // instead of indexing past the array. ++i skips the value so it is never read as a flag.
      // Unlike getArg, every occurrence is collected, in order.
      for (int i = 0, n = args.length - 1; i < n; i++) {
        if (args[i].equals("-setProp")) {
           propertiesVector.addElement(processPropertyArg(args[++i]));
        }
      }

      ServletProperty[] result =  new ServletProperty[propertiesVector.size()];
      propertiesVector.copyInto(result);
      return result;
    }

    protected ServletProperty processPropertyArg(String arg) {
      // Repeated "=" collapse into one delimiter and leading ones are skipped: "a=b" gives (a, b),
      // "a" gives (a, ""), "a=b=c" gives (a, b) and drops c, and "=x" gives (x, ""). An empty
      // argument, or one made only of "=", yields no token and is rejected below.
      StringTokenizer pnv = new StringTokenizer(arg, "=");
      String name = null;
      String value = null;
	  if (pnv.hasMoreTokens()) {
		  if (name == null) {
			  name = pnv.nextToken();
		  }
		  if (pnv.hasMoreTokens()) {
			  value =  pnv.nextToken();
		  }
	  }

      // A missing value becomes the empty string, so the properties passed on never carry a null
      // value.
      if (name != null)  {
        if (value == null)  value = "";
        return new ServletProperty(name,value);
      } else {
    	  throw new IllegalArgumentException(NdStrings.formatOne("IllegalPropertyArgument", arg));
      }


    }

    /**
     * Get the port from the arguments.  If no port is given, this will
     * return 8080.
     */
    protected String getPort(String[] args) {
        String port = getArg(args, "-port");
        if (port == null) port = "8080";
        return port;
    }

    /**
     * Get the inet from the arguments.  If no inet is given, this will
     * return "localhost".
     */
    protected String getInet(String[] args) {
        String port = getArg(args, "-inet");
        if (port == null) port = "localhost";
        return port;
    }
    
    /**
     * Display the usage of this server.
     */
    protected void showUsage() {
        String args = NdStrings.getString("HttpServerArgs");
        System.out.println(NdStrings.formatOne("HttpServerUsage", args));
    }
    
    /**
     * This will return true if the server is already running, or false
     * if not.  This will not work for servers which do not bind to ports.
     * Generally, the server should override this method with something better.
     */
    protected boolean checkIsRunning(String[] args) {
        // Probes by binding the address and port. A BindException means something already holds
        // them, so the server counts as running. The probe socket is closed at once, so its
        // backlog of 1 is never used. Other I/O failures, such as an unknown host, are wrapped. A
        // non-numeric port fails with NumberFormatException from parseInt.
        boolean result = false;
        String inet = getInet(args);
        String port = getPort(args);
        try {
            InetAddress inetAddress = InetAddress.getByName(inet);
            int portHex = Integer.parseInt(port);
            ServerSocket temp = new ServerSocket(portHex, 1, inetAddress);
            temp.close();
        } catch (BindException bd){
            result = true;
        }  catch (IOException io) {
            throw new NdWrappedRuntimeException(io);
        }
        return result;
    }

    /**
     * Receives the port and inet with their defaults already applied. properties is never null but
     * may be empty.
     */
    protected abstract void configureServer(String serverPropsFile,
                                            String port,
                                            String inet,
                                            String runDir,
                                            ServletProperty[] properties);

    /**
     * This will be called if -shutdown is not present and the server
     * is not already running.
     */
    protected abstract void startServer();

        /**
     * This will only do something if the -shutdown arg is passed.  Doing this
     * indicates that there is some server running, and it will be shut down.
     */
    protected abstract void shutdownServer();
    
    /**
     * Silences System.out
     */
    private static class SilencedPrintStream extends PrintStream {
        public SilencedPrintStream(PrintStream out) {
            super(out);
        }

        /**
         * print and println reach the wrapped stream through this method, so dropping the bytes
         * here silences them.
         */
        @Override
		public void write(byte[] b, int off, int len) {
        }
    }
    
    /**
     * Allows writing of a single block of output to the real OutputStream,
     * but prevents writing of any further output
     */
    private static class SingleWritePrintStream extends PrintStream {
        /**
         * Only the first call to write passes through, and every later call is dropped.
         * NdServletRunner reads one byte of this stream in the parent process as its sign that the
         * server has started.
         */
        private boolean written = false;
        public SingleWritePrintStream(PrintStream out) {
            super(out);
        }

        @Override
		public void write(byte[] b, int off, int len) {
            if (!written) {
                ((PrintStream) out).write(b, off, len);
                written = true;
            }
        }
    }
    
    /**
     * Any RuntimeException from configuration, such as a malformed -setProp, shows the usage text
     * before it is rethrown wrapped.
     */
    private void configureOrFail(String[] args) {
        try {
            configure(args);
        } catch (RuntimeException e) { 
            showUsage();
            throw new NdWrappedRuntimeException(NdStrings.getString("HttpServerConfigException"), e);
        }
    }

    /**
     * Start up the server.  This will handle the -help, -shutdown, and
     * -noCheckIsRunning flags.
     * @param args They arguments used to set up the server
     */
    public void start(String[] args) {
        if (hasArg(args, "-help")) {
            showUsage();
            return;
        }

        // This comes after -help, so usage still prints. It comes before the running check and
        // configuration, so their output is covered too.
        if (hasArg(args, "-silentAfterStart")) {
            System.setOut(new SilencedPrintStream(System.out));
            System.setErr(new SingleWritePrintStream(System.err));
        }
        
        boolean shutdown = hasArg(args, "-shutdown");
        boolean checkIsStarted = !hasArg(args, "-noCheckIsRunning");
        boolean isStarted = false;
        // With -noCheckIsRunning the check is skipped and isStarted stays false, so a start always
        // proceeds.
        if (checkIsStarted) 
            isStarted = checkIsRunning(args);
        
        if (shutdown) {
            // An unchecked shutdown assumes a server is running. With the check on, a shutdown of
            // a server that is not running, or a start of one that is, does nothing and reports
            // nothing.
            if (!checkIsStarted) isStarted = true;
            if (isStarted) {
                // Configuration always comes before shutdownServer and startServer, so subclasses
                // can rely on configureServer having run.
                configureOrFail(args);
                try {
                    shutdownServer();
                } catch (RuntimeException e) {
                    throw new NdWrappedRuntimeException(NdStrings.getString("HttpServerException"), e);
                }
            }
        } else {
            if (!isStarted) {
                configureOrFail(args);
                try {
                    startServer();
                } catch (RuntimeException e) {
                    throw new NdWrappedRuntimeException(NdStrings.getString("HttpServerException"), e);
                }
            }
        }
    }

    /**
     * Shut down the server.  Calling this directly may result in possible
     * data corruption, etc, in the server, since this will just shut down
     * the server without waiting for any application-level cleanup to be
     * done.
     */
    public void shutdown() {
        shutdownServer();
    }
    
    /**
     * This will return true if the arg appears in the array.
     */
    public static boolean hasArg(String[] args, String arg) {
        // This is an exact, case-sensitive match anywhere in the array. A flag given as the value
        // of another flag also counts: in "-setProp -help", -help is found.
        boolean result = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(arg)) result = true;
        }
        return result;
    }

    /**
     * This will return the next arg after the one given, or null if
     * it doesn't appear in the array at all.
     */
    public static String getArg(String[] args, String arg) {
    	String result = null;
        // The last occurrence wins: {"-port", "1", "-port", "2"} gives "2". A flag in last
        // position has no value and is skipped, giving null unless it also appears earlier.
        for (int i = 0; i < args.length -1; i++) {
            if (args[i].equals(arg)) result = args[i+1];
        }
        return result;
    }
}
