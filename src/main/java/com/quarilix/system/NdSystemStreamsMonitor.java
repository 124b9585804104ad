package com.quarilix.system;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitors System.out and System.err. The first monitor replaces both with auto-flushing streams
 * that write through to the original ones and, on each flush that follows some output, hand the
 * text written since the previous flush to the listeners, on the writing thread. Text that a listener writes to these
 * streams while it is being notified is written through without new events. The replacement
 * streams stay in place; {@link #disconnect()} removes this monitor's listeners.
 */
public class NdSystemStreamsMonitor implements NdMonitoredSystemOutStream, NdMonitoredSystemErrStream
{
    public NdSystemStreamsMonitor()
    {
        synchronized (NdSystemStreamsMonitor.class) {
            if (out == null) {
                out = new MonitoredStream(System.out);
                err = new MonitoredStream(System.err);
                System.setOut(out.printStream);
                System.setErr(err.printStream);
            }
        }
    }

    public void addOutStreamListener(NdStringWriterListener listener)
    {
        out.listeners.add(listener);
        outListeners.add(listener);
    }

    public void removeOutStreamListener(NdStringWriterListener listener)
    {
        out.listeners.remove(listener);
        outListeners.remove(listener);
    }

    public void addErrStreamListener(NdStringWriterListener listener)
    {
        err.listeners.add(listener);
        errListeners.add(listener);
    }

    public void removeErrStreamListener(NdStringWriterListener listener)
    {
        err.listeners.remove(listener);
        errListeners.remove(listener);
    }

    /**
     * Removes every listener added through this monitor.
     */
    public void disconnect()
    {
        for (Iterator it = new Vector(outListeners).iterator(); it.hasNext(); )
            removeOutStreamListener((NdStringWriterListener) it.next());
        for (Iterator it = new Vector(errListeners).iterator(); it.hasNext(); )
            removeErrStreamListener((NdStringWriterListener) it.next());
    }

    private static class MonitoredStream extends OutputStream
    {
        MonitoredStream(PrintStream target)
        {
            this.target = target;
        }

        public synchronized void write(int b)
        {
            target.write(b);
            pending.write(b);
        }

        public synchronized void write(byte[] b, int off, int len)
        {
            target.write(b, off, len);
            pending.write(b, off, len);
        }

        public void flush()
        {
            String contents;
            synchronized (this) {
                target.flush();
                contents = pending.toString();
                pending.reset();
            }
            if (contents.isEmpty() || notifying.get() != null)
                return;
            notifying.set(Boolean.TRUE);
            try {
                NdStringWriterEvent event = new NdStringWriterEvent(printStream, contents);
                for (Iterator it = listeners.iterator(); it.hasNext(); )
                    ((NdStringWriterListener) it.next()).onFlush(event);
            }
            finally {
                notifying.remove();
            }
        }

        final PrintStream printStream = new PrintStream(this, true);
        final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
        private final PrintStream target;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private final ThreadLocal notifying = new ThreadLocal();
    }

    private static MonitoredStream out;
    private static MonitoredStream err;

    private final Vector outListeners = new Vector();
    private final Vector errListeners = new Vector();
}
