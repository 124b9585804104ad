/* Stand-in for the KOPI Java compiler's entry (at.dms.kjc.Main): hands the compilation on to javax.tools. */
package at.dms.kjc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

public class Main
{
    /**
     * Compiles with kjc's arguments: -d&lt;dir&gt;, -C&lt;classpath&gt; (';' separates entries, as on Windows) and
     * source files. Returns whether the compilation succeeded.
     */
    public static boolean compile(String[] args)
    {
        List<String> javac = new ArrayList<>();
        for (String a : args)
        {
            if (a.startsWith("-d"))
            {
                javac.add("-d");
                javac.add(a.substring(2));
            }
            else if (a.startsWith("-C"))
            {
                javac.add("-classpath");
                javac.add(a.substring(2).replace(';', File.pathSeparatorChar));
            }
            else
            {
                javac.add(a);
            }
        }
        return ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) == 0;
    }
}
