package com.quarilix.server.deploy;

/**
 * Base class whose lifecycle and transaction context hooks do nothing unless a subclass overrides
 * them.
 */
public abstract class NdManagedComponent {


    /**
     * Override this method to provide your own logic to prepare for use of fields and methods.
     */
    protected void prepareTxContext() {
    }

    protected void validateTxContext() {
    }

    protected void invalidateTxContext() {
    }

    protected void enteredTxContext() {
    }

    protected void leavingTxContext() {
    }

    protected void leftTxContext(boolean status) {
    }

    protected void activate() {
    }

    protected void deactivate() {
    }

    protected void removed() {
    }

    /**
     * Returns the hash code of this instance, surrounded by the transaction context hooks.
     *
     * @return the hash code of this instance.
     */
    public int hashCode() {
        // The identity hash is read between prepareTxContext and validateTxContext, so overrides
        // of those hooks run on every hashCode, equals and toString call, including calls made by
        // hash collections.
        prepareTxContext();
        int hc = super.hashCode();
        validateTxContext();
        return hc;
    }

    /**
     * Compares this object with object o.
     *
     * @param o the object this is being compared to.
     * @return true if they are equal, false otherwise.
     */
    public boolean equals(Object o) {
        prepareTxContext();
        boolean e = super.equals(o);
        validateTxContext();
        return e;
    }

    public String toString() {
        prepareTxContext();
        String s = super.toString();
        validateTxContext();
        return s;
    }
}
