package com.quarilix.server.deploy;

import java.util.Hashtable;

/**
 * Restricts events to a set of client context ids. With no ids it behaves like its parent enabler.
 */
public class NdClientContextEventsEnabler
        extends NdEventsEnabler
{
    /************************************************************************\
    * Instance members;
     \************************************************************************/
    private String[] clientContextIds;
    /**
     * Membership set mirroring clientContextIds. null means stale; it is rebuilt on the next
     * isEnabledFor, and every setter resets it to null.
     */
    private Hashtable contextTable = null;

    /************************************************************************\
    * Constructors
     \************************************************************************/
    public NdClientContextEventsEnabler() {
        // A null id list leaves the table empty, so isEnabledFor always defers to the parent.
        this(null);
    }

    public NdClientContextEventsEnabler(String[] contextIds) {
        setClientContextId(contextIds);
    }

    /************************************************************************\
    * Synchronized operations
     \************************************************************************/
    /**
     * Returns a client context id at a given index
     *
     * @param i is an index.
     */
    public synchronized String getClientContextId(int i) {
        // Throws NullPointerException when no ids are set, and ArrayIndexOutOfBoundsException
        // outside 0 to length-1.
        return clientContextIds[i];
    }

    /**
     * Sets the client context id at the given index
     *
     * @param i         is an index
     * @param contextId is a client context id
     */
    public synchronized void setClientContextId(int i, String contextId) {
        clientContextIds[i] = contextId;
        // Without this, the cached table would keep matching the replaced id.
        clearContextTable();
    }

    public synchronized String[] getClientContextId() {
        // Returns the stored array itself. Writes into it skip clearContextTable and stay
        // invisible to isEnabledFor until a setter runs.
        return clientContextIds;
    }

    public synchronized void setClientContextId(String[] clientContextIds) {
        // The caller's array is kept, not copied.
        this.clientContextIds = clientContextIds;
        clearContextTable();
    }

    /************************************************************************\
    * Internal support
     \************************************************************************/
    /**
     * Drops the lookup table so it is rebuilt on next use
     */
    private void clearContextTable() {
        contextTable = null;
    }

    /**
     * Builds the lookup table from the client context ids
     */
    private void buildContextTable() {
        contextTable = new Hashtable();
        if (clientContextIds != null) {
            for (int i = 0; i < clientContextIds.length; i++) {
                // Hashtable rejects null keys and values, so a null entry makes this throw
                // NullPointerException. Duplicate ids collapse into one entry.
                contextTable.put(
                        clientContextIds[i], clientContextIds[i]
                );
            }
        }
    }

    /**
     * Returns true when the enabler matches the client context id provided;
     * a null id or an empty id list defers to the parent enabler
     *
     * @param clientChannelId is a string
     */
    @Override
    synchronized boolean isEnabledFor(String clientChannelId) {
        // Built under the object lock, so it never sees a half-applied setter.
        if (contextTable == null) {
            buildContextTable();
        }
        if (clientChannelId == null) {
            return
                    super.isEnabledFor(clientChannelId);
        }
        else if (contextTable.isEmpty()) {
            return
                    super.isEnabledFor(clientChannelId);
        }
        else {
            // A non-empty list is exclusive: the parent enabler is not consulted.
            return
                    (contextTable.get(clientChannelId) != null);
        }
    }
}
