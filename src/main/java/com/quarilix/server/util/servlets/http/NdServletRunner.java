package com.quarilix.server.util.servlets.http;

import com.quarilix.system.NdSemaphore;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * This is a utility class which can be used to either launch a server or
 * to launch a browser to run the initial page request on the server.
 * <p>The arguments which may be passed to NdServletRunner, besides those
 * of NdHttpServer, are:<ul>
 * <li><code>-jetty</code>: Use the Jetty server (default) to run the 
 *     servlets.</li>
 * <li><code>-tomcat</code>: Use Tomcat to run the servlets.</li>
 * <li><code>-browser &lt;browserCommand&gt;</code>: 
 *      This specifies a command which should be launched to open up a
 *      browser.  If not given, getDefaultBrowser() is used.</li>
 * <li><code>-startURL &lt;startUrl&gt;</code>: 
 *      This specifies a URL which will be opened by the browser once
 *      the server has started.</li>
 * <li><code>-serverVMCmd &lt;vmCmd&gt;</code>: 
 *      This specifies a custom command to be used to launch the VM of the
 *      server.  It should fully specify the VM to be run, the classpath,
 *      and any other arguments.  By default the currently running VM
 *      and classpath are used.</li>
 * <li><code>-debugServer</code>: 
 *      Prints the command used to launch the server process and passes
 *      its output through.</li>
 * </ul><p>
 * With <code>-shutdown</code> and <code>-startURL</code>, the server is run
 * in this VM and shut down after the browser terminates; otherwise it is
 * launched in a separate VM.
 * <p>
 * NOTE: The Jetty and Tomcat classes are specified by string because the
 * classes may not be on the classpath when this is used.
 */
public class NdServletRunner {
    
    /**
     * Set by createServer and cleared when the server runs in a child process, so it is non-null
     * only for a server in this VM.
     */
    private NdHttpServer server;
    /**
     * Starts with no permits. It is released once, either when the in-VM server's start ends or
     * when the child process first writes to its error stream. The browser launch waits on it.
     */
    private NdSemaphore startSignal;
    /**
     * Set when the in-VM server's start throws. The browser is then not launched, and start
     * throws it instead.
     */
    private RuntimeException startFailure;
    
    private static final String TOMCAT_FLAG = "-tomcat";
    private static final String JETTY_FLAG = "-jetty";
    private static final String TOMCAT_SERVER_CLASS =
        "com.quarilix.server.util.servlets.http.tomcat.NdTomcatHttpServer";
    private static final String JETTY_SERVER_CLASS =
        "com.quarilix.server.util.servlets.http.jetty.NdJettyHttpServer";
    private static final String DEFAULT_SERVER_CLASS =
        "com.quarilix.server.util.servlets.http.jetty.NdJettyHttpServer";

    protected String getDefaultBrowser() {
        return "netscape";
    }
    
