package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NdAdvancedCommandLineUtilTest {

    private final NdAdvancedCommandLineUtil args =
        new NdAdvancedCommandLineUtil(new String[] {"-deploymentManager", "dm.dmanager", "-delete", "-list", "-server"});

    @Test
    void optionValueIsTheNextArgument() {
        assertEquals("dm.dmanager", args.getArgValue("-deploymentManager"));
        assertTrue(args.hasArg("-list"));
        assertFalse(args.hasArg("-compile"));
    }

    @Test
    void optionWithoutValueGivesNull() {
        assertNull(args.getArgValue("-delete"));
        assertNull(args.getArgValue("-server"));
        assertNull(args.getArgValue("-compile"));
    }
}
