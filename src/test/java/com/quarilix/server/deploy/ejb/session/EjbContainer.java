package com.quarilix.server.deploy.ejb.session;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.Message;
import javax.naming.Context;
import javax.naming.NameNotFoundException;

/**
 * Does an EJB container's part for the beans under test (no embedded container is small enough to wire
 * here): the bean's JNDI environment under java:comp/env, its EJB context, and JMS destinations that keep
 * what is sent to them.
 */
final class EjbContainer
{
    interface Handler
    {
        Object invoke(Method m, Object[] args) throws Throwable;
    }

    /** The bean's environment entries and resources, by name under java:comp/env. */
    final Map<String, Object> env = new HashMap<>();

    /** The objects sent to each destination made here, in order. */
    final Map<Destination, List<Object>> sent = new HashMap<>();

    static <T> T proxy(Class<T> type, Handler h)
    {
        return type.cast(Proxy.newProxyInstance(EjbContainer.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "equals": return p == a[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(p));
                default: return h.invoke(m, a);
            }
        }));
    }

    /** The initial context a bean gets: java:comp/env/NAME resolves to env's NAME. */
    Context jndi()
    {
        return proxy(Context.class, (m, a) -> {
            if (m.getName().equals("getEnvironment"))
                return new Hashtable<>();
            String name = String.valueOf(a[0]).replaceFirst("^java:comp/env/", "");
            if (m.getName().equals("lookup") && env.containsKey(name))
                return env.get(name);
            throw new NameNotFoundException(name);
        });
    }

    /** A session, message-driven or other bean context; the beans read their environment through JNDI. */
    <T> T context(Class<T> type)
    {
        return proxy(type, (m, a) -> null);
    }

    /** A queue or topic (or, with both types, a destination that is both) that keeps what is sent to it. */
    Destination destination(Class<?>... types)
    {
        Destination d = (Destination) Proxy.newProxyInstance(EjbContainer.class.getClassLoader(), types, (p, m, a) ->
            m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("equals") ? p == a[0] : m.getName());
        sent.put(d, new ArrayList<>());
        return d;
    }

    /**
     * A queue or topic connection factory: its connections and sessions make senders and publishers to the
     * destinations above, and object messages that carry their object.
     */
    <T> T connectionFactory(Class<T> type)
    {
        return proxy(type, this::jms);
    }

    private Object jms(Method m, Object[] args)
    {
        String name = m.getName();
        if (name.equals("createObjectMessage"))
            return message((Serializable) args[0], null, null);
        if (name.equals("createSender") || name.equals("createPublisher")) {
            Destination to = (Destination) args[0];
            return proxy(m.getReturnType(), (m2, a2) -> {
                if (m2.getName().equals("send") || m2.getName().equals("publish"))
                    sent.get(to).add(((javax.jms.ObjectMessage) a2[0]).getObject());
                return null;
            });
        }
        return name.startsWith("create") ? proxy(m.getReturnType(), this::jms) : null;
    }

    /** An object message with a reply-to destination and string properties. */
    static javax.jms.ObjectMessage message(Serializable object, Destination replyTo, Map<String, String> properties)
    {
        return proxy(javax.jms.ObjectMessage.class, (m, a) -> {
            switch (m.getName()) {
                case "getObject": return object;
                case "getJMSReplyTo": return replyTo;
                case "getStringProperty": return properties.get(a[0]);
                default: return null;
            }
        });
    }

    static Message message(Destination replyTo, Map<String, String> properties)
    {
        return message(null, replyTo, properties);
    }
}
