/*
 * Builds a deployment DLL in a fixed sequence of steps, driven by generateMultiStepFile. It
 * generates the server Java source from templates and compiles it in-process. It then runs
 * external tools from binDirectory (javareg, jexegen, launcher, and clspack when classes.zip is
 * missing) and waits for each to exit. The class is registered only long enough to produce a type
 * library, whose GUID and CLSID are copied into the deployment environment before Prefix.cri is
 * generated and the DLL is built. Every helper turns a nonzero exit code or any exception into an
 * NdServerException whose message carries the joined command line.
 */
package com.quarilix.server.qdeployer.filegen;

import at.dms.kjc.Main;

import com.quarilix.objects.com.ms.NdComTypeLibRegistry;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.qdeployer.NdMTSDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdQDeployerConstants;
import com.quarilix.server.qdeployer.NdQDeployerDetails;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;
import com.quarilix.server.qdeployer.NdQDeployerMTSDetails;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdProductInfoDisplay;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class NdQDeployerMTSDeploymentGenerator extends NdQDeployerDeploymentGenerator {
    /**
     * Prefix put in front of every external tool name: either the product install directory plus
     * "bin" and a separator, or an empty string so the bare tool name is passed to exec.
     */
    private String binDirectory;
    /**
     * Read once at class load and reused in both the compiler's -C option and the CLASSPATH given
     * to javareg.
     */
    private static final String classPath = System.getProperty("java.class.path");
    /**
     * Built by string concatenation, so if the com.ms.windir property is unset the path starts
     * with the literal text "null".
     */
    private static final String classesZipPath = System.getProperty("com.ms.windir") + "\\java\\classes\\classes.zip";
    /**
     * Passes the MTS file generator to the superclass, so getFileGenerator() returns that
     * implementation.
     */
    public NdQDeployerMTSDeploymentGenerator() {
        super(new NdQDeployerMTSFileGeneratorImpl());
        NdProductInfoDisplay pid = new NdProductInfoDisplay();
        // A null result leaves binDirectory null, and the next branch turns it into the empty
        // prefix.
        NdProductInfo jbPI = pid.getProductInfo("NdAdvisorBuilder");
        if (jbPI != null)
            binDirectory = jbPI.getInstallDirectory();

        // For example, an install directory of C:\Tools becomes C:\Tools\bin\ on Windows.
        if (binDirectory != null)
            binDirectory += File.separator + "bin" + File.separator;
        else
            binDirectory = "";
    }

    /**
     * Returns null when the key is absent from the deployment files map instead of throwing.
     */
    private String getDeploymentFileName(NdQDeployerDetails deploymentDetails, String key) {
        String filename = null;
        NdQDeployerFileInfo deploymentFile = (NdQDeployerFileInfo)deploymentDetails.getDeploymentFiles().get(key);
        if (deploymentFile != null) {
            filename = deploymentFile.getFileName();
        }
        return filename;
    }

    /**
     * Does nothing when classes.zip already exists. The NdServerException thrown for a nonzero
     * exit is itself caught by the catch below and wrapped again, so callers always get a wrapped
     * error.
     */
    private void ensureClassesZip() throws NdServerException {
        if (!(new File(classesZipPath)).exists()) {
            String cmdline[] = {"clspack", "/auto" };
            try {
                Process p = Runtime.getRuntime().exec(cmdline);
                if (p.waitFor() != 0) {
                    throw new NdServerException(NdStrings.SiPqnRI("ErrorCreatingClassesZip", joinArgs(cmdline)));
                }
            } catch (Exception e) {
                throw new NdServerException(NdStrings.SiPqnRI("ErrorCreatingClassesZip", joinArgs(cmdline)),e);
            }
        }
    }

    /**
     * Replaces the first ".class" with "ServerDeploymentContext.class", e.g. "FooServer.class"
     * becomes "FooServerDeploymentContext.class". A name without ".class" makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String serverDeploymentContextClassName(String sourceFileName) {
        return sourceFileName.substring(0, sourceFileName.indexOf(".class")) + "ServerDeploymentContext.class";
    }

    /**
     * Same rewrite for sources: "FooServer.java" becomes "FooServerDeploymentContext.java".
     */
    private String serverDeploymentContextSourceName(String sourceFileName) {
        return sourceFileName.substring(0, sourceFileName.indexOf(".java")) + "ServerDeploymentContext.java";
    }

    /**
     * Compiles with the in-process compiler. The companion deployment-context source is added as a
     * fourth argument only for the server class when in-code config is on.
     */
    private void compileFile(NdQDeployerDetails deploymentDetails, String filename, boolean serverContext) throws NdServerException {
        // Runs first because the -C classpath built below names classes.zip.
        ensureClassesZip();
        String cmdline[] = null;
        if (serverContext) {
            // The array length must match the number of filled slots: index 3 is written only
            // under the same condition that chose length 4.
            cmdline = new String[deploymentDetails.isUsingInCodeConfig()?4:3];
        } else {
            cmdline = new String[3];
        }
        cmdline[0] = "-d" + deploymentDetails.getDeploymentCode().getDirectory();
        // Uses ";" as the path separator, so the classpath string is in Windows form.
        cmdline[1] = "-C" + classPath + ";" + classesZipPath;
        cmdline[2] = filename;
        if (serverContext && deploymentDetails.isUsingInCodeConfig()) {
            cmdline[3] = serverDeploymentContextSourceName(filename);
        }
        try {
            // A false return means compilation errors. Like the other helpers, both that case and
            // any thrown exception end up as the same wrapped ErrorCompilingFile exception.
            boolean ok = Main.compile(cmdline);
            if (!ok) {
                throw new NdServerException(NdStrings.SiPqnSJ("ErrorCompilingFile", filename, joinArgs(cmdline)));
            }
        } catch (Exception e) {
            throw new NdServerException(NdStrings.SiPqnSJ("ErrorCompilingFile", filename, joinArgs(cmdline)),e);
        }
    }

    /**
     * Registers the compiled class with javareg so that it writes typelibFileName. A Vector is
     * used because the /clsid argument is added only when a non-empty CLSID is already known.
     */
    private void registerClass(NdQDeployerDetails deploymentDetails, String className, String typelibFileName) throws NdServerException {
        Vector cmdV = new Vector();
        String cmdline[] = null;

        String clsid = ((NdMTSDeploymentEnvironmentDetails)deploymentDetails.getDeploymentEnvironment()).getClsid();
        cmdV.addElement(binDirectory + "javareg");
        cmdV.addElement("/register");
        cmdV.addElement("/q");
        cmdV.addElement("/class:" + className);
        if (clsid != null && clsid.length() > 0) {
            cmdV.addElement("/clsid:" + clsid);
        }
        cmdV.addElement("/typelib:" + typelibFileName);
        cmdline = new String[cmdV.size()];
        cmdV.copyInto(cmdline);
        try {
            // Because envp is non-null, the child process gets only this one variable. The
            // deployment directory comes first so javareg finds the freshly compiled class.
            String envp[] = { "CLASSPATH=" + deploymentDetails.getDeploymentCode().getDirectory() + ";" + classPath + ";" +classesZipPath };
            Process p = Runtime.getRuntime().exec(cmdline, envp);
            if (p.waitFor() != 0) {
                throw new NdServerException(NdStrings.SiPqnSJ("ErrorCreatingTypeLib", typelibFileName, joinArgs(cmdline)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new NdServerException(NdStrings.SiPqnSJ("ErrorCreatingTypeLib", typelibFileName, joinArgs(cmdline)),e);
        }
    }

    /**
     * Always passes /clsid. In generateMultiStepFile this runs right after the CLSID read from the
     * new type library has been stored in the environment.
     */
    private void unregisterClass(NdQDeployerDetails deploymentDetails, String className) throws NdServerException {
        String cmdline[] = new String[5];

        String clsid = ((NdMTSDeploymentEnvironmentDetails)deploymentDetails.getDeploymentEnvironment()).getClsid();

        cmdline[0] = binDirectory + "javareg";
        cmdline[1] = "/unregister";
        cmdline[2] = "/q";
        cmdline[3] = "/class:" + className;
        cmdline[4] = "/clsid:" + clsid;

        try {
            Process p = Runtime.getRuntime().exec(cmdline);
            if (p.waitFor() != 0) {
                throw new NdServerException(NdStrings.SiPqnSJ("ErrorUnregisteringClass", className, joinArgs(cmdline)));
            }
        } catch (Exception e) {
            throw new NdServerException(NdStrings.SiPqnSJ("ErrorUnregisteringClass", className, joinArgs(cmdline)),e);
        }
    }

    /**
     * Runs the post-generation batch file through launcher with the deployment directory as its
     * argument. In debug mode "/s" is inserted after "/w".
     */
    private void runPostGenerationScript(String directory, String postGenerateFileName)
    throws NdServerException {
        String cmdline[] = null;

        if (!NdSystemProperties.isDebugModeEnabled()) {
            cmdline = new String[]{ binDirectory + "launcher",
                                   "/w",
                                   postGenerateFileName,
                                   directory
            };
        } else {
            cmdline = new String[]{ binDirectory + "launcher",
                                   "/w", "/s",
                                   postGenerateFileName,
                                   directory
            };
        }
        try {
            Process p = Runtime.getRuntime().exec(cmdline);
            if (p.waitFor() != 0) {
                throw new NdServerException(NdStrings.SiPqnRI("ErrorRunningPostGenerationScript", joinArgs(cmdline)));
            }
        } catch (Exception e) {
            throw new NdServerException(NdStrings.SiPqnRI("ErrorRunningPostGenerationScript", joinArgs(cmdline)),e);
        }
    }

    /**
     * Builds the jexegen argument list in this order: options, the main class file, the
     * deployment-context class when in-code config is on, then the type library if one is given.
     */
    private void generateDll(NdQDeployerDetails deploymentDetails, String criFileName, String dllFileName,
                                String typelibFileName, String javaSourceFileName,
                                String javaClassFileName) throws NdServerException {
        String outdir = deploymentDetails.getDeploymentCode().getDirectory();
        Vector cmdV = new Vector();
        String cmdline[] = null;
        cmdV.addElement(binDirectory + "jexegen");
        cmdV.addElement("/d");
        cmdV.addElement("/base:" +  outdir);
        cmdV.addElement("/cri:" + criFileName);
        cmdV.addElement("/reg");
        cmdV.addElement("/out:" +  dllFileName);
        cmdV.addElement(javaClassFileName);
        if (deploymentDetails.isUsingInCodeConfig()) {
            cmdV.addElement(serverDeploymentContextClassName(javaClassFileName));
        }
        if (typelibFileName != null) {
            cmdV.addElement(typelibFileName);
        }
        cmdline = new String[cmdV.size()];
        cmdV.copyInto(cmdline);
        try {
            Process p = Runtime.getRuntime().exec(cmdline);
            // Both child streams are read on background threads before waitFor, so the tool cannot
            // block on a full output pipe while this thread waits for it to exit.
            drainStream(p.getInputStream());
            drainStream(p.getErrorStream());
            if (p.waitFor() != 0) {
                throw new NdServerException(NdStrings.SiPqnSJ("ErrorGeneratingDLL", dllFileName, joinArgs(cmdline)));
            }
        } catch (Exception e) {
            throw new NdServerException(NdStrings.SiPqnSJ("ErrorGeneratingDLL", dllFileName, joinArgs(cmdline)),e);
        }
    }

    /**
     * Each argument is followed by one space, so {"a","b"} yields "a b " with a trailing space.
     */
    private String joinArgs(String args[]) {
        StringBuffer result = new StringBuffer("");
        for(int i = 0; i < args.length; ++i) {
            result.append(args[i] + " ");
        }
        return result.toString();
    }

    /**
     * Writes the command to stderr with a "##" tab prefix.
     */
    private void printCommand(String args[]) {
        System.err.println("##\t" + joinArgs(args));
    }

    /**
     * Starts one thread per stream that reads until end of stream and then closes it. Read and
     * close errors are ignored, so output loss never fails the deployment.
     */
    private void drainStream(final InputStream in) {
        new Thread() {
            public void run() {
                byte buf[] = new byte[1024];
                try {
                    while (in.read(buf) != -1) {
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Looks in the deployment-level files map, not in the intermediate files of the file being
     * generated. The caller only uses it when usesDManagerConfig() is true.
     */
    private String getDManagerConfigFileName(NdQDeployerDetails deploymentDetails) {
        NdQDeployerFileInfo fileInfo = (NdQDeployerFileInfo)deploymentDetails.getDeploymentFiles().get("PrefixDManager.java");
        return fileInfo.getFileName();
    }

    public void generateMultiStepFile(NdQDeployerDetails deploymentDetails, NdQDeployerFileInfo genFileInfo) throws NdServerException {
        NdMTSDeploymentEnvironmentDetails deploymentEnvironment = (NdMTSDeploymentEnvironmentDetails)deploymentDetails.getDeploymentEnvironment();
        String oldGuid = deploymentEnvironment.getGuid();
        NdQDeployerFileInfo javaSourceFileInfo = (NdQDeployerFileInfo)genFileInfo.getIntermediateFiles().get("PrefixServer.java");
        String javaSourceFileName = javaSourceFileInfo.getFileName();

        // Keeps everything up to and including the first "." and appends "tlb", e.g.
        // "out\FooServer.java" gives "out\FooServer.tlb".
        String typelibFileName = javaSourceFileName.substring(0, javaSourceFileName.indexOf(".")+1) + "tlb";
        String dllFileName = genFileInfo.getFileName();
        String dManagerConfigFileName = null;
        if (deploymentDetails.usesDManagerConfig()) {
            dManagerConfigFileName = getDManagerConfigFileName(deploymentDetails);
        }

        getFileGenerator().setTemplate("PrefixServer.java");
        getFileGenerator().generateFile(deploymentDetails, javaSourceFileName);
        if (deploymentDetails.isUsingInCodeConfig()) {
            getFileGenerator().setTemplate("PrefixServerDeploymentContext.java");
            getFileGenerator().generateFile(deploymentDetails, serverDeploymentContextSourceName(javaSourceFileName));
        }

        NdQDeployerFileInfo criFileInfo = (NdQDeployerFileInfo)genFileInfo.getIntermediateFiles().get("Prefix.cri");
        String criFileName = criFileInfo.getFileName();

        // Replaces from the last "java" onward, e.g. "FooServer.java" becomes "FooServer.class".
        String javaClassFileName = javaSourceFileName.substring(0, javaSourceFileName.lastIndexOf("java")) + "class";
        NdQDeployerFileInfo postGenerateFileInfo = (NdQDeployerFileInfo)genFileInfo.getIntermediateFiles().get("_ND_PostGenerate.bat");
        // The post-generation script is optional and is only generated when its template exists.
        if (getFileGenerator().getTemplateLoader(deploymentDetails).isTemplateAvailable("_ND_PostGenerate.bat")) {
            getFileGenerator().setTemplate("_ND_PostGenerate.bat");
            getFileGenerator().generateFile(deploymentDetails, postGenerateFileInfo.getFileName());
        }
        String fullPostGenerateFileName = deploymentDetails.getDeploymentCode().getDirectory() + "\\" + "_ND_PostGenerate.bat";

        // Created outside the try so the finally block can delete the script on every path.
        File postGenerateFile = new File(fullPostGenerateFileName);
        try {
            // fails with ClassNotFoundException when MTS is not installed
            Class.forName("com.ms.mtx.IObjectControl");
            // Compiled on its own, without a deployment-context source.
            if (dManagerConfigFileName != null) {
                compileFile(deploymentDetails, dManagerConfigFileName, false);
            }
            compileFile(deploymentDetails, javaSourceFileName, true);
            // Strips the extension and any directory before the last FILE_SEP, then adds the
            // package. For example, "out\FooServer.java" with package "com.x" gives
            // "com.x.FooServer".
            String className = javaSourceFileName.substring(0, javaSourceFileName.indexOf("."));
            if (className.indexOf(NdQDeployerConstants.FILE_SEP) != -1) {
                className = className.substring(className.lastIndexOf(NdQDeployerConstants.FILE_SEP)+1);
            }
            String deploymentPackage = deploymentDetails.getDeploymentCode().getPackage();
            if (deploymentPackage!= null && deploymentPackage.length() > 0) {
                className = deploymentPackage + "." + className;
            }
            // Registration exists only to obtain the type library. The GUID and CLSID are read
            // from it, it is unloaded, and the class is unregistered again before the DLL is
            // built.
            registerClass(deploymentDetails, className, typelibFileName);
            ((NdQDeployerMTSDetails)deploymentDetails).getComLookup().load(typelibFileName);
            deploymentEnvironment.setGuid(((NdQDeployerMTSDetails)deploymentDetails).getComLookup().getGuid());
            deploymentEnvironment.setClsid(((NdQDeployerMTSDetails)deploymentDetails).getComLookup().getClsid());
            ((NdQDeployerMTSDetails)deploymentDetails).getComLookup().unload();
            unregisterClass(deploymentDetails, className);

            // Generated only after setGuid and setClsid, so the environment already holds the new
            // identifiers when this template runs.
            getFileGenerator().setTemplate("Prefix.cri");
            getFileGenerator().generateFile(deploymentDetails, criFileInfo.getFileName());
            criFileInfo.setGenerated(true);
            generateDll(deploymentDetails, criFileName, dllFileName, typelibFileName, javaSourceFileName,
                        javaClassFileName);
            // Context files are deleted even when they were never generated. File.delete just
            // returns false for a missing file.
            if (deploymentEnvironment.isKeepGeneratedFiles() == false) {
                new File(javaSourceFileName).delete();
                new File(javaClassFileName).delete();
                new File(serverDeploymentContextSourceName(javaSourceFileName)).delete();
                new File(serverDeploymentContextClassName(javaClassFileName)).delete();
                new File(criFileName).delete();
                if (dManagerConfigFileName != null) {
                    new File(dManagerConfigFileName).delete();
                }
            }
            String newGuid = deploymentEnvironment.getGuid();
            // When a previous non-empty GUID differs from the new one, it is passed to
            // NdComTypeLibRegistry.WjHzXrW.
            if (oldGuid!= null && oldGuid.length() > 0 && !oldGuid.equals(newGuid)) {
                NdComTypeLibRegistry reg = new NdComTypeLibRegistry();
                reg.WjHzXrW(oldGuid);
            }
            // Runs last, after the DLL exists. The script file is then removed by the finally
            // block.
            if (postGenerateFile.exists()) {
                runPostGenerationScript(deploymentDetails.getDeploymentCode().getDirectory(), fullPostGenerateFileName);
            }
        } catch (ClassNotFoundException e) {
            if (deploymentEnvironment.isKeepGeneratedFiles() == false) {
                new File(javaSourceFileName).delete();
                File classf = new File(javaClassFileName);
                if (classf.exists()) {
                    classf.delete();
                }
                new File(criFileName).delete();
            }
            throw new NdServerException(NdStrings.SiPqnPG("ErrorMTSNotInstalled"));
        } finally {
            // Runs on success, on MTS absence and on any NdServerException, so the generated
            // script never remains in the deployment directory.
            if (postGenerateFile.exists()) {
                postGenerateFile.delete();
            }
        }
    }
}
