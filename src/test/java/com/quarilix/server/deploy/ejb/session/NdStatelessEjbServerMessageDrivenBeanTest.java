/*
 * Tests the reply path of the message-driven bean delegate against a fake EJB container. The
 * container supplies the JNDI context, the environment entries, the connection factories and the
 * destinations, and it records each message sent, grouped by destination. Each test gets a new
 * bean from deploy, whose anonymous subclass points createInitialContext at the container's JNDI,
 * so the env map is what the bean looks up. Only the queue reply factory is registered by default,
 * and a test that replies to a topic adds the topic factory itself.
 */
package com.quarilix.server.deploy.ejb.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.local.NdLocalServerException;

import java.util.List;
import java.util.Map;

import javax.ejb.MessageDrivenContext;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The message-driven bean's reply goes to the request's JMSReplyTo destination over the reply connection
 * factory named in the bean environment. The bean is set up by the container example, without ejbCreate
 * (which ends in the licence refusal): the reply is what the bean sends after its service ran.
 */
class NdStatelessEjbServerMessageDrivenBeanTest
{
    /**
     * Its env map is read through the JNDI context given to the bean, so entries added after
     * deploy are still found when a reply is sent.
     */
    private final EjbContainer container = new EjbContainer();
    private NdStatelessEjbServerMessageDrivenBeanDelegate bean;

    @BeforeEach
    void deploy()
    {
        // Only the queue factory goes in here; leaving the topic factory out lets a test show what
        // happens when that lookup fails.
        container.env.put("ndconfig.replyQueueConnectionFactory", container.connectionFactory(QueueConnectionFactory.class));
        // Overriding createInitialContext keeps the bean off any real naming service.
        bean = new NdStatelessEjbServerMessageDrivenBeanDelegate() {
            @Override
            protected Context createInitialContext() { return container.jndi(); }
        };
        // Only the context is set, and ejbCreate is never called.
        bean.setMessageDrivenContext(container.context(MessageDrivenContext.class));
    }

    @Test
    void theReplyGoesToTheReplyToQueueOrTopic() throws Exception
    {
        // The factory is looked up when the reply is sent, so adding it after deploy is enough for
        // the topic reply below.
        container.env.put("ndconfig.replyTopicConnectionFactory", container.connectionFactory(TopicConnectionFactory.class));
        Destination queue = container.destination(Queue.class);
        Destination topic = container.destination(Topic.class);

        bean.putReplyMessage(EjbContainer.message(queue, Map.of()), "to the queue");
        bean.putReplyMessage(EjbContainer.message(topic, Map.of()), 42);
        // A request with no reply-to destination sends nothing and throws nothing, which is why
        // only two destinations have recorded messages.
        bean.putReplyMessage(EjbContainer.message(null, Map.of()), "nobody asked");

        assertEquals(List.of("to the queue"), container.sent.get(queue));
        assertEquals(List.of(42), container.sent.get(topic));
    }

    @Test
    void aDestinationThatIsBothAQueueAndATopicNeedsTheReplyTypeProperty() throws Exception
    {
        // A destination that implements both Queue and Topic can't be classed by its type, so the
        // ndconfig_replyDestinationType message property chooses the factory.
        Destination both = container.destination(Queue.class, Topic.class);

        bean.putReplyMessage(EjbContainer.message(both, Map.of("ndconfig_replyDestinationType", "Queue")), "queued");
        assertEquals(List.of("queued"), container.sent.get(both));

        // When the property is missing, the bean throws instead of picking a type.
        NdLocalServerException notSet = assertThrows(NdLocalServerException.class,
            () -> bean.putReplyMessage(EjbContainer.message(both, Map.of()), "lost"));
        assertTrue(notSet.getMessage().contains("is not set"), notSet.getMessage());
        NdLocalServerException wrong = assertThrows(NdLocalServerException.class,
            () -> bean.putReplyMessage(EjbContainer.message(both, Map.of("ndconfig_replyDestinationType", "Mailbox")), "lost"));
        assertTrue(wrong.getMessage().contains("must be Queue or Topic"), wrong.getMessage());
        // with no topic factory in the environment, the lookup failure is reported the same way
        assertThrows(NdLocalServerException.class,
            () -> bean.putReplyMessage(EjbContainer.message(both, Map.of("ndconfig_replyDestinationType", "Topic")), "lost"));
        // None of the failed attempts reached the destination, so only the first send is recorded.
        assertEquals(List.of("queued"), container.sent.get(both));
    }

    @Test
    void aDestinationOfAnotherKindIsRejected()
    {
        // A plain Destination that is neither a Queue nor a Topic is refused.
        NdLocalServerException e = assertThrows(NdLocalServerException.class,
            () -> bean.putReplyMessage(EjbContainer.message(container.destination(Destination.class), Map.of()), "lost"));
        assertTrue(e.getMessage().contains("Unsupported reply destination type"), e.getMessage());
    }
}
