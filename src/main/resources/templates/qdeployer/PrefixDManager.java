<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>/**
 * Starts the deployment manager of the rule server <QDW:serverConfigName/> from its configuration
 * file (the first argument, by default <QDW:dManagerConfigFileName/>).
 */
public class <QDW:dManagerClassName/> {

    public static void main(String[] args) {
        com.quarilix.server.deploy.manager.NdDeploymentManagerMain.main(
                new String[] {args.length > 0 ? args[0] : "<QDW:dManagerConfigFileName/>"});
    }
}
