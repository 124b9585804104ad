<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import com.quarilix.server.deploy.NdStatelessServer;

/**
 * Runs the rule server <QDW:serverConfigName/> from its configuration file and calls one entry point:
 * java <QDW:clientClassFullName/> configFile entryPoint arguments...
 */
public class <QDW:clientClassName/> {

    public static void main(String[] args) throws Exception {
        <QDW:serverClassName/> server = (<QDW:serverClassName/>) NdStatelessServer.createStatelessServer(args[0]);
        try {
<QDW:method>            if ("<QDW:invokeMethodName/>".equals(args[1])) {
                System.out.println(server.<QDW:invokeMethodName/>(<QDW:parameter><QDW:boxedType/>.valueOf(args[<QDW:index/> + 2])<QDW:comma/></QDW:parameter>));
            }
</QDW:method>        } finally {
            server.shutdown();
        }
    }
}
