/*
 * Creates three EJB bean classes by hand, with EjbContainer supplying their JNDI environment and
 * contexts, and expects ejbCreate to fail. Each bean is an anonymous subclass whose
 * createInitialContext returns the container's JNDI proxy, and it is given a proxied context
 * before ejbCreate. The environment set in the constructor points at the sample Pricing.server.
 * assertRefused walks the cause chain to the ProbeException, so the refusal may be wrapped at any
 * depth.
 */
package com.quarilix.server.deploy.ejb.session;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.ProbeException;

import java.io.File;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionContext;
import javax.naming.Context;

import org.junit.jupiter.api.Test;

/**
 * The three kinds of bean deployed by the container example on the sample server: each is given its
 * context and environment and created, which builds the server and ends in the licence refusal.
 */
class NdEjbBeansTest
{
    /**
     * JUnit builds a new instance for each test method, so removing an entry in one test leaves
     * the others' environment intact.
     */
    private final EjbContainer container = new EjbContainer();

    NdEjbBeansTest()
    {
        // The relative path is resolved against the working directory, so the tests must run from
        // the project root.
        container.env.put("ndconfig.server", new File("examples/Pricing.server").getAbsolutePath());
        container.env.put("ndconfig.useClassLoadingContext", "false");
    }

    @Test
    void statelessSessionBean() throws Exception
    {
        NdStatelessEjbServerBean bean = new NdStatelessEjbServerBean() {
            @Override
            protected Context createInitialContext() { return container.jndi(); }
        };
        bean.setSessionContext(container.context(SessionContext.class));
        assertRefused(assertThrows(EJBException.class, bean::ejbCreate));
    }

    @Test
    void statefulSessionBean()
    {
        NdEjbGenericServiceSessionBean bean = new NdEjbGenericServiceSessionBean() {
            @Override
            protected Context createInitialContext() { return container.jndi(); }
        };
        bean.setSessionContext(container.context(SessionContext.class));
        assertRefused(assertThrows(EJBException.class, bean::ejbCreate));
    }

    @Test
    void messageDrivenBean()
    {
        NdStatelessEjbServerMessageDrivenBean bean = new NdStatelessEjbServerMessageDrivenBean() {
            @Override
            protected Context createInitialContext() { return container.jndi(); }
        };
        bean.setMessageDrivenContext(container.context(MessageDrivenContext.class));
        assertRefused(assertThrows(EJBException.class, bean::ejbCreate));
    }

    @Test
    void aBeanWithoutAServerConfigurationInItsEnvironmentIsNotCreated() throws Exception
    {
        // Without ndconfig.server the JNDI lookup throws NameNotFoundException, and ejbCreate
        // fails while setting the deployment context; the cause names the two entries it accepts.
        container.env.remove("ndconfig.server");
        NdStatelessEjbServerBean bean = new NdStatelessEjbServerBean() {
            @Override
            protected Context createInitialContext() { return container.jndi(); }
        };
        bean.setSessionContext(container.context(SessionContext.class));
        EJBException e = assertThrows(EJBException.class, bean::ejbCreate);
        assertTrue(e.getMessage().startsWith("Failed to set the server deployment context"), e.getMessage());
        assertTrue(e.getCause().getMessage().contains("ndconfig.server or ndconfig.serverConfigFactoryClassName"), e.getCause().getMessage());
    }

    private static void assertRefused(EJBException e)
    {
        assertTrue(e.getMessage().startsWith("Failed to initialize the server"), e.getMessage());
        Throwable cause = e;
        // Stops at the first ProbeException or at the end of the chain; a null there means no
        // refusal was found.
        while (cause != null && !(cause instanceof ProbeException))
            cause = cause.getCause();
        assertTrue(cause != null && cause.getMessage().startsWith("Licence refused"), () -> "not the licence refusal: " + e);
    }
}
