<QDW:include filename="EjbHeader.java"/>/**
 * Remote interface of the session bean of the rule server <QDW:serverConfigName/>.
 */
public interface <QDW:remoteInterfaceName/> extends javax.ejb.EJBObject, <QDW:businessInterfaceName/> {
}
