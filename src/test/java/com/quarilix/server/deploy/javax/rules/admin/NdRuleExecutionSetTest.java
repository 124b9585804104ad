/*
 * Builds NdRuleExecutionSet objects from the loaded sample server configuration. It checks how the
 * constructor rewrites or refuses the configured server factory, and how the set's properties are
 * copied and guarded. sample loads a new configuration on each call because the constructor
 * changes the config it is given.
 */
package com.quarilix.server.deploy.javax.rules.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerFactory;

import java.util.HashMap;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;

import org.junit.jupiter.api.Test;

/**
 * An execution set always runs on a synchronous stateful server: a stateless server is replaced, a
 * subclass of it is refused. Its name is the first service's, or the serviceName property.
 */
class NdRuleExecutionSetTest
{
    private static NdServerConfig sample() throws Exception
    {
        return NdServerConfigLoader.getDefaultServerConfigLoader().load("examples/jsr94/Pricing.server");
    }

    @Test
    void theServerClassIsReplacedOrRefused() throws Exception
    {
        NdServerConfig config = sample();
        NdRuleExecutionSet set = new NdRuleExecutionSet(config, null);
        // The constructor has changed the config it was passed, replacing its factory's Java name
        // with the synchronous stateful server.
        assertEquals("com.quarilix.server.deploy.NdSynchronousStatefulServer",
            ((NdFactoryBase) config.getServerFactory()).getJavaName());
        assertEquals("Pricing", set.getName());
        assertTrue(set.getDescription().startsWith("Pricing: "), set.getDescription());

        NdServerConfig monitored = sample();
        // A monitored stateless server is a subclass, so construction fails with
        // InvalidRuleSessionException instead of replacing it.
        monitored.setServerFactory(new NdServerFactory("com.quarilix.server.deploy.NdMonitoredStatelessServer"));
        InvalidRuleSessionException e = assertThrows(InvalidRuleSessionException.class, () -> new NdRuleExecutionSet(monitored, null));
        assertEquals("Subclasses of com.quarilix.server.deploy.NdStatelessServer cannot be used: use NdSynchronousStatefulServer",
            e.getMessage());
    }

    @Test
    void theServiceNamePropertyNamesTheSetAndCannotBeChangedLater() throws Exception
    {
        Map<String, Object> properties = new HashMap<>();
        properties.put("serviceName", "Quotes");
        NdRuleExecutionSet set = new NdRuleExecutionSet(sample(), properties);
        // Changing the caller's map after construction does not reach the set, so the map isn't
        // read later.
        properties.put("other", 1);
        assertEquals("Quotes", set.getName());
        assertNull(set.getProperty("other"));
        // serviceName is fixed once the set exists, while other properties such as entryPoint can
        // still be set and read back.
        assertThrows(IllegalArgumentException.class, () -> set.setProperty("serviceName", "Other"));
        set.setProperty("entryPoint", "subtotal");
        assertEquals("subtotal", set.getProperty("entryPoint"));
    }
}
