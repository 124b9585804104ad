/*
 * Generates a Java factory class from the sample server configuration and compiles it with the
 * system compiler into the temporary folder. It then loads the class through a class loader on
 * that folder and checks the configuration the factory returns. Finally it checks that
 * writeServer, reading the generated source, returns the same XML that the configuration loader
 * and the dynamic object XML factory produce from the original file.
 */
package com.quarilix.server.deploy.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServerConfigLoader;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The serializer writes a PricingServerConfigFactory source that embeds the sample configuration;
 * the source compiles and its factory gives the configuration back, and -deserialize reads the same
 * XML back out of the source.
 */
class NdServerConfigSerializerTest
{
    @TempDir
    Path dir;

    @Test
    void theGeneratedFactoryCompilesAndGivesTheConfigurationBack() throws Exception
    {
        // The output file name is the given name followed by ServerConfigFactory, in the folder
        // given here.
        new NdServerConfigSerializer("examples/Pricing.server", "Pricing", "com.example.pricing", dir.toString(), false).generateFile();
        Path source = dir.resolve("PricingServerConfigFactory.java");
        assertTrue(Files.readString(source).contains("package com.example.pricing;"));

        // run returns 0 on success, and its null streams mean the standard streams, so compiler
        // errors appear in the test's output.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", dir.toString(), "-cp", System.getProperty("java.class.path"), source.toString()));
        // The parent is the test's loader, so the loaded class implements the same
        // NdServerConfigFactory type that the cast uses; try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            NdServerConfig config = ((NdServerConfigFactory) loader.loadClass("com.example.pricing.PricingServerConfigFactory")
                .getConstructor().newInstance()).getServerConfig();
            assertEquals("Pricing", config.getName());
            assertEquals("Pricing", config.getServiceConfig(0).getName());
        }

        // The expected XML is built independently: the file is loaded, its resource is wrapped in
        // a model, and the model is serialized with the default factory.
        NdDynObjModel model = new NdDynObjModel();
        model.addDynObjObject(NdServerConfigLoader.getDefaultServerConfigLoader().load("examples/Pricing.server").writeResource());
        String xml = NdDynObjModelXMLFactory.getDefaultFactory().newXMLDocumentFromDynObjectModel(model, null);
        assertEquals(xml, new NdServerConfigSerializer().writeServer(source.toString()));
    }
}
