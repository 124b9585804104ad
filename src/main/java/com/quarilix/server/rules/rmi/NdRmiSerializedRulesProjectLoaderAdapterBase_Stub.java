/*
 * Acts as the client-side proxy for the serialized rules project loader adapter, forwarding each
 * interface method over the remote reference inherited from RemoteStub. Each method follows the
 * same path. It opens a call with ref.newCall using its operation index and the interface hash,
 * and writes the arguments in order. It then sends the call with ref.invoke, reads the result, and
 * releases the call with ref.done. The indexes, hash and argument order must match the skeleton's
 * dispatch. RuntimeException and RemoteException pass through unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.quarilix.server.rules.rmi;

final public class NdRmiSerializedRulesProjectLoaderAdapterBase_Stub extends java.rmi.server.RemoteStub implements com.quarilix.server.rules.rmi.NdRmiSerializedRulesProjectLoaderAdapter, java.rmi.Remote
{
    /**
     * The index of each entry is the operation number passed to newCall, and it must match the
     * skeleton's switch cases.
     */
    private static final java.rmi.server.Operation[] operations =
        new java.rmi.server.Operation[] {
            new java.rmi.server.Operation("byte getRulesProjectFileContents(java.lang.String, java.lang.String)[]"),
            new java.rmi.server.Operation("boolean hasRemoteChanged(java.lang.String)"),
            new java.rmi.server.Operation("java.util.Date getLastModified(java.lang.String)")
        };

    /**
     * Sent with every call so the server side can reject a caller whose interface differs.
     */
    private static final long interfaceHash = -4124582424442015453L;

    // constructors
    public NdRmiSerializedRulesProjectLoaderAdapterBase_Stub() {}
    /**
     * The remote reference passed here becomes the inherited ref field that every method below
     * uses to open and send calls.
     */
    public NdRmiSerializedRulesProjectLoaderAdapterBase_Stub(java.rmi.server.RemoteRef ref) { super(ref); }

    // methods from remote interfaces

    // implementation of getRulesProjectFileContents(String, String)
    public byte[] getRulesProjectFileContents(java.lang.String $param_String_1, java.lang.String $param_String_2) throws java.rmi.RemoteException
    {
        try {
            // Operation 0 selects getRulesProjectFileContents on the server side.
            java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
            try {
                // The arguments are written first parameter first, matching the order the skeleton
                // reads them.
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
                out.writeObject($param_String_2);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingArguments"), e);
            }
            // Sends the marshalled call and waits for the reply; remote failures surface here as
            // exceptions.
            ref.invoke(call);
            java.lang.Object $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingReturn"), e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingReturn"), e);
            } finally {
                // Runs in a finally block so the call is released even when reading the result
                // fails.
                ref.done(call);
            }
            // A null reply returns null. A reply of another type throws ClassCastException, which
            // the RuntimeException clause below rethrows as is.
            return ( byte[]) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Only checked exceptions that are neither RemoteException nor already handled reach
            // this clause, and they are wrapped so the method's throws clause holds.
            throw new java.rmi.UnexpectedException(NdStrings.getString("UndeclaredCheckedException"), e);
        }
    }

    // implementation of hasRemoteChanged(String)
    public boolean hasRemoteChanged(java.lang.String $param_String_1) throws java.rmi.RemoteException
    {
        try {
            java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingArguments"), e);
            }
            ref.invoke(call);
            boolean $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                // Reads the primitive written by the skeleton's writeBoolean; no class lookup
                // occurs, so only IOException needs handling.
                $result = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingReturn"), e);
            } finally {
                ref.done(call);
            }
            return $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(NdStrings.getString("UndeclaredCheckedException"), e);
        }
    }

    // implementation of getLastModified(String)
    public java.util.Date getLastModified(java.lang.String $param_String_1) throws java.rmi.RemoteException
    {
        try {
            java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 2, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                out.writeObject($param_String_1);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingArguments"), e);
            }
            ref.invoke(call);
            java.lang.Object $result;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $result = in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingReturn"), e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingReturn"), e);
            } finally {
                ref.done(call);
            }
            // The reply must be a java.util.Date or null, otherwise the cast throws.
            return (java.util.Date) $result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(NdStrings.getString("UndeclaredCheckedException"), e);
        }
    }
}
