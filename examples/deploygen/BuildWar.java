// Builds the SOAP web application (.war) of a rule service with NdRmaServiceDeploymentBuilder, as a DMP
// component does it (settings DMP_ENV, DMP_DATA_DIR), with every jar of <NdAdvisorServer.home>/lib in WEB-INF/lib;
// environment RMA_POJO_function builds the function .jar instead.
// Run: java -cp "<home>/lib/*" -DNdAdvisorServer.home=<home> -DDMP_ENV=design -DDMP_DATA_DIR=<data>
//          examples/deploygen/BuildWar.java examples/project/Pricing.PricingService.rsd [environment]
// The project is the one the .rsd file's name begins with, in the .rsd file's folder (the repository).
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdProductInfo;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class BuildWar {
    public static void main(String[] args) throws Exception {
        // <home>/lib holds the qdeployer templates (lib/templates/qdeployer) and the jars of the product
        String home = NdProductInfo.getInstallDirectory("NdAdvisorServer");
        if (home == null) {
            throw new IllegalArgumentException("Set NdAdvisorServer.home to the folder whose lib holds the templates and jars");
        }
        Path rsd = Path.of(args[0]);
        String projectName = rsd.getFileName().toString().split("\\.")[0];
        String environment = args.length > 1 ? args[1] : "RMA_webservice";
        NdConfigDefinitionLoader loader = new NdConfigDefinitionLoader(new NdDeploymentEnvironmentMgr());
        NdRuleServiceDefinition service = (NdRuleServiceDefinition) loader.loadConfigDefinition(Files.readString(rsd));
        NdDeploymentDefinition deployment = (NdDeploymentDefinition) loader.loadConfigDefinition(
                Files.readString(Path.of("examples/deploygen/PricingDeployment.xml")));
        NdSystemDefinition system = (NdSystemDefinition) loader.loadConfigDefinition(
                Files.readString(Path.of("examples/deploygen/PricingSystem.xml")));
        deployment.setDeploymentEnvironment(environment);
        deployment.setRuleServerName(service.getRuleServiceName());
        deployment.setUsingAbsolutePath(Boolean.TRUE);
        deployment.getCodeGenerationOptions().setClassNamePrefix("");
        system.setDeploymentEnvironment(environment);
        system.setVendor("Tomcat");
        system.setTargetDirectory("target/deploygen/" + projectName);

        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(rsd.toAbsolutePath().getParent().toString());
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(connection);
        manager.connect();
        NdRomConnectionContext context = manager.getConnectionContext();
        NdPromRulesProject project = (NdPromRulesProject) context.getProjectFactory().createProject(
                (NdRomProject) context.getRoot().lookupEntry(new NdLocation(new String[] {projectName})));
        NdPromProjectUtil.installExtensibleClassLoadingContext(project, new NdDefaultClassLoadingContext());

        NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();
        builder.configure(project, service, deployment, system, true, false, false, new Properties(), projectName);
        // a function .jar runs in the rule server that hosts it, which has the product's jars
        if (!environment.equals("RMA_POJO_function")) {
            for (File jar : new File(home, "lib").listFiles((d, n) -> n.endsWith(".jar"))) {
                builder.addExtraJarPath(jar.getPath());
            }
        }
        String data = System.getProperty("DMP_DATA_DIR", System.getenv("DMP_DATA_DIR"));
        String deployments = Files.createDirectories(Path.of(data, "DMP-INF/deployments")).toString();
        for (File file : builder.generateDeployment(deployments, data, projectName)) {
            System.out.println(file);
        }
    }
}
