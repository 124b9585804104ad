/*
 * Drives the JSR-94 API from the client side. The provider is looked up through
 * RuleServiceProviderManager, sets are registered through its RuleAdministrator, and sessions are
 * made through its RuleRuntime. The static helpers provider, entryPoint, SAMPLE and assertRefused
 * are also used by NdStatefulRuleSessionTest. Because the server fails its licence check, a
 * session that reaches the server is shown by its failure being the licence refusal, which
 * assertRefused finds by walking the cause chain. Sets registered through the administrator are
 * visible to the runtime taken from the same provider.
 */
package com.quarilix.server.deploy.javax.rules.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.util.ProbeException;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.RuleSessionCreateException;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSetDeregistrationException;
import javax.rules.admin.RuleExecutionSetProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * A JSR-94 client's run: the provider is found by its URI, execution sets are registered from a stream,
 * a reader, a DOM element and a serializable config, and sessions made on them reach the server, where
 * the licence check refuses.
 */
class NdRuleServiceProviderTest
{
    /**
     * The sample server configuration; every registration source below reads this same file.
     */
    static final String SAMPLE = "examples/jsr94/Pricing.server";

    static RuleServiceProvider provider() throws Exception
    {
        // Loading the class runs its static initialisation, which in JSR-94 registers the provider
        // with RuleServiceProviderManager under its URI; the lookup on the next line depends on
        // that.
        Class.forName("com.quarilix.server.deploy.javax.rules.base.NdRuleServiceProvider");
        return RuleServiceProviderManager.getRuleServiceProvider("com.quarilix.server.deploy.javax.rules");
    }

    /**
     * Returns a new mutable map that holds only entryPoint, the property session creation uses to
     * pick the service's entry point.
     */
    static Map<String, Object> entryPoint(String name)
    {
        Map<String, Object> properties = new HashMap<>();
        properties.put("entryPoint", name);
        return properties;
    }

    @Test
    void setsRegisteredFromEveryKindOfSourceGiveSessionsThatEndInTheLicenceRefusal() throws Exception
    {
        RuleServiceProvider provider = provider();
        assertInstanceOf(NdRuleServiceProvider.class, provider);
        RuleAdministrator admin = provider.getRuleAdministrator();
        LocalRuleExecutionSetProvider local = admin.getLocalRuleExecutionSetProvider(null);
        RuleExecutionSetProvider remote = admin.getRuleExecutionSetProvider(null);
        // Both sources are closed before any session is made, so each set is built from the
        // content read during createRuleExecutionSet.
        try (InputStream in = new FileInputStream(SAMPLE); Reader reader = new FileReader(SAMPLE)) {
            admin.registerRuleExecutionSet("run/stream", local.createRuleExecutionSet(in, null), null);
            admin.registerRuleExecutionSet("run/reader", local.createRuleExecutionSet(reader, null), null);
        }
        // The remote provider takes a DOM element of the same file here, and on the next call it
        // takes a configuration object that is already loaded, which the remote API passes as a
        // Serializable.
        admin.registerRuleExecutionSet("run/element", remote.createRuleExecutionSet(
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(SAMPLE).getDocumentElement(), null), null);
        admin.registerRuleExecutionSet("run/serializable", remote.createRuleExecutionSet(
            NdServerConfigLoader.getDefaultServerConfigLoader().load(SAMPLE), null), null);

        RuleRuntime runtime = provider.getRuleRuntime();
        // containsAll still passes if the provider holds registrations besides these four.
        assertTrue(runtime.getRegistrations().containsAll(List.of("run/stream", "run/reader", "run/element", "run/serializable")));

        // Creating the stateless session does not fail; its metadata comes from the registration
        // URI and the set's name.
        StatelessRuleSession stateless = (StatelessRuleSession) runtime.createRuleSession("run/element", entryPoint("subtotal"),
            RuleRuntime.STATELESS_SESSION_TYPE);
        assertEquals("run/element", stateless.getRuleExecutionSetMetadata().getUri());
        assertEquals("Pricing", stateless.getRuleExecutionSetMetadata().getName());
        // Running the rules is the step that reaches the server here, so the refusal arrives
        // wrapped in InvalidRuleSessionException.
        assertRefused(assertThrows(InvalidRuleSessionException.class, () -> stateless.executeRules(List.of(3, 2.5))));

        // A stateful session reaches the server when it is created, so the refusal arrives as
        // RuleSessionCreateException instead.
        assertRefused(assertThrows(RuleSessionCreateException.class,
            () -> runtime.createRuleSession("run/stream", entryPoint("orders"), RuleRuntime.STATEFUL_SESSION_TYPE)));

        RuleExecutionSetNotFoundException unknown = assertThrows(RuleExecutionSetNotFoundException.class,
            () -> runtime.createRuleSession("run/none", entryPoint("subtotal"), RuleRuntime.STATELESS_SESSION_TYPE));
        // The exception's message is the unknown URI itself.
        assertEquals("run/none", unknown.getMessage());
    }

