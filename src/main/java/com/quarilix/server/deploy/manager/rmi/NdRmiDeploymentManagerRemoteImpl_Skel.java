/*
 * Routes incoming RMI calls to an NdRmiDeploymentManagerRemoteImpl. The RMI runtime calls dispatch
 * with an operation number and an interface hash; the hash is checked first, then the number picks
 * a case that reads any argument, releases the input stream, calls the server method and opens the
 * result stream. Operation numbers are positions in the operations array, so that array's order
 * and the switch cases must stay in step.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdRulesProjectStatus;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class NdRmiDeploymentManagerRemoteImpl_Skel implements Skeleton {
    /**
     * Index is the operation number: 0 getRuleSourceIds through 4 shutdown, with the two
     * postUpdatedRuleSourceDeploymentEvent overloads told apart only by index 2 versus 3.
     */
    private static final Operation[] operations = {new Operation("java.lang.String getRuleSourceIds()[]"), new Operation("void ping()"), new Operation("void postUpdatedRuleSourceDeploymentEvent(com.quarilix.server.deploy.manager.NdRulesProjectStatus)"), new Operation("void postUpdatedRuleSourceDeploymentEvent(java.lang.String)"), new Operation("void shutdown()")};
    private static final long interfaceHash = -6318331282467418230L;

    public Operation[] getOperations() {
        // A copy is returned so callers cannot reorder the shared array that fixes operation
        // numbering.
        return operations.clone();
    }

    public void dispatch(Remote object, RemoteCall call, int op, long hash) throws Exception {
        // A caller built against a different interface is rejected here, before the target object
        // is touched.
        if (hash != -6318331282467418230L) {
            throw new SkeletonMismatchException("interface hash mismatch");
        } else {
            // Any other implementation class fails this cast with ClassCastException.
            NdRmiDeploymentManagerRemoteImpl server = (NdRmiDeploymentManagerRemoteImpl) object;
            switch (op) {
                case 0:
                    // No arguments are sent, so the input stream is released before the server
                    // call.
                    call.releaseInputStream();
                    String[] ruleSourceIds = server.getRuleSourceIds();

                    try {
                        // Passing true marks a normal return; an exception thrown by the server
                        // method leaves dispatch before this point and no result stream is opened.
                        ObjectOutput out = call.getResultStream(true);
                        out.writeObject(ruleSourceIds);
                        break;
                    } catch (IOException e) {
                        throw new MarshalException("error marshalling return", e);
                    }
                case 1:
                    call.releaseInputStream();
                    server.ping();

                    try {
                        // Void methods still open the result stream so the caller gets an empty
                        // acknowledgement.
                        call.getResultStream(true);
                        break;
                    } catch (IOException e) {
                        throw new MarshalException("error marshalling return", e);
                    }
                case 2:
                    NdRulesProjectStatus status;
                    try {
                        ObjectInput in = call.getInputStream();
                        // A payload of another type fails here with ClassCastException, which the
                        // catches below do not wrap.
                        status = (NdRulesProjectStatus) in.readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("error unmarshalling arguments", e);
                    } catch (ClassNotFoundException e) {
                        throw new UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        // Runs on both success and failure, so the input stream is always released
                        // before the method is invoked or the error propagates.
                        call.releaseInputStream();
                    }

                    server.postUpdatedRuleSourceDeploymentEvent(status);

                    try {
                        call.getResultStream(true);
                        break;
                    } catch (IOException e) {
                        throw new MarshalException("error marshalling return", e);
                    }
                case 3:
                    String ruleSourceId;
                    try {
                        ObjectInput in = call.getInputStream();
                        ruleSourceId = (String) in.readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("error unmarshalling arguments", e);
                    } catch (ClassNotFoundException e) {
                        throw new UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }

                    server.postUpdatedRuleSourceDeploymentEvent(ruleSourceId);

                    try {
                        call.getResultStream(true);
                        break;
                    } catch (IOException e) {
                        throw new MarshalException("error marshalling return", e);
                    }
                case 4:
                    call.releaseInputStream();
                    server.shutdown();

                    try {
                        call.getResultStream(true);
                        break;
                    } catch (IOException e) {
                        throw new MarshalException("error marshalling return", e);
                    }
                default:
                    // Reached for any operation number outside 0 to 4.
                    throw new UnmarshalException("invalid method number");
            }

        }
    }
}
