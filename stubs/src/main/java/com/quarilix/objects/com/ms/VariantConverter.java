/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.com.ms;

import com.ms.com.IUnknown;
import com.ms.com.Variant;
import com.ms.com._Guid;
import com.quarilix.objects.com.NdCOMSupportException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Variant handling of the COM support. */
public class VariantConverter {
    /** The variant as a COM client gets it; variants here already hold plain Java values, so it comes back as is. */
    public static Variant convert(Variant variant) {
        return variant;
    }

    /**
     * Creates the COM object of a Java class registered as a COM class: the class of the caller's package
     * (in a class folder or jar) whose static clsid field holds that id.
     */
    public static IUnknown createInstance(_Guid classId) throws NdCOMSupportException {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        String pkg = caller.getPackageName();
        try {
            Path root = Path.of(caller.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
                 Stream<Path> files = Files.list((jar == null ? root : jar.getPath("/")).resolve(pkg.replace('.', '/')))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString();
                    if (!name.endsWith(".class"))
                        continue;
                    Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, caller.getClassLoader());
                    for (Field f : c.getDeclaredFields())
                        if (f.getName().equals("clsid") && Modifier.isStatic(f.getModifiers()) && classId.toString().equals(String.valueOf(f.get(null)))) {
                            Object object = c.getDeclaredConstructor().newInstance();
                            return () -> object;
                        }
                }
            }
        } catch (Exception e) {
            throw new NdCOMSupportException("Cannot create " + classId + ": " + e);
        }
        throw new NdCOMSupportException("No class is registered for " + classId);
    }
}
