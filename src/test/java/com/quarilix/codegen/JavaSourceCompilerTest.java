/*
 * Compiles Java sources written to a temporary folder with JavaSourceCompiler, then loads and runs
 * the class bytes it returns. A first compilation produces a library class. Its source is then
 * deleted and its bytes are served only from memory, so the second compilation can resolve its
 * superclass only through the class files that RequiredClassProvider hands to the compiler. A last
 * compilation of broken source checks the exception type and that the message points at the file
 * and line.
 */
package com.quarilix.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaSourceCompilerTest
{
    /** Loads classes from class files held in memory. */
    private static class BytesLoader extends ClassLoader
    {
        /**
         * Keys are binary class names such as "gen.Lib"; values are class file bytes.
         */
        private final Map<String, byte[]> classes;

        BytesLoader(Map<String, byte[]> classes)
        {
            this.classes = classes;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException
        {
            byte[] bytes = classes.get(name);
            if (bytes == null)
            {
                throw new ClassNotFoundException(name);
            }
            // This is reached only for names the parent loader could not find, because loadClass
            // asks the parent first.
            return defineClass(name, bytes, 0, bytes.length);
        }

        @Override
        public java.io.InputStream getResourceAsStream(String name)
        {
            // A resource path such as "gen/Lib.class" becomes "gen.Lib", so anyone reading class
            // files as resources gets the same bytes from the map.
            byte[] bytes = classes.get(name.replace('/', '.').replaceAll("\\.class$", ""));
            return (bytes == null) ? null : new java.io.ByteArrayInputStream(bytes);
        }
    }

    private static SourceUnit unit(Path folder, String name, String source) throws Exception
    {
        File file = folder.resolve(name + ".java").toFile();
        // The "package gen; " prefix puts every unit in package gen, which matches the package
        // given to SourceUnit.
        Files.writeString(file.toPath(), "package gen; " + source);
        return new SourceUnit(name, "gen", file);
    }

    @Test
    void compilesAgainstRequiredClassFilesAndReportsErrors(@TempDir Path folder) throws Exception
    {
        JavaSourceCompiler compiler = new JavaSourceCompiler();
        CompilationResult lib = compiler.compile(null, new SourceUnit[] { unit(folder, "Lib", "public class Lib { public int twice(int x) { return 2 * x; } }") });
        BytesLoader libLoader = new BytesLoader(Map.of("gen.Lib", lib.getCompiledClasses()[0].getClassBytes()));
        // After this, the in-memory bytes are the only place Lib can be found.
        Files.delete(folder.resolve("Lib.java"));

        RequiredClassProvider provider = new RequiredClassProvider(libLoader);
        // "gen.Missing" exists nowhere, yet the compile below still succeeds, so an unknown name
        // does not stop the provider.
        provider.setClassNames(new String[] { "gen.Lib", "gen.Missing" });
        compiler.setClassFiles(provider.getClassFiles());
        compiler.setTargetVersion("17");
        NdCompiledClass[] compiled = compiler.compile(libLoader, new SourceUnit[] {
            unit(folder, "Main", "public class Main extends Lib { public static class Inner { } public int four() { return twice(2); } }") }).getCompiledClasses();

        // The names are sorted so the assert does not depend on output order. The nested Inner
        // class comes out as its own class, "Main$Inner".
        String[] names = Arrays.stream(compiled).map(NdCompiledClass::getClassName).sorted().toArray(String[]::new);
        assertEquals(Arrays.asList("Main", "Main$Inner"), Arrays.asList(names));
        Map<String, byte[]> classes = new java.util.HashMap<>(Map.of("gen.Lib", lib.getCompiledClasses()[0].getClassBytes()));
        for (NdCompiledClass c : compiled)
        {
            classes.put("gen." + c.getClassName(), c.getClassBytes());
        }
        Class<?> main = new BytesLoader(classes).loadClass("gen.Main");
        Method four = main.getMethod("four");
        // four() calls the inherited twice(2), so the result 4 shows that Main was linked against
        // Lib.
        assertEquals(4, four.invoke(main.getConstructor().newInstance()));

        NdJavaCompilationException error = assertThrows(NdJavaCompilationException.class,
            () -> compiler.compile(null, new SourceUnit[] { unit(folder, "Bad", "public class Bad { int x = y; }") }));
        assertTrue(error.getMessage().contains("Bad.java:1"), error.getMessage());
    }
}
