/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java5;

import java.lang.management.CompilationMXBean;
import java.lang.management.ManagementFactory;

/** Compilation figures of the running JVM, for the log after a project compilation. */
public class CompilationStatistics {
    private static final CompilationStatistics INSTANCE = new CompilationStatistics();

    public static CompilationStatistics getInstance() {
        return INSTANCE;
    }

    /** The JVM compiler's name and total compilation time, and the heap in use. */
    public String getSummary() {
        CompilationMXBean compiler = ManagementFactory.getCompilationMXBean();
        Runtime runtime = Runtime.getRuntime();
        String compilation = compiler == null ? "no JIT compiler"
                : compiler.getName() + (compiler.isCompilationTimeMonitoringSupported()
                        ? ", total compilation time " + compiler.getTotalCompilationTime() + " ms" : "");
        return "Compilation statistics: " + compilation + ", heap used "
                + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + " MB";
    }
}
