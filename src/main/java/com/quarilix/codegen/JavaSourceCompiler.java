/*
 * Runs the platform compiler over source files and keeps every class file it writes in memory
 * rather than on disk. compile assembles the class path and options, then runs the compiler
 * through MemoryFileManager. MemoryFileManager captures each written class into a map keyed by
 * binary name. It also lists the class files from setClassFiles when the compiler searches a class
 * path package. The setters only take effect on a later compile call, and classFiles is read by
 * the inner file manager during that call. A failed compilation throws with the error diagnostics;
 * a successful one wraps each captured class as an NdCompiledClass.
 */
package com.quarilix.codegen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.JavaFileManager;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

/**
 * Compiles Java source files in memory with the platform compiler (javax.tools). The class path is
 * the running class path, the folders and jars of the URL class loaders among the given class
 * loader and its parents, and the class files set with {@link #setClassFiles(Map)}.
 */
public class JavaSourceCompiler
{
    /**
     * Never null once constructed, because the constructor throws when the runtime offers no
     * compiler.
     */
    private final JavaCompiler compiler;
    private String targetVersion;
    /**
     * Defaults to an empty map, so list adds nothing to the class path listing until setClassFiles
     * is called.
     */
    private Map<String, byte[]> classFiles = Collections.emptyMap();
    /**
     * Maps to the javac option "-g" when true and "-g:none" when false.
     */
    private boolean debug = true;

