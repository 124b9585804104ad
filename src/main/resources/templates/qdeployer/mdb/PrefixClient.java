<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import java.util.Hashtable;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Sends one request to the message-driven bean of <QDW:serverConfigName/> and prints the reply:
 * java <QDW:clientClassFullName/> connectionFactory requestQueue entryPoint arguments...
 */
public class <QDW:clientClassName/> {

    // Arguments: args[0] is the JNDI name of the queue connection factory, args[1] the JNDI name
    // of the request queue, and args[2] onward the entry point and its arguments.
    public static void main(String[] args) throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.PROVIDER_URL, "<QDW:dynamicValue name="EJBURL"/>");
        env.put(Context.INITIAL_CONTEXT_FACTORY, "<QDW:dynamicValue name="EJBContextFactory"/>");
        Context context = new InitialContext(env);
        QueueConnection connection = ((QueueConnectionFactory) context.lookup(args[0])).createQueueConnection();
        try {
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // A temporary queue receives the reply. Its address travels in JMSReplyTo so that the
            // bean knows where to answer.
            Queue reply = session.createTemporaryQueue();
            // For example, args "cf", "q", "price", "3" give the request {"price", "3"}: the entry
            // point first, then its arguments, all as Strings.
            Object[] request = new Object[args.length - 2];
            System.arraycopy(args, 2, request, 0, request.length);
            javax.jms.ObjectMessage message = session.createObjectMessage(request);
            message.setJMSReplyTo(reply);
            // Messages are delivered to receivers only after start(); without it the receive below
            // would block.
            connection.start();
            session.createSender((Queue) context.lookup(args[1])).send(message);
            // receive() has no timeout, so it blocks until the reply arrives.
            System.out.println(((javax.jms.ObjectMessage) session.createReceiver(reply).receive()).getObject());
        } finally {
            // Closing the connection also closes its session, and with it the temporary queue made
            // on this connection.
            connection.close();
        }
    }
}
