<QDW:include filename="EjbHeader.java"/>/**
 * Home interface of the session bean of the rule server <QDW:serverConfigName/>.
 */
public interface <QDW:homeInterfaceName/> extends javax.ejb.EJBHome {

    <QDW:remoteInterfaceName/> create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
