/*
 * Builds a channel factory by reflection, passing the port to the named class's public (int)
 * constructor.
 */
package com.quarilix.proxy.rpc;

/**
 * Creates channel factories of a named class, through its constructor taking the port.
 */
public class NdGenericRPCChannelFactoryFactory extends NdRPCChannelFactoryFactory
{
    public NdGenericRPCChannelFactoryFactory(String factoryClassName)
    {
        this.factoryClassName = factoryClassName;
    }

    public NdRPCChannelFactory newRPCChannelFactory(int port) throws NdRemoteException
    {
        try {
            return (NdRPCChannelFactory) Class.forName(factoryClassName).getConstructor(int.class).newInstance(port);
        }
        catch (ReflectiveOperationException | ClassCastException e) {
            // An exception thrown by the constructor is not unwrapped here: it arrives as the
            // cause of an InvocationTargetException.
            throw new NdRemoteException(factoryClassName, e);
        }
    }

    private final String factoryClassName;
}
