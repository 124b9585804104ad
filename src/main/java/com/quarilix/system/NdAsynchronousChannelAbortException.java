package com.quarilix.system;

/**
 * Thrown by a channel operation after the channel was aborted. The abort type is the value given
 * to {@link NdAsynchronousChannel#abortForTake(int)} (0 after a full abort); the type id says
 * which kind of abort it was: {@link #ABORTED_FOR_TAKE} or {@link #ABORTED}.
 */
public class NdAsynchronousChannelAbortException extends IllegalStateException
{
    public static final int ABORTED_FOR_TAKE = 1;
    public static final int ABORTED = 2;

    public NdAsynchronousChannelAbortException(int abortType, int abortTypeId)
    {
        super("Channel aborted (type " + abortType + ", id " + abortTypeId + ")");
        this.abortType = abortType;
        this.abortTypeId = abortTypeId;
    }

    public int getAbortType()
    {
        return abortType;
    }

    public int getAbortTypeId()
    {
        return abortTypeId;
    }

    private final int abortType;
    private final int abortTypeId;
}
