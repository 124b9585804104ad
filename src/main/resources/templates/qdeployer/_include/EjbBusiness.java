<QDW:include filename="EjbHeader.java"/>/**
 * The entry points of the rule service of <QDW:serverConfigName/>.
 */
public interface <QDW:businessInterfaceName/> {
<QDW:method>
    <QDW:returnType/> <QDW:invokeMethodName/>(<QDW:parameter><QDW:type/> <QDW:name/><QDW:comma/></QDW:parameter>) throws java.rmi.RemoteException;
</QDW:method>}
