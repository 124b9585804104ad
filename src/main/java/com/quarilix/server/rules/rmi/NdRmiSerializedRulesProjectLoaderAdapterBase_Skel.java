/*
 * Serves incoming remote calls for the serialized rules project loader by turning each one into a
 * local call on the server object. dispatch first checks the caller's interface hash. It then
 * picks the operation by its number and reads the arguments from the call's input stream. It
 * invokes the matching method and writes the return value to the result stream. Operation numbers
 * 0, 1 and 2 must stay in step with the client stub's operations array and with the switch cases
 * below. Stream failures are reported as RMI marshal or unmarshal exceptions carrying localized
 * messages from NdStrings.
 */
package com.quarilix.server.rules.rmi;

final public class NdRmiSerializedRulesProjectLoaderAdapterBase_Skel implements java.rmi.server.Skeleton
{
    /**
     * The position of each signature is its operation number, so reordering this array without
     * reordering the switch cases and the stub would route calls to the wrong method.
     */
    private static final java.rmi.server.Operation[] operations =
        new java.rmi.server.Operation[] {
            new java.rmi.server.Operation("byte getRulesProjectFileContents(java.lang.String, java.lang.String)[]"),
            new java.rmi.server.Operation("boolean hasRemoteChanged(java.lang.String)"),
            new java.rmi.server.Operation("java.util.Date getLastModified(java.lang.String)")
        };
    
    /**
     * Must equal the stub's interfaceHash; a call sent with any other value is refused at the top
     * of dispatch.
     */
    private static final long interfaceHash = -4124582424442015453L;

    public java.rmi.server.Operation[] getOperations() {
        // Hands out a copy so a caller cannot reorder or overwrite the shared static array.
        return (java.rmi.server.Operation[]) operations.clone();
    }

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
        throws java.lang.Exception
    {
        // A stub built against a different interface sends a different hash, and this check stops
        // its call before any argument is read.
        if (hash != interfaceHash)
            throw new java.rmi.server.SkeletonMismatchException(NdStrings.getString("InterfaceHashMismatch"));

        // Throws ClassCastException if the registered object is not this adapter type.
        NdRmiSerializedRulesProjectLoaderAdapterBase server = (NdRmiSerializedRulesProjectLoaderAdapterBase) obj;
        switch (opnum) {
        case 0: // getRulesProjectFileContents(String, String)
            {
                java.lang.String $param_String_1;
                java.lang.String $param_String_2;
                // The two strings must be read in the same order the stub writes them: the first
                // parameter, then the second.
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_String_2 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), e);
                } finally {
                     // Releases the input stream in every case, so it is freed even when reading
                     // fails, and always before the server method runs.
                     call.releaseInputStream();
                }

                // Any exception thrown by the server method propagates out of dispatch unchanged;
                // only stream errors are wrapped here.
                byte[] $result = server.getRulesProjectFileContents($param_String_1, $param_String_2);

                try {
                    // Passing true asks for a result stream that reports a normal return rather
                    // than an exceptional one.
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingReturn"), e);
                }
                break;
            }
        case 1: // hasRemoteChanged(String)
            {
                java.lang.String $param_String_1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $param_String_1 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), e);
                } finally {
                     call.releaseInputStream();
                }

                boolean $result = server.hasRemoteChanged($param_String_1);

                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // The primitive is written with writeBoolean, so the stub must read it with
                    // readBoolean and not readObject.
                    out.writeBoolean($result);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingReturn"), e);
                }
                break;
            }
        case 2: // getLastModified(String)
            {
                java.lang.String $param_String_1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    $param_String_1 = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), e);
                } finally {
                     call.releaseInputStream();
                }

                java.util.Date $result = server.getLastModified($param_String_1);

                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingReturn"), e);
                }
                break;
            }
        default:
            // An operation number outside 0 to 2 means the caller and this skeleton disagree on
            // the operation list.
            throw new java.rmi.UnmarshalException(NdStrings.getString("InvalidMethodNumber"));
        }
    }
}
