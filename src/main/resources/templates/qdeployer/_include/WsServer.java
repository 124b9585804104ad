    /** The rule server, read from the ndconfig.server resource of this package on first use. */
    private static final class Deployment extends com.quarilix.server.deploy.webservice.java.NdWebServiceDeploymentJavaBase {
    }

    private static final Deployment DEPLOYMENT = new Deployment();

    private static synchronized com.quarilix.server.deploy.NdStatelessServer server() throws com.quarilix.server.base.NdServerException {
        if (DEPLOYMENT.getDelegateServer() == null) {
            DEPLOYMENT.initialize();
        }
        return DEPLOYMENT.getDelegateServer();
    }
