package com.quarilix.server.deploy.mq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.server.deploy.mq.wrapper.NdMQException;
import com.quarilix.server.deploy.mq.wrapper.NdMQQueueManager;

import java.io.IOException;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Request/reply over the in-memory bindings queue manager: a client puts requests, a server takes them
 * and puts replies, and each client gets its own reply by correlation id.
 */
class NdMQRequestReplyTest
{
    private final String qm = "QM." + UUID.randomUUID();

    @Test
    void repliesAreMatchedToTheirRequestsByCorrelationId() throws Exception
    {
        NdMQQueueManager mgr = new NdMQQueueManager(true, qm);
        NdMQRequestObjectQueue requests = new NdMQRequestObjectQueue(true, mgr, "REQUEST", true, true, false, false);
        NdMQReplyObjectQueue replies = new NdMQReplyObjectQueue(true, mgr, "REPLY", true, true, false, false);

        NdMQRequestObjectMessage first = new NdMQRequestObjectMessage(null, 2, qm, "REPLY");
        NdMQRequestObjectMessage second = new NdMQRequestObjectMessage(null, 5, qm, "REPLY");
        requests.putNewObjectMessage(first);
        requests.putNewObjectMessage(second);
        assertEquals(2, requests.getCurrentDepth());

        // the server side answers each request on the queue it names, in arrival order
        NdMQQueueManager serverMgr = new NdMQQueueManager(true, qm);
        NdMQRequestObjectQueue in = new NdMQRequestObjectQueue(true, serverMgr, "REQUEST", true, false, false, false);
        for (int i = 0; i < 2; i++) {
            NdMQRequestObjectMessage req = (NdMQRequestObjectMessage) in.getFirstObjectMessage();
            NdMQReplyObjectQueue out = new NdMQReplyObjectQueue(true, new NdMQQueueManager(true, req.getReplyToQueueManagerName()),
                req.getReplyToQueueName(), false, true, false, false);
            out.putNewObjectMessage(new NdMQReplyObjectMessage(null, (Integer) req.getObject() * 10, req.getMessageId()));
        }

        // the second client takes its reply first, though it is not first on the queue
        NdMQReplyObjectMessage r2 = replies.getReplyObjectMessage(second.getMessageId());
        assertEquals(50, r2.getObject());
        assertArrayEquals(second.getMessageId(), r2.getRequestId());
        assertEquals(20, replies.getReplyObjectMessage(first.getMessageId()).getObject());
        assertEquals(0, replies.getCurrentDepth());
    }

    @Test
    void aReplyIsNotReadAsARequestAndAnEmptyQueueGivesNoMessage() throws Exception
    {
        NdMQQueueManager mgr = new NdMQQueueManager(true, qm);
        NdMQRequestObjectQueue q = new NdMQRequestObjectQueue(true, mgr, "MIXED", true, true, false, false);
        q.putNewObjectMessage(new NdMQReplyObjectMessage(null, "late reply", new byte[24]));
        assertThrows(IOException.class, q::getFirstObjectMessage);

        NdMQException e = assertThrows(NdMQException.class, q::getFirstObjectMessage);
        assertEquals(2033, e.getReasonCode()); // MQRC_NO_MSG_AVAILABLE
    }
}
