<QDW:include filename="EjbHeader.java"/>import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Calls one entry point of the session bean <QDW:ejbName/>:
 * java <QDW:clientClassFullName/> entryPoint arguments...
 */
public class <QDW:clientClassName/> {

    // args[0] names the entry point, and the following arguments are converted to its parameter
    // types; with no arguments, args[0] throws ArrayIndexOutOfBoundsException.
    public static void main(String[] args) throws Exception {
        Hashtable env = new Hashtable();
        // The provider URL and context factory are fixed at generation time.
        env.put(Context.PROVIDER_URL, "<QDW:dynamicValue name="EJBURL"/>");
        env.put(Context.INITIAL_CONTEXT_FACTORY, "<QDW:dynamicValue name="EJBContextFactory"/>");
        Object ref = new InitialContext(env).lookup("<QDW:ejbName/>");
        <QDW:homeInterfaceName/> home = (<QDW:homeInterfaceName/>) ref;
        <QDW:remoteInterfaceName/> bean = home.create();
<QDW:clientMethod>        if ("<QDW:invokeMethodName/>".equals(args[0])) {
            // Parameter i is read from args[i + 1] because args[0] holds the entry point name; for
            // example, the second parameter comes from args[2].
            System.out.println(bean.<QDW:invokeMethodName/>(<QDW:parameter><QDW:boxedType/>.valueOf(args[<QDW:index/> + 1])<QDW:comma/></QDW:parameter>));
        }
</QDW:clientMethod>    }
}
