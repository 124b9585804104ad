/*
 * Checks that NdProcessInvokerFactory builds the invoker class it is given by name. It passes the
 * debugging flag ahead of its configured constructor arguments. It hands a class-loading context
 * to invokers that implement NdClassLoadingContextConsumer. The no-argument factory yields
 * NdMBPAProcessInvoker, whose session is initialized, given one argument and expected to fail with
 * a wrapped licence refusal before the invoker is terminated. A session that was created but never
 * invoked can be passed straight to terminateSession.
 */
package com.quarilix.server.util.mbpa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdExtensibleClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;
import org.junit.jupiter.api.Test;

/** Process invokers made by the factory, and an MBPA process invocation. */
class NdProcessInvokerFactoryTest {

    /** An invoker class configured in place of the MBPA one: it keeps what the factory gave it. */
    public static class RecordingInvoker extends NdMBPAProcessInvoker implements NdClassLoadingContextConsumer {
        /**
         * Constructor arguments as received, so the test can compare their order and values.
         */
        Object[] args;
        NdClassLoadingContext context;

        /**
         * The factory must find a (Boolean, String) constructor: the debugging flag comes first,
         * then the single configured argument "pricing".
         */
        public RecordingInvoker(Boolean debugging, String name) {
            args = new Object[] {debugging, name};
        }

        @Override
        public void setClassLoadingContext(NdClassLoadingContext context) {
            this.context = context;
        }
    }

    @Test
    void factoryPassesTheDebuggingFlagAndAnExtensibleClassLoadingContext() {
        // The invoker class is given as a class name, not a Class object; the Object array holds
        // the constructor arguments that follow the debugging flag.
        NdProcessInvokerFactory factory = new NdProcessInvokerFactory(RecordingInvoker.class.getName(), new Object[] {"pricing"});
        // Classpath entries are set before newProcessInvoker; the context the invoker then
        // receives is expected to be extensible.
        factory.setClasspathEntries(new String[] {"examples/project"});
        RecordingInvoker invoker = (RecordingInvoker) factory.newProcessInvoker(true);
        assertArrayEquals(new Object[] {Boolean.TRUE, "pricing"}, invoker.args);
        assertTrue(invoker.context instanceof NdExtensibleClassLoadingContext, String.valueOf(invoker.context));
    }

    @Test
    void mbpaInvocationBuildsTheServerConfigurationOfTheAgent() {
        // The no-argument factory and no-argument newProcessInvoker give exactly the MBPA invoker
        // class, not a subclass.
        NdProcessInvoker invoker = new NdProcessInvokerFactory().newProcessInvoker();
        assertEquals(NdMBPAProcessInvoker.class, invoker.getClass());
        // initialize comes before createProcessSession; the rules path and service name point at
        // the example project.
        invoker.initialize(new Object(), "examples/project/Pricing.rules", "PricingService", null, 2);
        NdProcessInvokerSession session = invoker.createProcessSession();
        session.addArgument("quantity", 3L);
        // invoke is expected to fail with the agent's licence refusal wrapped in
        // NdWrappedRuntimeException; terminate is reached only when both assertions pass.
        NdWrappedRuntimeException e = assertThrows(NdWrappedRuntimeException.class, session::invoke);
        assertTrue(e.getMessage().contains("Licence refused"), e.getMessage());
        invoker.terminate();
    }

    @Test
    void terminatingASessionThatWasNeverInvokedReleasesIt() {
        NdProcessInvoker invoker = new NdProcessInvokerFactory().newProcessInvoker();
        // No initialize, addArgument or invoke precedes this, so terminateSession must accept a
        // fresh session.
        invoker.terminateSession(invoker.createProcessSession());
    }
}
