/*
 * Exercises the RMI naming context and the RMI remote-object factory against a registry started on
 * a free local port. Creating a context fails while no registry listens. Once a registry exists,
 * an echo object is exported and bound under "echo": a second bind of that name is refused, a
 * looked-up stub answers calls, and after unbinding the name no longer resolves. The finally block
 * unexports both the object and the registry, so the port is released even when an assertion
 * fails. Finally, the remoting protocol "tcp" is refused.
 */
package com.quarilix.proxy.rpc.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

import com.quarilix.proxy.NdGenericNamingContextFactory;
import com.quarilix.proxy.NdNameAlreadyBoundException;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.NdRmiRemoteNamingContext;
import com.quarilix.proxy.rpc.NdEchoRemote;
import com.quarilix.proxy.rpc.NdGenericNativeRemoteObjectFactoryFactory;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;

class NdRmiRemoteObjectFactoryTest
{
    @Test
    void roundTripThroughLocalRegistry() throws Exception
    {
        int port;
        // Opening and closing a socket on port 0 gives a port the system reported as free; the
        // registry binds it below.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        NdGenericNamingContextFactory contextFactory = new NdGenericNamingContextFactory(NdRmiRemoteNamingContext.class.getName());
        contextFactory.setProviderURL("rmi://localhost:" + port);
        // No registry listens on the port yet, so creating the context must fail.
        assertThrows(NdNamingException.class, contextFactory::newNamingContext);

        Registry registry = LocateRegistry.createRegistry(port);
        NdNamingContext context = contextFactory.newNamingContext();
        NdGenericNativeRemoteObjectFactoryFactory factoryFactory =
            new NdGenericNativeRemoteObjectFactoryFactory(NdRmiRemoteObjectFactory.class.getName());
        factoryFactory.setRemotingProtocol("rmi");
        factoryFactory.setRemotingPort(Integer.toString(port));
        NdNativeRemoteObjectFactory factory = factoryFactory.newNativeRemoteObjectFactory();
        // The local object to which the exported RMI object forwards calls. ping must be
        // implemented as well, or the anonymous class would not compile.
        NdEchoRemote local = new NdEchoRemote()
        {
            public String echo(String text)
            {
                return "echo " + text;
            }

            public void ping()
            {
            }
        };
        Object exported = factory.newWellKnownRemoteObject(NdEchoRemote.class, new Object[] {local}, context, "echo");
        try {
            // For NdEchoRemote the factory must pick the implementation class NdRmiEchoRemoteImpl.
            assertTrue(exported instanceof NdRmiEchoRemoteImpl);
            assertThrows(NdNameAlreadyBoundException.class,
                () -> factory.newWellKnownRemoteObject(NdEchoRemote.class, new Object[] {local}, context, "echo"));

            NdEchoRemote remote = (NdEchoRemote) context.lookup("echo");
            remote.ping();
            assertEquals("echo hi", remote.echo("hi"));

            context.unbind("echo");
            assertThrows(NdNamingException.class, () -> context.lookup("echo"));
            context.close();
        }
        finally {
            UnicastRemoteObject.unexportObject((Remote) exported, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
        factoryFactory.setRemotingProtocol("tcp");
        assertThrows(NdRemoteException.class, factoryFactory::newNativeRemoteObjectFactory);
    }
}