    @Test
    void entryPointsAreCheckedWhenTheSessionIsCreated() throws Exception
    {
        RuleServiceProvider provider = provider();
        try (InputStream in = new FileInputStream(SAMPLE)) {
            provider.getRuleAdministrator().registerRuleExecutionSet("entry",
                provider.getRuleAdministrator().getLocalRuleExecutionSetProvider(null).createRuleExecutionSet(in, null), null);
        }
        RuleRuntime runtime = provider.getRuleRuntime();
        // a stateless session needs an entry point of the service; a stateful one feeds objects, so its
        // entry point may not take arguments
        for (Object[] c : new Object[][] {{"total", RuleRuntime.STATELESS_SESSION_TYPE}, {"subtotal", RuleRuntime.STATEFUL_SESSION_TYPE}}) {
            // The entry point check throws its own exception, which session creation wraps, so the
            // text is read from the cause.
            RuleSessionCreateException e = assertThrows(RuleSessionCreateException.class,
                () -> runtime.createRuleSession("entry", entryPoint((String) c[0]), (Integer) c[1]));
            assertEquals("No entry point of the service matches, or the entry point takes arguments", e.getCause().getMessage());
        }
        // A session type that is neither RuleRuntime constant (here 7) gets its own exception.
        assertThrows(javax.rules.RuleSessionTypeUnsupportedException.class, () -> runtime.createRuleSession("entry", entryPoint("subtotal"), 7));
        // without the property, the first entry point of the first service is used
        assertEquals(RuleRuntime.STATELESS_SESSION_TYPE,
            runtime.createRuleSession("entry", new HashMap<>(), RuleRuntime.STATELESS_SESSION_TYPE).getType());
    }

    @Test
    void aRuntimeTakenBeforeTheAdministratorWorksAndAnUnknownSetIsNotDeregistered() throws Exception
    {
        // A provider built directly starts with no registrations, and its runtime works before any
        // administrator has been asked for.
        NdRuleServiceProvider provider = new NdRuleServiceProvider();
        assertEquals(List.of(), provider.getRuleRuntime().getRegistrations());
        // Deregistering a URI that was never registered throws instead of being ignored.
        assertThrows(RuleExecutionSetDeregistrationException.class,
            () -> provider.getRuleAdministrator().deregisterRuleExecutionSet("none", null));
    }

    /**
     * Walks the cause chain to the first ProbeException and requires its message to start with the
     * refusal text; if the chain has none, the failure message shows the original throwable.
     */
    static void assertRefused(Throwable t)
    {
        Throwable cause = t;
        // The loop stops at the first ProbeException, so a deeper one in the chain is never
        // examined.
        while (cause != null && !(cause instanceof ProbeException))
            cause = cause.getCause();
        assertTrue(cause != null && cause.getMessage().startsWith("Licence refused"), () -> "not the licence refusal: " + t);
    }
}
