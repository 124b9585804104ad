/*
 * Tests NdDeployServletInputProcessorBase against fake requests from request(), a dynamic proxy
 * that answers getParameter from a map and returns null for every other method. The first test
 * uses the default constructor and checks the three default parameter names and the argument array
 * that processInput builds. The second test uses the one-name and two-name constructors and shows
 * which parameter names each form changes.
 */
package com.quarilix.server.deploy.servlets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The default request mapping of the deployment servlets: service name, entry point id and client id come
 * from request parameters (serviceName, entryPointId and clientId unless named otherwise), and the request
 * itself is the one service argument.
 */
class NdDeployServletInputProcessorBaseTest
{
    private static ServletRequest request(Map<String, String> parameters)
    {
        // getParameter returns the map's value for the name, or null when the map lacks it; every
        // other method returns null.
        return (ServletRequest) Proxy.newProxyInstance(ServletRequest.class.getClassLoader(), new Class<?>[] {ServletRequest.class},
            (proxy, method, args) -> method.getName().equals("getParameter") ? parameters.get(args[0]) : null);
    }

    @Test
    void mapsTheDefaultParametersAndPassesTheRequestAsTheArgument()
    {
        ServletRequest req = request(Map.of("serviceName", "Pricing", "entryPointId", "subtotal", "clientId", "c1"));
        NdDeployServletInputProcessorBase processor = new NdDeployServletInputProcessorBase();
        assertEquals("Pricing", processor.getServiceName(req));
        assertEquals("subtotal", processor.getServiceEntryPointId(req));
        assertEquals("c1", processor.getClientId(req));
        // processInput returns an array holding only the request, whatever ids it is given.
        assertArrayEquals(new Object[] {req}, processor.processInput("Pricing", "subtotal", "c1", req, null));
    }

    @Test
    void theTwoNameFormNamesTheClientIdParameterAndKeepsTheDefaultEntryPointParameter()
    {
        ServletRequest req = request(Map.of("svc", "Pricing", "user", "u7", "entryPointId", "total"));
        // The first name replaces serviceName and the second replaces clientId; the entry point is
        // still read from entryPointId.
        NdDeployServletInputProcessorBase processor = new NdDeployServletInputProcessorBase("svc", "user");
        assertEquals("Pricing", processor.getServiceName(req));
        assertEquals("u7", processor.getClientId(req));
        assertEquals("total", processor.getServiceEntryPointId(req));
        // With only the service name given, the client id comes from the default clientId
        // parameter, which this request lacks, so the result is null.
        assertNull(new NdDeployServletInputProcessorBase("svc").getClientId(req));
    }
}
