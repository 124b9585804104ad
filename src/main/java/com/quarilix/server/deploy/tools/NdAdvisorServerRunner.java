package com.quarilix.server.deploy.tools;

import com.quarilix.engines.rules.NdErrorEvent;
import com.quarilix.engines.rules.NdErrorListener;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.RulesSessionScript;
import com.quarilix.objects.base.ProductScope;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionResultEvent;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.NdAsynchronousStatefulServer;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdServerRulesAgent;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.IOException;
import java.util.Vector;

/**
 * The NdAdvisorServerRunner is a simple utility for running an <code>NdServer</code>
 * from a command line.
 * <p>
 * This form of a server runner is advisor specific.
 * @see NdServerConfig
 */
public class NdAdvisorServerRunner {

    private static void printUsage() {
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            System.out.println(NdStrings.formatMessageWith1Arg("ServerRunnerUsageSpecs",
                                NdAdvisorServerRunner.class.getName()));
        } else {
            System.out.println(NdStrings.getMessage("ServerRunnerUsageSpecs.NET"));
        }
    }

    /**
     * Run a server given the indicated configuration, service name and
     * arguments.
     *
     * @param   serverConfigurationPath the location of the XML server
     *          configuration file describing the server and service to run.
     * @param   serviceName a <code>String</code> the name of the service (as
     *          given in the config) to run.
     * @param   arguments an array of arguments passed to the service.
     * @param numLoops integer number of times to run the service.
     * @return the result of the last invocation of the service.
     * @throws NdServerException
     * @throws NdServiceException
     * @throws IllegalArgumentException thrown if the service name cannot be found
     *         within the configuration.
     */
    public Object run(String serverConfigurationPath, String serviceName, Object[] arguments, int numLoops)
            throws NdServerException, NdServiceException {

        NdServerConfig serverConfig;
        NdServerConfigLoader loader = NdServerConfigLoader.getDefaultServerConfigLoader();
        serverConfig = loader.load(serverConfigurationPath);

        return run(serverConfig, serviceName, arguments, numLoops);

    }

    /**
     * Run a server given the indicated configuration, service name and
     * arguments.
     *
     * @param   serverConfig is an <code>NdServerConfig</code>
     * @param   serviceName a <code>String</code> the name of the service (as
     *          given in the config) to run.
     * @param   arguments an array of arguments passed to the service.
     * @param numLoops integer number of times to run the service.
     * @return the result of the last invocation of the service.
     * @throws NdServerException
     * @throws NdServiceException
     * @throws IllegalArgumentException thrown if the service name cannot be found
     *         within the configuration.
     */
    public Object run(NdServerConfig serverConfig, String serviceName, Object[] arguments, int numLoops)
            throws NdServerException, NdServiceException {

        NdServiceConfig serviceConfig = null;
        NdServiceConfig scs[] = serverConfig.getServiceConfig();
        for (int i = 0; i < scs.length; i++) {
            // The first service whose name matches is used; later services with the same name are
            // never reached.
            if (NdBaseObject.areEqual(scs[i].getName(),
                    serviceName)) {
                serviceConfig = scs[i];
                break;
            }
        }
        if (serviceConfig == null) {
            throw new IllegalArgumentException(
                    NdStrings.formatMessageWith1Arg("CannotFindService",
                                                     serviceName));
        }

        ((NdRulesServiceConfig) serviceConfig).executionEnvironmentDescriptorOverride("nd.advisor.devutil");

        Class serverClass = null;
        String className = serverConfig.getServerFactory().getJavaName();
        try {
            Class c = Class.forName(className);

            // Stateless is tested first, so a server class assignable to both types runs as
            // stateless. Only the kind is kept; the server itself is built below through the
            // factory method, never from the loaded class.
            if (NdStatelessServer.class.isAssignableFrom(c)) {
                serverClass = NdStatelessServer.class;
            } else {
                if (NdAsynchronousStatefulServer.class.isAssignableFrom(c)) {
                    serverClass = NdAsynchronousStatefulServer.class;
                } else {
                    throw new NdServerException(
                            NdStrings.formatMessageWith1Arg(
                            "CannotHandleServerClass", className));
                }
            }
        } catch (Exception e) {
            // Every exception from the class lookup and type check lands here, including the
            // CannotHandleServerClass exception thrown just above, so callers receive that one
            // wrapped in an ExceptionWhileCheckingServerClass exception.
            throw new NdServerException(
                    NdStrings.formatMessageWith1Arg(
                    "ExceptionWhileCheckingServerClass", className), e);
        }

        NdServer server = null;
        Object returnValue = null;

        // now we have the information in the serviceConfig
        if (serverClass.equals(NdStatelessServer.class)) {
            // then invokeService on the stateless server
            server = NdStatelessServer.createStatelessServer(serverConfig);
        } else {
            server =  NdAsynchronousStatefulServer.createAsynchronousStatefulServer(serverConfig);
        }

        if (serverClass.equals(NdStatelessServer.class)) {
            try {
                for (int i = 0; i < numLoops; ++i) {
                    // With numLoops of 0 or less the service is never invoked and null is
                    // returned. Otherwise each call overwrites returnValue, so with 3 loops the
                    // third result is returned.
                    returnValue = ((NdStatelessServer) server).invokeService(serviceName, arguments);
                }
            } catch (Exception e) {
                server.shutdown();
                throw new NdServerException(NdStrings.formatMessageWith1Arg("ExceptionWhileInvokingService", serviceName), e);
            }
        } else {
            try {

                // A new session is created for each iteration.
                for (int i = 0; i < numLoops; ++i) {
                    String sessionId = ((NdAsynchronousStatefulServer) server).createSession(serviceName);
                    ((NdAsynchronousStatefulServer) server).invokeSession(sessionId, arguments);
                    Object sessionEvent = null;
                    String eventClassName = null;
                    // A questions event continues the session and polling goes on. Only a result
                    // event ends this loop normally, after its result is stored and the session is
                    // terminated.
                    do {
                        sessionEvent = ((NdAsynchronousStatefulServer) server).getNextSessionEvent(sessionId);
                        // A null event aborts the session and leaves only the polling loop; the
                        // outer loop still goes on to its next iteration.
                        if (sessionEvent == null) {
                            ((NdAsynchronousStatefulServer) server).abortSession(sessionId);
                            break;
                        }
                        eventClassName = sessionEvent.getClass().getName();
                        // Events are told apart by a substring of the runtime class name, not by
                        // instanceof. A class whose name contains the text also matches, and a
                        // subclass with a different name falls into the final abort branch.
                        if (eventClassName.indexOf("NdServiceSessionResultEvent") != -1) {
                            returnValue = ((NdServiceSessionResultEvent) sessionEvent).getResult();
                            ((NdAsynchronousStatefulServer) server).terminateSession(sessionId);
                        } else if (eventClassName.indexOf("NdServiceQuestionsEvent") != -1) {
                            ((NdAsynchronousStatefulServer) server).continueSession(sessionId);
                        } else if (eventClassName.indexOf("NdExceptionEvent") != -1) {
                            // returnValue is left as an earlier iteration set it, so a failing
                            // later iteration does not clear the earlier result.
                            System.err.println(((NdExceptionEvent) sessionEvent).getStackTrace());
                            ((NdAsynchronousStatefulServer) server).abortSession(sessionId);
                            break;
                        } else {
                            ((NdAsynchronousStatefulServer) server).abortSession(sessionId);
                            break;
                        }
                    } while (eventClassName.indexOf("NdServiceSessionResultEvent") == -1);
                }
            } catch (Exception e) {
                server.shutdown();
                throw new NdServerException(NdStrings.formatMessageWith1Arg("ExceptionWhileInvokingService", serviceName), e);
            }
        }

        // Issue a shutdown call.
        server.shutdown();

        // This is the result of the last invocation that produced one, or null if none did.
        return returnValue;

    }

    /**
     * Prints the throwable of each error event to standard error. An error event does not stop the
     * run loop.
     */
    private static class ErrorEventPrinter implements NdErrorListener {

        public void errorEvent(NdErrorEvent evt) {
            System.err.println(NdWrappedExceptionSupport.toString(evt.getThrowable()));
        }
    }

    /**
     * Run a compiled project given the project path and script name.
     *
     * @param   projectPath the location of the compiled project.
     * @param   language an <code>int</code> indicating which language to use:
     *          1 for Java, 3 for Blaze.
     * @param   scriptName a <code>String</code> the name of the script to run,
     *          or null to use the system script or the rules service script context.
     * @param numLoops integer number of times to run the script.
     * @return always null.
     * @throws NdSerializationException
     * @throws IOException
     * @throws RuntimeException thrown if the script cannot be found
     *         within the project.
     */
    public Object run(String projectPath, int language, String scriptName, int numLoops)
            throws NdSerializationException, IOException {
        NdServerRulesAgent rulesAgent = NdServerRulesAgent.loadCompiled(projectPath, language, null,
                new ProductScope("nd.advisor.devutil"));

        rulesAgent.setBuiltInsExecutionSupportFactory(null);

        // The context is chosen in this order: the named script, else the system script when the
        // agent is set to use it, else the agent's rules service context. A missing named or
        // system script raises a RuntimeException.
        NdScriptContext scriptContext = null;
        if (scriptName != null) {
            RulesSessionScript rulesSessionScript = rulesAgent.lookupRulesSessionScript(scriptName);

            if (rulesSessionScript == null) {
                throw new RuntimeException(NdStrings.formatMessageWith1Arg("UnableToFindScript", scriptName));
            } 

            scriptContext = rulesSessionScript.getScriptContext();
        } else {
            if (rulesAgent.getUseSystemScript()) {
                RulesSessionScript systemRulesSessionScript = rulesAgent.getSystemRulesSessionScript();

                if (systemRulesSessionScript == null) {
                    throw new RuntimeException(NdStrings.getMessage("UnableToFindSystemScript"));
                } 

                scriptContext = systemRulesSessionScript.getScriptContext();
            } else {
                // Just use the rules service script context of the rules agent.
                scriptContext = rulesAgent.getRulesServiceScriptContext();
            }
        }

        scriptContext.addNdErrorListener(new ErrorEventPrinter());

        // Only the first pass skips reset. With numLoops 3 the context is initialized and run
        // three times and reset twice. With 0 or less nothing runs, but the listener is still
        // added and the context is still closed.
        try {
        for (int i = 0; i < numLoops; i++) {
            // Reset script context if we are not on the first iteration.
            if (i > 0) {
                scriptContext.reset();
            }

            // Initialize script context.
            scriptContext.initialize();

            // Run script context.
            scriptContext.run();
        }
        } finally {
            // Close the script context that we were just using.
            scriptContext.close();
        }

        // Script runs give no value back to the caller.
        return null;
    }

    public static void main(String args[]) {
        NdAdvisorServerRunner runner = new NdAdvisorServerRunner();
        String serverConfigPath = null;
        String serverConfigFactoryName = null;
        String serviceName = null;
        String projectPath = null;
        String scriptName = null;
        int language = 1;
        int numLoops = 1;
        Vector serviceArguments = new Vector();

        // Tokens that do not start with "-" are ignored. For a repeated option the last value
        // wins, except -serviceArg, whose values accumulate in order.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                if (args[i].equals("-config")) {
                    serverConfigPath = args[++i];
                } else if (args[i].equals("-serviceName")) {
                    serviceName = args[++i];
                } else if (args[i].equals("-serviceArg")) {
                    serviceArguments.addElement(args[++i]);
                } else if (args[i].equals("-configFactory")) {
                    serverConfigFactoryName = args[++i];
                } else if (args[i].equals("-compiledProject") || args[i].equals("-c")) {
                    projectPath = args[++i];
                } else if (args[i].equals("-script")) {
                    scriptName = args[++i];
                } else if (args[i].equals("-blaze")) {
                    // -blaze and -java set the same field, so whichever comes later on the line
                    // decides. The default is 1.
                    language = 3;
                } else if (args[i].equals("-java")) {
                    language = 1;
                } else if (args[i].equals("-numLoops")) {
                    // A trailing -numLoops with no value is ignored and the count stays 1. A
                    // non-numeric value makes parseInt throw NumberFormatException out of main.
                    if (i + 1 < args.length) {
                        numLoops = Integer.parseInt(args[i + 1]);
                        i++;
                    }

                } else if (args[i].equals("-help")) {
                    // -help exits with status 0; an unknown option prints the usage and exits with
                    // 2.
                    printUsage();
                    System.exit(0);
                } else {
                    printUsage();
                    System.exit(2);
                }
            }
        }

        NdServerConfig serverConfig = null;

        // Class.newInstance needs a public no-argument constructor on the factory class. Any
        // failure here, including a class that is not an NdServerConfigFactory, exits with status
        // 2.
        if (serverConfigFactoryName != null) {
            try {
                Class configFactory = Class.forName(serverConfigFactoryName);

                NdServerConfigFactory scf = (NdServerConfigFactory) configFactory.newInstance();

                serverConfig = scf.getServerConfig();
            } catch (Exception e) {
                NdWrappedExceptionSupport.printStackTrace(e);
                System.exit(2);
            }
        }

        if (serverConfigPath != null || serverConfigFactoryName != null) {

            // Convert the vector into an array so we can pass the whole
            // collection of objects in an array to the run() method.
            Object serviceArgumentsAsArray[] = new Object[serviceArguments.size()];
            serviceArguments.copyInto(serviceArgumentsAsArray);
            Object result = null;
            try {
                // When both are given, a config from -configFactory takes precedence over the
                // -config path.
                if (serverConfig != null) {
                    result = runner.run(serverConfig, serviceName, serviceArgumentsAsArray, numLoops);
                } else {
                    result = runner.run(serverConfigPath, serviceName, serviceArgumentsAsArray, numLoops);
                }
            } catch (Exception e) {
                NdWrappedExceptionSupport.printStackTrace(e);
                System.exit(2);
            }
            // The result from the service is just printed out.
            System.out.println(NdStrings.getMessage("InvocationResult") + result);
        } else if (projectPath != null) {
            try {
                // The compiled project is run only when neither -config nor -configFactory was
                // given. With none of the three, the usage is printed and the exit status is 2.
                runner.run(projectPath, language, scriptName, numLoops);
            } catch (Exception e) {
                NdWrappedExceptionSupport.printStackTrace(e);
                System.exit(2);
            }
        } else {
            printUsage();
            System.exit(2);
        }



    }
}