    private Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NdWrappedRuntimeException(
                NdStrings.formatOne("ErrorLoadingHttpServerClass", className), cnfe);
        }
    }

    /**
     * Get the class which should be instantiated to represent the server.
     * This is called from createServer.
     */
    protected Class getServerClass(String[] args) {
        /* Determine Server. */
        Class result;
        // Jetty wins if both flags are given, and Jetty is also the default.
        boolean hasJetty = NdHttpServer.hasArg(args, JETTY_FLAG);
        boolean hasTomcat = NdHttpServer.hasArg(args, TOMCAT_FLAG);
        if (hasJetty) {
            result = loadClass(JETTY_SERVER_CLASS);
        } else if (hasTomcat) {
            result = loadClass(TOMCAT_SERVER_CLASS);
        } else {
            result = loadClass(DEFAULT_SERVER_CLASS);
        }
        return result;
    }

    /**
     * Create the server instance.
     */
    protected NdHttpServer createServer(String[] args) {
        Class serverClass = getServerClass(args);
        Class instanceClass = NdHttpServer.class;
        // Checked before instantiation, so a wrong class gives a clear message rather than a
        // ClassCastException. newInstance needs an accessible no-argument constructor.
        if (!NdBaseObject.isAssignableFrom(instanceClass, serverClass)) {
            throw new RuntimeException(NdStrings.formatTwo(
                "ServerClassNotHttpServer",
                serverClass.getName(), instanceClass.getName()));
        }
        try {
            return (NdHttpServer)serverClass.newInstance();
        } catch (InstantiationException inst) {
            throw new NdWrappedRuntimeException(
                NdStrings.formatOne("ErrorInstantiatingHttpServer", 
                serverClass.getName()), inst);
        } catch (IllegalAccessException inst) {
            throw new NdWrappedRuntimeException(
                NdStrings.formatOne("ErrorInstantiatingHttpServer", 
                serverClass.getName()), inst);
        } catch (SecurityException inst) {
            throw new NdWrappedRuntimeException(
                NdStrings.formatOne("ErrorInstantiatingHttpServer", 
                serverClass.getName()), inst);
        }
    }

    /**
     * The command to invoke the server.  Note that this is passed
     * through StringTokenizer, so no args should be buried in strings
     * with spaces in them, etc.
     */
    protected String getJavaCommand(String[] args) {
        // The result is split on whitespace in start, so a custom command cannot quote paths that
        // contain spaces.
        String result = NdHttpServer.getArg(args, "-serverVMCmd");
        if (result == null) {
            /* Vendor type 1 runs on jview. */
            if (com.quarilix.util.NdSystemProperties.getJavaVendorType() == 1) {
                String jview = NdSystemProperties.getSystemProperty("java.home") +
                "/../jview";

                // Looks for jview.exe first in a system32 directory beside java.home, then beside
                // java.home itself. If neither exists, java.home + "/../jview" is kept. For
                // java.home C:\X\J this tries C:\X\system32\jview.exe, then C:\X\jview.exe.
                String WINDRIVER = NdSystemProperties.getSystemProperty("java.home");
                File jviewexe = new File(WINDRIVER);
                File jviewexe_system32 = new File(jviewexe.getParent(), "system32");
                jviewexe_system32 = new File(jviewexe_system32, "jview.exe");

                if (jviewexe_system32.exists()) {
                    jview = jviewexe_system32.getPath();
                }
                else {
                    jviewexe = new File(WINDRIVER);
                    jviewexe_system32 = new File(jviewexe.getParent(), "jview.exe");
                    if (jviewexe_system32.exists()) {
                        jview = jviewexe_system32.getPath();
                    }
                }

                String classPath =
                NdSystemProperties.getSystemProperty("java.class.path");
                // Keeps only the part of the class path before the last occurrence of the working
                // directory. "a.jar;C:\w\b" with user.dir "C:\w" gives "a.jar;".
                int userDirIndex = classPath.lastIndexOf(
                    NdSystemProperties.getSystemProperty("user.dir"));
                if (userDirIndex >= 0) {
                    classPath = classPath.substring(0, userDirIndex);
                }
                result = jview + " /cp \"" + classPath + "\"";
            } else {
                // Otherwise the child runs this VM's java executable with this VM's class path.
                String java = NdSystemProperties.getSystemProperty("java.home") +
                "/bin/java";
                result = java + " -classpath " +
                NdSystemProperties.getSystemProperty("java.class.path");
            }
        }
        return result;
    }
    
    /**
     * Display the usage of this runner and of the server.
     */
    protected void showUsage() {
        String args = NdStrings.getString("ServletStarterArgs");
        String httpArgs = NdStrings.getString("HttpServerArgs");
        System.out.println(NdStrings.formatTwo("ServletStarterUsage", args, httpArgs));
    }
    
    /**
     * This is a class which will be spawned to copy the server's output,
     * releasing the given semaphore once the first byte arrives.
     */
    private static class StreamPumpThread extends Thread {

        private InputStream input;
        private OutputStream output;
        private NdSemaphore releaseSignal;
        
        public StreamPumpThread(InputStream i, OutputStream o) {
            this(i, o, null);
        }
        
        public StreamPumpThread(InputStream i, OutputStream o, NdSemaphore signal) {
            input = i;
            output = o;
            releaseSignal = signal;
        }
        
        @Override
		public void run() {
            try {
                int c;
                // Copies byte by byte. The signal is released on the first byte only and then
                // dropped, so later bytes never release it again. If the stream ends with nothing
                // written, it is never released.
                while ((c = input.read()) != -1) {
                    if (releaseSignal != null) {
                        releaseSignal.release();
                        releaseSignal = null;
                    }
                    output.write(c);
                }
                input.close();
            } catch (IOException io) {
                // Thrown in the pump thread, this ends only that thread.
                throw new NdWrappedRuntimeException(io);
            }
        }
    }
    
    /**
     * Run the program.
     */
    public void start(String[] args) {
        if (NdHttpServer.hasArg(args, "-help")) {
            showUsage();
            return;
        }

        boolean shutdownServerAfterBrowser = 
            NdHttpServer.hasArg(args, "-shutdown");        
        boolean debugOutput = 
            NdHttpServer.hasArg(args, "-debugServer");        

        String startScreenUrl = 
            NdHttpServer.getArg(args, "-startURL");
        String browserPath = 
            NdHttpServer.getArg(args, "-browser");
        
        server = createServer(args);
        startSignal = new NdSemaphore(0);
        // The server runs in this VM only when it must be shut down after the browser, which needs
        // both -shutdown and -startURL.
        if (shutdownServerAfterBrowser && startScreenUrl != null) {
            ServerStartThread startThread = new ServerStartThread(args);
            startThread.start();
        } else {
            /* Otherwise, launch the server in a new JVM. */
            String javaCmd = getJavaCommand(args);            
            StringTokenizer tokenizer = new StringTokenizer(javaCmd);

            int tokenArgs = tokenizer.countTokens();
            // The slots are the command tokens, the server class name, one flag slot, then all
            // original args. A three-token command with two args gives 3 + 1 + 1 + 2 = 7.
            String[] newArgs = new String[args.length + tokenArgs + 2];
            int next = 0;
            while (tokenizer.hasMoreTokens()) {
                newArgs[next++] = tokenizer.nextToken();
            }
            newArgs[next++] = server.getClass().getName();

            /* The server runs in the new process. */
            server = null; 
            
            if (!debugOutput) {
                // The child prints only its first error-stream write, which serves as the start
                // signal read below. The original args follow, so the child also sees this
                // runner's own flags.
                newArgs[next++] = "-silentAfterStart";
            } else {
                // The flag slot is always filled, here with an empty string, so the array handed
                // to exec holds no null entries.
                newArgs[next++] = "";
            }
            System.arraycopy(args, 0, newArgs, next, args.length);
            try {
                if (debugOutput) {
                    System.err.println("Starting server process with command:");
                    for (int i = 0, n = newArgs.length; i < n; i++) {
                        System.err.print(newArgs[i]);
                        System.err.print(" ");
                    }
                    System.err.print("\n");
                }
                Process svrProc = Runtime.getRuntime().exec(newArgs);
                InputStream errorStream = svrProc.getErrorStream();
                if (!debugOutput) {
                    // Blocks until the child writes its first error byte or closes the stream;
                    // either one counts as started. The child's standard output is not read.
                    errorStream.read();
                    errorStream.close();
                    startSignal.release();
                } else {
                    // Both child streams are copied through, and the error-stream pump releases
                    // the start signal on its first byte.
                    StreamPumpThread t1 = new StreamPumpThread(
                        svrProc.getInputStream(), System.out);
                    t1.start();
                    StreamPumpThread t2 = new StreamPumpThread(errorStream, System.err, startSignal);
                    t2.start();
                }
            } catch (IOException ie) {
                throw new NdWrappedRuntimeException(ie);
            }
        }

        
        if (startScreenUrl != null) {
            try {
                if (browserPath == null) {
                   browserPath = getDefaultBrowser();
                }
                String[] browserCmd = new String[2];
                browserCmd[0] = browserPath;
                browserCmd[1] = startScreenUrl;

                /* Use a semaphore to make sure the server was started before
                   invoking the browser. */
                try {
                   // Waits in both modes, so the browser is launched only after the start signal.
                   startSignal.acquire();
                } catch (InterruptedException ie) {
                   throw new NdWrappedRuntimeException(ie);
                }
                if (startFailure != null) throw startFailure;

                try {
                   Process browserProc = Runtime.getRuntime().exec(browserCmd);
                   // Only when shutting down afterwards does this wait for the browser to exit.
                   // Otherwise start returns with the browser still running. An interrupt ends the
                   // wait, and the server is still shut down.
                   if (shutdownServerAfterBrowser) browserProc.waitFor();
                } catch (IOException io) {
                   throw new NdWrappedRuntimeException(io);
                } catch (InterruptedException ie) {
                }
                
            } finally {
                // Runs even if waiting or launching fails. server is non-null here, since
                // -shutdown with -startURL always takes the in-VM branch.
                if (shutdownServerAfterBrowser) server.shutdown();
            }
        }
    }

    private class ServerStartThread extends Thread {

        private String[] args;

        public ServerStartThread(String[] inArgs) {
            // Set before start, as the thread API requires. As a daemon, this thread does not keep
            // the VM alive once the browser has exited.
            setDaemon(true);
            args = inArgs;
        }

        @Override
		public void run() {
            try {
                server.start(args);
            } catch (RuntimeException e) {
                startFailure = e;
            } finally {
                // Released whether server.start returns normally or throws, so the browser launch
                // never waits forever.
                startSignal.release();
            }
        }
    }

    /**
     * This is a main entry point for the application.  It just creates an
     * instance of the object and starts running.
     * @param args The arguments.
     */
    public static void main(String[] args) {
        // Vendor type 1 is handed to a runner loaded by name through reflection. Any failure
        // there, or a RuntimeException in this runner, prints a stack trace and exits with status
        // 1.
        if (com.quarilix.util.NdSystemProperties.getJavaVendorType() == 1) {
            try {
                Class msServletRunnerClass = Class.forName("com.quarilix.server.util.servlets.http.ms.NdMsServletRunner");              
                Method msServletRunnerMain = msServletRunnerClass.getMethod("main", new Class[] {args.getClass()});
                msServletRunnerMain.invoke(null, new Object[] { args });
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        } else {
            try {
                (new NdServletRunner()).start(args);
            } catch (RuntimeException re) {
                re.printStackTrace();
                System.exit(1);
            }
        }
    }    

}