    /**
     * @exception NdJavaCompilationException if the platform has no Java compiler (a runtime without
     * the jdk.compiler module)
     */
    public JavaSourceCompiler() throws NdJavaCompilationException
    {
        compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null)
        {
            throw new NdJavaCompilationException("No Java compiler is available in this Java runtime");
        }
    }

    /**
     * The Java release to compile for (javac --release), e.g. "17"; null for the running one.
     */
    public void setTargetVersion(String targetVersion)
    {
        this.targetVersion = targetVersion;
    }

    /**
     * Class files, by binary class name, to compile against.
     */
    public void setClassFiles(Map<String, byte[]> classFiles)
    {
        this.classFiles = classFiles;
    }

    /**
     * Whether the class files carry all debugging information (the default) or none.
     */
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * @exception NdJavaCompilationException listing the errors when a source does not compile
     */
    public CompilationResult compile(ClassLoader classLoader, SourceUnit[] sourceUnits) throws NdJavaCompilationException
    {
        // Each later entry is prefixed with the platform path separator. For example, a loader
        // holding file:/opt/a.jar adds ":/opt/a.jar" on Unix.
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        // Walks up the parent chain until getParent returns null, so folders and jars of ancestor
        // URL loaders are also visible to the compiled sources.
        for (ClassLoader loader = classLoader; loader != null; loader = loader.getParent())
        {
            if (loader instanceof URLClassLoader)
            {
                for (URL url : ((URLClassLoader)loader).getURLs())
                {
                    // Only file URLs can become class path entries; URLs with any other protocol
                    // are skipped.
                    if ("file".equals(url.getProtocol()))
                    {
                        // Going through File(URI) decodes escapes, so file:/x%20y/a.jar becomes
                        // "/x y/a.jar".
                        classPath.append(File.pathSeparatorChar).append(new File(URI.create(url.toString())).getPath());
                    }
                }
            }
        }
        List<String> options = new ArrayList<String>();
        // "-proc:none" switches off annotation processing, so only the given sources are compiled.
        Collections.addAll(options, "-classpath", classPath.toString(), "-proc:none", debug ? "-g" : "-g:none");
        if (targetVersion != null)
        {
            // Only added when a release was set; otherwise the compiler targets its own release.
            Collections.addAll(options, "--release", targetVersion);
        }
        List<File> files = new ArrayList<File>();
        for (SourceUnit unit : sourceUnits)
        {
            files.add(unit.getSourceFile());
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        // Insertion order keeps the order in which the compiler opened its outputs. A second write
        // to the same binary name replaces the earlier buffer.
        Map<String, ByteArrayOutputStream> output = new LinkedHashMap<String, ByteArrayOutputStream>();
        // Both managers are closed when the block exits, whether it completes or throws.
        try (StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null);
             JavaFileManager fileManager = new MemoryFileManager(standard, output))
        {
            // With a null writer, extra compiler output goes to System.err. call returns false
            // when any error was reported.
            if (!compiler.getTask(null, fileManager, diagnostics, options, null, standard.getJavaFileObjectsFromFiles(files)).call())
            {
                StringBuilder message = new StringBuilder();
                for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics())
                {
                    // Warnings and notes are dropped; only errors make up the exception message.
                    if (diagnostic.getKind() == Diagnostic.Kind.ERROR)
                    {
                        // A diagnostic with a source is prefixed like "Foo.java:12: ".
                        // getMessage(null) uses the default locale.
                        message.append(diagnostic.getSource() == null ? "" : diagnostic.getSource().getName() + ":" + diagnostic.getLineNumber() + ": ")
                            .append(diagnostic.getMessage(null)).append(System.lineSeparator());
                    }
                }
                // trim removes the line separator left after the last error.
                throw new NdJavaCompilationException(message.toString().trim());
            }
        }
        catch (IOException e)
        {
            // An I/O failure of the file managers is reported as a compilation failure carrying
            // the exception text.
            throw new NdJavaCompilationException(e.toString());
        }
        List<NdCompiledClass> compiled = new ArrayList<NdCompiledClass>();
        for (Map.Entry<String, ByteArrayOutputStream> entry : output.entrySet())
        {
            String name = entry.getKey();
            // Keeps the part after the last dot, so "com.acme.Outer$Inner" becomes "Outer$Inner".
            // A name without a dot gives lastIndexOf -1, and the whole name is kept.
            compiled.add(new NdCompiledClass(name.substring(name.lastIndexOf('.') + 1), entry.getValue().toByteArray()));
        }
        return new CompilationResult(compiled.toArray(new NdCompiledClass[compiled.size()]));
    }

    /** A class file held in memory, named by its binary class name. */
    private static class MemoryClassFile extends SimpleJavaFileObject
    {
        final String binaryName;
        private final byte[] bytes;
        private final Map<String, ByteArrayOutputStream> output;

        MemoryClassFile(String binaryName, byte[] bytes, Map<String, ByteArrayOutputStream> output)
        {
            super(URI.create("memory:///" + binaryName.replace('.', '/') + Kind.CLASS.extension), Kind.CLASS);
            this.binaryName = binaryName;
            this.bytes = bytes;
            this.output = output;
        }

        @Override
        public InputStream openInputStream()
        {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public OutputStream openOutputStream()
        {
            // Each open registers a fresh buffer under the binary name, so the output map holds
            // the bytes the compiler writes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            output.put(binaryName, out);
            return out;
        }
    }

    /** Serves the given class files on the class path and keeps the compiled classes in memory. */
    private class MemoryFileManager extends ForwardingJavaFileManager<StandardJavaFileManager>
    {
        private final Map<String, ByteArrayOutputStream> output;

        MemoryFileManager(StandardJavaFileManager standard, Map<String, ByteArrayOutputStream> output)
        {
            super(standard);
            this.output = output;
        }

        @Override
        public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling)
        {
            // Every output goes to memory under the compiler's class name, whatever location or
            // sibling is asked for.
            return new MemoryClassFile(className, null, output);
        }

        @Override
        public Iterable<JavaFileObject> list(Location location, String packageName, Set<JavaFileObject.Kind> kinds, boolean recurse) throws IOException
        {
            // The standard manager's files come first, so real class path entries appear ahead of
            // the in-memory ones.
            List<JavaFileObject> files = new ArrayList<JavaFileObject>();
            for (JavaFileObject file : super.list(location, packageName, kinds, recurse))
            {
                files.add(file);
            }
            // Only class path searches for class files get the in-memory classes; source and
            // platform lookups are left as they are.
            if ((location == StandardLocation.CLASS_PATH) && kinds.contains(JavaFileObject.Kind.CLASS))
            {
                for (Map.Entry<String, byte[]> entry : classFiles.entrySet())
                {
                    String name = entry.getKey();
                    // Takes the package of the binary name: "a.b.C" gives "a.b". A name without a
                    // dot gives max(-1, 0) = 0, the default package "".
                    String classPackage = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
                    // With recurse, subpackages match as well, e.g. package "a" matches a class in
                    // "a.b".
                    if (classPackage.equals(packageName) || (recurse && classPackage.startsWith(packageName + ".")))
                    {
                        files.add(new MemoryClassFile(name, entry.getValue(), output));
                    }
                }
            }
            return files;
        }

        @Override
        public String inferBinaryName(Location location, JavaFileObject file)
        {
            // The compiler needs the binary name of each listed file. In-memory files return the
            // stored name, and other files are left to the standard manager.
            return (file instanceof MemoryClassFile) ? ((MemoryClassFile)file).binaryName : super.inferBinaryName(location, file);
        }
    }
}
