/*
 * Runs a stateful JSR-94 session over a chain that is put together by hand. setBehindTheCheck
 * builds a rules agent from the sample project, a local service and exec context bound to that
 * agent, a stateful server subclass whose createSession returns a session over that exec context,
 * and an execution set whose getServer returns this server. The set is registered through the
 * ordinary provider, so session creation follows the same runtime path as for any other set. The
 * test then adds, replaces and removes Customer objects through the handles the session returns.
 */
package com.quarilix.server.deploy.javax.rules.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.deploy.java.NdJavaServiceSession;
import com.quarilix.server.deploy.java.NdSynchronousStatefulJavaServer;
import com.quarilix.server.deploy.javax.rules.admin.NdRuleExecutionSet;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.local.NdLocalServiceClientContext;
import com.quarilix.server.local.NdLocalServiceExecContext;
import com.quarilix.server.rules.NdAgentRulesServiceAgent;
import com.quarilix.server.rules.NdRulesProjectFileLoader;
import com.quarilix.server.rules.NdRulesServiceConfig;

import java.util.HashMap;
import java.util.List;

import javax.rules.Handle;
import javax.rules.InvalidHandleException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.StatefulRuleSession;

import org.junit.jupiter.api.Test;

/**
 * A stateful session adds, updates and removes objects by handle. It begins behind the licence check:
 * the execution set hands out a server whose session is bound to a rules agent of the sample project,
 * as a licensed server would.
 */
class NdStatefulRuleSessionTest
{
    /**
     * Customer does not override equals, so the list assertions below match objects by identity.
     */
    public static class Customer
    {
        private String name;
        private int age;
        private boolean member;
        public Customer(String name) { this.name = name; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public boolean isMember() { return member; }
        public void setMember(boolean member) { this.member = member; }
    }

    @Test
    void objectsAreAddedUpdatedAndRemovedByHandle() throws Exception
    {
        RuleServiceProvider provider = NdRuleServiceProviderTest.provider();
        // Registered on the provider from NdRuleServiceProviderTest, like any other set.
        provider.getRuleAdministrator().registerRuleExecutionSet("behind/orders", setBehindTheCheck(), null);
        StatefulRuleSession session = (StatefulRuleSession) provider.getRuleRuntime().createRuleSession("behind/orders",
            NdRuleServiceProviderTest.entryPoint("orders"), RuleRuntime.STATEFUL_SESSION_TYPE);

        Customer ann = new Customer("Ann"), bob = new Customer("Bob"), cy = new Customer("Cy");
        Handle annHandle = session.addObject(ann);
        // addObjects returns one handle per object, in input order, so item 0 is bob's.
        Handle bobHandle = (Handle) session.addObjects(List.of(bob)).get(0);
        assertSame(bob, session.getObject(bobHandle));
        // getObjects lists objects in the order they were added.
        assertEquals(List.of(ann, bob), session.getObjects());

        // Replacing through ann's handle keeps that handle but moves cy to the end of getObjects,
        // giving bob then cy.
        session.updateObject(annHandle, cy);
        assertSame(cy, session.getObject(annHandle));
        assertEquals(List.of(bob, cy), session.getObjects());

        session.removeObject(bobHandle);
        assertFalse(session.containsObject(bobHandle));
        assertTrue(session.containsObject(annHandle));
        // Only ann's handle is left, and it now points to cy.
        assertEquals(1, session.getHandles().size());
        // NdObjectFilter selects objects by class: cy is a Customer, and no String was ever added,
        // so the second list is empty.
        assertEquals(List.of(cy), session.getObjects(new NdObjectFilter(Customer.class)));
        assertEquals(List.of(), session.getObjects(new NdObjectFilter(String.class)));

        // a handle whose object is gone, and a handle of another provider, are invalid
        assertThrows(InvalidHandleException.class, () -> session.removeObject(bobHandle));
        // An anonymous Handle that this session never issued.
        assertThrows(InvalidHandleException.class, () -> session.getObject(new Handle() { }));
    }

    private static NdRuleExecutionSet setBehindTheCheck() throws Exception
    {
        // The default rules configuration is used both to load the project and to configure the
        // agent.
        NdRulesServiceConfig rulesConfig = new NdRulesServiceConfig();
        NdAgentRulesServiceAgent agent = new NdAgentRulesServiceAgent(
            new NdRulesProjectFileLoader(rulesConfig, "examples/project/Pricing.rules").getRulesProject(null));
        // A local service with id Pricing in server Pricing, built with the non-threaded
        // multicaster classes named by string.
        NdLocalService service = new NdLocalService(new NdServiceId(new NdServerId("Pricing"), "Pricing"), null,
            new NdServiceThreadGroupsExceptionMulticasterFactory("com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"),
            new NdServiceRuntimeExceptionMulticasterFactory("com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"), null, null) { };
        // The agent is set up in this order: configure, initialise, open its session on the exec
        // context, then attach it to that same context.
        agent.configure(null, rulesConfig);
        agent.initializeAgent();
        NdServiceExecContext execContext = new NdLocalServiceExecContext(service, new NdLocalServiceClientContext());
        agent.initializeAgentSession(execContext);
        execContext.setServiceAgent(agent);

        // This one loaded config is shared by the server's supplier and by the execution set.
        NdServerConfig config = NdServerConfigLoader.getDefaultServerConfigLoader().load(NdRuleServiceProviderTest.SAMPLE);
        HashMap<Object, Object> serverProperties = new HashMap<>();
        // The lambda is the server's source of configuration and returns the config loaded above.
        NdSynchronousStatefulJavaServer server = new NdSynchronousStatefulJavaServer("behind", () -> config) {
            @Override
            protected void setServerProperty(Object name, Object value) { serverProperties.put(name, value); }

            @Override
            public NdJavaServiceSession createSession(String serviceName) throws com.quarilix.server.local.NdLocalServerException,
                com.quarilix.server.base.NdServiceSessionException, com.quarilix.server.base.NdServiceException
            {
                // Each call makes a new session, but all of them use deployment s1 and the same
                // exec context, so they share the one agent set up above.
                return new NdJavaServiceSession(new NdServiceSessionDeployment(this, service.getServiceId(), null, "s1", null, null) {
                    @Override
                    public NdServiceExecContext getServiceExecContext() { return execContext; }

                    @Override
                    public boolean isActivated() { return true; }
                }) { };
            }
        };
        // getServer is overridden to return the hand-built server, while the constructor still
        // runs its checks on config.
        return new NdRuleExecutionSet(config, null) {
            @Override
            public NdSynchronousStatefulJavaServer getServer() { return server; }
        };
    }
}
