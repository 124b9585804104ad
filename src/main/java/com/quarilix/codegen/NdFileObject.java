package com.quarilix.codegen;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A file handed out by a file provider. It keeps the stream last opened on it, which
 * {@link #close()} closes.
 */
public class NdFileObject
{
    private final File file;
    private Closeable stream;

    public NdFileObject(File file)
    {
        this.file = file;
    }

    public InputStream openInputStream() throws IOException
    {
        close();
        InputStream in = new FileInputStream(file);
        stream = in;
        return in;
    }

    /**
     * Opens the file for writing, creating its folder when missing.
     */
    public OutputStream openOutputStream() throws IOException
    {
        close();
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null)
        {
            folder.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        stream = out;
        return out;
    }

    public Writer openWriter(String encoding) throws IOException
    {
        Writer writer = new OutputStreamWriter(openOutputStream(), encoding);
        stream = writer;
        return writer;
    }

    /**
     * The current length of the file in bytes.
     */
    public long getLength()
    {
        return file.length();
    }

    public void close() throws IOException
    {
        if (stream != null)
        {
            Closeable open = stream;
            stream = null;
            open.close();
        }
    }
}
