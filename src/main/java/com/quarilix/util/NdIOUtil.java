package com.quarilix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File, stream and resource helpers.
 * <p>
 * The resource lookups take a list of external directories besides the class path: a resource
 * "a/b.txt" (a leading "/" is ignored there) is the file a/b.txt under one of them. With
 * externalFirst the directories are searched before the class path, otherwise after it.
 */
public class NdIOUtil {

    /** Parts of a URL of any protocol, e.g. rmi://host:1099/name. */
    public static class NdParsedURL {
        private final URI uri;

        NdParsedURL(URI uri) {
            this.uri = uri;
        }

        public String getProtocol() {
            return uri.getScheme();
        }

        public String getHostName() {
            return uri.getHost();
        }

        /** The port, or -1 when the URL names none. */
        public int getPort() {
            return uri.getPort();
        }
    }

    public static NdParsedURL parseURL(String url) throws MalformedURLException {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) {
                throw new MalformedURLException(url);
            }
            return new NdParsedURL(uri);
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static byte[] readAllBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static byte[] readFile(String fileName) throws IOException {
        return readAllBytes(new File(fileName));
    }

    public static String readAllCharsToString(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /** Writes data to the file, creating its directory; null data makes an empty file. */
    public static void writeAllBytes(File file, byte[] data) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            Files.createDirectories(dir.toPath());
        }
        Files.write(file.toPath(), (data == null) ? new byte[0] : data);
    }

    public static void saveFile(String fileName, byte[] data) throws IOException {
        writeAllBytes(new File(fileName), data);
    }

    /** Copies a file; a destination that is a directory receives a file of the same name. */
    public static void copyFile(String source, String destination) throws IOException {
        File from = new File(source);
        File to = new File(destination);
        if (to.isDirectory()) {
            to = new File(to, from.getName());
        }
        File dir = to.getAbsoluteFile().getParentFile();
        if (dir != null) {
            Files.createDirectories(dir.toPath());
        }
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies the content of folder from into folder to, recursively. */
    public static void copyFolder(String from, String to) throws IOException {
        Files.createDirectories(new File(to).toPath());
        for (File file : listFiles(new File(from))) {
            String target = new File(to, file.getName()).getPath();
            if (file.isDirectory()) {
                copyFolder(file.getPath(), target);
            } else {
                copyFile(file.getPath(), target);
            }
        }
    }

    /** Deletes a folder and everything in it; a missing folder is left as it is. */
    public static void deleteFolder(String folder) {
        File dir = new File(folder);
        for (File file : listFiles(dir)) {
            if (file.isDirectory()) {
                deleteFolder(file.getPath());
            } else {
                file.delete();
            }
        }
        dir.delete();
    }

    /** The files in a directory; none when it is not a directory. */
    public static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        return (files == null) ? new File[0] : files;
    }

    public static void closeSafely(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignore) {
            // nothing is left to do with a stream that fails to close
        }
    }

    /** Releases a connection opened for its header: an HTTP one is disconnected, any other's stream closed. */
    public static void closeSafely(URLConnection conn) {
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        } else {
            try {
                conn.getInputStream().close();
            } catch (IOException ignore) {
                // a stream that fails to open or close holds nothing left to release
            }
        }
    }

    /** path made absolute against the directory basePath (or the working directory when null). */
    public static String getAbsolutePath(String path, String basePath) {
        File file = new File(path);
        if (!file.isAbsolute() && basePath != null) {
            file = new File(basePath, path);
        }
        return file.getAbsolutePath();
    }

    /**
     * path relative to base, e.g. ("/a/b", "/a/c/d.txt") gives "../c/d.txt". A base that is an
     * existing file stands for its directory.
     */
    public static String getRelativePath(String base, String path) {
        File baseFile = new File(base).getAbsoluteFile();
        if (baseFile.isFile()) {
            baseFile = baseFile.getParentFile();
        }
        return baseFile.toPath().normalize().relativize(new File(path).getAbsoluteFile().toPath().normalize()).toString();
    }

    /** A resource of the class path (context class loader) or of the external directories. */
    public static URL getSystemResource(String name, String[] dirs, boolean externalFirst) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = NdIOUtil.class.getClassLoader();
        }
        String path = name.startsWith("/") ? name.substring(1) : name;
        return find(loader.getResource(path), name, dirs, externalFirst);
    }

    public static InputStream getSystemResourceAsStream(String name, String[] dirs, boolean externalFirst) {
        return openOrNull(getSystemResource(name, dirs, externalFirst));
    }

    /** A resource of the class c (Class.getResource rules) or of the external directories. */
    public static URL getResource(Class c, String name, String[] dirs, boolean externalFirst) {
        return find(c.getResource(name), name, dirs, externalFirst);
    }

    /**
     * The bytes of a resource of class c or of the external directories.
     *
     * @throws FileNotFoundException when it is found nowhere
     */
    public static byte[] readResourceFile(Class c, String name, String[] dirs, boolean externalFirst) throws IOException {
        URL url = getResource(c, name, dirs, externalFirst);
        if (url == null) {
            throw new FileNotFoundException(name);
        }
        try (InputStream in = url.openStream()) {
            return readAllBytes(in);
        }
    }

    private static URL find(URL classPathUrl, String name, String[] dirs, boolean externalFirst) {
        URL external = null;
        String path = name.startsWith("/") ? name.substring(1) : name;
        for (int i = 0; dirs != null && i < dirs.length && external == null; i++) {
            File file = new File(dirs[i], path);
            if (file.isFile()) {
                try {
                    external = file.toURI().toURL();
                } catch (MalformedURLException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            }
        }
        if (externalFirst) {
            return (external != null) ? external : classPathUrl;
        }
        return (classPathUrl != null) ? classPathUrl : external;
    }

    private static InputStream openOrNull(URL url) {
        try {
            return (url == null) ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
