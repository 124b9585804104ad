/*
 * Creates innovator repository accessors through NdInnovatorRepositoryAccessorFactory in three
 * ways and checks each one reaches the sample project. A factory is made either from an accessor
 * class name with constructor arguments, or from the no-argument constructor plus a workspace
 * connection. newInnovatorRepositoryAccessor then takes a service config whose base file path is
 * the absolute examples folder. The relative repository folder "project" resolves against that
 * path to examples/project, where Pricing.rules lives. A repository class other than the file
 * repository ends in an NdRomException once its connection context is asked for.
 */
package com.quarilix.server.innovator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import java.io.File;
import org.junit.jupiter.api.Test;

/** The repository accessors the innovator project loaders connect through. */
class NdInnovatorRepositoryAccessorFactoryTest {

    /**
     * The base path is made absolute from the working directory, so relative repository folders
     * resolve the same way whatever the factory does with the service.
     */
    private static NdDeployRulesServiceConfig serviceIn(String folder) {
        NdDeployRulesServiceConfig service = new NdDeployRulesServiceConfig();
        service.setBaseFilePath(new File(folder).getAbsolutePath());
        return service;
    }

    /**
     * Passes only if the connection context found the Pricing project backed by the file
     * Pricing.rules.
     */
    private static void assertSampleProject(NdRomConnectionContext context) throws NdRomException {
        NdRomProject project = (NdRomProject) context.getRoot().lookupEntry(new NdLocation(new String[] {"Pricing"}));
        assertEquals("Pricing.rules", project.getFile().getName());
    }

    @Test
    void accessorsResolveARelativeRepositoryFolderAgainstTheConfiguration() throws Exception {
        // the file accessor from its constructor arguments
        NdInnovatorRepositoryAccessorFactory files = new NdInnovatorRepositoryAccessorFactory(
                "com.quarilix.server.innovator.NdInnovatorFileRepositoryAccessor",
                new Object[] {"Rules", "com.quarilix.repository.file.NdFileRepository", "project"});
        // The three constructor arguments are the accessor name, the repository class and the
        // folder; the name is checked on the next line.
        NdInnovatorRepositoryAccessor accessor = files.newInnovatorRepositoryAccessor(serviceIn("examples"));
        assertEquals("Rules", accessor.getInnovatorRepositoryAccessorName());
        assertSampleProject(accessor.getRepositoryConnectionContext());

        // the default accessor from a workspace connection, as a .server file configures it
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        // Relative, like the constructor argument above; it also resolves against the service's
        // base file path.
        connection.setRepositoryFolder("project");
        NdInnovatorRepositoryAccessorFactory workspace = new NdInnovatorRepositoryAccessorFactory();
        workspace.setWorkspaceConnection(connection);
        assertSampleProject(workspace.newInnovatorRepositoryAccessor(serviceIn("examples")).getRepositoryConnectionContext());

        // another repository kind than a folder is refused by the repository
        NdInnovatorRepositoryAccessorFactory other = new NdInnovatorRepositoryAccessorFactory(
                "com.quarilix.server.innovator.NdInnovatorFileRepositoryAccessor",
                new Object[] {"Rules", "com.quarilix.repository.jdbc.NdJdbcRepository", "project"});
        // Both the accessor creation and the context lookup sit inside the lambda, so either may
        // raise the exception; the message is what identifies it.
        NdRomException e = assertThrows(NdRomException.class,
                () -> other.newInnovatorRepositoryAccessor(serviceIn("examples")).getRepositoryConnectionContext());
        assertTrue(e.getMessage().contains("only folder repositories"), e.getMessage());
    }

    @Test
    void aRepositoryFolderAloneConnectsThroughTheDefaultFileRepository() throws Exception {
        // With a single argument, only the folder is given: no accessor name and no repository
        // class.
        NdInnovatorRepositoryAccessorFactory folder = new NdInnovatorRepositoryAccessorFactory(
                "com.quarilix.server.innovator.NdInnovatorFileRepositoryAccessor", new Object[] {"project"});
        assertSampleProject(folder.newInnovatorRepositoryAccessor(serviceIn("examples")).getRepositoryConnectionContext());
    }
}
