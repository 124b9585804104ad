package com.quarilix.system;

/**
 * Chains exception listeners into one: each event goes to the first listener, then to the second.
 * A null chain is empty. An exception thrown by a listener ends the delivery of that event.
 */
public class ExceptionListeners implements NdExceptionListener
{
    private ExceptionListeners(NdExceptionListener first, NdExceptionListener second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * @return the chain with listener appended; the listener itself when the chain is null.
     */
    public static NdExceptionListener combine(NdExceptionListener chain, NdExceptionListener listener)
    {
        if (chain == null)
            return listener;
        if (listener == null)
            return chain;
        return new ExceptionListeners(chain, listener);
    }

    public static NdExceptionListener add(NdExceptionListener chain, NdExceptionListener listener)
    {
        return combine(chain, listener);
    }

    /**
     * Removes every occurrence of listener (compared by identity) from the chain.
     *
     * @return the remaining chain, or null when it becomes empty.
     */
    public static NdExceptionListener remove(NdExceptionListener chain, NdExceptionListener listener)
    {
        if (chain == listener || chain == null)
            return null;
        if (!(chain instanceof ExceptionListeners))
            return chain;
        ExceptionListeners pair = (ExceptionListeners) chain;
        NdExceptionListener first = remove(pair.first, listener);
        NdExceptionListener second = remove(pair.second, listener);
        return first == pair.first && second == pair.second ? chain : combine(first, second);
    }

    public void onException(NdExceptionEvent e)
    {
        first.onException(e);
        second.onException(e);
    }

    private final NdExceptionListener first;
    private final NdExceptionListener second;
}
