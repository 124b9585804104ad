/*
 * Expands templates through an NdGenerator subclass whose public methods act as commands. A tag
 * <PREFIX:method/> calls the method of that name, passing a GeneratorSource for the tag body and
 * CommandAttributes for its attributes as the method's signature asks. The returned text replaces
 * the tag. The prefix is QDW unless setGeneratorPrefix changes it. Unknown commands, commands that
 * throw and unclosed blocks yield empty text and are collected with their file name and line.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NdGeneratorTest {

    /** A generator with one command of each form. */
    public static class Commands extends NdGenerator {
        public String name() {
            return "Pricing";
        }

        public String upper(CommandAttributes attributes) {
            return attributes.getProperty("text").toUpperCase();
        }

        public String twice(GeneratorSource body) {
            return generate(body) + generate(body);
        }

        public String when(GeneratorSource body, CommandAttributes attributes) {
            // Returning null drops the block from the output, as the nested test's "x" shows.
            return Boolean.parseBoolean(attributes.getProperty("value")) ? generate(body) : null;
        }

        public String fail() {
            throw new IllegalStateException("broken");
        }
    }

    private final Commands generator = new Commands();

    private String expand(String template) {
        return generator.generate(new NdGenerator.GeneratorSource(generator, "T.java", template));
    }

    @Test
    void commandReceivesItsAttributes() {
        // A quoted attribute value may contain ">" without ending the tag.
        assertEquals("A > B", expand("<QDW:upper text='a > b'/>"));
    }

    @Test
    void blockCommandExpandsItsBody() {
        assertEquals("[Pricing][Pricing]", expand("<QDW:twice>[<QDW:name/>]</QDW:twice>"));
    }

    @Test
    void nestedBlocksOfOneNameMatchTheirOwnClose() {
        // The outer when must close at the last </QDW:when>, not the first, giving "a-" + "" +
        // "b-".
        assertEquals("a-b-", expand("<QDW:when value=\"true\">a-<QDW:when value=\"false\">x</QDW:when>"
            + "<QDW:when value=\"true\">b-</QDW:when></QDW:when>"));
    }

    @Test
    void problemsAreCollectedWithTheirLine() {
        generator.setGeneratorPrefix("GEN");
        // With the prefix set to GEN, QDW tags pass through as plain text. The unknown and failing
        // commands become empty, and the unclosed GEN:twice yields nothing.
        assertEquals("one\n\n\n<QDW:name/>", expand("one\n<GEN:nothing/>\n<GEN:fail/>\n<QDW:name/><GEN:twice>"));
        NdGenerator.GeneratorException[] problems = generator.getExceptions();
        assertEquals(3, problems.length);
        assertEquals(2, problems[0].getLineNumber());
        // An unknown command carries no exception, only its line.
        assertNull(problems[0].getException());
        assertEquals(3, problems[1].getLineNumber());
        assertEquals("broken", problems[1].getException().getMessage());
        assertEquals("T.java", problems[2].getFileName());
    }
}
