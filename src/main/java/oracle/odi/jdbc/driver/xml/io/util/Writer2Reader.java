/*
 * Turns code that pushes text into a Writer into a Reader the caller can pull from. toReader
 * connects a PipedWriter to a custom PipedReader and runs the consumer's write on a shared pool
 * thread while the caller reads. The writer is closed in a finally block once the consumer
 * finishes, so the reader reaches end of data. If the consumer threw, the error is stored on the
 * reader and rethrown from read or close instead.
 */
package oracle.odi.jdbc.driver.xml.io.util;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Writer2Reader {
    /**
     * Up to 20 consumers run at once and up to 500 more wait in the queue; past that, execute
     * rejects the task and toReader throws RejectedExecutionException.
     */
    private static ExecutorService executor =
            new ThreadPoolExecutor(20, 20, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500));

    static {
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    public static Reader toReader(final OutputConsumer consumer) throws Exception {
        final ExceptionPassingPipedReader in = new ExceptionPassingPipedReader();
        final PipedWriter writer = new PipedWriter(in);

        // The caller must keep reading while this runs, because the writing thread blocks whenever
        // the pipe buffer is full.
        executor.execute(new Runnable() {
            public void run() {
                try {
                    consumer.write(writer);

                } catch (final IOException e) {
                    // Failures are passed to the reader, which rethrows them instead of reporting
                    // a normal end of data after the writer closes.
                    in.ex = e;
                } catch (final Exception e) {
                    // Non-IO failures are wrapped so the reader can carry every failure as an
                    // IOException.
                    in.ex = new IOException(e);
                } finally {
                    try {
                        writer.close();
                    } catch (final IOException e) {
                        // ignore
                    }
                }
            }
        });

        return in;
    }

    private static class ExceptionPassingPipedReader extends PipedReader {
        /**
         * Set by the writing thread and cleared once it has been thrown, so each failure is
         * reported only once.
         */
        private IOException ex = null;

        public synchronized int read() throws IOException {
            if (ex != null) {
                throwException();
            }
            final int c = super.read();
            // The failure is recorded before the writer is closed, so by the time end of data is
            // seen it is already set and replaces the -1.
            if (c == -1 && ex != null) {
                throwException();
            }
            return c;
        }

        public synchronized int read(final char[] b, final int off, final int len) throws IOException {
            if (ex != null) {
                throwException();
            }
            final int n = super.read(b, off, len);
            if (n == -1 && ex != null) {
                throwException();
            }
            return n;
        }

        public void close() throws IOException {
            // The pipe is closed before any error is rethrown, so close releases it even when it
            // reports a failure.
            super.close();
            if (ex != null) {
                throwException();
            }
        }

        public synchronized void throwException() throws IOException {
            if (ex == null) {
                return;
            }
            try {
                throw new IOException(ex);

            } finally {
                // Clearing the stored failure in finally means a later read returns the pipe's
                // normal result.
                ex = null;
            }
        }
    }

    public interface OutputConsumer {
        public void write(Writer writer) throws Exception;
    }
}
