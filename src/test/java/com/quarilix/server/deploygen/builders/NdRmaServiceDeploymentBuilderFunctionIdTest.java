package com.quarilix.server.deploygen.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G2: a SOAP endpoint descriptor carries the id of the function deployment recorded for its entry point under DMP-INF/fndeployments. */
class NdRmaServiceDeploymentBuilderFunctionIdTest {

    @TempDir
    Path tmp;

    @AfterEach
    void leaveDmp() {
        System.clearProperty("DMP_DATA_DIR");
    }

    @Test
    void soapEndpointCarriesTheDeployedFunctionId() throws Exception {
        Files.createDirectories(tmp.resolve("DMP-INF/fndeployments/p1"));
        Files.writeString(tmp.resolve("DMP-INF/fndeployments/p1/subtotal.adb"), "{\"functionId\":\"fn-42\"}");
        System.setProperty("DMP_DATA_DIR", tmp.toString());
        Method soap = NdRmaServiceDeploymentBuilder.class.getDeclaredMethod("createSoapEndpointDescriptor", String.class, String.class, String.class);
        soap.setAccessible(true);
        NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();
        ObjectMapper json = new ObjectMapper();
        assertEquals("fn-42", json.valueToTree(soap.invoke(builder, "p1", "subtotal", "Pricing")).get("functionId").textValue());
        // no function deployment for this entry point
        assertTrue(json.valueToTree(soap.invoke(builder, "p1", "total", "Pricing")).get("functionId").isNull());
    }
}
