<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Message-driven bean of the rule server <QDW:serverConfigName/>. A request is an ObjectMessage
 * holding an Object[]: the entry point name followed by its arguments. The result goes to the
 * message's JMSReplyTo destination.
 */
public class <QDW:beanClassName/> extends com.quarilix.server.deploy.ejb.session.NdStatelessEjbServerMessageDrivenBean
        implements MessageListener {

    public void onMessage(Message message) {
        try {
            Object[] request = (Object[]) ((ObjectMessage) message).getObject();
            Object[] args = new Object[request.length - 1];
            System.arraycopy(request, 1, args, 0, args.length);
            putReplyMessage(message, invokeService("<QDW:serviceName/>", (String) request[0], args));
        } catch (Exception e) {
            throw new javax.ejb.EJBException(e);
        }
    }
}
